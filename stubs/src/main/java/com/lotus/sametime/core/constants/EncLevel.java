/* Stand-in for the Sametime Java toolkit (which no registry serves): encryption level of a place. */
package com.lotus.sametime.core.constants;

public class EncLevel {
	/**
	 * The toolkit defines more encryption levels than this one.
	 */
	public static final EncLevel ENC_LEVEL_DONT_CARE = new EncLevel();

	private EncLevel() {
	}
}
