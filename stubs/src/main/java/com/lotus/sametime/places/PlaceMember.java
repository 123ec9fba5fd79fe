/* Stand-in for the Sametime Java toolkit (which no registry serves): a member of a place that data can be sent to. */
package com.lotus.sametime.places;

public interface PlaceMember {
	void sendData(int dataType, byte[] data);
}
