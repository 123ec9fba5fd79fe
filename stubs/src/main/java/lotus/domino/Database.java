/* Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be had here. A database backed by one plain-text file (see Store). */
package lotus.domino;

public class Database {
	private final Store store;

	Database(Store store) {
		this.store = store;
	}

	public boolean isOpen() throws NotesException {
		return store.exists();
	}

	/** The view of that name, or null when the database defines none. */
	public View getView(String name) throws NotesException {
		return store.view(name);
	}

	public Document createDocument() throws NotesException {
		return new Document(store);
	}

	/**
	 * Does nothing here; Notes.jar's recycle frees the object's native memory.
	 */
	public void recycle() throws NotesException {
	}
}
