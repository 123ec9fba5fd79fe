/* Stand-in for the Sametime Java toolkit (which no registry serves): users entered or left a section. */
package com.lotus.sametime.places;

public class SectionEvent {
	private final Section section;
	private final UserInPlace[] users;
	private final int reason;

	public SectionEvent(Section section, UserInPlace[] users, int reason) {
		this.section = section;
		this.users = users;
		this.reason = reason;
	}

	public Section getSection() {
		return section;
	}

	public UserInPlace[] getUsers() {
		return users;
	}

	public UserInPlace getUser() {
		return users.length > 0 ? users[0] : null;
	}

	public int getReason() {
		return reason;
	}
}
