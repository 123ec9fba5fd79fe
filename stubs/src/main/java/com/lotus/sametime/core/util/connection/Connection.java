/* Stand-in for the Sametime Java toolkit (which no registry serves): a way of reaching the community server. */
package com.lotus.sametime.core.util.connection;

public abstract class Connection {
	private final int port;
	private final int timeout;

	protected Connection(int port, int timeout) {
		this.port = port;
		this.timeout = timeout;
	}

	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}
}
