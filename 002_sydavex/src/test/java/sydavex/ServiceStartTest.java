/*
 * Starts the service two ways against a fresh community. The first calls
 * SametimePersistentChatMain.main in DEVELOPMENT mode, after which two users each see PlaceLogger1
 * join a seeded place. The second runs it under the native service wrapper, sends the wrapper
 * SIGTERM, and expects the archiver to leave and the wrapper to exit.
 */
package sydavex;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

public class ServiceStartTest {
	@Test
	public void developmentStartLogsInAndEntersTheSeededPlaces() throws Exception {
		Community community = new Community();
		File settings = community.settings("s1.properties");
		// main returns while the archiver keeps running, which the logins that follow depend on.
		SametimePersistentChatMain.main(new String[] { settings.getPath(), "STPersistentChat.log", "DEVELOPMENT" });
		Community.User alice = community.user("alice");
		alice.run("enter OperationsRoom").await("entered OperationsRoom", 10000);
		alice.await("user entered: PlaceLogger1", 20000);
		Community.User bob = community.user("bob");
		bob.run("enter SupportDesk").await("user entered: PlaceLogger1", 20000);
	}

	@Test
	public void underTheNativeWrapperStopLeavesThePlacesAndEnds() throws Exception {
		// The test is skipped, not failed, where that wrapper binary is absent.
		Assume.assumeTrue("Debian's service-wrapper", new File("/usr/sbin/wrapper").exists());
		Community community = new Community();
		File settings = community.settings("s2.properties");
		List<String> jars = new ArrayList<>();
		// Picks the log4j and stubs entries off the test classpath for wrapper classpath slots 3
		// and 4; at least two must be found, or get(1) throws.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.contains("log4j") || entry.contains("stubs")) {
				jars.add(entry);
			}
		}
		Process wrapper = new ProcessBuilder("/usr/sbin/wrapper", new File("config/wrapper.conf").getAbsolutePath(),
				"wrapper.working.dir=" + new File(".").getAbsolutePath(),
				"wrapper.java.classpath.3=" + jars.get(0), "wrapper.java.classpath.4=" + jars.get(1),
				"wrapper.java.additional.1=-Ddomino.data=" + community.dir,
				"wrapper.app.parameter.1=" + settings.getAbsolutePath(), "wrapper.logfile=")
				.redirectErrorStream(true).redirectOutput(new File(community.dir, "wrapper.out")).start();
		try {
			Community.User alice = community.user("alice");
			alice.run("enter OperationsRoom").await("user entered: PlaceLogger1", 30000);
			new ProcessBuilder("kill", "-TERM", String.valueOf(wrapper.pid())).start().waitFor();
			alice.await("user left: PlaceLogger1", 30000);
			assertTrue("the wrapper ends", wrapper.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
		} finally {
			// Runs even when the test passes, so no wrapper process outlives the test.
			wrapper.destroyForcibly();
		}
	}
}
