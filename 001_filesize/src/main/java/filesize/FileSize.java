/*
 * Lets page script ask for the size of a local file and get the answer back later through a
 * callback. getFileSize stores a path in a shared field. A thread started in init checks that
 * field every second, then takes and clears it under the applet's lock. The size in bytes, or -1
 * if the file is missing or the check threw, is sent to the page's submitFile through the window
 * object that jbInit obtains.
 */
package filesize;

import java.applet.Applet;
import java.io.File;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/*
	Applet that reports the size of a local file to the page.
	The page passes a path to getFileSize(); a background thread
	checks it about once a second and calls the page's JavaScript
	function submitFile() with the size in bytes, or -1 if the
	file does not exist.
*/

public class FileSize extends Applet
{
	/**
	 * Only ever false here, so getParameter(key, def) always reads the applet's own parameters.
	 */
	private boolean isStandalone = false;
	private boolean bIsAppletLoaded = false;
	JSObject CallScript;
	File file;
	/**
	 * An empty string means nothing is pending; two requests made before the next poll leave only
	 * the later path to be checked.
	 */
	volatile String m_strFilePath = new String();

	//Queue a file path for the polling thread to check
	public synchronized void getFileSize(String strFileToCheck) {
		try {
			m_strFilePath = strFileToCheck;
		} catch (Exception ex) {
			System.out.println("Exception in getFileSize(): "+ex.getMessage());
		}
	}

	public String getParameter(String key, String def) {
		return isStandalone ? System.getProperty(key, def) :
			(getParameter(key) != null ? getParameter(key) : def);
	}

	//Construct the applet
	public FileSize() {
	}

	//Initialize the applet
	public void init() {
		try {
			Thread tmpThread = new Thread() {
				public void run() {
					while (true) {
						if (m_strFilePath.length() > 0) {
							long lngFileSize = 0;
							try {
								// Taking and clearing the path under the same lock as getFileSize
								// stops a request that arrives between the two steps from being
								// erased.
								synchronized (FileSize.this) {
									file = new File(m_strFilePath);
									m_strFilePath = "";
								}
								if (file.exists()) {
									lngFileSize = file.length();
								} else {
									lngFileSize = -1;
								}
							} catch (Exception ex) {
								System.out.println(ex);
								lngFileSize = -1;
							}
							try {
								String strParam[] = new String[1];
								strParam[0] = String.valueOf(lngFileSize);
								// The size is sent as a decimal string, so 2048 becomes "2048"; a
								// failed call is tried once more, then printed and dropped.
								CallScript.call("submitFile", strParam);
							} catch (Exception ex1) {
								try {
									String strParam[] = new String[1];
									strParam[0] = String.valueOf(lngFileSize);
									CallScript.call("submitFile", strParam);
								} catch (Exception ex2) {
									System.out.println(ex2);
								}
							}
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
						}
					}
				}
			};
			tmpThread.start();
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Report whether the applet has been started
	public String isAppletLoaded() {
		return String.valueOf(bIsAppletLoaded);
	}

	//Component initialization
	private void jbInit() throws Exception {
		try {
			// If the window cannot be obtained, the exception is swallowed and CallScript stays
			// null.
			CallScript = JSObject.getWindow(this);
		} catch (JSException js) {
		}
		try {
			setLayout(null);
		} catch (Exception e) {
		}
	}

	public String replace(String s, String f, String r) {
		if (s == null)
			return s;
		if (f == null)
			return s;
		if (f.length() == 0)
			return s;
		if (r == null)
			r = "";

		// Each search resumes after the inserted text, so replace("aa","a","ab") gives "abab"
		// rather than looping.
		int index01 = s.indexOf(f);
		while (index01 != -1) {
			s = s.substring(0, index01) + r
				+ s.substring(index01 + f.length());
			index01 += r.length();
			index01 = s.indexOf(f, index01);
		}

		return s;
	}

	//Start the applet
	public void start() {
		bIsAppletLoaded = true;
	}

	//Stop the applet
	public void stop() {
		// Flag for stopping applet
		bIsAppletLoaded = false;
	}

	//Destroy the applet
	public void destroy() {
	}

	//Get Applet information
	public String getAppletInfo() {
		return "Applet Information";
	}

	//Get parameter info
	public String[][] getParameterInfo() {
		// Declares one parameter, maxFileSize, of type int, with an empty description.
		String[][] pinfo = { { "maxFileSize", "int", "" } };
		return pinfo;
	}
}
