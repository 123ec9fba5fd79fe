/* Stand-in for the Sametime Java toolkit (which no registry serves): an event of a place: entered, enter failed, left. */
package com.lotus.sametime.places;

public class PlaceEvent {
	private final Place place;
	private final int reason;
	private final UserInPlace user;

	public PlaceEvent(Place place, int reason, UserInPlace user) {
		this.place = place;
		this.reason = reason;
		this.user = user;
	}

	public Place getPlace() {
		return place;
	}

	public int getReason() {
		return reason;
	}

	public UserInPlace getUser() {
		return user;
	}
}
