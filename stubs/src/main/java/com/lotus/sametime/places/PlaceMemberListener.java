/* Stand-in for the Sametime Java toolkit (which no registry serves): told of a place member's attributes and failed sends. */
package com.lotus.sametime.places;

public interface PlaceMemberListener {
	void sendFailed(PlaceMemberEvent event);

	void attributeChanged(PlaceMemberEvent event);

	void attributeRemoved(PlaceMemberEvent event);

	void queryAttrContentFailed(PlaceMemberEvent event);

	void changeAttributeFailed(PlaceMemberEvent event);

	void removeAttributeFailed(PlaceMemberEvent event);
}
