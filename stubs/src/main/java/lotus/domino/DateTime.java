/* Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be had here. A date and time. */
package lotus.domino;

import java.util.Date;

public class DateTime {
	private final Date date;

	public DateTime(Date date) {
		this.date = date;
	}

	public Date toJavaDate() throws NotesException {
		return date;
	}

	public String getLocalTime() throws NotesException {
		// Fixed US pattern here; Notes follows the client's date settings.
		return new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(date);
	}

	public void recycle() throws NotesException {
	}
}
