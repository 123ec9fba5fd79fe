/* Stand-in for the Sametime Java toolkit (which no registry serves): told of logins and logouts. */
package com.lotus.sametime.community;

public interface LoginListener {
	void loggedIn(LoginEvent event);

	void loggedOut(LoginEvent event);
}
