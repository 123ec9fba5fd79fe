/*
 * Part of the Sametime community stand-in: one client connection to stubs.community.CommunityServer.
 * Frames are lists of byte strings (a count, then each length and bytes); the first is the
 * operation. A reader thread hands every frame from the server, in order, to one handler.
 */
package stubs.community;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class CommunityLink {
	/** Receives the frames the server sends; closed(reason) once the connection ends. */
	public interface Handler {
		void frame(String op, byte[][] fields);

		void closed();
	}

	private final Socket socket;
	private final DataOutputStream out;
	private final DataInputStream in;

	public CommunityLink(String host, int port, int timeoutMillis) throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), timeoutMillis);
		socket.setTcpNoDelay(true);
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	}

	/** Starts the thread that delivers the server's frames to the handler. */
	public void start(String threadName, final Handler handler) {
		Thread reader = new Thread(threadName) {
			public void run() {
				try {
					while (true) {
						byte[][] fields = read(in);
						handler.frame(str(fields[0]), fields);
					}
				} catch (IOException e) {
					close();
					handler.closed();
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public void send(Object... fields) {
		try {
			write(out, fields);
		} catch (IOException e) {
			close();
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	// framing, shared with the server
	static void write(DataOutputStream out, Object... fields) throws IOException {
		synchronized (out) {
			out.writeInt(fields.length);
			for (Object f : fields) {
				if (f == null) {
					out.writeInt(-1);
				} else {
					byte[] b = f instanceof byte[] ? (byte[]) f : String.valueOf(f).getBytes(StandardCharsets.UTF_8);
					out.writeInt(b.length);
					out.write(b);
				}
			}
			out.flush();
		}
	}

	static byte[][] read(DataInputStream in) throws IOException {
		int n = in.readInt();
		byte[][] fields = new byte[n][];
		for (int i = 0; i < n; i++) {
			int len = in.readInt();
			if (len >= 0) {
				fields[i] = new byte[len];
				in.readFully(fields[i]);
			}
		}
		return fields;
	}

	public static String str(byte[] field) {
		return field == null ? null : new String(field, StandardCharsets.UTF_8);
	}
}
