/*
 * Stand-in for the Domino server's storage (which cannot be had here): one plain-text file per
 * database, shared by all sessions and threads of the JVM. Blocks are separated by a blank line
 * and hold one "Item: value" line each (backslash escapes for newlines). $View blocks define the
 * views ($View: name, $Form: form, $SortBy: item[, item]); every other block is a document,
 * given $UNID and $Created when it is first saved. save() appends the document's block; a later
 * block with the same $UNID replaces an earlier one.
 */
package lotus.domino;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {
	private static final Map<File, Store> STORES = new HashMap<>();

	private final File file;
	private boolean loaded;
	/** The file's length as last read or written here; another length means it was changed outside. */
	private long knownLength = -1;
	final List<Document> documents = new ArrayList<>();
	private final Map<String, View> views = new HashMap<>();

	private Store(File file) {
		this.file = file;
	}

	static Store of(File file) {
		synchronized (STORES) {
			return STORES.computeIfAbsent(file.getAbsoluteFile(), Store::new);
		}
	}

	synchronized boolean exists() {
		load();
		return loaded;
	}

	synchronized View view(String name) {
		load();
		return views.get(name.toLowerCase());
	}

	/** The documents, read again first when the file was changed outside this JVM. */
	synchronized List<Document> documents() {
		load();
		return documents;
	}

	private void load() {
		if ((loaded && file.length() == knownLength) || !file.isFile()) {
			return;
		}
		documents.clear();
		views.clear();
		try {
			knownLength = file.length();
			Document doc = null;
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty()) {
					add(doc);
					doc = null;
					continue;
				}
				int colon = line.indexOf(':');
				if (colon > 0) {
					if (doc == null) {
						doc = new Document(this);
					}
					String name = line.substring(0, colon).trim();
					doc.items.put(name.toLowerCase(), new String[] { name, unescape(line.substring(line.startsWith(": ", colon) ? colon + 2 : colon + 1)) });
				}
			}
			add(doc);
			loaded = true;
		} catch (IOException e) {
			documents.clear();
		}
	}

	private void add(Document doc) {
		if (doc == null) {
			return;
		}
		String[] view = doc.items.get("$view");
		if (view != null) {
			String[] form = doc.items.get("$form");
			String[] sort = doc.items.get("$sortby");
			String[] keys = sort == null ? new String[0] : sort[1].toLowerCase().split("\\s*,\\s*");
			views.put(view[1].toLowerCase(), new View(this, form == null ? "" : form[1], keys));
			return;
		}
		String[] unid = doc.items.get("$unid");
		if (unid != null) {
			documents.removeIf(d -> unid[1].equals(d.items.get("$unid") == null ? null : d.items.get("$unid")[1]));
		}
		documents.add(doc);
	}

	synchronized boolean save(Document doc) throws NotesException {
		load();
		if (doc.items.get("$unid") == null) {
			doc.items.put("$unid", new String[] { "$UNID", UUID.randomUUID().toString().replace("-", "").toUpperCase() });
			doc.items.put("$created", new String[] { "$Created", String.valueOf(System.currentTimeMillis()) });
		}
		StringBuilder block = new StringBuilder();
		for (String[] item : doc.items.values()) {
			block.append(item[0]).append(": ").append(escape(item[1])).append('\n');
		}
		byte[] bytes = ("\n" + block).getBytes(StandardCharsets.UTF_8);
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(bytes);
		} catch (IOException e) {
			throw new NotesException(4000, "Could not write " + file + ": " + e.getMessage());
		}
		// what was read plus what was written here: a write from outside in between still shows
		knownLength += bytes.length;
		if (!documents.contains(doc)) {
			documents.add(doc);
		}
		return true;
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				b.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}
}
