/* Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be had here. The entries of a view taken when it was asked for, walked with a cursor. */
package lotus.domino;

import java.util.List;

public class ViewEntryCollection {
	private final List<Document> documents;
	private int position = -1;

	ViewEntryCollection(List<Document> documents) {
		this.documents = documents;
	}

	public int getCount() throws NotesException {
		return documents.size();
	}

	public ViewEntry getFirstEntry() throws NotesException {
		position = 0;
		return position < documents.size() ? new ViewEntry(documents.get(position)) : null;
	}

	public ViewEntry getNextEntry() throws NotesException {
		position++;
		return position < documents.size() ? new ViewEntry(documents.get(position)) : null;
	}

	public void recycle() throws NotesException {
	}
}
