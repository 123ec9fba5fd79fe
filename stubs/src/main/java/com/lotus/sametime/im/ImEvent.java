/* Stand-in for the Sametime Java toolkit (which no registry serves): an event of an instant-message channel. */
package com.lotus.sametime.im;

public class ImEvent {
	private final Im im;
	private final String text;

	public ImEvent(Im im, String text) {
		this.im = im;
		this.text = text;
	}

	public Im getIm() {
		return im;
	}

	public String getText() {
		return text;
	}
}
