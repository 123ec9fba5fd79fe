/*
 * With USEINLINERETRIEVEMONITOR on, a chat is saved and then requested by data messages to
 * PlaceLogger1. The first request uses a 12-hour limit with compression and expects the "<
 * archive>" marker; the second uses a 720 limit without compression.
 */
package sydavex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Place history served with the retrieve monitor run in line by the place watcher. */
public class InLineRetrieveTest {
	@Test
	public void historyIsServedWithTheInLineRetrieveMonitor() throws Exception {
		Community community = new Community();
		ITPersistentChatApp app = community.startArchiver(community.settings("inline.properties", "USEINLINERETRIEVEMONITOR=true"));
		Community.User jack = community.user("jack");
		jack.run("enter OperationsRoom").await("user entered: PlaceLogger1", 30000);
		jack.run("say served in line");
		community.awaitDatabase("IMTEXT: served in line", 20000);
		jack.run("data PlaceLogger1 210 <isArchiveAgeLimit>12</isArchiveAgeLimit><compressedArchive>YES</compressedArchive>");
		// "data 12" is matched by containment, so any reply line holding that text ends the wait.
		String history = jack.await("data 12", 20000);
		assertTrue(history, history.contains("< archive>") && history.contains("served in line"));
		jack.run("data PlaceLogger1 210 <isArchiveAgeLimit>720</isArchiveAgeLimit><compressedArchive>NO</compressedArchive>");
		assertTrue("a month's limit keeps the chat", jack.await("data 12", 20000).contains("served in line"));
		app.stop();
	}
}
