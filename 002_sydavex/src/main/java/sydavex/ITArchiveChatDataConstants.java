package sydavex;

/**
 * Marker interface shared by the archive and retrieve classes.
 */
public interface ITArchiveChatDataConstants {
}
