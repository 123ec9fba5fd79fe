/* Stand-in for the Sametime Java toolkit (which no registry serves): told when one's own section changes. */
package com.lotus.sametime.places;

public interface MySectionListener {
	void sectionChanged(MyselfEvent event);

	void changeSectionFailed(MyselfEvent event);
}
