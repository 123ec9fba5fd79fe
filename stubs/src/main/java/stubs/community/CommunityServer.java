/*
 * Stand-in for the Sametime community server (which can't be had here): a small server on
 * loopback that holds logins, places and instant-message channels, so that several archivers
 * and users, each in its own JVM, share one community. Any password is accepted.
 *
 * Usage: java stubs.community.CommunityServer PORT
 * Console: putout PLACE LOGIN [REASON-HEX] puts a user out of a place (reason 80000022 by default).
 */
package stubs.community;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommunityServer {
	/** Reason given when the same login is already in the place. */
	public static final int ENTER_FAILED_ALREADY_IN_PLACE = 0x81010000;

	private final ServerSocket serverSocket;
	private final Set<Conn> logins = new HashSet<>();
	private final Map<String, Room> places = new HashMap<>();
	private final Map<String, Conn[]> ims = new HashMap<>();

	private static class Room {
		final Map<Conn, String> members = new LinkedHashMap<>(); // connection -> display name
		final Map<Integer, String> attributes = new LinkedHashMap<>();
	}

	private class Conn extends Thread {
		final Socket socket;
		final DataOutputStream out;
		String login;
		final Set<Integer> imTypes = new HashSet<>();

		Conn(Socket socket) throws IOException {
			super("CommunityConnection");
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		void send(Object... fields) {
			try {
				CommunityLink.write(out, fields);
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					byte[][] f = CommunityLink.read(in);
					String[] s = new String[f.length];
					for (int i = 0; i < f.length; i++) {
						s[i] = CommunityLink.str(f[i]);
					}
					if (!handle(this, s, f)) {
						break;
					}
				}
			} catch (IOException e) {
			}
			dropped(this);
			close();
		}
	}

	public CommunityServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Accepts connections on a background thread. */
	public void start() {
		Thread acceptor = new Thread("CommunityServer") {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Conn c = new Conn(serverSocket.accept());
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void shutdown() throws IOException {
		serverSocket.close();
		synchronized (this) {
			for (Conn c : new ArrayList<>(logins)) {
				c.close();
			}
		}
	}

	private static Object[] memberFields(String op, String place, Map<Conn, String> members) {
		List<Object> f = new ArrayList<>();
		f.add(op);
		f.add(place);
		for (Map.Entry<Conn, String> m : members.entrySet()) {
			f.add(m.getKey().login);
			f.add(m.getValue());
		}
		return f.toArray();
	}

	private synchronized boolean handle(Conn c, String[] s, byte[][] f) {
		String op = s[0];
		if (op.equals("LOGIN")) {
			c.login = s[1];
			logins.add(c);
			log(c.login + " logged in");
			c.send("LOGGEDIN", c.login);
			return true;
		}
		if (c.login == null) {
			return false;
		}
		Room room = s.length > 1 ? places.get(s[1]) : null;
		switch (op) {
		case "LOGOUT":
			dropped(c);
			c.send("LOGGEDOUT", "0");
			return false;
		case "REGIM":
			c.imTypes.add(Integer.valueOf(s[1]));
			break;
		case "ENTER":
			if (room == null) {
				places.put(s[1], room = new Room());
			}
			if (member(room, c.login) != null) {
				c.send("ENTERFAILED", s[1], String.valueOf(ENTER_FAILED_ALREADY_IN_PLACE));
				return true;
			}
			room.members.put(c, c.login);
			log(c.login + " entered " + s[1]);
			List<Object> entered = new ArrayList<>();
			entered.add("ENTERED");
			entered.add(s[1]);
			for (Map.Entry<Integer, String> a : room.attributes.entrySet()) {
				entered.add(a.getKey());
				entered.add(a.getValue());
			}
			c.send(entered.toArray());
			c.send(memberFields("USERSENTERED", s[1], room.members));
			Map<Conn, String> newcomer = new LinkedHashMap<>();
			newcomer.put(c, c.login);
			for (Conn m : room.members.keySet()) {
				if (m != c) {
					m.send(memberFields("USERSENTERED", s[1], newcomer));
				}
			}
			break;
		case "LEAVE":
			if (room != null && room.members.containsKey(c)) {
				c.send("LEFT", s[1], s[2]);
				removeMember(s[1], room, c);
			}
			break;
		case "ATTR":
		case "RMATTR":
			if (room != null && room.members.containsKey(c)) {
				Integer key = Integer.valueOf(s[2]);
				if (op.equals("ATTR")) {
					room.attributes.put(key, s[3]);
				} else {
					room.attributes.remove(key);
				}
				for (Conn m : room.members.keySet()) {
					m.send(op.equals("ATTR") ? "ATTRCHANGED" : "ATTRREMOVED", s[1], c.login, s[2], op.equals("ATTR") ? s[3] : null);
				}
			}
			break;
		case "TEXT":
			if (room != null && room.members.containsKey(c)) {
				for (Conn m : room.members.keySet()) {
					if (m != c) {
						m.send("TEXT", s[1], c.login, s[2]);
					}
				}
			}
			break;
		case "DATA":
			Conn target = room != null && room.members.containsKey(c) ? member(room, s[2]) : null;
			if (target != null) {
				target.send("DATA", s[1], c.login, s[3], f.length > 4 ? f[4] : null);
			} else {
				c.send("SENDFAILED", s[1], s[2]);
			}
			break;
		case "IMOPEN":
			Conn partner = null;
			for (Conn l : logins) {
				if (l.login.equalsIgnoreCase(s[2]) && l.imTypes.contains(Integer.valueOf(s[3]))) {
					partner = l;
				}
			}
			if (partner == null) {
				c.send("IMFAILED", s[1]);
			} else {
				ims.put(s[1], new Conn[] { c, partner });
				partner.send("IMRECEIVED", s[1], c.login);
				c.send("IMOPENED", s[1]);
			}
			break;
		case "IMTEXT":
			Conn[] ends = ims.get(s[1]);
			if (ends != null) {
				(ends[0] == c ? ends[1] : ends[0]).send("IMTEXT", s[1], s[2]);
			}
			break;
		default:
			log("unknown request " + op);
		}
		return true;
	}

	private void removeMember(String name, Room room, Conn c) {
		room.members.remove(c);
		log(c.login + " left " + name);
		for (Conn m : room.members.keySet()) {
			m.send("USERLEFT", name, c.login);
		}
	}

	/** Puts a user out of a place, as the server's administrator can; the user is told the reason. */
	public synchronized boolean putOut(String place, String login, int reason) {
		Room room = places.get(place);
		Conn m = room == null ? null : member(room, login);
		if (m != null) {
			m.send("LEFT", place, String.valueOf(reason));
			removeMember(place, room, m);
		}
		return m != null;
	}

	/** The member of the room with that login (logins are unique in a room), or null. */
	private static Conn member(Room room, String login) {
		for (Conn m : room.members.keySet()) {
			if (m.login.equalsIgnoreCase(login)) {
				return m;
			}
		}
		return null;
	}

	/** A logout or a dropped connection: the user leaves every place and IM channel. */
	private synchronized void dropped(Conn c) {
		if (!logins.remove(c)) {
			return;
		}
		log(c.login + " logged out");
		for (Map.Entry<String, Room> p : places.entrySet()) {
			if (p.getValue().members.containsKey(c)) {
				removeMember(p.getKey(), p.getValue(), c);
			}
		}
		ims.values().removeIf(ends -> ends[0] == c || ends[1] == c);
	}

	private static void log(String text) {
		System.out.println("[community] " + text);
	}

	public static void main(String[] args) throws IOException {
		CommunityServer server = new CommunityServer(Integer.parseInt(args.length > 0 ? args[0] : "1533"));
		log("listening on port " + server.getPort());
		server.start();
		// console: putout PLACE LOGIN [REASON-HEX] puts a user out of a place (default 80000022)
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("putout") && w.length >= 3) {
				int reason = (int) Long.parseLong(w.length > 3 ? w[3] : "80000022", 16);
				log(server.putOut(w[1], w[2], reason) ? w[2] + " put out of " + w[1] : "no " + w[2] + " in " + w[1]);
			} else if (w[0].length() > 0) {
				log("commands: putout PLACE LOGIN [REASON-HEX]");
			}
		}
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
