/* Stand-in for the Sametime Java toolkit (which no registry serves): a direct socket to the community server; its port is the one used. */
package com.lotus.sametime.core.util.connection;

public class SocketConnection extends Connection {
	public SocketConnection(int port, int timeout) {
		super(port, timeout);
	}
}
