/*
 * Stand-in for the Sametime Java toolkit (which no registry serves): a session that holds the
 * community, places and instant-messaging components, all sharing one connection to
 * stubs.community.CommunityServer. Session names are unique within a JVM.
 */
package com.lotus.sametime.core.comparch;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.places.PlacesService;

public class STSession {
	private static final Set<String> NAMES = new HashSet<>();

	private final String name;
	private final Map<String, Object> components = new HashMap<>();

	public STSession(String name) throws DuplicateObjectException {
		synchronized (NAMES) {
			if (!NAMES.add(name)) {
				throw new DuplicateObjectException("A session named " + name + " already exists");
			}
		}
		this.name = name;
	}

	public void loadSemanticComponents() {
		components.put("com.lotus.sametime.community.STBase", new CommunityService(this));
		components.put("com.lotus.sametime.places.PlacesComp", new PlacesService(this));
		components.put("com.lotus.sametime.im.ImComp", new InstantMessagingService(this));
	}

	/**
	 * Does nothing in this stub. In the toolkit, start() starts the loaded components, while these
	 * components work as soon as they are loaded.
	 */
	public void start() {
	}

	public void stop() {
	}

	public void unloadSession() {
		synchronized (NAMES) {
			NAMES.remove(name);
		}
	}

	public Object getCompApi(String componentName) {
		return components.get(componentName);
	}
}
