/* Stand-in for the Sametime Java toolkit (which no registry serves): told of text and data sent to oneself in a place. */
package com.lotus.sametime.places;

public interface MyMsgListener {
	void textReceived(MyselfEvent event);

	void dataReceived(MyselfEvent event);
}
