/*
 * Stand-in for the Sametime Java toolkit's places service (the toolkit and the server can't be
 * had here): chat places held by stubs.community.CommunityServer. It routes the server's place
 * events to the Place objects of this session.
 */
package com.lotus.sametime.places;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;

import stubs.community.CommunityLink;

public class PlacesService {
	private final STSession session;
	private final List<PlacesServiceListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, Place> places = new ConcurrentHashMap<>();

	public PlacesService(STSession session) {
		this.session = session;
	}

	CommunityService community() {
		return (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
	}

	public Place createPlace(String name, String displayName, EncLevel encLevel, int placeType) {
		// encLevel is ignored and Place does not keep placeType, while the toolkit creates the
		// place with that encryption level and type.
		return new Place(this, name, displayName, placeType);
	}

	public boolean isServiceAvailable() {
		return community().isLoggedIn();
	}

	public void addPlacesServiceListener(PlacesServiceListener l) {
		listeners.add(l);
	}

	public void removePlacesServiceListener(PlacesServiceListener l) {
		listeners.remove(l);
	}

	void register(Place place) {
		places.put(place.getName(), place);
	}

	void unregister(Place place) {
		places.remove(place.getName(), place);
	}

	/** Handles a place event from the community server. */
	public void frame(String op, byte[][] f) {
		Place place = places.get(CommunityLink.str(f[1]));
		if (place != null) {
			place.frame(op, f);
		}
	}

	/** The connection came or went; on a loss every place this session is in is left. */
	public void serviceChanged(boolean available, int reason) {
		if (!available) {
			for (Place p : places.values()) {
				p.lost(reason);
			}
		}
		for (PlacesServiceListener l : listeners) {
			if (available) {
				l.serviceAvailable(new PlacesServiceEvent());
			} else {
				l.serviceUnavailable(new PlacesServiceEvent());
			}
		}
	}
}
