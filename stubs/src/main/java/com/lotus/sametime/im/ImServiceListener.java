/* Stand-in for the Sametime Java toolkit (which no registry serves): told when another user opens an instant message to this one. */
package com.lotus.sametime.im;

public interface ImServiceListener {
	void imReceived(ImEvent event);
}
