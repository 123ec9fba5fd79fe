/* Stand-in for the Sametime Java toolkit (which no registry serves): a user id. */
package com.lotus.sametime.core.types;

public class STId {
	private final String id;

	public STId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
