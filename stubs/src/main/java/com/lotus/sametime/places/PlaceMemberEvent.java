/* Stand-in for the Sametime Java toolkit (which no registry serves): an attribute of a place changed or was removed, or a send failed. */
package com.lotus.sametime.places;

import com.lotus.sametime.core.types.STExtendedAttribute;

public class PlaceMemberEvent {
	private final int reason;
	private final STExtendedAttribute attribute;

	public PlaceMemberEvent(int reason, STExtendedAttribute attribute) {
		this.reason = reason;
		this.attribute = attribute;
	}

	public int getReason() {
		return reason;
	}

	public STExtendedAttribute getAttribute() {
		return attribute;
	}
}
