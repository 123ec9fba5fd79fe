/* Stand-in for the Sametime Java toolkit (which no registry serves): text or data sent to oneself in a place, or a change of one's section. */
package com.lotus.sametime.places;

public class MyselfEvent {
	private final PlaceMember sender;
	private final int scope;
	private final String text;
	private final int dataType;
	private final byte[] data;
	private final Section section;

	public MyselfEvent(PlaceMember sender, int scope, String text, int dataType, byte[] data, Section section) {
		this.sender = sender;
		this.scope = scope;
		this.text = text;
		this.dataType = dataType;
		this.data = data;
		this.section = section;
	}

	public PlaceMember getSender() {
		return sender;
	}

	/** 3: sent to the whole place, 2: to the section, else to oneself. */
	public int getScope() {
		return scope;
	}

	public String getText() {
		return text;
	}

	public int getDataType() {
		return dataType;
	}

	public byte[] getData() {
		return data;
	}

	public Section getSection() {
		return section;
	}
}
