/* Stand-in for the Sametime Java toolkit (which no registry serves): a user in a place; data sent to it goes through the community server. */
package com.lotus.sametime.places;

import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

public class UserInPlace extends STUser implements PlaceMember {
	private final Place place;
	private final String displayName;

	public UserInPlace(Place place, String login, String displayName) {
		super(new STId(login), login);
		this.place = place;
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Place getPlace() {
		return place;
	}

	public void sendData(int dataType, byte[] data) {
		place.send("DATA", place.getName(), getName(), dataType, data);
	}
}
