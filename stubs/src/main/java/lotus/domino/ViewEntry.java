/* Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be had here. One entry of a view. */
package lotus.domino;

public class ViewEntry {
	private final Document document;

	ViewEntry(Document document) {
		this.document = document;
	}

	public Document getDocument() throws NotesException {
		return document;
	}

	public void recycle() throws NotesException {
	}
}
