/* Stand-in for the Sametime Java toolkit (which no registry serves): told of users entering and leaving a section. */
package com.lotus.sametime.places;

public interface SectionListener {
	void usersEntered(SectionEvent event);

	void userLeft(SectionEvent event);

	void addAllowedUsersFailed(SectionEvent event);

	void removeAllowedUsersFailed(SectionEvent event);
}
