/* Stand-in for the Sametime Java toolkit (which no registry serves): the section of a place and the users in it, kept current from the server's events. */
package com.lotus.sametime.places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Section {
	final List<SectionListener> listeners = new CopyOnWriteArrayList<>();
	final Map<String, UserInPlace> users = Collections.synchronizedMap(new LinkedHashMap<>());

	public void addSectionListener(SectionListener l) {
		listeners.add(l);
	}

	public void removeSectionListener(SectionListener l) {
		listeners.remove(l);
	}

	/** A snapshot of the users in the section. */
	public Enumeration getUsers() {
		synchronized (users) {
			return Collections.enumeration(new ArrayList<>(users.values()));
		}
	}

	public boolean isStage() {
		// Always false in this stub, while the toolkit tells whether the section is the place's
		// stage.
		return false;
	}
}
