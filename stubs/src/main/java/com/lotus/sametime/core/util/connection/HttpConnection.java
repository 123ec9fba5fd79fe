/* Stand-in for the Sametime Java toolkit (which no registry serves): HTTP tunnelling to the server; the stand-in server has none, so it is never used. */
package com.lotus.sametime.core.util.connection;

public class HttpConnection extends Connection {
	public HttpConnection(int port, int timeout) {
		super(port, timeout);
	}
}
