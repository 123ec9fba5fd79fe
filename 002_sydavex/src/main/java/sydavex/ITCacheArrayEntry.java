package sydavex;

import java.util.Comparator;

/**
 * One cached chat record. Used as a Comparator, it orders entries by created date only, so two
 * entries with the same date compare as 0 whatever their user or text. The compareBy methods give
 * finer orders. Every comparison casts both arguments and throws ClassCastException for any other
 * type.
 */
public class ITCacheArrayEntry implements ITArchiveChatDataConstants, Comparator {

	private Log4JWrapper logger = null ;
	// Define the locals 	
	private static final String className = ITCacheArrayEntry.class.getName();

	private int m_problemType = 0 ;
	private int m_recordType = 0 ;
	private String m_islogged = "";
	private String m_loggerServerName = "";
	private String m_userName = "" ;
	private String m_userId = "" ;
	private StringBuffer m_chatText = null;
	private String m_placeName = null ;
	private String m_strCreatedTime = "";
	private long m_createdDate = -1;
	private String m_notesUniqueId = "-1" ;
	private int m_identifier = -1;
	private String m_placeLoggerName = "" ;
	
	// Constructor
	public ITCacheArrayEntry(long createdDate, String userName, String userId, StringBuffer chatText, String placeName, String loggerServerName, String islogged, int recordType, int problemType, String notesUniqueId, int identifier, String placeLoggerName, Log4JWrapper logActivity) {
	
		// Initialize and define the logging
		logger = logActivity ;

		//set the logger name for this log entry object
		m_loggerServerName = loggerServerName ;
		// Populate members 
		m_userName = userName ;
		m_userId = userId; 
		// Keeps the caller's StringBuffer itself, not a copy, so later appends by either side
		// change this entry's text and its comparisons. A null buffer makes every text comparison
		// throw NullPointerException.
		m_chatText= chatText ;
		m_placeName = placeName ;
		// This is always null after construction and nothing here assigns it again, so
		// getCreatedTimeStr returns null rather than the empty default.
		m_strCreatedTime = null; 
		m_createdDate = createdDate;
		m_islogged = islogged ;
		m_recordType = recordType ;
		m_problemType = problemType ;
		m_identifier = identifier;
		m_notesUniqueId = notesUniqueId;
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
	 * @return Returns the notesUniqueId.
	 */
	public String getNotesUniqueId() {
		return m_notesUniqueId;
	}
	/** 
	 * @param uniqueId The notesUniqueId to set.
	 */
	public void setNotesUniqueId(String uniqueId) {
		m_notesUniqueId = uniqueId;
	}
	
	/**
	 * @return Returns the problemType.
	 */
	public int getProblemType() {
		return m_problemType;
	}
	
	/**
	 * @return Returns the recordType.
	 */
	public int getRecordType() {
		return m_recordType;
	} 
	
	/**
	 * @return Returns the logged.
	 */
	public String getIslogged() {
		return m_islogged;
	}
	
	/**
	 * @return Returns the serverName.
	 */
	public String getServerName() {
		return m_loggerServerName;
	}
	
	/**
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return m_userName;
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
	public StringBuffer getChatText() {
		// Returns the stored buffer itself, so changes made through it alter this entry.
		return m_chatText;
	}
	
	/** 
	 * @return Returns the createdTime.
	 */
	public String getCreatedTimeStr() {
		return m_strCreatedTime;
	}
	
	/** 
	 * @return Returns the createdDate.
	 */
	public long getCreatedDate() {
		return m_createdDate;
	}
	
	/**
	 * Compare function
	 * @param chatEntry, anotherChatEntry
	 * @return the result of compareByDate
	 * 0 if created dates are equal
	 */
	public int compare(Object chatEntry, Object anotherChatEntry) {
		return compareByDate (chatEntry, anotherChatEntry);
	}
	/**
	 * Compare function
	 * @param chatEntry, anotherChatEntry
	 * @return 0 when user name, chat text and date are equal
	 * -1 if not equal
	 */
	public int compareObject(Object chatEntry, Object anotherChatEntry) {	
			// This is an equality test, not an ordering: it returns only 0 or -1, never a positive
			// value, so it must not be handed to a sort. User names match ignoring case, the whole
			// chat buffer must match including any tags, and dates must be equal.
			ITCacheArrayEntry chatENTRY = (ITCacheArrayEntry) chatEntry;
			ITCacheArrayEntry anotherChatENTRY = (ITCacheArrayEntry) anotherChatEntry;
					if ((chatENTRY.m_userName.toUpperCase().compareTo (anotherChatENTRY.m_userName.toUpperCase ()) == 0) && 
						(chatENTRY.m_chatText.toString().compareTo (anotherChatENTRY.m_chatText.toString ()) == 0) &&
						(compareByDate (chatEntry, anotherChatEntry) == 0)) { 
					return (0);
					}
					else
					return (-1);
	}
	/**
	 * compareByDate
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the created dates as an integer
	 * 0 when the created dates are equal
	 */
	public int compareByDate (Object chatEntry, Object anotherChatEntry) {
		// Comparing boxed longs avoids the overflow of a subtraction cast to int. For dates 0 and
		// 3,000,000,000, (int)(0 - 3,000,000,000) is 1,294,967,296, which is positive where
		// negative is meant.
		Long createDate = new Long(((ITCacheArrayEntry) chatEntry).getCreatedDate());
		Long anotherCreatedate = new Long(((ITCacheArrayEntry) anotherChatEntry).getCreatedDate());
		return(createDate.compareTo(anotherCreatedate));
	}
	/**
	 * compareByNotesUniqueId 
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the Notes uniqueIds as an integer
	 * 0 when Notes UniqueIds are equal
	 */
	public int compareByNotesUniqueId(Object chatEntry, Object anotherChatEntry) {
		// Plain case-sensitive string order; a null id throws NullPointerException.
		String notesUniqueId = ((ITCacheArrayEntry) chatEntry).m_notesUniqueId;
		String anotherNotesUniqueId = ((ITCacheArrayEntry) anotherChatEntry).m_notesUniqueId;
		return(notesUniqueId.compareTo(anotherNotesUniqueId));
	}

	/**
	 * compareByUserName
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the user name as an integer
	 * 0 when the user names are equal
	 */
	public int compareByUserName(Object chatEntry, Object anotherChatEntry) {
		// Case-sensitive, unlike userNameComparator below, so "bob" and "BOB" differ here.
		String userName = ((ITCacheArrayEntry) chatEntry).m_userName;
		String anotherUserName = ((ITCacheArrayEntry) anotherChatEntry).m_userName;
		return(userName.compareTo(anotherUserName));
	}
	/**
	 * compareByPlaceUserName
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the place qualified user name as an integer
	 * 0 when the place qualified user names are equal
	 */
	public int compareByPlaceUserName(Object chatEntry, Object anotherChatEntry) {
		// Orders by the place logger name field, case-sensitive.
		String placeUserName = ((ITCacheArrayEntry) chatEntry).m_placeLoggerName;
		String anotherPlaceUserName = ((ITCacheArrayEntry) anotherChatEntry).m_placeLoggerName;
		return(placeUserName.compareTo(anotherPlaceUserName));
	}	
	
	/**
	 * compareByChatText
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the Chat text as an integer
	 * 0 when the chat texts are equal
	 */
	public int compareByChatText (Object chatEntry, Object anotherChatEntry) {
		// Get the chat entry that needs to be compared
		String chatText = parseForChatText (((ITCacheArrayEntry) chatEntry).m_chatText.toString());
		// Both sides compare only the part between the imtext tags, so records that differ
		// elsewhere in the buffer compare equal here. chatTextComparator compares the whole buffer
		// instead.
		String anotherChatText = parseForChatText (((ITCacheArrayEntry) anotherChatEntry).m_chatText.toString());
		// Perform the compare and return the result
		return chatText.compareTo(anotherChatText);
	}

	/**
	 * compareByUserNameDate
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the user name and by date as an integer
	 * 0 when dates and username are equal
	 */	
	public int compareByUserNameDate(Object chatEntry, Object anotherChatEntry) {
		// User name decides; the date breaks ties only when names match exactly, case included.
		// The -1 start is always overwritten.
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
	 * Parses the passed in chat record to extract the chat text
	 * between the beginning imtext tag and the ending imtext tag.
	 * @param chatRecord
	 * @return the text between the beginning imtext
	 * tag and the ending imtext tag
	 */
	public String parseForChatText(String chatRecord) {
		// Get the parser 
		ITArchiveChatDataRoutinues lookForArchiveSize=new ITArchiveChatDataRoutinues(chatRecord);
		// Call routine to get the text
		String chatText = 
			lookForArchiveSize.getStrBetweenTags("<imtext>", "</imtext>") ;
		// Return the chat text portion of the record
		return (chatText) ;
	}
	
	/**
	 * compareByUserNameChatCreatedDate
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the user name chat text and by date as an integer
	 * 0 when user name, chat text and dates are equal
	 */	
	public int compareByUserNameChatCreatedDate(Object chatEntry, Object anotherChatEntry) {
		// Keys in order are user name, extracted chat text, then date; each later key only breaks
		// ties left by the earlier ones.
		int compareStatus = -1 ;
		// Compare by user name first
		compareStatus = compareByUserName(chatEntry, anotherChatEntry) ;
		// If username is equal, now compare by chat text 
		if (compareStatus == 0) {
			compareStatus = compareByChatText(chatEntry, anotherChatEntry) ;
			// If equal, now compare by date
			if (compareStatus == 0) {
				compareStatus = compareByDate(chatEntry, anotherChatEntry) ;
			}
		}	
		// Return the compare status 
		return compareStatus ;

	}
	
	
	/**
	 * compareByPlaceUserNameChatCreatedDate
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the place qualified user name chat text and by date as an integer
	 * 0 when place qualified user name, chat text and dates are equal
	 */	
	public int compareByPlaceUserNameChatCreatedDate(Object chatEntry, Object anotherChatEntry) {
		// Same chain as above, but the first key is the place logger name instead of the user
		// name.
		int compareStatus = -1 ;
		// Compare by place qualified user name first
		compareStatus = compareByPlaceUserName(chatEntry, anotherChatEntry) ;
		// If equal, now compare by chat text 
		if (compareStatus == 0) {
			compareStatus = compareByChatText(chatEntry, anotherChatEntry) ;
			// If equal, now compare by date
			if (compareStatus == 0) {
				compareStatus = compareByDate(chatEntry, anotherChatEntry) ;
			}
		}	
		// Return the compare status 
		return compareStatus ;

}

	
	/**
	 * comparePlaceUNChatTxtUserNUniqueIdCreatedDt
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the place qualified user name, chat text,
	 * user name, Notes uniqueId and by date as an integer
	 * 0 when all of them are equal
	 */	
	public int comparePlaceUNChatTxtUserNUniqueIdCreatedDt(Object chatEntry, Object anotherChatEntry) {
		// Five keys in order: place logger name, extracted chat text, user name, unique id, then
		// date. A result of 0 needs all five equal.
		int compareStatus = -1 ;
		// Compare by place qualified user name first
		compareStatus = compareByPlaceUserName(chatEntry, anotherChatEntry) ;
		// If equal, now compare by chat text 
		if (compareStatus == 0) {
			compareStatus = compareByChatText(chatEntry, anotherChatEntry) ;
			// If equal, now compare by username 
			if (compareStatus == 0) {
				compareStatus = compareByUserName(chatEntry, anotherChatEntry) ;
				// If equal, compare by unique id
				if (compareStatus == 0) {
					compareStatus = compareByNotesUniqueId(chatEntry, anotherChatEntry) ;
					// If equal, now compare by date
					if (compareStatus == 0) {
						compareStatus = compareByDate(chatEntry, anotherChatEntry) ;
					}	
				}
			}
		}
		// Return the compare status 
		return compareStatus ;

	}
	
	/**
	 * compareByUserNameAndChatText
	 * @param chatEntry, anotherChatEntry
	 * @return the compareTo value of the user name and chat text as an integer
	 * 0 when user name and chat text are equal
	 */	
	public int compareByUserNameAndChatText(Object chatEntry, Object anotherChatEntry) {
		// User name decides; the extracted chat text breaks ties between identical names.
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
	 * Compares objects based on the date created
	 */
	public static Comparator dateComparator = new Comparator() {
		// Same order as compareByDate, and usable without an instance.
		public int compare(Object chatEntry, Object anotherChatEntry) {
			// Get the chat entry that needs to be compared
			Long createDate = new Long(((ITCacheArrayEntry) chatEntry).getCreatedDate());
			Long anotherCreatedate = new Long(((ITCacheArrayEntry) anotherChatEntry).getCreatedDate());
			// Perform the compare and return the result
			return(createDate.compareTo(anotherCreatedate));
			}
	};

	/**
	 * Compares objects based on the user names (not case sensitive)
	 */
	public static Comparator userNameComparator = new Comparator() {
		// Case-insensitive by upper-casing both names in the default locale, which differs from
		// compareByUserName.
		public int compare(Object chatEntry, Object anotherChatEntry) {
			// Get the chat entry that needs to be compared
			String userName = ((ITCacheArrayEntry) chatEntry).m_userName.toUpperCase();
			String anotherUserName = ((ITCacheArrayEntry) anotherChatEntry).m_userName.toUpperCase();
			// Perform the compare and return the result
			return(userName.compareTo(anotherUserName));
			}
	};
	
	/**
	 * Compares objects based on the chat text
	 */
	public static Comparator chatTextComparator = new Comparator() {
		// Compares the full buffer, tags included and case-sensitive, unlike compareByChatText.
		public int compare(Object chatEntry, Object anotherChatEntry) {
			// Get the chat entry that needs to be compared
			String chatText = ((ITCacheArrayEntry) chatEntry).m_chatText.toString();
			String anotherChatText = ((ITCacheArrayEntry) anotherChatEntry).m_chatText.toString();
			// Perform the compare and return the result
			return(chatText.compareTo(anotherChatText));
			}
	};
	
	/**
	 * @return Returns the userId.
	 */
	public String getUserId() {
		return m_userId;
	}

	/** 
	 * @param id The userId to set.
	 */
	public void setUserId(String id) {
		m_userId = id;
	}

} // end class ITCacheArrayEntry
