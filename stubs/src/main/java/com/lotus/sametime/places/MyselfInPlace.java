/* Stand-in for the Sametime Java toolkit (which no registry serves): oneself in a place, where text and data sent to oneself arrive. */
package com.lotus.sametime.places;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyselfInPlace extends UserInPlace {
	final List<MyMsgListener> msgListeners = new CopyOnWriteArrayList<>();
	final List<MySectionListener> sectionListeners = new CopyOnWriteArrayList<>();

	public MyselfInPlace(Place place, String login) {
		super(place, login, login);
	}

	public void addMyMsgListener(MyMsgListener l) {
		msgListeners.add(l);
	}

	public void removeMyMsgListener(MyMsgListener l) {
		msgListeners.remove(l);
	}

	public void addMySectionListener(MySectionListener l) {
		sectionListeners.add(l);
	}

	public void removeMySectionListener(MySectionListener l) {
		sectionListeners.remove(l);
	}
}
