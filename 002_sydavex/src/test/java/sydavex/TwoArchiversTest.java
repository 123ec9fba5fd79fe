/*
 * Starts two archivers, the second named PlaceLogger2 with priority 2, and checks that kate's
 * first message is saved once, under PlaceLogger1. After the first archiver stops, new text is
 * saved under PlaceLogger2, which then answers data requests and returns a history holding the
 * first message once.
 */
package sydavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Two archivers in one place: the lowest-numbered logs, the other takes over. */
public class TwoArchiversTest {
	/**
	 * Splitting with limit -1 keeps trailing empty pieces, so "aXbX" split on "X" gives three
	 * pieces and a count of 2. The part is read as a regular expression.
	 */
	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	public void theLowestNumberedArchiverLogsAndTheOtherTakesOver() throws Exception {
		Community community = new Community();
		ITPersistentChatApp first = community.startArchiver(community.settings("pl1.properties"));
		ITPersistentChatApp second = community.startArchiver(community.settings("pl2.properties",
				"ITPLACEWATCHERNAME=PlaceLogger2", "ITPLACEWATCHERSERVERPRIORITY=2"));
		Community.User kate = community.user("kate");
		kate.run("enter OperationsRoom").await("entered OperationsRoom", 10000);
		// One wait for each archiver entering the place.
		kate.await("user entered: PlaceLogger", 30000);
		kate.await("user entered: PlaceLogger", 30000);
		kate.run("say first words");
		community.awaitDatabase("IMTEXT: first words", 20000);
		// Gives a duplicate save time to reach the database, so that the count below would catch
		// it.
		Thread.sleep(2000);
		String db = community.database();
		assertEquals("saved once", 1, count(db, "IMTEXT: first words"));
		assertTrue(db.substring(db.indexOf("IMTEXT: first words")).contains("PlaceLoggerName: PlaceLogger1"));

		first.stop();
		kate.await("user left: PlaceLogger1", 20000);
		kate.run("say second words");
		db = community.awaitDatabase("IMTEXT: second words", 20000);
		assertTrue(db.substring(db.indexOf("IMTEXT: second words")).contains("PlaceLoggerName: PlaceLogger2"));
		long end = System.currentTimeMillis() + 30000;
		boolean answered = false;
		// The takeover is not immediate, so the request is repeated until PlaceLogger2 replies. A
		// timed-out await throws AssertionError, which only ends this attempt.
		while (!answered && System.currentTimeMillis() < end) {
			kate.run("data PlaceLogger2 400");
			try {
				kate.await("data 500 from PlaceLogger2", 2000);
				answered = true;
			} catch (AssertionError notYet) {
			}
		}
		assertTrue("PlaceLogger2 answers the time once it is the place logger", answered);
		kate.run("data PlaceLogger2 210 <isArchiveAgeLimit>1</isArchiveAgeLimit>");
		assertEquals("one copy in the new place logger's history", 1, count(kate.await("data 1200", 20000), "first words"));
		second.stop();
	}
}
