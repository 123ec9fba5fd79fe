/*
 * Checks the agent exit window, with its own community for each test. The window is set around the
 * current time by HH:mm strings, with an interval of 5 seconds. One place is left with only the
 * archiver in it while another keeps a user. Membership is read back with who, and the staying
 * user's output shows whether the archiver left the place it shares.
 */
package sydavex;

import static org.junit.Assert.assertFalse;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The agent exit window: the archiver leaves the places where it is alone, and stays where users are. */
public class AgentExitTest {
	@Test
	public void inItsWindowTheArchiverLeavesOnlyThePlacesWhereItIsAlone() throws Exception {
		Community community = new Community();
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		// the thread reads the window a second or two after this; both must fall in one minute
		if (System.currentTimeMillis() % 60000 > 50000) {
			// For example, at 55000 ms into a minute this sleeps 6000 ms, to 1 second past the
			// next minute.
			Thread.sleep(61000 - System.currentTimeMillis() % 60000);
		}
		// The window opens at the next whole minute and closes 120000 ms, two minutes, after that.
		long start = System.currentTimeMillis() + 60000;
		ITPersistentChatApp app = community.startArchiver(community.settings("exit.properties", "IT_PLACEMANAGERTHREADINTERVAL=600000",
				"AgentExitPlacesStartTime=" + hhmm.format(new Date(start)), "AgentExitPlacesEndTime=" + hhmm.format(new Date(start + 120000)),
				"AgentExitPlacesIntervalSeconds=5"));
		Community.User mona = community.user("mona");
		mona.run("enter OperationsRoom").await("user entered: PlaceLogger1", 30000);
		Community.User nina = community.user("nina");
		nina.run("enter SupportDesk").await("user entered: PlaceLogger1", 30000);
		nina.run("leave").await("left SupportDesk", 10000);

		// Waits until 8 seconds past the window start, more than one 5-second interval, before
		// looking.
		Thread.sleep(Math.max(0, start - System.currentTimeMillis()) + 8000);
		nina.run("enter SupportDesk").await("entered SupportDesk", 10000);
		Thread.sleep(1000);
		assertFalse("left the place where it was alone", nina.who().contains("PlaceLogger1"));
		assertFalse("stayed where a user is", mona.lines().toString().contains("user left: PlaceLogger1"));
		app.stop();
	}

	@Test
	public void startedInsideItsWindowTheArchiverLeavesWithoutWaitingADay() throws Exception {
		Community community = new Community();
		// The start hour comes from one hour ago with ":5x" as its minute: at 14:20, for example,
		// the start reads 13:5x, taken as 13:59, and the end is 14:23, so the archiver starts
		// inside the window.
		SimpleDateFormat hh = new SimpleDateFormat("HH");
		// a minute that is not a number reads as 59, so the window opened at most an hour ago
		ITPersistentChatApp app = community.startArchiver(community.settings("inside.properties", "IT_PLACEMANAGERTHREADINTERVAL=600000",
				"AgentExitPlacesStartTime=" + hh.format(new Date(System.currentTimeMillis() - 3600000)) + ":5x",
				"AgentExitPlacesEndTime=" + new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 180000)),
				"AgentExitPlacesIntervalSeconds=5"));
		Community.User otto = community.user("otto");
		otto.run("enter SupportDesk").await("user entered: PlaceLogger1", 30000);
		otto.run("leave").await("left SupportDesk", 10000);
		// 11000 ms spans two 5-second intervals after the place is left with only the archiver.
		Thread.sleep(11000);
		otto.run("enter SupportDesk").await("entered SupportDesk", 10000);
		Thread.sleep(1000);
		assertFalse("left the place where it was alone", otto.who().contains("PlaceLogger1"));
		app.stop();
	}
}
