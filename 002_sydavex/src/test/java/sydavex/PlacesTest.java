/*
 * Shares one archiver across all tests, started after seeding the copied database with appended
 * documents. These are two chats in OperationsRoom, one an hour old and one a week old, and places
 * with monitor types 2, blank and 999. Setup waits for the LOADINGPLACESFORLOGGING records of
 * SupportDesk and OperationsRoom, so tests begin only once both places are loaded. Because the
 * tests share the archiver and database, each uses its own login and its own chat text, and reads
 * either its client's output or the database text.
 */
package sydavex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Watched places through a running archiver: loading, entering, archiving, history requests and re-entry. */
public class PlacesTest {
	private static Community community;
	private static ITPersistentChatApp app;

	private static void append(String block) throws Exception {
		try (FileWriter w = new FileWriter(new File(community.dir, "chatmana.nsf"), true)) {
			// The block is written between newlines and each block ends with its own newline, so
			// documents are separated by a blank line; the test that cuts one document out depends
			// on that.
			w.write("\n" + block + "\n");
		}
	}

	private static String chat(String text, long ageMillis) {
		// CreatedDateTime is the current time in epoch milliseconds minus the age, e.g. 3600000
		// less for an hour back.
		return "Form: ChatItem\nIMTEXT: " + text + "\nPoster: carol\nPosterId: carol\nUniqueChatPlaceID: OperationsRoom\n"
				+ "PlaceName: OperationsRoom\nServerLogger: localhost\nCreatedDateTime: " + (System.currentTimeMillis() - ageMillis)
				+ "\nRecordType: 0\n";
	}

	private static String place(String id, int monitorType) {
		return "Form: ChatPlace\ntxtChatPlaceDisplayName: " + id + "\nUniqueChatPlaceID: " + id + "\nplaceType: 10000\n"
				+ "placeDefaultHoursToReturn: 12\nplaceDescription: test\nplaceMonitorType: " + monitorType + "\n";
	}

	@BeforeClass
	public static void start() throws Exception {
		community = new Community();
		append(chat("archived an hour ago", 3600000L));
		append(chat("archived a week ago", 7 * 24 * 3600000L));
		append(place("UnwatchedRoom", 2));
		// empty hours and monitor fields take their defaults; the place is read, and so are those after it
		append(place("BlankRoom", 1).replace(": 12\n", ":\n").replace("placeMonitorType: 1", "placeMonitorType:"));
		append(place("NineRoom", 999));
		app = community.startArchiver(community.settings("places.properties"));
		community.awaitDatabase("IMTEXT: LOADINGPLACESFORLOGGING\nPoster: PlaceLogger1\nPosterId: LOADINGPLACESFORLOGGING\nUniqueChatPlaceID: SupportDesk", 30000);
		community.awaitDatabase("IMTEXT: LOADINGPLACESFORLOGGING\nPoster: PlaceLogger1\nPosterId: LOADINGPLACESFORLOGGING\nUniqueChatPlaceID: OperationsRoom", 30000);
	}

	@AfterClass
	public static void stop() {
		app.stop();
	}

	@Test
	public void placesWithAMatchingMonitorFlagAreLoadedPreloadedAndEntered() throws Exception {
		Community.User dave = community.user("dave");
		dave.run("enter OperationsRoom").await("user entered: PlaceLogger1", 20000);
		// With a 72-hour limit, the hour-old chat falls within it and the week-old one, at 168
		// hours, does not.
		dave.run("data PlaceLogger1 200 <isArchiveAgeLimit>72</isArchiveAgeLimit><compressedArchive>NO</compressedArchive>");
		String history = dave.await("data 1200", 20000);
		assertTrue(history.contains("archived an hour ago"));
		assertFalse("older than the hours limit", history.contains("archived a week ago"));

		Community.User erin = community.user("erin");
		erin.run("enter UnwatchedRoom").await("entered UnwatchedRoom", 10000);
		// Gives the archiver three seconds to join if it would, before asking who is present.
		Thread.sleep(3000);
		assertFalse("a place whose flag shares no bit is not entered", erin.who().contains("PlaceLogger1"));
	}

	@Test
	public void aPlaceAddedWhileRunningIsEnteredAfterRefresh() throws Exception {
		append(place("NewRoom", 1));
		Community.User frank = community.user("frank");
		frank.run("enter NewRoom").await("entered NewRoom", 10000);
		Community.User admin = community.user("admin");
		// a refresh is dropped while archive requests are pending, so it is asked again
		for (int i = 0; i < 6 && !frank.lines().toString().contains("user entered: PlaceLogger1"); i++) {
			admin.run("im PlaceLogger1 refresh").await("Refresh request received", 20000);
			Thread.sleep(5000);
		}
		frank.await("user entered: PlaceLogger1", 1000);
		Thread.sleep(3000);
		frank.run("enter NineRoom").await("entered NineRoom", 10000);
		assertFalse("a place marked 999 is not taken as new on a refresh", frank.who().contains("PlaceLogger1"));
	}

	@Test
	public void chatsAndVisitsAreArchived() throws Exception {
		Community.User gina = community.user("gina");
		gina.run("enter SupportDesk").await("user entered: PlaceLogger1", 20000);
		gina.run("say my printer is on fire");
		String db = community.awaitDatabase("IMTEXT: my printer is on fire", 20000);
		// Cuts out the ChatItem document holding the text, from the last "Form: ChatItem" before
		// the text to the next blank line; the two appended newlines give the final document an
		// end.
		String doc = (db + "\n\n").substring(db.lastIndexOf("Form: ChatItem", db.indexOf("IMTEXT: my printer is on fire")));
		doc = doc.substring(0, doc.indexOf("\n\n"));
		for (String item : new String[] { "Poster: gina", "PosterId: gina", "UniqueChatPlaceID: SupportDesk", "PlaceName: SupportDesk",
				"ServerLogger: localhost", "RecordType: 0", "PlaceLoggerName: PlaceLogger1", "CreatedDateTime: " }) {
			assertTrue(item, doc.contains(item));
		}
		assertTrue(db.contains("IMTEXT: === Entered Place ===\nPoster: gina"));
		gina.run("leave");
		db = community.awaitDatabase("IMTEXT: === Left Place ===\nPoster: gina", 20000);
		// Leaving is also expected to add an ITSLog document with a count-change status.
		assertTrue(db.contains("Form: ITSLog") && db.contains("ITSLog_Status: Count Change"));
	}

	@Test
	public void historyComesBackCompressedAndVisitorsAndTimeOnRequest() throws Exception {
		Community.User hank = community.user("hank");
		hank.run("enter OperationsRoom").await("user entered: PlaceLogger1", 20000);
		hank.run("say compressed please");
		community.awaitDatabase("IMTEXT: compressed please", 20000);
		hank.run("data PlaceLogger1 205 <isArchiveAgeLimit>72</isArchiveAgeLimit><compressedArchive>YES</compressedArchive>");
		String history = hank.await("data 1205", 20000);
		assertTrue(history.contains("< archive>") && history.contains("compressed please"));
		// Visitors are requested once with a limit of 5 and once with no body; both replies must
		// name the user.
		hank.run("data PlaceLogger1 220 <listEnteredUsersLimit>5</listEnteredUsersLimit>");
		assertTrue(hank.await("data 1220", 20000).contains("<postername>hank</postername>"));
		hank.run("data PlaceLogger1 220");
		assertTrue(hank.await("data 1220", 20000).contains("<postername>hank</postername>"));
		hank.run("data PlaceLogger1 400");
		// The answer to 400 must contain a time in hh:mm:ss form.
		assertTrue(hank.await("data 500", 20000).matches(".*\\d\\d:\\d\\d:\\d\\d.*"));
	}

	@Test
	public void aWatcherPutOutOfItsPlaceEntersAgain() throws Exception {
		Community.User ivy = community.user("ivy");
		ivy.run("enter SupportDesk").await("user entered: PlaceLogger1", 20000);
		// The stub server removes PlaceLogger1 from SupportDesk with the given code; the archiver
		// must then enter again on its own within 20 s.
		assertTrue(community.server.putOut("SupportDesk", "PlaceLogger1", 0x80000022));
		ivy.await("user left: PlaceLogger1", 10000);
		ivy.await("user entered: PlaceLogger1", 20000);
	}
}
