/* Stand-in for the Sametime Java toolkit (which no registry serves): a place listener whose methods do nothing. */
package com.lotus.sametime.places;

public class PlaceAdapter {
	public void entered(PlaceEvent event) {
	}

	public void enterFailed(PlaceEvent event) {
	}

	public void left(PlaceEvent event) {
	}

	public void sectionAdded(PlaceEvent event) {
	}

	public void sendFailed(PlaceMemberEvent event) {
	}

	public void attributeChanged(PlaceMemberEvent event) {
	}

	public void attributeRemoved(PlaceMemberEvent event) {
	}

	public void changeAttributeFailed(PlaceMemberEvent event) {
	}

	public void removeAttributeFailed(PlaceMemberEvent event) {
	}
}
