/*
 * Starts an archiver seen as PlaceLogger1 and has other loggers join its place. While
 * placelogger0, numbered lower, is present, a chat must not be saved; a plain PlaceLogger with no
 * number leaves saving on. The second test checks that a short name, PL1 with prefix PL, still
 * saves.
 */
package sydavex;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The rule of ITPlaceWatcher.shouldILog: the user after the prefix with the lowest number logs. */
public class ShouldILogTest {
	@Test
	public void aLowerNumberedLoggerSilencesThisOneAndANameWithoutNumberDoesNot() throws Exception {
		Community community = new Community();
		ITPersistentChatApp app = community.startArchiver(community.settings("rule.properties"));
		Community.User lucy = community.user("lucy");
		lucy.run("enter OperationsRoom").await("user entered: PlaceLogger1", 30000);

		Community.User zero = community.user("placelogger0");
		zero.run("enter OperationsRoom").await("entered OperationsRoom", 10000);
		lucy.await("user entered: placelogger0", 10000);
		lucy.run("say while zero is here");
		// The pause lets the archiver see the chat while the lower-numbered logger is still
		// present.
		Thread.sleep(1000);
		zero.run("leave");
		lucy.await("user left: placelogger0", 10000);

		Community.User plain = community.user("PlaceLogger");
		plain.run("enter OperationsRoom").await("entered OperationsRoom", 10000);
		lucy.await("user entered: PlaceLogger", 10000);
		lucy.run("say with a logger without number");
		community.awaitDatabase("IMTEXT: with a logger without number", 20000);
		// Checked only after a later chat has reached the database, so the earlier chat had time
		// to be saved if it was going to be.
		assertFalse(community.database().contains("IMTEXT: while zero is here"));
		app.stop();
	}

	@Test
	public void aLoggerWhoseNameGivesFewerThanTenDigitsLogs() throws Exception {
		Community community = new Community();
		ITPersistentChatApp app = community.startArchiver(community.settings("short.properties", "ITPLACEWATCHERNAME=PL1", "ITPLACELOGGERPREFIX=PL"));
		Community.User max = community.user("max");
		max.run("enter OperationsRoom").await("user entered: PL1", 30000);
		max.run("say to a short named logger");
		community.awaitDatabase("IMTEXT: to a short named logger", 20000);
		app.stop();
	}
}
