/* Stand-in for the Sametime Java toolkit (which no registry serves): a login or logout; reason 0 is a logout asked for by the user. */
package com.lotus.sametime.community;

public class LoginEvent {
	private final int reason;

	public LoginEvent(int reason) {
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}
}
