/*
 * Stand-in for the browser Java plug-in's netscape.javascript.JSObject (JDK 17's
 * jdk.jsobject lacks getWindow). The page that hosts an applet is its AppletContext;
 * when that context is a JSObject it is the applet's window.
 */
package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;

public abstract class JSObject {
	/**
	 * Only call is declared here; the plug-in's JSObject also has eval, getMember and setMember.
	 */
	public abstract Object call(String methodName, Object[] args) throws JSException;

	public static JSObject getWindow(Applet applet) throws JSException {
		AppletContext context = applet.getAppletContext();
		if (context instanceof JSObject) {
			return (JSObject) context;
		}
		throw new JSException("The applet is not hosted by a page with JavaScript");
	}
}
