/*
 * Drives the FileSize applet through a stub browser page loaded with maxFileSize=2048, with a
 * fresh page and applet for each test. File-size requests return nothing directly: their answers
 * are read back from what the applet submits to the page, and nextSubmitted waits up to 5000 ms
 * for each one.
 */
package filesize;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;
import stubs.browser.FileSizePage;

public class FileSizeTest {
	private FileSizePage page;
	private FileSize applet;

	@Before
	public void loadPage() {
		page = new FileSizePage("maxFileSize=2048");
		applet = (FileSize) page.load(new FileSize());
	}

	@After
	public void unloadPage() {
		page.unload();
	}

	@Test
	public void reportsSizeOfFileAndMinusOneForMissingFile() throws Exception {
		File file = File.createTempFile("filesize", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[1234]);
		applet.getFileSize(file.getPath());
		assertEquals("1234", page.nextSubmitted(5000));
		applet.getFileSize(new File(file.getPath() + ".missing").getPath());
		assertEquals("-1", page.nextSubmitted(5000));
	}

	@Test
	public void keepsPollingAfterThePageFailsACall() throws Exception {
		final FileSizePage realPage = page;
		// Replaces the applet's script bridge with one whose first two calls (calls 0 and 1) throw
		// JSException and whose third and later calls go to the real page.
		applet.CallScript = new JSObject() {
			private int calls;

			public Object call(String methodName, Object[] args) throws JSException {
				if (calls++ < 2) {
					throw new JSException("page busy");
				}
				return realPage.call(methodName, args);
			}
		};
		applet.getFileSize("/");
		// The sleep leaves time for the failing calls to happen before the second request, whose
		// answer must still reach the page.
		Thread.sleep(2500);
		applet.getFileSize(new File("/no/such/file").getPath());
		assertEquals("-1", page.nextSubmitted(5000));
	}

	@Test
	public void isAppletLoadedFollowsStartAndStop() {
		assertEquals("true", applet.isAppletLoaded());
		applet.stop();
		assertEquals("false", applet.isAppletLoaded());
	}

	@Test
	public void replaceAndGetParameter() {
		assertEquals("a-b-c", applet.replace("a b c", " ", "-"));
		// "x" becomes "xx" in one step, so the inserted text is not searched again; on the next
		// line an empty target leaves the input unchanged.
		assertEquals("xx", applet.replace("x", "x", "xx"));
		assertEquals("abc", applet.replace("abc", "", "z"));
		assertEquals("2048", applet.getParameter("maxFileSize", "0"));
		assertEquals("def", applet.getParameter("missing", "def"));
	}
}
