package sydavex;

import java.util.Comparator;
import java.util.Date;

/**
 * One chat message. Comparisons cast both arguments to ITChatEntry and throw ClassCastException
 * otherwise. String keys that are null throw NullPointerException.
 */
public class ITChatEntry implements Comparator {

	private Log4JWrapper logger = null ;

	// Define the locals 	
	private static final String className = ITChatEntry.class.getName();

	private int m_problemType = 0 ;
	private int m_recordType = 0 ;
	private String m_loggerServerName = "";
	private String m_userName = "" ;
	private String m_userId = "" ;
	private String m_chatText = "" ;
	private String m_placeName = "" ;
	private long m_createdTime = -1;
	private Date m_Date = null;
	/**
	 * The constructor does not set this, so it stays "-1" until setNotesUniqueId is called.
	 */
	private String m_NotesUniqueId = "-1" ;
	private int m_identifier = -1;
	private String m_placeLoggerName = "" ;
	private String m_logArchiveData = "TRUE" ;
	// Constructor
	public ITChatEntry(String userName, 
		String userId, String chatText, 
		String placeName, 
		String loggerServerName, 
		String logArchiveData,
		long createdTime, 
		int recordType, 
		int problemType,
		int identifier, 
		String placeLoggerName,
		Log4JWrapper logActivity) {
		// Initialize and define the logging
		logger = logActivity ; 

		// Set members for this chat entry
		// Set the logger name for this log entry object
		m_loggerServerName = loggerServerName ;
		m_userName = userName ;
		m_userId = userId ; 
		// Stored as given. compareByChatText and chatTextComparator compare this whole string,
		// case-sensitive, with no tag extraction.
		m_chatText= chatText ;
		m_placeName = placeName ;
		m_createdTime = createdTime ;
		m_Date = new Date(createdTime) ;
		m_logArchiveData = logArchiveData;
		m_recordType = recordType ;
		m_problemType = problemType;
		m_identifier = identifier ;
		m_placeLoggerName = placeLoggerName ;
	} 

	/** 
	 * @return Returns the m_placeLoggerName.
	 */
	public String getPlaceLoggerName() {
		return m_placeLoggerName;
	}
	/** 
	 * @param placeLoggerName The m_placeLoggerName to set.
	 */
	public void setPlaceLoggerName(String placeLoggerName) {
		m_placeLoggerName = placeLoggerName;
	}
	/** 
	 * @return Returns the m_identifier.
	 */
	public int getIdentifier() {
		return m_identifier;
	}
	/** 
	 * @param identifier The m_identifier to set.
	 */
	public void setIdentifier(int identifier) {
		m_identifier = identifier;
	}
	
	/** 
	 * @return Returns the notesUniqueId.
	 */
	public String getNotesUniqueId() {
		return m_NotesUniqueId;
	}

	/** 
	 * @param uniqueId The notesUniqueId to set.
	 */
	public void setNotesUniqueId(String uniqueId) {
		m_NotesUniqueId = uniqueId;
	}
	/**
	 * @return Returns the problemType.
	 */
	public int getProblemType() {
		return m_problemType;
	}
	
	/** 
	 * @param problemType The problemType to set.
	 */
	public void setProblemType(int problemType) {
		m_problemType = problemType;
	}
	
	/**
	 * @return Returns the recordType.
	 */
	public int getRecordType() {
		return m_recordType;
	} 
	
	/** 
	 * @return Returns the logArchiveData.
	 */
	public String getLogArchiveData() {
		return m_logArchiveData;
	}
	
	
	/** 
	 * @param logArchiveData The logArchiveData to set.
	 */
	public void setLogArchiveData(String logArchiveData) {
		m_logArchiveData = logArchiveData;
	}	
	/**
	 * @return Returns the serverName.
	 */
	public String getServerName() {
		return m_loggerServerName;
	}

	/**
	 * @param loggerServerName The serverName to set.
	 */
	public void setServerName(String loggerServerName) {
		m_loggerServerName = loggerServerName;
	}
	
	/**
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return m_userName;
	}

	/**
	 * @return Returns the userId.
	 */
	public String getUserId() {
		return m_userId;
	}

	/**
	 * @return Returns the placeName.
	 */
	public String getPlaceName() {
		return m_placeName;
	}
	
	/**
	 * @return Returns the chatText.
	 */
	public String getChatText() {
		return m_chatText;
	}
	
	/**
	 * @return Returns the createdTime.
	 */
	public long getCreatedTime() {
		return m_createdTime;
	}
	
	/** 
	 * @param createdTime The createdTime to set.
	 */
	public void setCreatedTime(long createdTime) {
		m_createdTime = createdTime;
		m_Date = new Date(createdTime);
	}
	
	/**
	 * Compare function
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the dates as an integer
	 * 0 when the dates are equal
	 */
	public int compare(Object chatEntry, Object anotherChatEntry) {
			return (((ITChatEntry) chatEntry).m_Date.compareTo(((ITChatEntry) anotherChatEntry).m_Date));
	}
	/**
	 * Compare function
	 * @param chatEntry, anotherChatEntry
	 * @return 0 when user name, chat text and date are equal
	 * -1 if not equal
	 */
	public int compareObject(Object chatEntry, Object anotherChatEntry) {	
			// This is an equality test: it returns only 0 or -1, never positive, so it is not fit
			// for sorting. Names match ignoring case; the text must match exactly.
			ITChatEntry chatENTRY = (ITChatEntry) chatEntry;
			ITChatEntry anotherChatENTRY = (ITChatEntry) anotherChatEntry;
					if ((chatENTRY.m_userName.toUpperCase().compareTo (anotherChatENTRY.m_userName.toUpperCase ()) == 0) && 
						(chatENTRY.m_chatText.compareTo (anotherChatENTRY.m_chatText) == 0) &&
						(chatENTRY.m_Date.compareTo (anotherChatENTRY.m_Date) == 0)) { 
					return (0);
					}
					else
					return (-1);
	}
	/**
	 * compareByDate
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the dates as an integer
	 * 0 when the dates are equal
	 */
	public int compareByDate (Object chatEntry, Object anotherChatEntry) {
		Date createDate = ((ITChatEntry) chatEntry).m_Date;
		Date anotherCreatedate = ((ITChatEntry) anotherChatEntry).m_Date;
		return(createDate.compareTo(anotherCreatedate));
	}

	/**
	 * compareByUserName
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the user names (not case sensitive) as an integer
	 * 0 when the user names are equal
	 */
	public int compareByUserName(Object chatEntry, Object anotherChatEntry) {
		// Case-insensitive by upper-casing in the default locale, so "bob" and "BOB" compare
		// equal. ITCacheArrayEntry's compareByUserName is case-sensitive.
		String userName = ((ITChatEntry) chatEntry).m_userName.toUpperCase();
		String anotherUserName = ((ITChatEntry) anotherChatEntry).m_userName.toUpperCase();
		return(userName.compareTo(anotherUserName));
	}

	/**
	 * compareByUserNameDate
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the user name and by date as an integer
	 * 0 when user names and dates are equal
	 */
	public int compareByUserNameDate(Object chatEntry, Object anotherChatEntry) {
		// User name decides, ignoring case; the date only breaks ties.
		int compareStatus = -1 ;
		// Compare by user name first
		compareStatus = compareByUserName(chatEntry, anotherChatEntry) ;
		// If username is equal, now compare by date
		if (compareStatus == 0) {
			compareStatus = compareByDate(chatEntry, anotherChatEntry) ;
		}
		// Return the compare status 
		return compareStatus ;
	}
	
	/**
	 * compareByUserNameAndChatText
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the user name and chat text as an integer
	 * 0 when user names and chat texts are equal
	 */	
	public int compareByUserNameAndChatText(Object chatEntry, Object anotherChatEntry) {
		// User name decides; the chat text breaks ties only between names that are equal ignoring
		// case.
		int compareStatus = -1 ;
		// Compare by user name first
		compareStatus = compareByUserName(chatEntry, anotherChatEntry) ;
		// If username is equal, now compare by chat text
		if (compareStatus == 0) {
			compareStatus = compareByChatText(chatEntry, anotherChatEntry) ;
		}
		// Return the compare status 
		return compareStatus ;

	}

	
	/**
	 * compareByChatText
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the Chat text as an integer
	 * 0 when the chat texts are equal
	 */
	public int compareByChatText (Object chatEntry, Object anotherChatEntry) {
		// Get the chat entry that needs to be compared
		String chatText = ((ITChatEntry) chatEntry).m_chatText;
		String anotherChatText = ((ITChatEntry) anotherChatEntry).m_chatText;
		// Perform the compare and return the result
		return chatText.compareTo(anotherChatText);
	}

	
	
	/**
	 * Compares objects based on the date created
	 */
	public static Comparator dateComparator = new Comparator() {
		public int compare(Object chatEntry, Object anotherChatEntry) {
			// Get the chat entry that needs to be compared
			Date createDate = ((ITChatEntry) chatEntry).m_Date;
			Date anotherCreatedate = ((ITChatEntry) anotherChatEntry).m_Date;
			// Perform the compare and return the result
			return(createDate.compareTo(anotherCreatedate));
			}
	};
	
	/**
	 * Compares objects based on the user names (not case sensitive)
	 */
	public static Comparator userNameComparator = new Comparator() {
		// Same order as compareByUserName, usable without an instance.
		public int compare(Object chatEntry, Object anotherChatEntry) {
			// Get the chat entry that needs to be compared
			String userName = ((ITChatEntry) chatEntry).m_userName.toUpperCase();
			String anotherUserName = ((ITChatEntry) anotherChatEntry).m_userName.toUpperCase();
			// Perform the compare and return the result
			return(userName.compareTo(anotherUserName));
			}
	};
	
	/**
	 * Compares objects based on the chat text
	 */
	public static Comparator chatTextComparator = new Comparator() {
		public int compare(Object chatEntry, Object anotherChatEntry) {
			// Get the chat entry that needs to be compared
			String chatText = ((ITChatEntry) chatEntry).m_chatText;
			String anotherChatText = ((ITChatEntry) anotherChatEntry).m_chatText;
			// Perform the compare and return the result
			return(chatText.compareTo(anotherChatText));
			}
	};

} // end class ITChatEntry
