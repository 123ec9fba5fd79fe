/* Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be had here. A document: named text items, matched case-insensitively. */
package lotus.domino;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Document {
	private final Store store;
	/** lower-case item name -> { name as written, value } */
	final Map<String, String[]> items = new LinkedHashMap<>();

	Document(Store store) {
		this.store = store;
	}

	/**
	 * Stores every value as text and returns no Item, unlike Notes.
	 */
	public void replaceItemValue(String name, Object value) throws NotesException {
		synchronized (store) {
			items.put(name.toLowerCase(), new String[] { name, value == null ? "" : String.valueOf(value) });
		}
	}

	/** The item's text, or null when the document has no such item. */
	public String getItemValueString(String name) throws NotesException {
		synchronized (store) {
			String[] item = items.get(name.toLowerCase());
			return item == null ? null : item[1];
		}
	}

	public boolean save() throws NotesException {
		return store.save(this);
	}

	/**
	 * Null until first saved; a Notes document has its UNID from creation.
	 */
	public String getUniversalID() throws NotesException {
		return getItemValueString("$UNID");
	}

	public DateTime getCreated() throws NotesException {
		String created = getItemValueString("$Created");
		return new DateTime(created == null ? new Date() : new Date(Long.parseLong(created)));
	}

	public void recycle() throws NotesException {
	}
}
