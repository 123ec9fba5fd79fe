/* Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be had here. A thread that runs Notes work: run() calls runNotes(), which runs the target. */
package lotus.domino;

public class NotesThread extends Thread {
	private final Runnable target;

	public NotesThread() {
		this.target = null;
	}

	public NotesThread(Runnable target) {
		this.target = target;
	}

	public void run() {
		runNotes();
	}

	public void runNotes() {
		if (target != null) {
			target.run();
		}
	}

	/** The local stand-in needs no per-thread initialisation. */
	public static void sinitThread() {
	}

	/**
	 * Does nothing; in Notes.jar it ends the thread's Notes use.
	 */
	public static void stermThread() {
	}
}
