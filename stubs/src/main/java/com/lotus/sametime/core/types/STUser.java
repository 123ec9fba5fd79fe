/* Stand-in for the Sametime Java toolkit (which no registry serves): a user of the community. */
package com.lotus.sametime.core.types;

public class STUser {
	private final STId id;
	private final String name;

	public STUser(STId id, String name) {
		this.id = id;
		this.name = name;
	}

	public STId getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
