/* Stand-in for the Sametime Java toolkit (which no registry serves): told when the places service comes or goes. */
package com.lotus.sametime.places;

public interface PlacesServiceListener {
	void serviceAvailable(PlacesServiceEvent event);

	void serviceUnavailable(PlacesServiceEvent event);
}
