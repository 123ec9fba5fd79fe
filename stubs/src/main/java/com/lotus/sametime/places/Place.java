/*
 * Stand-in for the Sametime Java toolkit's place (the toolkit and the server can't be had here):
 * a chat place held by stubs.community.CommunityServer. Entering, leaving, attributes, text and
 * data go through the server; its events reach the place, section and myself listeners, and the
 * users and attributes are kept current from them.
 */
package com.lotus.sametime.places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STExtendedAttribute;

import stubs.community.CommunityLink;

public class Place {
	private final PlacesService service;
	private final String name;
	private final String displayName;
	private final List<PlaceAdapter> listeners = new CopyOnWriteArrayList<>();
	private final Map<Integer, STExtendedAttribute> attributes = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Section section = new Section();
	private volatile MyselfInPlace myself;

	Place(PlacesService service, String name, String displayName, int placeType) {
		this.service = service;
		this.name = name;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void addPlaceListener(PlaceAdapter l) {
		listeners.add(l);
	}

	public void removePlaceListener(PlaceAdapter l) {
		listeners.remove(l);
	}

	/**
	 * Password, role and createIfMissing are not sent in this stub, while the toolkit passes them
	 * on with the request to enter.
	 */
	public void enter(String password, short role, boolean createIfMissing) {
		service.register(this);
		send("ENTER", name);
	}

	public void leave(int reason) {
		send("LEAVE", name, reason);
	}

	/** Frees the place; its events are no longer delivered. */
	public void close() {
		service.unregister(this);
	}

	public Section getMySection() {
		return section;
	}

	public MyselfInPlace getMyselfInPlace() {
		return myself;
	}

	/** A snapshot of the place's attributes. */
	public Enumeration getAttributes() {
		synchronized (attributes) {
			return Collections.enumeration(new ArrayList<>(attributes.values()));
		}
	}

	public void changeAttribute(STExtendedAttribute attribute) {
		send("ATTR", name, attribute.getKey(), attribute.getString());
	}

	public void removeAttribute(int key) {
		send("RMATTR", name, key);
	}

	/** Says the text to everyone else in the place. */
	public void sendText(String text) {
		send("TEXT", name, text);
	}

	void send(Object... fields) {
		service.community().send(fields);
	}

	private UserInPlace user(String login, String display) {
		synchronized (section.users) {
			UserInPlace u = section.users.get(login);
			if (u == null) {
				u = login.equals(service.community().getLogin()) && myself != null ? myself : new UserInPlace(this, login, display);
			}
			return u;
		}
	}

	void lost(int reason) {
		if (myself != null) {
			frame("LEFT", new byte[][] { null, null, String.valueOf(reason).getBytes() });
		}
	}

	void frame(String op, byte[][] f) {
		String[] s = new String[f.length];
		for (int i = 0; i < f.length; i++) {
			s[i] = CommunityLink.str(f[i]);
		}
		switch (op) {
		case "ENTERED":
			attributes.clear();
			for (int i = 2; i + 1 < s.length; i += 2) {
				attributes.put(Integer.valueOf(s[i]), new STExtendedAttribute(Integer.parseInt(s[i]), s[i + 1]));
			}
			section.users.clear();
			myself = new MyselfInPlace(this, service.community().getLogin());
			for (PlaceAdapter l : listeners) {
				l.entered(new PlaceEvent(this, 0, myself));
			}
			break;
		case "ENTERFAILED":
			service.unregister(this);
			for (PlaceAdapter l : listeners) {
				l.enterFailed(new PlaceEvent(this, Integer.parseInt(s[2]), null));
			}
			break;
		case "LEFT":
			MyselfInPlace me = myself;
			myself = null;
			section.users.clear();
			for (PlaceAdapter l : listeners) {
				l.left(new PlaceEvent(this, Integer.parseInt(s[2]), me));
			}
			break;
		case "USERSENTERED":
			List<UserInPlace> entered = new ArrayList<>();
			for (int i = 2; i + 1 < s.length; i += 2) {
				UserInPlace u = user(s[i], s[i + 1]);
				section.users.put(s[i], u);
				entered.add(u);
			}
			for (SectionListener l : section.listeners) {
				l.usersEntered(new SectionEvent(section, entered.toArray(new UserInPlace[0]), 0));
			}
			break;
		case "USERLEFT":
			UserInPlace gone = section.users.remove(s[2]);
			if (gone != null) {
				for (SectionListener l : section.listeners) {
					l.userLeft(new SectionEvent(section, new UserInPlace[] { gone }, 0));
				}
			}
			break;
		case "ATTRCHANGED":
		case "ATTRREMOVED":
			int key = Integer.parseInt(s[3]);
			STExtendedAttribute attribute;
			if (op.equals("ATTRCHANGED")) {
				attribute = new STExtendedAttribute(key, s[4]);
				attributes.put(key, attribute);
			} else {
				attribute = attributes.remove(key);
				if (attribute == null) {
					attribute = new STExtendedAttribute(key, null);
				}
			}
			for (PlaceAdapter l : listeners) {
				if (op.equals("ATTRCHANGED")) {
					l.attributeChanged(new PlaceMemberEvent(0, attribute));
				} else {
					l.attributeRemoved(new PlaceMemberEvent(0, attribute));
				}
			}
			break;
		case "TEXT":
		case "DATA":
			MyselfInPlace self = myself;
			if (self == null) {
				return;
			}
			UserInPlace sender = user(s[2], s[2]);
			for (MyMsgListener l : self.msgListeners) {
				if (op.equals("TEXT")) {
					// Text is always reported with scope 3 and data with scope 1 in this stub,
					// whereas the toolkit gives the scope the sender actually used.
					l.textReceived(new MyselfEvent(sender, 3, s[3], 0, null, section));
				} else {
					l.dataReceived(new MyselfEvent(sender, 1, null, Integer.parseInt(s[3]), f[4] == null ? new byte[0] : f[4], section));
				}
			}
			break;
		case "SENDFAILED":
			for (PlaceAdapter l : listeners) {
				l.sendFailed(new PlaceMemberEvent(1, null));
			}
			break;
		default:
		}
	}
}
