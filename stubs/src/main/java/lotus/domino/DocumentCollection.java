/* Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be had here. Documents found by key, walked with a cursor. */
package lotus.domino;

import java.util.List;

public class DocumentCollection {
	private final List<Document> documents;
	private int position = -1;

	DocumentCollection(List<Document> documents) {
		this.documents = documents;
	}

	public int getCount() throws NotesException {
		return documents.size();
	}

	public Document getFirstDocument() throws NotesException {
		position = 0;
		return position < documents.size() ? documents.get(position) : null;
	}

	public Document getNextDocument() throws NotesException {
		position++;
		return position < documents.size() ? documents.get(position) : null;
	}

	public void recycle() throws NotesException {
	}
}
