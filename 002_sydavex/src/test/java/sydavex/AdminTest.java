/*
 * Runs one archiver for all its tests, started before the first test and stopped after the last. A
 * shared user enters SupportDesk, and waiting for PlaceLogger1 to appear there shows the archiver
 * is in its place. Each test then opens the admin interface by instant message under its own
 * login, so its replies reach that login's queue alone.
 */
package sydavex;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Admin commands by instant message. */
public class AdminTest {
	private static Community community;
	private static ITPersistentChatApp app;
	private static Community.User watcher;

	@BeforeClass
	public static void start() throws Exception {
		community = new Community();
		app = community.startArchiver(community.settings("admin.properties"));
		watcher = community.user("watcher");
		watcher.run("enter SupportDesk").await("user entered: PlaceLogger1", 30000);
	}

	@AfterClass
	public static void stop() {
		app.stop();
	}

	/** Opens the admin IM and waits until the sanity check that opening starts is done. */
	private static Community.User admin(String login) throws Exception {
		Community.User admin = community.user(login);
		admin.run("im PlaceLogger1 hello").await("Check Complete.", 20000);
		return admin;
	}

	@Test
	public void anImIsWelcomedCheckedAndAnswered() throws Exception {
		// Logs in directly instead of through admin, which would pass over the welcome and
		// sanity-check lines this test awaits.
		Community.User admin = community.user("admin1");
		admin.run("im PlaceLogger1 hello");
		admin.await("Welcome to the ITS server administrative interface.", 20000);
		admin.await("Now perfoming sanity check on watched places...", 5000);
		admin.await("Unknown request received, no action taken", 5000);
		// the check runs on another thread, so its end may come before or after the reply
		if (admin.seen.stream().noneMatch(line -> line.contains("Check Complete."))) {
			admin.await("Check Complete.", 20000);
		}
		admin.run("im PlaceLogger1 reenterall").await("Reenter request received.", 10000);
	}

	@Test
	public void dumpCommandsReachThePlaceDumpAndLeaveTheCollectionUsable() throws Exception {
		Community.User admin = admin("admin2");
		admin.run("im PlaceLogger1 registerplacewatcher").await("You are now registerd", 20000);
		watcher.run("say ping");
		admin.await("TextReceived:  SupportDesk", 20000);
		// All three commands are expected to print the same dump line, which counts 2 rooms.
		for (String command : new String[] { "placeinfo", "reenterfailed", "clearcache" }) {
			// the dump's first line may come before the command's reply, so only the dump is awaited
			admin.run("im PlaceLogger1 " + command).await("Now checking 2 rooms for presence of PlaceLogger", 20000);
		}
		admin.run("im PlaceLogger1 viewstatus");
		assertTrue(admin.await("Support Desk(SupportDesk)", 20000).contains("Logging: true"));
		admin.run("im PlaceLogger1 unregisterplacewatcher").await("no longer registerd", 10000);
		watcher.run("say pong");
		// The pause lets any notice for the second chat arrive; lines holds only output no await
		// has taken yet, so only lines printed after the last await are checked.
		Thread.sleep(2000);
		assertTrue("no notices after unregistering", !admin.lines().toString().contains("TextReceived"));
	}

	@Test
	public void stopAndForceLoggingTakeAnIndexFromTheirList() throws Exception {
		Community.User admin = admin("admin3");
		admin.run("im PlaceLogger1 stoplogging");
		assertTrue(admin.await("Specify place index", 20000).contains("2.Support Desk(SupportDesk)"));
		// 2 is the index the listing gave for SupportDesk, so the shared user sees the archiver
		// leave and, after forcelogging 2, enter again.
		admin.run("im PlaceLogger1 2");
		watcher.await("user left: PlaceLogger1", 20000);
		admin.run("im PlaceLogger1 forcelogging").await("Specify place index", 20000);
		admin.run("im PlaceLogger1 2");
		watcher.await("user entered: PlaceLogger1", 20000);
		admin.run("im PlaceLogger1 forcelogging").await("Specify place index", 20000);
		// 9 has no entry in the list; the test only checks that viewstatus is still answered
		// afterwards.
		admin.run("im PlaceLogger1 9");
		admin.run("im PlaceLogger1 viewstatus").await("Logging: ", 20000);
	}
}
