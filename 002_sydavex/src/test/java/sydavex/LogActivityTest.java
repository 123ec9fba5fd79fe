/*
 * Writes one line to each of LogActivity's four logs under a temporary base path and reads the
 * files back; their names replace the .log ending with .debug_log, .error_log, .exception_log and
 * .information_log. Constructing a second LogActivity on the same path must leave exactly one
 * earlier debug log beside it, under a name starting chat.debug_log_ and still holding the first
 * line.
 */
package sydavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** LogActivity, the older file logger. */
public class LogActivityTest {
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void writesItsFourLogsAndKeepsEarlierLogsAside() throws Exception {
		File dir = Files.createTempDirectory("logactivity").toFile();
		String base = new File(dir, "chat").getPath();
		LogActivity log = new LogActivity(base + ".log");
		log.setDebugLogFlag(true);
		log.setErrorLogFlag(true);
		log.setExceptionLogFlag(true);
		log.setInformationLogFlag(true);
		log.writeToDebugFile(5, "Debug", "Test", "a debug line");
		log.writeToErrorFile(5, "Error", "Test", "an error line");
		log.writeToExceptionFile(new IllegalStateException("boom"), 5, "Exception", "Test", "an exception line");
		log.writeToInformationFile(5, "Info", "Test", "an information line");
		assertTrue(read(new File(base + ".debug_log")).contains("a debug line"));
		assertTrue(read(new File(base + ".error_log")).contains("an error line"));
		String exception = read(new File(base + ".exception_log"));
		// The exception log must hold both the caller's message and the exception's class and
		// message.
		assertTrue(exception.contains("an exception line") && exception.contains("IllegalStateException: boom"));
		assertTrue(read(new File(base + ".information_log")).contains("an information line"));

		// The pause puts the second construction at a later millisecond than the first writes.
		Thread.sleep(20);
		new LogActivity(base + ".log");
		File[] kept = dir.listFiles((d, name) -> name.startsWith("chat.debug_log_"));
		assertEquals(1, kept.length);
		assertTrue(read(kept[0]).contains("a debug line"));
	}
}
