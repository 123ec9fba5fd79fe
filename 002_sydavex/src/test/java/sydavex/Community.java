/*
 * Each instance starts a stub community server on a free port, copies config/chatmana.nsf into a
 * fresh temporary directory and sets domino.data to that directory. settings writes the shipped
 * properties there with the server's port and any changes, and startArchiver builds and starts an
 * archiver from such a file. awaitDatabase polls the copied file, and users are chat clients whose
 * printed lines queue up to be awaited in order.
 */
package sydavex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.community.ChatClient;
import stubs.community.CommunityServer;

/**
 * Test fixture: a community server on a free loopback port, a temporary copy of the service's
 * database and settings pointing at both, and users whose client output can be awaited.
 */
class Community {
	final CommunityServer server;
	final File dir;

	Community() throws Exception {
		server = new CommunityServer(0);
		server.start();
		dir = Files.createTempDirectory("sydavex").toFile();
		Files.copy(new File("config/chatmana.nsf").toPath(), new File(dir, "chatmana.nsf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// A system property is JVM-wide, so the Community constructed last decides the directory
		// for everything that reads it.
		System.setProperty("domino.data", dir.getPath());
	}

	/** The shipped settings, pointed at this community, with the given key=value changes. */
	File settings(String name, String... changes) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("config/PersistentChatApplication.properties")) {
			p.load(in);
		}
		p.setProperty("SAMETIME_PORT", String.valueOf(server.getPort()));
		for (String c : changes) {
			// Splits at the first '=', so "A=b=c" gives key A and value "b=c"; a change without
			// '=' makes indexOf return -1, and substring then throws.
			p.setProperty(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
		}
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		return f;
	}

	/** Starts an archiver the way SametimePersistentChatMain does in DEVELOPMENT mode. */
	ITPersistentChatApp startArchiver(File settings) {
		Log4JWrapper logger = new Log4JWrapper(settings.getPath());
		ITAppParameters parameters = new ITAppParameters(logger);
		parameters.loadFromFile(settings.getPath());
		// The debug settings come from the loaded parameters, so they can only be set after
		// loadFromFile.
		logger.setDebugLogFlag(parameters.getCreateDebug());
		logger.setDebug_level(parameters.getLogDebugLevel());
		ITPersistentChatApp app = new ITPersistentChatApp(parameters, new String[0], logger);
		app.start();
		return app;
	}

	String database() throws Exception {
		return new String(Files.readAllBytes(new File(dir, "chatmana.nsf").toPath()), "UTF-8");
	}

	/** Waits until the database holds the text, or fails. */
	String awaitDatabase(String text, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Rereads the whole file every 200 ms; the returned text is a fresh read, which may
		// include later writes.
		while (!database().contains(text)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("database never held: " + text);
			}
			Thread.sleep(200);
		}
		return database();
	}

	User user(String login) throws Exception {
		User u = new User(this, login);
		// await consumes lines up to "logged in", so later awaits see only what comes after login.
		u.await("logged in", 10000);
		return u;
	}

	/** A user's client; everything it prints is kept to be awaited. */
	static class User extends ChatClient {
		/** Made on first use: the client can print before this class's field initialisers run. */
		private BlockingQueue<String> lines;
		/** Every line that await passed over or returned. */
		final java.util.List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();

		User(Community c, String login) throws Exception {
			super("localhost", c.server.getPort(), login);
		}

		/**
		 * Synchronized so that the client's printing thread and a test thread never create two
		 * queues.
		 */
		synchronized BlockingQueue<String> lines() {
			if (lines == null) {
				lines = new LinkedBlockingQueue<>();
			}
			return lines;
		}

		protected void print(String line) {
			lines().add(line);
		}

		/** The next printed line containing the text; lines before it are passed over. */
		String await(String text, long millis) throws InterruptedException {
			long end = System.currentTimeMillis() + millis;
			while (true) {
				// Math.max keeps the timeout at least 1 ms, so a passed deadline still ends in one
				// short poll and then the AssertionError. Polled lines leave the queue, so a line
				// passed over can never satisfy a later await.
				String line = lines().poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (line == null) {
					throw new AssertionError("never printed: " + text);
				}
				seen.add(line);
				if (line.contains(text)) {
					return line;
				}
			}
		}

		User run(String command) {
			command(command);
			return this;
		}

		/** What the client prints when asked who is in its place now. */
		String who() throws InterruptedException {
			// Clearing first drops unread output, so the returned text is only what printed in the
			// 500 ms after who, in the queue's "[a, b]" form.
			lines().clear();
			run("who");
			Thread.sleep(500);
			return lines().toString();
		}
	}
}
