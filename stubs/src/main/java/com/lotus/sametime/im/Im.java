/*
 * Stand-in for the Sametime Java toolkit's instant-message channel (the toolkit and the server
 * can't be had here): text between two logged-in users through stubs.community.CommunityServer.
 */
package com.lotus.sametime.im;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STUser;

public class Im {
	private final InstantMessagingService service;
	private final String id;
	private final STUser partner;
	private final int type;
	private final List<ImListener> listeners = new CopyOnWriteArrayList<>();

	Im(InstantMessagingService service, String id, STUser partner, int type) {
		this.service = service;
		this.id = id;
		this.partner = partner;
		this.type = type;
	}

	String getId() {
		return id;
	}

	int getType() {
		return type;
	}

	public STUser getPartner() {
		return partner;
	}

	public void open() {
		service.open(this);
	}

	public void sendText(boolean encrypted, String text) {
		service.send("IMTEXT", id, text);
	}

	public void addImListener(ImListener l) {
		listeners.add(l);
	}

	public void removeImListener(ImListener l) {
		listeners.remove(l);
	}

	/**
	 * dataReceived and imClosed are never called in this stub, while the toolkit also reports data
	 * and the closing of the IM to these listeners.
	 */
	void event(String op, String text) {
		ImEvent e = new ImEvent(this, text);
		for (ImListener l : listeners) {
			if (op.equals("IMTEXT")) {
				l.textReceived(e);
			} else if (op.equals("IMOPENED")) {
				l.imOpened(e);
			} else if (op.equals("IMFAILED")) {
				l.openImFailed(e);
			}
		}
	}
}
