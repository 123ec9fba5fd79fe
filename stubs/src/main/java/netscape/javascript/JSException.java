/*
 * Stand-in for the browser Java plug-in's netscape.javascript.JSException:
 * thrown when the page's JavaScript can't be reached or a call fails.
 */
package netscape.javascript;

public class JSException extends RuntimeException {
	public JSException(String message) {
		super(message);
	}
}
