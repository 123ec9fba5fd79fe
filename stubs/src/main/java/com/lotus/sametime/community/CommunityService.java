/*
 * Stand-in for the Sametime Java toolkit's community service (the toolkit and the server can't be
 * had here): logs in to stubs.community.CommunityServer on the SocketConnection's port and
 * delivers the server's events, in order, on one thread per connection. Automatic reconnection
 * is left to the caller, which logs in again on a logout with a non-zero reason.
 */
package com.lotus.sametime.community;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.SocketConnection;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.places.PlacesService;

import stubs.community.CommunityLink;

public class CommunityService {
	/** Logout reasons: the server could not be reached, or the connection was lost. */
	public static final int REASON_SERVER_UNREACHABLE = 0x80000001;
	public static final int REASON_CONNECTION_LOST = 0x80000002;
	private static final long RETRY_DELAY_MILLIS = 2000;

	private final STSession session;
	private final List<LoginListener> loginListeners = new CopyOnWriteArrayList<>();
	private final List<ServiceListener> serviceListeners = new CopyOnWriteArrayList<>();
	private int port = 1533;
	private int timeout = 30000;
	private volatile CommunityLink link;
	private volatile String login;
	private volatile boolean loggedIn;

	public CommunityService(STSession session) {
		this.session = session;
	}

	public void addLoginListener(LoginListener l) {
		loginListeners.add(l);
	}

	public void removeLoginListener(LoginListener l) {
		loginListeners.remove(l);
	}

	public void addServiceListener(ServiceListener l) {
		serviceListeners.add(l);
	}

	public void removeServiceListener(ServiceListener l) {
		serviceListeners.remove(l);
	}

	public void setConnectivity(Connection[] connections) {
		// Only the first SocketConnection's port and timeout are used, and other connections are
		// skipped, whereas the Sametime toolkit tries the given connections in turn.
		for (Connection c : connections) {
			if (c instanceof SocketConnection) {
				port = c.getPort();
				timeout = c.getTimeout();
				return;
			}
		}
	}

	public void enableAutomaticReconnect(int retries, int intervalSeconds) {
	}

	/**
	 * The login type is ignored in this stub, while the toolkit reports it to the server at login.
	 */
	public void setLoginType(short loginType) {
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/** The login name of this session's user. */
	public String getLogin() {
		return login;
	}

	/** Connects and logs in on a thread of its own; loggedIn or loggedOut tells the result. */
	public void loginByPassword(final String host, final String user, final String password) {
		login = user;
		Thread t = new Thread("CommunityLogin-" + user) {
			public void run() {
				CommunityLink old = link;
				if (old != null) {
					link = null;
					old.close();
				}
				try {
					final CommunityLink l = new CommunityLink(host, port, timeout);
					link = l;
					l.start("CommunityEvents-" + user, new CommunityLink.Handler() {
						public void frame(String op, byte[][] fields) {
							dispatch(op, fields);
						}

						public void closed() {
							if (link == l) {
								link = null;
								lost(REASON_CONNECTION_LOST);
							}
						}
					});
					l.send("LOGIN", user, password);
				} catch (IOException e) {
					try {
						Thread.sleep(RETRY_DELAY_MILLIS);
					} catch (InterruptedException ie) {
					}
					fireLoggedOut(REASON_SERVER_UNREACHABLE);
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void logout() {
		send("LOGOUT");
	}

	/** Sends a request to the community server; ignored while not connected. */
	public void send(Object... fields) {
		CommunityLink l = link;
		if (l != null) {
			l.send(fields);
		}
	}

	private PlacesService places() {
		return (PlacesService) session.getCompApi("com.lotus.sametime.places.PlacesComp");
	}

	private InstantMessagingService ims() {
		return (InstantMessagingService) session.getCompApi("com.lotus.sametime.im.ImComp");
	}

	private void dispatch(String op, byte[][] f) {
		if (op.equals("LOGGEDIN")) {
			loggedIn = true;
			for (LoginListener l : loginListeners) {
				l.loggedIn(new LoginEvent(0));
			}
			for (ServiceListener l : serviceListeners) {
				l.serviceAvailable(new ServiceEvent());
			}
			places().serviceChanged(true, 0);
		} else if (op.equals("LOGGEDOUT")) {
			CommunityLink l = link;
			link = null;
			if (l != null) {
				l.close();
			}
			lost(0);
		} else if (op.startsWith("IM")) {
			ims().frame(op, f);
		} else {
			places().frame(op, f);
		}
	}

	private void lost(int reason) {
		if (!loggedIn) {
			return;
		}
		loggedIn = false;
		places().serviceChanged(false, reason);
		for (ServiceListener l : serviceListeners) {
			l.serviceUnavailable(new ServiceEvent());
		}
		fireLoggedOut(reason);
	}

	private void fireLoggedOut(int reason) {
		for (LoginListener l : loginListeners) {
			l.loggedOut(new LoginEvent(reason));
		}
	}
}
