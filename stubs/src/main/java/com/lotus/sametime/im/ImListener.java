/* Stand-in for the Sametime Java toolkit (which no registry serves): told of what happens on one instant-message channel. */
package com.lotus.sametime.im;

public interface ImListener {
	void textReceived(ImEvent event);

	void dataReceived(ImEvent event);

	void imOpened(ImEvent event);

	void openImFailed(ImEvent event);

	void imClosed(ImEvent event);
}
