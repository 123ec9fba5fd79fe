/* Stand-in for the Sametime Java toolkit (which no registry serves): a place attribute, a string under an int key. */
package com.lotus.sametime.core.types;

public class STExtendedAttribute {
	private final int key;
	private final String value;

	public STExtendedAttribute(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public String getString() {
		return value;
	}
}
