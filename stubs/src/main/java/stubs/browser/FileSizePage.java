/*
 * Stand-in for the browser's Java plug-in and the page that hosts the FileSize applet
 * (the host's part and no more). It is the page's window (a JSObject, so the applet can
 * call the page's submitFile) and the applet's context and stub. It shows the applet in
 * a Frame (a display is needed: Xvfb), passes the PARAM values given as name=value
 * arguments, calls init() and start(), reads file paths from standard input, asks the
 * applet for each file's size and prints every submitFile value that comes back.
 */
package stubs.browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class FileSizePage extends JSObject implements AppletStub, AppletContext {
	/** The applet tag's code attribute. */
	public static final String CODE = "filesize.FileSize";

	private final Map<String, String> params = new HashMap<>();
	private final BlockingQueue<String> submitted = new LinkedBlockingQueue<>();
	private Applet applet;
	private Frame frame;

	public FileSizePage(String... nameValues) {
		for (String nv : nameValues) {
			int eq = nv.indexOf('=');
			if (eq > 0) {
				params.put(nv.substring(0, eq), nv.substring(eq + 1));
			}
		}
	}

	/** Loads the applet into a frame on this page, then calls init() and start(). */
	public Applet load(Applet applet) {
		this.applet = applet;
		applet.setStub(this);
		frame = new Frame("FileSize page");
		frame.add(applet);
		frame.setSize(300, 100);
		frame.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	/** Calls stop() and destroy() and closes the frame. */
	public void unload() {
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	/** The next value the applet passed to submitFile, or null after the timeout. */
	public String nextSubmitted(long timeoutMillis) throws InterruptedException {
		return submitted.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	// The page's JavaScript functions
	public Object call(String methodName, Object[] args) throws JSException {
		if ("submitFile".equals(methodName) && args != null && args.length == 1) {
			String value = String.valueOf(args[0]);
			System.out.println("submitFile(" + value + ")");
			submitted.add(value);
			return null;
		}
		throw new JSException("No such function on the page: " + methodName);
	}

	// AppletStub
	public boolean isActive() {
		// True from load on, even after unload; a browser's stub turns false just before stop is
		// called.
		return applet != null;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new java.io.File(".").toURI().toURL();
		} catch (java.net.MalformedURLException e) {
			return null;
		}
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * Ignored, where a browser would resize the applet's area.
	 */
	public void appletResize(int width, int height) {
	}

	// AppletContext
	public AudioClip getAudioClip(URL url) {
		// No clips or images here, while a browser gives one loaded from the URL.
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		// Any name gives the one applet; a browser gives null for a name no applet on the page
		// has.
		return applet;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	/**
	 * Does nothing; a browser would open the URL.
	 */
	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}

	public static void main(String[] args) throws Exception {
		FileSizePage page = new FileSizePage(args);
		Applet applet = page.load((Applet) Class.forName(CODE).getDeclaredConstructor().newInstance());
		System.out.println("isAppletLoaded() = " + applet.getClass().getMethod("isAppletLoaded").invoke(applet));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() > 0) {
				applet.getClass().getMethod("getFileSize", String.class).invoke(applet, line.trim());
				page.nextSubmitted(5000);
			}
		}
		page.unload();
		System.out.println("isAppletLoaded() = " + applet.getClass().getMethod("isAppletLoaded").invoke(applet));
		System.exit(0);
	}
}
