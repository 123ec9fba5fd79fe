/*
 * Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be
 * had here. A local session: databases are plain-text files in the folder named by the system
 * property domino.data (default: the working directory); the server name is ignored.
 */
package lotus.domino;

import java.io.File;
import java.util.Date;

public class Session {
	private final String userName;

	Session(String userName) {
		this.userName = userName;
	}

	public Database getDatabase(String server, String fileName) throws NotesException {
		return new Database(Store.of(new File(System.getProperty("domino.data", "."), fileName)));
	}

	public String getPlatform() throws NotesException {
		return System.getProperty("os.name");
	}

	/**
	 * Gives the login as passed; Notes gives the user's full hierarchical name.
	 */
	public String getUserName() throws NotesException {
		return userName == null || userName.length() == 0 ? "Local User" : userName;
	}

	/** "Today" (or any other text) gives the current date and time. */
	public DateTime createDateTime(String when) throws NotesException {
		return new DateTime(new Date());
	}

	/** The stand-in keeps no Notes environment (notes.ini), so no variable is ever set. */
	public String getEnvironmentString(String name, boolean system) throws NotesException {
		return null;
	}

	public void recycle() throws NotesException {
	}
}
