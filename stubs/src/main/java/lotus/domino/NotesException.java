/* Stand-in for Notes.jar (lotus.domino), which no registry serves; the Domino server cannot be had here. A failed Notes call, with its error id and text. */
package lotus.domino;

/**
 * Extends Exception; Notes.jar's NotesException extends CORBA UserException.
 */
public class NotesException extends Exception {
	public int id;
	public String text;

	public NotesException(int id, String text) {
		super(text);
		this.id = id;
		this.text = text;
	}
}
