/* Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be had here. Gives local sessions on the data folder (system property domino.data). */
package lotus.domino;

public class NotesFactory {
	/**
	 * Host and password are ignored here.
	 */
	public static Session createSession(String host, String user, String password) throws NotesException {
		return new Session(user);
	}
}
