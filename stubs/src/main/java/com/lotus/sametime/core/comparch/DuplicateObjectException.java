/* Stand-in for the Sametime Java toolkit (which no registry serves): thrown when a session name is already in use. */
package com.lotus.sametime.core.comparch;

public class DuplicateObjectException extends Exception {
	public DuplicateObjectException(String message) {
		super(message);
	}
}
