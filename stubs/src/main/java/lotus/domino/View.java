/*
 * Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be
 * had here. A view: the documents of one form, computed live from the store and sorted by the
 * view's sort items (numbers as numbers). Lookups by key match the first sort item, by prefix
 * unless an exact match is asked for.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;

public class View {
	private final Store store;
	private final String form;
	private final String[] sortBy;

	View(Store store, String form, String[] sortBy) {
		this.store = store;
		this.form = form;
		this.sortBy = sortBy;
	}

	private List<Document> documents() {
		List<Document> docs = new ArrayList<>();
		synchronized (store) {
			for (Document d : store.documents()) {
				String[] f = d.items.get("form");
				if (f != null && f[1].equalsIgnoreCase(form)) {
					docs.add(d);
				}
			}
			docs.sort((a, b) -> {
				for (String key : sortBy) {
					int c = compare(a.items.get(key), b.items.get(key));
					if (c != 0) {
						return c;
					}
				}
				return 0;
			});
		}
		return docs;
	}

	private static int compare(String[] a, String[] b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		try {
			return Double.compare(Double.parseDouble(a[1]), Double.parseDouble(b[1]));
		} catch (NumberFormatException e) {
			return a[1].compareToIgnoreCase(b[1]);
		}
	}

	private List<Document> byKey(Object key, boolean exact) {
		String k = String.valueOf(key).toLowerCase();
		List<Document> found = new ArrayList<>();
		for (Document d : documents()) {
			String[] item = sortBy.length > 0 ? d.items.get(sortBy[0]) : null;
			String v = item == null ? "" : item[1].toLowerCase();
			if (exact ? v.equals(k) : v.startsWith(k)) {
				found.add(d);
			}
		}
		return found;
	}

	public ViewEntryCollection getAllEntries() throws NotesException {
		return new ViewEntryCollection(documents());
	}

	public ViewEntryCollection getAllEntriesByKey(Object key, boolean exact) throws NotesException {
		return new ViewEntryCollection(byKey(key, exact));
	}

	public DocumentCollection getAllDocumentsByKey(Object key, boolean exact) throws NotesException {
		return new DocumentCollection(byKey(key, exact));
	}

	public Document getFirstDocument() throws NotesException {
		List<Document> docs = documents();
		return docs.isEmpty() ? null : docs.get(0);
	}

	public Document getNextDocument(Document document) throws NotesException {
		List<Document> docs = documents();
		int i = -1;
		for (int j = 0; j < docs.size() && i < 0; j++) {
			if (docs.get(j) == document || (document.getUniversalID() != null && document.getUniversalID().equals(docs.get(j).getUniversalID()))) {
				i = j;
			}
		}
		return i < 0 || i + 1 >= docs.size() ? null : docs.get(i + 1);
	}
}
