/*
 * Stand-in for a user's Sametime client: a console client of stubs.community.CommunityServer,
 * built on the toolkit stand-in. It prints every event it receives; data is printed as UTF-8
 * text, inflated first when it is zlib-compressed (types 1205, 1255, 1265).
 *
 * Usage: java stubs.community.ChatClient HOST PORT LOGIN
 * Commands: enter PLACE | say TEXT | data USER TYPE [TEXT] | im USER TEXT | who | leave | quit
 */
package stubs.community;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.SocketConnection;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceAdapter;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;

public class ChatClient extends PlaceAdapter implements LoginListener, ImServiceListener, ImListener, SectionListener, MyMsgListener {
	private final CommunityService community;
	private final PlacesService places;
	private final InstantMessagingService imService;
	private final Map<String, Im> ims = new HashMap<>();
	private final java.util.concurrent.CountDownLatch login = new java.util.concurrent.CountDownLatch(1);
	private Place place;

	public ChatClient(String host, int port, String login) throws Exception {
		STSession session = new STSession("ChatClient " + login + "@" + Integer.toHexString(System.identityHashCode(this)));
		session.loadSemanticComponents();
		session.start();
		community = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
		places = (PlacesService) session.getCompApi("com.lotus.sametime.places.PlacesComp");
		imService = (InstantMessagingService) session.getCompApi("com.lotus.sametime.im.ImComp");
		community.addLoginListener(this);
		community.setConnectivity(new Connection[] { new SocketConnection(port, 30000) });
		community.loginByPassword(host, login, "");
	}

	protected void print(String line) {
		System.out.println(line);
	}

	/** Data as text, inflated first when its type says it is compressed. */
	public static String dataText(int type, byte[] data) {
		if (data == null) {
			return "";
		}
		if (type == 1205 || type == 1255 || type == 1265) {
			Inflater inflater = new Inflater();
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				while (!inflater.finished()) {
					int n = inflater.inflate(buf);
					if (n == 0 && inflater.needsInput()) {
						break;
					}
					out.write(buf, 0, n);
				}
			} catch (DataFormatException e) {
				return "(not zlib data) " + new String(data, StandardCharsets.UTF_8);
			}
			data = out.toByteArray();
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	/** Runs one console command; false after quit. */
	public boolean command(String line) {
		String[] w = line.trim().split(" ", 2);
		String rest = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "enter":
			place = places.createPlace(rest, rest, EncLevel.ENC_LEVEL_DONT_CARE, 0);
			place.addPlaceListener(this);
			place.enter("", (short) 0, true);
			break;
		case "say":
			place.sendText(rest);
			break;
		case "data":
			String[] d = rest.split(" ", 3);
			UserInPlace target = find(d[0]);
			if (target == null) {
				print("no user " + d[0] + " in the place");
			} else {
				target.sendData(Integer.parseInt(d[1]), d.length > 2 ? d[2].getBytes(StandardCharsets.UTF_8) : null);
			}
			break;
		case "im":
			String[] m = rest.split(" ", 2);
			Im im = ims.get(m[0].toLowerCase());
			if (im == null) {
				im = imService.createIm(new STUser(new STId(m[0]), m[0]), EncLevel.ENC_LEVEL_DONT_CARE, 1);
				im.addImListener(this);
				ims.put(m[0].toLowerCase(), im);
				im.open();
			}
			im.sendText(false, m.length > 1 ? m[1] : "");
			break;
		case "who":
			for (Object u : Collections.list(place.getMySection().getUsers())) {
				print("  " + ((UserInPlace) u).getName());
			}
			break;
		case "leave":
			place.leave(0);
			break;
		case "quit":
			community.logout();
			return false;
		default:
			print("commands: enter PLACE | say TEXT | data USER TYPE [TEXT] | im USER TEXT | who | leave | quit");
		}
		return true;
	}

	private UserInPlace find(String name) {
		if (place != null) {
			for (Object u : Collections.list(place.getMySection().getUsers())) {
				if (((UserInPlace) u).getName().equalsIgnoreCase(name)) {
					return (UserInPlace) u;
				}
			}
		}
		return null;
	}

	public void loggedIn(LoginEvent e) {
		imService.registerImType(1);
		imService.addImServiceListener(this);
		print("logged in");
		login.countDown();
	}

	public void loggedOut(LoginEvent e) {
		print("logged out, reason " + Integer.toHexString(e.getReason()));
	}

	public void entered(PlaceEvent e) {
		print("entered " + e.getPlace().getName());
		e.getPlace().getMySection().addSectionListener(this);
		e.getPlace().getMyselfInPlace().addMyMsgListener(this);
	}

	public void enterFailed(PlaceEvent e) {
		print("enter failed, reason " + Integer.toHexString(e.getReason()));
	}

	public void left(PlaceEvent e) {
		print("left " + e.getPlace().getName() + ", reason " + Integer.toHexString(e.getReason()));
	}

	public void attributeChanged(PlaceMemberEvent e) {
		print("attribute " + e.getAttribute().getKey() + " = " + e.getAttribute().getString());
	}

	public void attributeRemoved(PlaceMemberEvent e) {
		print("attribute " + e.getAttribute().getKey() + " removed");
	}

	public void usersEntered(SectionEvent e) {
		for (UserInPlace u : e.getUsers()) {
			print("user entered: " + u.getName());
		}
	}

	public void userLeft(SectionEvent e) {
		print("user left: " + e.getUser().getName());
	}

	public void addAllowedUsersFailed(SectionEvent e) {
	}

	public void removeAllowedUsersFailed(SectionEvent e) {
	}

	public void textReceived(MyselfEvent e) {
		print(((UserInPlace) e.getSender()).getName() + " says: " + e.getText());
	}

	public void dataReceived(MyselfEvent e) {
		print("data " + e.getDataType() + " from " + ((UserInPlace) e.getSender()).getName() + ": " + dataText(e.getDataType(), e.getData()));
	}

	public void imReceived(ImEvent e) {
		e.getIm().addImListener(this);
		ims.put(e.getIm().getPartner().getName().toLowerCase(), e.getIm());
		print("IM opened by " + e.getIm().getPartner().getName());
	}

	public void textReceived(ImEvent e) {
		print("IM from " + e.getIm().getPartner().getName() + ": " + e.getText());
	}

	public void dataReceived(ImEvent e) {
	}

	public void imOpened(ImEvent e) {
	}

	public void openImFailed(ImEvent e) {
		print("IM to " + e.getIm().getPartner().getName() + " failed");
	}

	public void imClosed(ImEvent e) {
	}

	public static void main(String[] args) throws Exception {
		ChatClient client = new ChatClient(args[0], Integer.parseInt(args[1]), args[2]);
		client.login.await(30, java.util.concurrent.TimeUnit.SECONDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() > 0 && !client.command(line)) {
				break;
			}
		}
		Thread.sleep(500);
		System.exit(0);
	}
}
