/*
 * Runs a Domino worker thread that owns one Notes session and database and turns queued chat
 * requests into Domino documents. connectDominoSession must run first: it opens the session and
 * database, binds the views, and stores the ITAppParameters that runNotes, the write methods and
 * sendAlert dereference. setMonitorVector must also come before start, because runNotes pops
 * ITDatabaseRequest objects from that ITQueue. runNotes then sends each request to one of three
 * paths: reload the alert keywords, save a chat (and POST any keyword matches to the alert URL),
 * or write a logging marker. Other callers use loadPlacesToMonitor and writePlaceHistoryToCache to
 * read the places and chat-history views, and cleanupDomino recycles the database and session and
 * ends Notes on the thread.
 */
package sydavex;

import com.lotus.sametime.core.comparch.STSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

/**
 * Extending NotesThread makes start() run runNotes as the thread body. The fields below are shared
 * between that thread and any other thread that calls the public load, query and save methods
 * directly.
 */
public class ITDominoSession extends NotesThread implements
		ITArchiveChatDataConstants {

	/**
	 * Null until the logging constructor or setLogger runs; almost every method writes to it
	 * before doing anything else, so it must be set first.
	 */
	private Log4JWrapper logger = null;

	/**
	 * Passed with each log call so that entries carry the fully qualified class name.
	 */
	private static final String className = ITDominoSession.class.getName();

	/**
	 * Captured once, when the class is loaded, and shared by every instance.
	 */
	public static long current = System.currentTimeMillis();

	public static String m_dominoServer;

	public static String m_dominoUsername;

	public static String m_dominoPassword;

	/**
	 * Opened by connectDominoSession; testDominoConnection treats null or not open as "not
	 * connected".
	 */
	protected Database m_dominoDB = null; // Domino database object

	/**
	 * Bound by name (m_strPlaceViewName) in connectDominoSession; loadPlacesToMonitor and
	 * queryNotesDirectory read it, and testDominoConnection fails while it is null.
	 */
	protected View m_viewAvailablePlaces = null; // Domino view object

	/**
	 * Bound to the "ChatItems" view; writePlaceHistoryToCache looks entries up in it by place id.
	 */
	protected View m_archiveView = null; // Domino view object

	/**
	 * Set to 1000 by both constructors.
	 */
	public long m_interval = 0;

	public Vector m_referenceToWatchedPlaces = null; // Reference to the

	// collection of place

	// objects that we are

	// going to look for.

	public Vector m_referenceToManagedPlaces = null; // Reference to the

	// collection of place

	// objects that we are

	// going to look for.

	public STSession m_session = null;

	/**
	 * Checked only at the top of each runNotes iteration, so stopRunning takes effect only after
	 * the current pop and request handling return.
	 */
	protected boolean m_keepRunning = true;

	/**
	 * Supplied by setMonitorVector; runNotes casts every popped item to ITDatabaseRequest.
	 */
	protected ITQueue m_vectorQueue;

	/**
	 * Null means no connection; getLocalTime, testDominoConnection and queryNotesDirectory check
	 * it before they touch Domino.
	 */
	protected Session m_dominoSession = null;

	public String m_strPlaceViewName = "chatplaceID"; // Name of the view that

	// has the roster and

	// configuration

	// information for

	// populated places.

	public String m_dominoDatabasename = "chatmana.nsf"; // Domino database

	// filename, not

	// include the full

	// path.

	public String m_templateViewName = "Templates"; // Domino database view

	/**
	 * connectDominoSession always overwrites this with its argument, even a null one, and
	 * getDatabase then uses it as the server.
	 */
	public String m_dominoServerName = "domino.example";

	/**
	 * Incremented once per runNotes iteration, including iterations that end in an exception; read
	 * through getCycleCounter.
	 */
	public long m_iCounter = 0;

	// We need to be able to set up one collection that will be set up
	// that
	// that either
	// 1. watches chat rooms we are hosting (monitor this server flag in place)
	// 2. watches rooms hosted by other servers that provide place type plus id
	// 3. It will be important that it not be the same room hosted by another
	// place type.

	private int m_monitorWhatFlag = 1; // (0 = stat watching,1 = watch what this
										// server is monitoring, 2 = watch what
										// is set up.

	public long m_threadPollingInterval = (long) 60000;

	/**
	 * Null until connectDominoSession stores it; runNotes, writeLoggingMarker, saveChatEntry and
	 * sendAlert call it without a null check.
	 */
	private ITAppParameters m_appParameters = null;

	/**
	 * Place count from the last loadPlacesToMonitor; when the view holds the same number of
	 * entries again, the reload is skipped.
	 */
	private long m_lastPlacesCount = 0;

	/**
	 * Seeded by the logging constructor; loadAlertCollection replaces it with a new collection
	 * built from the alert views.
	 */
	private ITAlertCollection m_alertKeywordCollection = null;

	/**
	 * Bound only when alerts are enabled, so it stays null otherwise.
	 */
	protected View m_alertView = null; // Domino view object

	/**
	 * Also bound only with alerts enabled; each of its documents gives one keyword, taken whole.
	 */
	protected View m_MyalertView = null; // Domino view object

	/**
	 * Sets neither the logger nor the alert collection; setLogger must be called before any method
	 * that logs.
	 */
	public ITDominoSession() {
		m_interval = 1000;
	} // 1 seconds, by default.

	/**
	 * Seeds the alert collection with three fixed keywords so that matching works before the first
	 * loadAlertCollection, which swaps the collection out.
	 */
	public ITDominoSession(Log4JWrapper logActivity) {

		ITAlertKeyword key1 = new ITAlertKeyword("Casper", "1", "Ghost",
				logActivity);
		ITAlertKeyword key2 = new ITAlertKeyword("good", "1", "GoodDog",
				logActivity);
		ITAlertKeyword key3 = new ITAlertKeyword("dog", "1", "BigDog",
				logActivity);

		m_alertKeywordCollection = new ITAlertCollection("AlertVector",
				logActivity);

		m_alertKeywordCollection.add(key1);
		m_alertKeywordCollection.add(key2);
		m_alertKeywordCollection.add(key3);

		// Assigned after the keywords are built, since ITAlertKeyword receives the logger
		// directly.
		logger = logActivity;

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Entering constructor ITDominoSession.");

		// The "Entering" message is written both before and after this assignment.
		m_interval = 1000; // 1 seconds, by default.

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Entering constructor ITDominoSession.");

	} // end of ITDominoSession constructor with parameter

	/*
	 * set the logging object
	 */
	public void setLogger(Log4JWrapper logActivity) {
		// Replaces the logger for all later calls; the alert keywords already built keep the
		// logger they were given.
		logger = logActivity;
	} // end of setLogger

	/*
	 * sets flag for what this server watches
	 */
	public void setMonitorFlag(int myMonitorFlag) {
		// Stored as given, with no range check.
		m_monitorWhatFlag = myMonitorFlag;
	}

	/*
	 * gets flag for what this server watches
	 */
	public int getMonitorFlag() {
		return m_monitorWhatFlag;
	}

	/**
	 * Must run before the thread starts, because runNotes pops from m_vectorQueue without a null
	 * check.
	 */
	public void setMonitorVector(ITQueue myChatVector) {
		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Entering setMonitorVector.");

		// The queue is shared with whichever producer fills it; this class only reads from it.
		m_vectorQueue = myChatVector;

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Exitng setMonitorVector.");
	}

	// Thread body: processes the database requests taken from the queue
	public void runNotes() {

		// Loops until stopRunning clears m_keepRunning, handling one queued request per iteration.
		logger.writeToDebugFile(
				9,
				"Debug    ",
				className,
				"Entrying runNotes.");

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"ITDominoSession.runNotes() is starting.");

		// Alerts are loaded once before the loop, and only if enabled; this line needs
		// connectDominoSession to have run first, because m_appParameters is null until then.
		if (this.m_appParameters.getEnableAlerts()) {
			loadAlertCollection(m_alertKeywordCollection);
		}

		while (m_keepRunning) {
			try {
				// Counts iterations for getCycleCounter.
				m_iCounter++;
				logger.writeToDebugFile(
						0,
						"Debug    ",
						className,
						"ITDominoSession.runNotes() database update is running."
								+ m_iCounter);

				logger.writeToDebugFile(
						0,
						"Debug    ",
						className,
						"ITDominoSession.runNotes() database update look for  request ");

				// An item that is not an ITDatabaseRequest throws ClassCastException here; the
				// catch below logs it and the loop goes on to the next item.
				ITDatabaseRequest dbRequest = (ITDatabaseRequest) m_vectorQueue
						.pop();

				ITChatEntry myChat = null;
				logger.writeToDebugFile(
						0,
						"Debug    ",
						className,
						"ITDominoSession.runNotes() database update after look for  request ");

				// The type is matched exactly and case-sensitively; any other value, including a
				// null chat entry, falls through to writeLoggingMarker, and a null type throws and
				// is logged.
				if (dbRequest.m_requestType.compareTo("REFRESHALERTS") == 0) {

					// Rebuilds m_alertKeywordCollection from the alert views, so keyword edits in
					// Domino apply without a restart.
					loadAlertCollection(m_alertKeywordCollection);

				} else if (dbRequest.m_requestType
						.compareTo("WRITECHATTODATABASE") == 0) {
					myChat = dbRequest.m_chatEntry;
					logger.writeToDebugFile(
							0,
							"Debug    ",
							className,
							" calling saveChatEntry ");
					// The cached history is passed along with the chat; the boolean result is not
					// checked, so a failed save only shows in the log.
					saveChatEntry(myChat, dbRequest.m_cachedHistory);
					logger.writeToDebugFile(
							0,
							"Debug    ",
							className,
							" return from calling saveChatEntry ");

					// --If it is a logging thing like quit or insert...write a
					// marker
				} else {
					myChat = dbRequest.m_chatEntry;
					// Marker requests are stored as ChatItem documents through writeLoggingMarker.
					this.writeLoggingMarker(myChat);
				} // if

			} catch (Exception ex) {
				// Any exception is only logged, so one bad request never ends the thread.
				logger.writeToExceptionFile(
						ex,
						10,
						"Exception",
						className,
						"ITDominoSession.runNotes database update got a propblem! ");

			} // try...catch block
		}

		logger.writeToDebugFile(
				9,
				"Debug    ",
				className,
				"Exiting ITDominoSession.runNotes() database update");

	} // end of runNotes

	/*
	 * get the current local time
	 */
	public String getLocalTime() {
		// Without a session the method returns an empty string instead of throwing.
		if (m_dominoSession == null) {
			logger.writeToDebugFile(
					6,
					"Debug    ",
					className,
					"ERROR - ITDominoSession.getLocalTime() Session is not open.");
			return "";
		}

		DateTime dt = null;
		String strTime;
		try {
			// "Today" is a date string that Domino parses into a DateTime for the current day.
			dt = m_dominoSession.createDateTime("Today");
			strTime = dt.getLocalTime();
			dt.recycle();
		} catch (NotesException ex) {
			String statusResult = "  (Notes Exception in ITDominoSession.getLocalTime Error - "
					+ ex.id + " " + ex.text + ")";
			logger.writeToExceptionFile(
					ex,
					10,
					"Debug    ",
					className,
					"Error - " + ex.id + " " + ex.text);
			strTime = "";
		}

		return strTime;

	}

	// ...Gets the sequence number
	public synchronized long getCycleCounter() {
		// Synchronized on this instance for the read.
		return m_iCounter;
	}

	// Stops the thread
	public void stopRunning() {
		// Ends the runNotes loop after the current iteration.
		m_keepRunning = false;
	}

	// Connect to Domino using session-based authentication
	public boolean connectDominoSession(ITAppParameters appParameters,
			String dominoServername, String dominoDBName,
			String dominoUsername, String dominoPassword) {
		// Returns true only if every needed view binds: the places view, ChatItems, and both alert
		// views when alerts are enabled. The first failure returns false and leaves any fields
		// already assigned in place.
		logger.writeToDebugFile(
				9,
				"Debug    ",
				className,
				"Entering ITDominoSession.connectDominoSession.");

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"ITDominoSession.connectDominoSession is starting");

		String strErrorMessage = "Unable to establish a session to Domino.";
		String statusResult = null;
		String strPlatform = null;

		// Stored before any Domino call, so the parameters are available even when the connection
		// fails.
		m_appParameters = appParameters;

		// Set the domino server name
		m_dominoServerName = dominoServername;

		// A null database name keeps the current m_dominoDatabasename, which setDominoDBName may
		// have set beforehand.
		if (dominoDBName != null) {
			m_dominoDatabasename = dominoDBName;
		}

		try {

			// Initializes Notes on the calling thread so that the NotesFactory and Database calls
			// below can run there; cleanupDomino and finalize call stermThread to match it.
			NotesThread.sinitThread();

			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					"ITDominoSession.Connect() just server name if used, user name, password. "
							+ m_dominoServerName
							+ " "
							+ dominoUsername);
			// Both branches pass a null host to NotesFactory; the server name is only used later,
			// in getDatabase.
			if (dominoUsername == null || dominoUsername.compareTo("") == 0) {
				// Create a Notes Session to the Domino Server with just
				// password
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ITDominoSession.Connect() just password."
								+ m_dominoServerName + " " + dominoUsername);

				m_dominoSession = NotesFactory.createSession((String) null,
						(String) null, dominoPassword);
			} else {
				// Create a Notes Session to the Domino Server with username and
				// password
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ITDominoSession.Connect() with username and password. ["
								+ m_dominoServerName + "] [" + dominoUsername
								+ "]");

				m_dominoSession = NotesFactory.createSession((String) null,
						dominoUsername, dominoPassword);
			} // if

			// Checked explicitly so that a missing session returns false rather than failing later
			// at getPlatform.
			if (m_dominoSession == null) {
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ITDominoSession.Connect() ERROR - Session is not open.");
				return false;
			}

			strPlatform = m_dominoSession.getPlatform();
			logger
					.writeToInformationFile(
							6,
							"Debug    ",
							className,
							"INFO: The Domino server is running on "
									+ strPlatform);
			logger.writeToInformationFile(6,
					"Debug    ", className, "Username: "
							+ m_dominoSession.getUserName());
			logger.writeToInformationFile(6,
					"Debug    ", className, "INFO: get database");

			// Check if the notes database was able to be opened.
			// Log the results of the database's attempt to open
			logger.writeToInformationFile(
					6,
					"Debug    ",
					className,
					"INFO: get database");
			// The server name and the database file name are resolved together here; the file name
			// does not include a path.
			m_dominoDB = m_dominoSession.getDatabase(m_dominoServerName,
					m_dominoDatabasename);

			// An unopened database returns false; saveChatEntry and testDominoConnection check
			// isOpen again before each use.
			if (!m_dominoDB.isOpen()) {
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ERROR - Database was not opened - "
								+ m_dominoDatabasename + " on server "
								+ m_dominoServerName);
				statusResult = strErrorMessage + " (" + m_dominoDatabasename
						+ " was not successfully opened.)\n";
				return false;
			}

			// Get access to the template view
			logger.writeToDebugFile(
					0,
					"Debug    ",
					className,
					"INFO - getView");
			// The places view is bound first; testDominoConnection later requires it as its last
			// check.
			m_viewAvailablePlaces = m_dominoDB.getView(m_strPlaceViewName);

			if (m_viewAvailablePlaces == null) {
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ERROR - Could not locate the template view - "
								+ m_strPlaceViewName);
				statusResult = strErrorMessage + " (The view "
						+ m_strPlaceViewName + " was not found in "
						+ m_dominoDatabasename + ".)\n";
				return false;
			}

			// Get access to the ChatItems view
			m_archiveView = m_dominoDB.getView("ChatItems");

			if (m_archiveView == null) {
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ERROR - Could not bind to chatitems view - "
								+ m_strPlaceViewName);
				statusResult = strErrorMessage
						+ " (The view chatitems was not found in "
						+ m_dominoDatabasename + ".)\n";
				return false;
			}

			// Get access to the trigger Alerts view if that is turned on in the
			// configuration file
			if (!this.m_appParameters.getEnableAlerts()) {
				return true;
			}

		
			// Keywords from this view are split on the configured delimiter in
			// loadAlertCollection.
			m_alertView = m_dominoDB.getView("ITS_View_TriggerAlerts");
			if (m_alertView == null) {
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ERROR - Could not bind to alert view - ");
				statusResult = strErrorMessage
						+ " (The view ITS_View_TriggerAlerts was not found in "
						+ m_dominoDatabasename + ".)\n";
				return false;
			}

			// Keywords from this view are used whole, without splitting.
			m_MyalertView = m_dominoDB.getView("MyAlerts");

			if (m_MyalertView == null) {
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ERROR - Could not bind to MyAlerts view - ");
				statusResult = strErrorMessage
						+ " (The view MyAlerts was not found in "
						+ m_dominoDatabasename + ".)\n";
				return false;
			}

		} catch (NotesException e) {
			// Report any error
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					"ERROR - " + e.toString());

			statusResult = "  (Check the log for more information. Error - "
					+ e.id + " " + e.text + ")";
			logger.writeToExceptionFile(
					e,
					10,
					"Debug    ",
					className,
					"Error - " + e.id + " " + e.text);
			logger.writeToExceptionFile(
					e,
					10,
					"Debug    ",
					className,
					"Exception ITDominoSession.connectDominoSession."
							+ statusResult);

			return false;
		}
		// Reached only after every required view has bound.
		return true;
	} // end of connect_DominoSession

	/*
	 * set the domino database name
	 */
	public boolean setDominoDBName(String databaseName) {
		// Only the stored name changes; the open database stays as it is, and connectDominoSession
		// overwrites the name whenever it is given a non-null one. Always returns true.
		m_dominoDatabasename = databaseName;
		return true;
	}

	/*
	 * get the domino database name
	 */
	public String getDominoDBName() {
		// Returns the file name, whether it came from the default, setDominoDBName or
		// connectDominoSession.
		return m_dominoDatabasename;
	}

	// Writes a logging marker record to the database.
	public boolean writeLoggingMarker(ITChatEntry myChatEntry) {

		// With database writes disabled, the method reports success without writing anything, so
		// callers cannot tell the two cases apart.
		if (m_appParameters.getDisableAllDbWrites()) {
			return true;
		}

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Entrying writeLoggingMarker.");

		String userName = null;
		String userId = null;
		String chatText = null;
		String placeName = null;
		String serverName = null;
		String createdTime = null;
		String recordType = null;
		String problemType = null;

		// If a getter throws, the values not yet read stay null; a null userName then makes the
		// method return true at the check below.
		try {
			userName = myChatEntry.getUserName();
			userId = myChatEntry.getUserId();
			chatText = myChatEntry.getChatText();
			placeName = myChatEntry.getPlaceName();
			serverName = myChatEntry.getServerName();
			// The time is stored as decimal milliseconds, for example 1000 becomes "1000";
			// writePlaceHistoryToCache parses it back with Long.valueOf.
			createdTime = new Long(myChatEntry.getCreatedTime()).toString();
			if (serverName == null) {
				serverName = "";
			}
			// Record and problem types are stored as strings; writePlaceHistoryToCache keeps only
			// records whose RecordType parses to 0.
			recordType = String.valueOf(myChatEntry.getRecordType());
			problemType = String.valueOf(myChatEntry.getProblemType());

		} catch (ClassCastException e) {
			logger.writeToExceptionFile(
					e,
					10,
					"Debug    ",
					className,
					"writeLoggingMarker ClassCastException ");
		} catch (Exception exc) {
			logger.writeToExceptionFile(
					exc,
					10,
					"Debug    ",
					className,
					"Exception ITDominoSession.writeLoggingMarker.");
		}

		// An entry with a null or empty user name counts as handled: it returns true and nothing
		// is written.
		if ((userName == null) || (userName.equals(""))) {
			logger
					.writeToDebugFile(
							9,
							"Debug    ",
							className,
							"ITDominoSession.writeLoggingMarker username is null so don't save the chat");
			return true;
		}

		Document doc = null;
		boolean isOK = testDominoConnection();
		isOK = true;
		if (isOK == true) {

			try {

				// Marker documents use the same "ChatItem" form and the same place id item as chat
				// records, so they appear in the ChatItems view together with chats.
				doc = m_dominoDB.createDocument();
				doc.replaceItemValue("Form", "ChatItem");
				doc.replaceItemValue("IMTEXT", chatText);
				doc.replaceItemValue("Poster", userName);
				doc.replaceItemValue("PosterId", userId);

				doc.replaceItemValue("UniqueChatPlaceID", placeName);
				doc.replaceItemValue("ServerLogger", serverName);
				doc.replaceItemValue("PlaceName", placeName);
				doc.replaceItemValue("CreatedDateTime", createdTime);
				doc.replaceItemValue("RecordType", recordType);
				doc.replaceItemValue("ProblemType", problemType);

				// Write the document to the Domino database
				if (doc.save()) {
					logger
							.writeToDebugFile(
									0,
									"Debug    ",
									className,
									"INFO - Logging header was logged");
					doc.recycle();
					return (true);
				} else {
					logger
							.writeToDebugFile(
									9,
									"Debug    ",
									className,
									"Chat storage failed in ITDominoSession.writeLoggingMarker : ");
					doc.recycle();
					return (false);
				}
			} catch (NotesException ex) {
				String chatResult = "Notes Error  (Check the log for more information. Error - "
						+ ex.id + " " + ex.text + ")";
				logger.writeToExceptionFile(
						ex,
						10,
						"Debug    ",
						className,
						chatResult);
				logger
						.writeToExceptionFile(
								ex,
								10,
								"Debug    ",
								className,
								"Exception ITDominoSession.writeLoggingMarker."
										+ chatResult);
				try {
					if (doc != null) {
						doc.recycle();
					}
				} catch (NotesException exc) {
					chatResult = "Notes Error  while calling doc recycle (Check the log for more information. Error - "
							+ exc.id + " " + exc.text + ")";
					logger.writeToExceptionFile(
							ex,
							10,
							"Debug    ",
							className,
							chatResult);
					logger
							.writeToExceptionFile(
									ex,
									10,
									"Debug    ",
									className,
									"Exception ITDominoSession.writeLoggingMarker."
											+ chatResult);
				} catch (Exception exc) {
					logger
							.writeToExceptionFile(
									exc,
									10,
									"Debug    ",
									className,
									"Exception ITDominoSession.writeLoggingMarker.");
				}

				return (false);
			} catch (Exception exc) {
				logger
						.writeToExceptionFile(
								exc,
								10,
								"Debug    ",
								className,
								"Exception ITDominoSession.writeLoggingMarker.");
				return (false);
			}
		}

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Exiting saveChatEntry ");
		return true;

	}

	/**
	 * Loads one place's recent chats from the ChatItems view into the cache, skips non-chat
	 * records and records older than the purge window, then writes a loading marker for the place.
	 * It returns the testDominoConnection result, not whether any entries were found.
	 */
	public boolean writePlaceHistoryToCache(String placeUNID,
			ManageCacheArray cachedHistoryReference, int purgeCriteriaInHours) {
		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Entering writePlaceHistoryToCache.");

		logger
				.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"FreeMemory entering writePlaceHistoryToCache = "
								+ Runtime.getRuntime().freeMemory());

		// docNext and lCountEntries hold values that are only logged or never read.
		boolean isOK = false;
		Document docNext = null;
		Document doc = null; // Domino document object
		ViewEntry myEntry = null;
		long lCountEntries = 0;
		long toOldToArchiveChats = 0;
		long okToarchiveChats = 0;

		isOK = testDominoConnection();
		int numberOfEntries = 0;
		int toGetEntires = 0;
		ViewEntryCollection vec = null;

		Date currentDate = new Date();

		// A window of zero or less falls back to 72 hours.
		if (purgeCriteriaInHours <= 0) {
			purgeCriteriaInHours = 72;
		}

		// The 60L makes the product long, so large windows do not overflow int: 72 hours gives
		// 259,200,000 ms, and 1000 hours gives 3,600,000,000 ms, which is above the int maximum of
		// 2,147,483,647.
		long purgeInMillieSeconds = purgeCriteriaInHours * 60L * 60 * 1000;

		// Chats created before this cutoff are counted as too old and are not cached.
		Date oldestChatDateAllowed = new Date(currentDate.getTime()
				- purgeInMillieSeconds);

		if (isOK == true) {
			try {
				// With exact set to false, Domino matches keys that begin with placeUNID instead
				// of requiring an equal key.
				vec = m_archiveView.getAllEntriesByKey(placeUNID, false);

				// A null collection returns at once, before the loading marker at the end is
				// written.
				if (vec == null) {
					return isOK;
				}

				lCountEntries = vec.getCount();
				logger.writeToDebugFile(
						0,
						"Debug    ",
						className,
						"ITDominoSession.writePlaceHistoryToCache number message = "
								+ lCountEntries);
				if (vec.getCount() > 0) {
					logger.writeToDebugFile(
							6,
							"Debug    ",
							className,
							"ITDominoSession.writePlaceHistoryToCache Entering main loop:  current cache size "
									+ cachedHistoryReference.GetSize());
					myEntry = vec.getFirstEntry();
					numberOfEntries = 0;
					// Every path through the loop fetches the next entry before recycling the
					// current one, so the walk keeps its place in the collection while the Notes
					// objects are freed.
					while (myEntry != null) {
						try {
							numberOfEntries++;
							doc = myEntry.getDocument();

							// be sure that it is the correct record type.
							String strRecordType = doc
									.getItemValueString("RecordType");
							// An empty or non-numeric RecordType makes Integer.valueOf throw; the
							// per-entry catch below logs it and moves on to the next entry.
							if (strRecordType == null) {
								strRecordType = "0";
							}
							int recordType = Integer.valueOf(strRecordType)
									.intValue();

							// Records with a nonzero type, such as count or marker records, are
							// skipped and counted in neither tally.
							if (recordType != 0) {
								// we don't want this record...so skip the rest
								// and
								// move
								// to the next record.
								doc.recycle();
								ViewEntry tmpEntry = vec.getNextEntry();
								myEntry.recycle();
								myEntry = tmpEntry;
								tmpEntry = null;
								continue;

							}

							String strAuthor = doc
									.getItemValueString("Poster");
							String strAuthorId = doc
									.getItemValueString("PosterId");
							// Missing fields get fixed defaults so that the cache entry never
							// receives a null for these values.
							if (strAuthorId == null) {
								strAuthorId = "UNKNOWN";
							}
							String strPlaceName = doc
									.getItemValueString("PlaceName");
							String strServerName = doc
									.getItemValueString("ServerLogger");
							String strCreatedDate = doc
									.getItemValueString("CreatedDateTime");

							String strProblemType = doc
									.getItemValueString("problemType");
							String strPlaceLoggerName = doc
									.getItemValueString("PlaceLoggerName");
							String strIMText = doc.getItemValueString("IMText");

							String notesUniqueId = doc.getUniversalID();

							if (strIMText == null) {
								strIMText = " ";
							}

							if (notesUniqueId == null) {
								notesUniqueId = "";
							}

							if (strPlaceLoggerName == null) {
								strPlaceLoggerName = "unknown";
							}

							if (strProblemType == null) {
								strProblemType = "0";
							}

							int problemType = 0;

							// A problem type that does not parse is logged and set to 0, and the
							// entry is still cached.
							try {
								problemType = Integer.valueOf(strProblemType);
							} catch (Exception ex) {
								logger
										.writeToDebugFile(
												5,
												"Debug    ",
												className,
												"ITDominoSession.writePlaceHistoryToCache problem with problem type field, original value was ["
														+ strProblemType
														+ "] set to default value of [0]");
								problemType = 0;
							}

							// CHECK DATE OF CREATION AND AGE
							// IF TOO OLD...IGNORE AND DO NOT ARCHIVE

							java.util.Date javaDate = null;
							long longJavaDate = -1;

							// CreatedDateTime holds milliseconds as written by saveChatEntry; when
							// it is null, the document's creation time is used instead, and a
							// non-numeric value throws into the per-entry catch.
							if (strCreatedDate == null) {
								DateTime notesDate = doc.getCreated();
								javaDate = notesDate.toJavaDate();
								notesDate.recycle();

								longJavaDate = javaDate.getTime();
							} else {
								longJavaDate = Long.valueOf(strCreatedDate)
										.longValue();
								javaDate = new Date(longJavaDate);
							}

							// For example, with a 72-hour window, a chat created 80 hours ago is
							// counted in toOldToArchiveChats and skipped.
							if (javaDate.before(oldestChatDateAllowed)) {
								toOldToArchiveChats++;
								doc.recycle();
								ViewEntry tmpEntry = vec.getNextEntry();
								myEntry.recycle();
								myEntry = tmpEntry;
								tmpEntry = null;
								continue;
							}

							// The record shows the time in Date.toString form, in the JVM's
							// default time zone, while the cache entry also receives the raw
							// milliseconds.
							String strCreatedDateTime = javaDate.toString();

							StringBuffer myBuffer = new StringBuffer(1000);

							try {
								// A null author adds no cache entry, but the record is still
								// counted in okToarchiveChats below.
								if (strAuthor != null) {

									myBuffer.append("<chatrec>");

									myBuffer.append("<time>");
									myBuffer.append(strCreatedDateTime);
									myBuffer.append("</time>");

									myBuffer.append("<username>");
									myBuffer.append(strAuthor);
									myBuffer.append("</username>");

									myBuffer.append("<imtext>");
									myBuffer.append(strIMText);
									myBuffer.append("</imtext>");
									// need to add the notes unique id here some
									// how.
									myBuffer.append("</chatrec>");

									logger
											.writeToDebugFile(
													0,
													"Debug    ",
													className,
													"ITDominoSession.writePlaceHistoryToCache add to cacheHistory "
															+ myBuffer
																	.toString());
									// The cache entry carries both the raw fields and the
									// formatted chatrec buffer, and AddSequential adds entries in
									// the view's order.
									ITCacheArrayEntry arrayEntry = new ITCacheArrayEntry(
											longJavaDate, strAuthor,
											strAuthorId, myBuffer,
											strPlaceName, strServerName,
											"TRUE", recordType, problemType,
											notesUniqueId, -1,
											strPlaceLoggerName, logger);
									cachedHistoryReference
											.AddSequential(arrayEntry);
								}
							} catch (java.lang.NullPointerException ex) {
								logger
										.writeToExceptionFile(
												ex,
												10,
												"Debug    ",
												className,
												"ITDominoSession.writePlaceHistoryToCache() Notes Error - "
														+ ex.getMessage());
								logger
										.writeToExceptionFile(
												ex,
												10,
												"Debug    ",
												className,
												"\n numberOfEntries"
														+ numberOfEntries);
								// ok, just ignore this record.
							} catch (Exception ex) {
								logger
										.writeToExceptionFile(
												ex,
												10,
												"Debug    ",
												className,
												"ITDominoSession.writePlaceHistoryToCache() Not An Notes Error1 - "
														+ ex.getMessage());
							}

							// Counted once the record has passed the age and type checks, whether
							// or not a cache entry was added.
							okToarchiveChats++;
							if (doc != null) {
								doc.recycle();
							}

							if (vec != null) {
								ViewEntry tmpEntry = vec.getNextEntry();
								myEntry.recycle();
								myEntry = tmpEntry;
								tmpEntry = null;
							} else {
								myEntry.recycle();
								myEntry = null;
							}

						} catch (Exception ex) {
							logger
									.writeToExceptionFile(
											ex,
											10,
											"Debug    ",
											className,
											"ITDominoSession.writePlaceHistoryToCache() Not An Notes Error3 - "
													+ ex.getMessage());
							try {
								if (doc != null) {
									doc.recycle();
								} // if, just in case it did not already happen.

								if (vec != null) {
									ViewEntry tmpEntry = vec.getNextEntry();
									myEntry.recycle();
									myEntry = tmpEntry;
									tmpEntry = null;
								} else {
									myEntry.recycle();
									myEntry = null;
								}

							} catch (Exception ex1) {
								logger
										.writeToExceptionFile(
												ex1,
												10,
												"Debug    ",
												className,
												"ITDominoSession.writePlaceHistoryToCache() Not An Notes Error4 - "
														+ ex1.getMessage());
								myEntry.recycle();
								myEntry = null;
							} // try, catch block...any trouble and get the next record.
						} // try, catch block
					} // while
					logger
							.writeToDebugFile(
									6,
									"Debug    ",
									className,
									"ITDominoSession.writePlaceHistoryToCache End of main loop:  current cache size "
											+ cachedHistoryReference.GetSize());
				} // if

			} catch (NotesException ex) {
				logger.writeToExceptionFile(
						ex,
						10,
						"Debug    ",
						className,
						"ITCominoSession.getPlaceHistory() Notes Error - "
								+ ex.id + " " + ex.text + ")");

				logger.writeToExceptionFile(
						ex,
						10,
						"Debug    ",
						className,
						"Exception ITDominoSession.writePlaceHistoryToCache."
								+ ex.id + " " + ex.text + ")");

				cachedHistoryReference
						.Add("Notes Exception during processing of chat record, entry number "
								+ numberOfEntries);

				try {
					if (doc != null) {
						doc.recycle();
					}

				} catch (NotesException exc) {
					String chatResult = "Notes Error  while calling doc/viewentry recycle (Check the log for more information. Error - "
							+ exc.id + " " + exc.text + ")";
					logger.writeToExceptionFile(
							exc,
							10,
							"Debug    ",
							className,
							chatResult);
					logger
							.writeToExceptionFile(
									exc,
									10,
									"Debug    ",
									className,
									"Exception ITDominoSession.writePlaceHistoryToCache."
											+ chatResult);
				}
			} catch (Exception ex) {
				logger
						.writeToExceptionFile(
								ex,
								10,
								"Debug    ",
								className,
								"ITDominoSession.writePlaceHistoryToCache() Not An Notes Error2 - "
										+ ex.getMessage());
			}

		} else {
			logger
					.writeToDebugFile(
							9,
							"Debug    ",
							className,
							"ITDominoSession.getPlaceHistory isOK failed");
		}

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"retrievd # chats = " + numberOfEntries);
		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"refused as to old # chats = " + toOldToArchiveChats);
		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"accepted # chats = " + okToarchiveChats);

		logger
				.writeToDebugFile(
						0,
						"Debug    ",
						className,
						"Exiting writePlaceHistoryToCache.");

		// The collection is recycled after every path that reaches this point.
		try {
			if (vec != null) {
				vec.recycle();
			}
		} catch (NotesException exc) {
			String chatResult = "Notes Error  while calling vec recycle (Check the log for more information. Error - "
					+ exc.id + " " + exc.text + ")";
			logger.writeToExceptionFile(
					exc,
					10,
					"Debug    ",
					className,
					chatResult);
			logger
					.writeToExceptionFile(
							exc,
							10,
							"Debug    ",
							className,
							"Exception ITDominoSession.writePlaceHistoryToCache."
									+ chatResult);
		}

		vec = null;

		doc = null;

		// writeLoggingMarker

		try {
			// After the load, a marker naming this place and the logging server is written;
			// failures are only logged and do not change the return value.
			ITChatEntry startLoggingChatEntry = new ITChatEntry(
					m_appParameters.getShortPlaceWatcherName(),
					"LOADINGPLACESFORLOGGING",
					"LOADINGPLACESFORLOGGING", placeUNID,
					m_appParameters.getNotesServerName(), "", new Date()
							.getTime(), 1, 0, -1, "UnknownAtTime", logger);

			writeLoggingMarker(startLoggingChatEntry);
		} catch (Exception exc) {
			logger
					.writeToExceptionFile(
							exc,
							10,
							"Debug    ",
							className,
							"Exception ITDominoSession.writePlaceHistoryToCache. - "
									+ "startLoggingChatEntry - writeLoggingMarker");
		}

		logger
				.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"FreeMemory leaving writePlaceHistoryToCache:  = "
								+ Runtime.getRuntime().freeMemory());

		return isOK;
	}

	/**
	 * Converts seconds to milliseconds, so 30 becomes 30000; zero or negative values are ignored,
	 * yet the method still returns true.
	 */
	public boolean setThreadIntervalInSeconds(long mySeconds) {
		System.out.print("\tITDominoSession.setThreadIntervalInSeconds = "
				+ mySeconds);
		if (mySeconds > 0) {
			long numberMilliseconds = mySeconds * 1000;
			m_threadPollingInterval = numberMilliseconds;
		}
		return true;
	}

	/*
	 * get the interval of seconds for thread to wait for checking the server for
	 * new places to monitor
	 */
	public long getThreadIntervalInSeconds() {
		// Integer division truncates, so 1500 ms reports as 1 second.
		if (m_threadPollingInterval > 0) {
			return m_threadPollingInterval / 1000;
		} else {
			return 0;
		}

	}

	// This will get the objects that are being stored in the Domino database.
	// It will load them into memory.
	public long loadPlacesToMonitor(ITPlaceCollection myPlaceCollection) {
		logger.writeToDebugFile(
				6,
				"Debug    ",
				className,
				"loadPlacesToMonitor Entering loadPlacesToMonitor.");

		logger
				.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"FreeMemory  = " + Runtime.getRuntime().freeMemory());

		long lCountPlaces = 0;

		// Declare the variables to be used in reading from Domino
		StringBuffer buf = new StringBuffer();
		Document doc = null; // Domino document object
		Document docNext = null; // Domino document object

		String chatResult = null;

		// A failed connection test skips the read, so 0 is returned and stored as the last count.
		boolean isOK = testDominoConnection();
		if (isOK == true) {
			try {

				logger
						.writeToDebugFile(
								0,
								"Debug    ",
								className,
								"ITDominoSession.loadPlacesToMonitor - read view");

				ViewEntryCollection vec = m_viewAvailablePlaces
						.getAllEntries();
				// Only the entry count is compared: if 5 places were read last time and the view
				// still holds 5, the method returns 5 without reading, even when a document was
				// edited. clearLastPlacesCount forces a full read.
				if (vec.getCount() == m_lastPlacesCount) {
					vec.recycle();
					return m_lastPlacesCount;
				}

				vec.recycle();

				doc = m_viewAvailablePlaces.getFirstDocument();

				while (doc != null) {
					String strPlaceDisplayName = null;
					String strPlaceUNID = null;
					String strPlaceType = null;
					String strMonitorFlag = null;
					String strHoursCacheToReturn = null;
					String strPlaceDescription = null;
					int iplaceType = 10000;
					int iMonitorFlag = 1;
					int iHoursCacheToReturn = 12;

					strPlaceDisplayName = doc
							.getItemValueString("txtChatPlaceDisplayName");
					strPlaceUNID = doc.getItemValueString("UniqueChatPlaceID");
					strPlaceType = doc.getItemValueString("placeType");
					strHoursCacheToReturn = doc
							.getItemValueString("placeDefaultHoursToReturn");
					strPlaceDescription = doc
							.getItemValueString("placeDescription");
					strMonitorFlag = doc.getItemValueString("placeMonitorType");

					// Defaults for missing fields: an empty place type becomes 10000, an empty
					// monitor flag becomes 1, and empty hours to return stay 12.
					if ((strPlaceType == null) || (strPlaceType.compareTo("") == 0)) {
						logger
								.writeToDebugFile(
										7,
										"Debug    ",
										className,
										"ITDominoSession.loadPlacesToMonitor, PLACE TYPE, is null, will set the place type to 0");
						strPlaceType = "10000";
					}

					if ((strMonitorFlag == null) || (strMonitorFlag.compareTo("") == 0)) {
						logger.writeToDebugFile(
								7,
								"Debug    ",
								className,
								"ITDominoSession.loadPlacesToMonitor, Monitor Flag, is null, will set the monitor Flag to 1");
						strMonitorFlag = "1";
					}

					// An empty hours field keeps the default of 12; a non-numeric value in any of
					// the three parsed fields throws NumberFormatException, which the
					// NotesException catch does not handle, so it leaves this method.
					if ((strHoursCacheToReturn != null) && (strHoursCacheToReturn.compareTo("") != 0)) {
						iHoursCacheToReturn = Integer
								.parseInt(strHoursCacheToReturn);
					}

					// After the defaults above, the type and flag strings are never null here.
					if (strPlaceType != null) {
						iplaceType = Integer.parseInt(strPlaceType);
					}

					if (strMonitorFlag != null) {
						iMonitorFlag = Integer.parseInt(strMonitorFlag);
					}

					ITPlaceInfo myNewPlace = new ITPlaceInfo(logger);

					myNewPlace.setPlaceDisplayName(strPlaceDisplayName);
					myNewPlace.setPlaceUNID(strPlaceUNID);
					myNewPlace.setPlaceType(iplaceType);
					myNewPlace.setPlaceDescription(strPlaceDescription);
					myNewPlace.setWhoWillMonitorFlag(iMonitorFlag);
					myNewPlace.setHoursCacheToReturn(iHoursCacheToReturn);
					// Places loaded from the database are always marked as not being the server
					// interface place.
					myNewPlace.setServerInterfacePlace(false);

					// Adds under the collection's own lock, so that other threads that synchronize
					// on it see each add whole.
					synchronized (myPlaceCollection) {
						myPlaceCollection.addPlace(myNewPlace);
					}

					lCountPlaces++;

					logger.writeToDebugFile(
							5,
							"Debug    ",
							className,
							"\tget from db: " + strPlaceDisplayName + " \t"
									+ strPlaceUNID + "\t" + iplaceType + "\t"
									+ strMonitorFlag);

					Document tmpdoc = null;
					// The next document is fetched before recycling the current one, since
					// getNextDocument needs it as its starting point.
					tmpdoc = m_viewAvailablePlaces.getNextDocument(doc);
					doc.recycle();

					doc = tmpdoc;
				}

			} catch (NotesException ex) {
				chatResult = "Notes Error  while calling doc/viewentry recycle (Check the log for more information. Error - "
						+ ex.id + " " + ex.text + ")";
				logger.writeToDebugFile(
						10,
						"Debug    ",
						className,
						"\t loadplacestoMonitor notes exception "
								+ chatResult);

				logger
						.writeToExceptionFile(
								ex,
								10,
								"Debug    ",
								className,
								"Exception ITDominoSession.loadPlacesToMonitor."
										+ chatResult);
			}

		}

		if (doc != null) {
			doc = null;
		}

		logger
				.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"\t loadplacestoMonitor total places found view "
								+ lCountPlaces);

		logger.writeToDebugFile(
				6,
				"Debug    ",
				className,
				"Exiting loadPlacesToMonitor.");

		logger
				.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"FreeMemory  = " + Runtime.getRuntime().freeMemory());

		// Stored even when it is 0, so after a failed connection the next call reads the view
		// again.
		m_lastPlacesCount = lCountPlaces;

		return lCountPlaces;

	} // end loadPLacesToMonitor

	// This will get the alert keywords that are being stored in the Domino database.
	// It will load them into memory.
	private long loadAlertCollection(ITAlertCollection myAlertCollection) {
		
		try {
		   // The session user is logged only as a diagnostic; a missing session is caught here and
		   // the method goes on.
		   String notesUsername = m_dominoSession.getUserName();
		   logger.writeToDebugFile(6, "Debug    ",
				   className , "Notes Username: " + notesUsername);
		} catch (Exception ex) {
			
			 logger.writeToDebugFile(6, "Debug    ",
					   className , "Notes Username: Error: " +  ex.toString());
		}
		
		logger.writeToDebugFile(
				6,
				"Debug    ",
				className,
				"loadAlertCollection Entering loadAlertCollection.");

		logger
				.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"FreeMemory  = " + Runtime.getRuntime().freeMemory());

		long lCountAlerts = 0;

		// Declare the variables to be used in reading from Domino
		StringBuffer buf = new StringBuffer();
		Document doc = null; // Domino document object
		Document docNext = null; // Domino document object

		String alertResult = null;

		boolean isOK = testDominoConnection();
		if (isOK == true) {
			try {

				logger.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"ITDominoSession.loadAlertCollection - read view");

				// The entry collection is read only to log the view's count, and is recycled
				// straight away.
				ViewEntryCollection vec = m_alertView.getAllEntries();
				
				logger.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"ITDominoSession.loadAlertCollection - View Count: " + vec.getCount());

				vec.recycle();

				doc = m_alertView.getFirstDocument();
				// The delimiter comes from the application parameters and is used to split the
				// trigger keywords below.
				String delim = this.m_appParameters.getAlertKeywordDelim();
				 // The new collection is assigned before the views are read, so after an error the
				 // field holds only the keywords added up to that point.
				 m_alertKeywordCollection = new ITAlertCollection("AlertVector",
						logger);
				while (doc != null) {
					String strAlertName = null;
					String strAlertType = null;
					String strAlertTriggerKeyword = null;
					


					strAlertName = doc.getItemValueString("ITSAlertNameTX");
					
					logger.writeToDebugFile(
							6,
							"Debug    ",
							className,
							"ITDominoSession.loadAlertCollection - Alert Name: " + strAlertName);
					
					strAlertType = doc.getItemValueString("AlertTypeTX");
					strAlertTriggerKeyword = doc
							.getItemValueString("AlertTriggerKeywordTX");

					// Each delimiter-separated token becomes its own keyword with the same type
					// and name: with delim "," the field "fire,smoke" gives "fire" and "smoke".
					// StringTokenizer skips empty tokens, so ",," adds nothing.
					StringTokenizer st = new StringTokenizer(
							strAlertTriggerKeyword, delim);
					while (st.hasMoreTokens()) {

						ITAlertKeyword key1 = new ITAlertKeyword(st.nextToken(),
								strAlertType, strAlertName, logger);
						m_alertKeywordCollection.add(key1);
						lCountAlerts++;
					}

					logger.writeToDebugFile(6,
							"Debug    ", className,
							"\tget from db: " + strAlertName + " \t"
									+ strAlertType + "\t"
									+ strAlertTriggerKeyword);

					Document tmpdoc = null;
					// The next document is fetched before the current one is recycled, as in
					// loadPlacesToMonitor.
					tmpdoc = m_alertView.getNextDocument(doc);
					doc.recycle();

					doc = tmpdoc;
				}

				// The collection variable is reused for the second view, again only to log its
				// count.
				vec  = m_MyalertView.getAllEntries();
				logger.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"ITDominoSession.loadAlertCollection - My Alert View Count: " + vec.getCount());

				vec.recycle();

				doc = m_MyalertView.getFirstDocument();
				
				if (doc == null) {
					logger.writeToDebugFile(
							6,
							"Debug    ",
							className,
							"ITDominoSession.loadAlertCollection - My Alert View Count: first document is null");

				}
				
				while (doc != null) {
					String strAlertName = null;
					String strAlertType = null;
					String strAlertTriggerKeyword = null;

					strAlertName = doc.getItemValueString("ITSAlertNameTX");
					
					logger.writeToDebugFile(
							6,
							"Debug    ",
							className,
							"ITDominoSession.loadAlertCollection - Alert Name: " + strAlertName);

					
					
					strAlertType = doc.getItemValueString("AlertTypeTX");
					strAlertTriggerKeyword = doc
							.getItemValueString("AlertTriggerKeywordTX");

					

						// Here the whole trigger field is one keyword, so "fire,smoke" is matched
						// as that exact phrase.
						ITAlertKeyword key1 = new ITAlertKeyword(strAlertTriggerKeyword,
								strAlertType, strAlertName, logger);
						m_alertKeywordCollection.add(key1);
						lCountAlerts++;
	

					logger.writeToDebugFile(6,
							"Debug    ", className,
							"\tget from db: " + strAlertName + " \t"
									+ strAlertType + "\t"
									+ strAlertTriggerKeyword);

					Document tmpdoc = null;
					tmpdoc = m_MyalertView.getNextDocument(doc);
					doc.recycle();

					doc = tmpdoc;
				}
				
			} catch (Exception ex) {
				alertResult = "Notes Error  while calling doc/viewentry recycle (Check the log for more information. Error - ex.id "
						+ ex.toString() + ")";
				logger.writeToDebugFile(
						10,
						"Debug    ",
						className,
						"\t loadAlerts notes exception "
								+ alertResult);

				logger
						.writeToExceptionFile(
								ex,
								10,
								"Debug    ",
								className,
								"Exception ITDominoSession.loadAlerts."
										+ alertResult);
			}

		}

		if (doc != null) {
			doc = null;
		}

		logger
				.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"\t loadAlerts total places found view "
								+ lCountAlerts);

		logger.writeToDebugFile(
				6,
				"Debug    ",
				className,
				"Exiting loadAlerts.");

		logger
				.writeToDebugFile(
						6,
						"Debug    ",
						className,
						"FreeMemory  = " + Runtime.getRuntime().freeMemory());

		return lCountAlerts;

	}
	
	/**
	 * Public entry point that rebuilds the alert keywords from Domino and returns the new count.
	 */
	public long loadAlertCollection() {
		
		return loadAlertCollection(m_alertKeywordCollection);
	}

	/**
	 * Returns 0 when the collection is null, because the resulting exception is caught.
	 */
	public long getAlertCount() {
		
		try {
		   return m_alertKeywordCollection.size();
		} catch (Exception ex) {
			 return 0;
		}
	}

	

	
	// Write the chat or logging information to Domino
	public boolean saveChatEntry(ITChatEntry myChatEntry,
			ManageCacheArray refCacheObj) {

		// As in writeLoggingMarker, disabled writes report success without storing anything.
		if (m_appParameters.getDisableAllDbWrites()) {
			return true;
		}
		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Entrying saveChatEntry.");

		String userName = null;
		String userId = null;
		String chatText = null;
		String placeName = null;
		String serverName = null;
		String createdTime = null;
		String recordType = null;
		String placeLoggerName = null;

		// Only ClassCastException is caught here; any other exception from the getters leaves the
		// method and is caught by runNotes.
		try {
			userName = myChatEntry.getUserName();
			userId = myChatEntry.getUserId();
			chatText = myChatEntry.getChatText();
			placeName = myChatEntry.getPlaceName();
			serverName = myChatEntry.getServerName();
			createdTime = new Long(myChatEntry.getCreatedTime()).toString();
			recordType = String.valueOf(myChatEntry.getRecordType());
			placeLoggerName = myChatEntry.getPlaceLoggerName();

			if (serverName == null) {
				serverName = "";
			}

		} catch (ClassCastException e) {
			logger.writeToExceptionFile(
					e,
					10,
					"Debug    ",
					className,
					"saveChatEntry, ClassCastException ");
		}

		// An entry with a null or empty user name is dropped and still reported as saved.
		if ((userName == null) || (userName.equals(""))) {
			logger
					.writeToDebugFile(
							9,
							"Debug    ",
							className,
							"ITDominoSession.saveChatEntry username is null so don't save the chat");
			return true;
		}

		boolean addSequencely = false;

		// The cache reference is only inspected here; the chat is written to Domino, not to the
		// cache.
		if (refCacheObj != null) {
			if (refCacheObj.GetDataPtr() == null) {
				// then we need to add things sequentially.
				// will have to add method call to do that.
				addSequencely = true;
			} else {
				addSequencely = false;
			}
		}

		Document doc = null;

		boolean isOK = testDominoConnection();
		isOK = true;
		if (isOK == true) {

			try {
				// The database may have closed since connect, so it is checked before each save.
				if (!m_dominoDB.isOpen()) {
					logger.writeToDebugFile(9,
							"Debug    ", className,
							"ERROR - SaveChatEntry. Database was not opened - "
									+ m_dominoServerName + " "
									+ m_dominoDatabasename);
					return false;
				}

				Document tmpDocument = null;

				try {
					// A "Count" entry is stored as a participant count log record
					if (myChatEntry.getUserName().equals("Count")) {
						tmpDocument = m_dominoDB.createDocument();
						tmpDocument.replaceItemValue("Form", "ITSLog");
						tmpDocument.replaceItemValue("ITSLog_Summary",
								myChatEntry.getChatText());
						tmpDocument.replaceItemValue("ITSLog_PlaceID",
								myChatEntry.getPlaceName());
						tmpDocument.replaceItemValue("ITSLog_Status",
								"Count Change");
						tmpDocument.replaceItemValue("ITSLog_LogType", "3");
						tmpDocument.replaceItemValue("ITSLog_ParticipantCount",
								myChatEntry.getChatText());
						tmpDocument.save();
						tmpDocument.recycle();
						return true;
					}
				} catch (Exception ex) {
					logger.writeToErrorFile(
							9,
							"Debug    ",
							className,
							"Failure to save Count in ITDominoSession.logPlaceChat: "
									+ ex.toString());
					try {
						if (tmpDocument != null) {
							tmpDocument.recycle();
							tmpDocument = null;
						}

						return false;
					} catch (NotesException exc) {
						String chatResult = "Notes Error  while calling doc recycle after failure storing count:Error - "
								+ exc.id + " " + exc.toString();
						logger.writeToExceptionFile(
								exc,
								10,
								"Debug    ",
								className,
								chatResult);
						return false;
					}
				}

				// Chat records carry PlaceLoggerName but not ProblemType, which only marker
				// records set.
				doc = m_dominoDB.createDocument();
				doc.replaceItemValue("Form", "ChatItem");
				doc.replaceItemValue("IMTEXT", chatText);
				doc.replaceItemValue("Poster", userName);
				doc.replaceItemValue("PosterId", userId);

				doc.replaceItemValue("UniqueChatPlaceID", placeName);
				doc.replaceItemValue("ServerLogger", serverName);
				doc.replaceItemValue("PlaceName", placeName);
				doc.replaceItemValue("CreatedDateTime", createdTime);
				doc.replaceItemValue("RecordType", recordType);
				doc.replaceItemValue("PlaceLoggerName", placeLoggerName);

				// Write the document to the Domino database
				if (doc.save()) {
					logger
							.writeToDebugFile(
									6,
									"Debug    ",
									className,
									"INFO - Chat was logged : " + userName + " "
											+ placeLoggerName);
					// Alerts are checked only after a successful save and only when enabled; a
					// null result from checkForAlertKeywords skips sending, and the sendAlert
					// result is not checked.
					if (this.m_appParameters.getEnableAlerts()) {
						ITAlertCollection matches = checkForAlertKeywords(
								m_alertKeywordCollection, chatText);
						if (matches != null && matches.size() > 0) {
							sendAlert(matches, myChatEntry);
						}
					}

					doc.recycle();
					doc = null;
					return (true);
				} else { // if
					// On a failed save, the full record is written to the error log so the chat
					// can be found there.
					logger.writeToErrorFile(
							9,
							"Debug    ",
							className,
							"Chat storage failed in ITDominoSession.logPlaceChat"
									+ userName + " " + userId + " " + chatText
									+ " " + placeName + " " + serverName + " "
									+ createdTime + " " + recordType + " "
									+ placeLoggerName);

					doc.recycle();
					doc = null;
					return false;
				} // if
			} catch (NotesException ex) {
				String chatResult = "Notes Error  (Check the log for more information. Error - "
						+ ex.id + " " + ex.text + ")";
				logger.writeToExceptionFile(
						ex,
						10,
						"Debug    ",
						className,
						chatResult);
				logger
						.writeToExceptionFile(
								ex,
								10,
								"Debug    ",
								className,
								"Exception ITDominoSession.saveChatEntry."
										+ chatResult);

				logger.writeToErrorFile(
						9,
						"Debug    ",
						className,
						"Chat storage failed in ITDominoSession.logPlaceChat"
								+ userName + " " + userId + " " + chatText
								+ " " + placeName + " " + serverName + " "
								+ createdTime + " " + recordType + " "
								+ placeLoggerName);

				try {
					if (doc != null) {
						doc.recycle();
					}
					doc = null;
				} catch (NotesException exc) {
					chatResult = "Notes Error  while calling doc recycle (Check the log for more information. Error - "
							+ exc.id + " " + exc.text + ")";
					logger.writeToExceptionFile(
							exc,
							10,
							"Debug    ",
							className,
							chatResult);
					logger
							.writeToExceptionFile(
									exc,
									10,
									"Debug    ",
									className,
									"Exception ITDominoSession.saveChatEntry."
											+ chatResult);
				}
				return false;
			}
		}

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Exiting saveChatEntry ");
		return true;
	} // end of post chat

	/**
	 * Checks the session, the database, whether it is open, and the places view, in that order,
	 * and returns false at the first failure; the archive and alert views are not checked.
	 */
	public boolean testDominoConnection() {
		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Entrying testDominoConnection.");
		StringBuffer names = new StringBuffer();
		String chatResult = null;

		String strErrorMessage = "An error was encountered querying the view for the text of ";

		if (this.m_dominoSession == null) {
			chatResult = " (Domino session could not be opened.)\n";
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					chatResult);
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					"ERROR " + chatResult);
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					"Exiting testDominoConnection.");
			return false;
		}

		if (this.m_dominoDB == null) {
			chatResult = " (Domino Database  not be opened.)\n";
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					chatResult);
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					"ERROR " + chatResult);
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					"Exiting testDominoConnection.");
			return false;
		}

		try {

			// isOpen can throw NotesException, which is also reported as "not connected".
			if (!m_dominoDB.isOpen()) {
				chatResult = strErrorMessage + " (" + m_dominoServerName + " "
						+ m_dominoDatabasename + " was not successfully opened.)\n";
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						chatResult);
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ERROR " + chatResult);

				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"Exiting testDominoConnection.");

				return false;
			}
		} catch (NotesException ex) {
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					"ERROR exception thrown");
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					"Exiting testDominoConnection.");
			return false;
		}

		if (m_viewAvailablePlaces == null) {
			chatResult = strErrorMessage + " (The view " + m_strPlaceViewName
					+ " was not found in " + m_dominoDatabasename + ".)\n";
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					chatResult);
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					"ERROR " + chatResult);
			logger.writeToDebugFile(
					9,
					"Debug    ",
					className,
					"Exiting testDominoConnection.");

			return false;
		}

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Exiting testDominoConnection.");

		return true;
	} // end testDominoConnection

	/**
	 * Tests whether we can query the view for the passed in text
	 */
	public String queryNotesDirectory(String textToLocate) {
		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Entrying queryNotesDirectory.");
		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"queryNotesDirectory now starting..textToLocate is:" + textToLocate);
		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"queryNotesDirectory now starting..textToLocate is:" + textToLocate);
		// Declare the variables to be used in reading from Domino
		StringBuffer buf = new StringBuffer();
		Document doc = null; // The Domino document object
		Document docNext = null; // The Domino document object
		DocumentCollection dc = null; // The Domino document collection object
		String chatResult = null;

		String strErrorMessage = "An error was encountered querying the view for the text of "
				+ textToLocate;

		try {

			if (this.m_dominoSession == null) {
				chatResult = " (Domino session could not be opened.)\n";
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						chatResult);
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ERROR " + chatResult);
				return chatResult;
			}

			// A null m_dominoDB throws here; the general catch below turns that into a "General
			// Exception" line in the result.
			if (!m_dominoDB.isOpen()) {
				chatResult = strErrorMessage + " (" + m_dominoServerName + " "
						+ m_dominoDatabasename + " was not successfully opened.)\n";
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						chatResult);
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ERROR " + chatResult);
				return chatResult;
			}

			if (m_viewAvailablePlaces == null) {
				chatResult = strErrorMessage + " (The view "
						+ m_strPlaceViewName + " was not found in "
						+ m_dominoDatabasename + ".)\n";
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						chatResult);
				return chatResult;
			}

			// Call getAllDocumentsByKey, passing the parameter as the view key
			dc = m_viewAvailablePlaces.getAllDocumentsByKey(textToLocate, false);
			logger.writeToDebugFile(
					0,
					"Debug    ",
					className,
					"\tNumber of document entries in DocumentCollection (dc)"
							+ dc.getCount());

			m_viewAvailablePlaces.getAllEntries();
			ViewEntryCollection entries = m_viewAvailablePlaces.getAllEntries();
			logger.writeToDebugFile(
					0,
					"Debug    ",
					className,
					"Number of document entries in ViewEntryCollection= "
							+ entries.getCount());

			// With no matches, only the "No match found" message is returned, without the newline
			// prefix that matched lines have.
			if (dc.getCount() == 0) {
				chatResult = "No match found for the search string "
						+ textToLocate;
				logger.writeToDebugFile(
						9,
						"Debug    ",
						className,
						"ERROR " + chatResult);
				dc.recycle();
				return chatResult;

			}

			if (dc.getCount() > 0) {
				// Get the first document in the view
				doc = dc.getFirstDocument();

				// Loop through the matching documents to build a return
				// response of document name and template name

				while (doc != null) {
					// Get the document name and template name from each
					// document and append to the buffer
					String strDocName = doc
							.getItemValueString("mapping_DocumentName");
					String strTemplateName = doc
							.getItemValueString("Mapping_SelectedTemplate");
					// Each match adds a line: two matches give "\nA x\nB y", where A and B are
					// document names and x and y are template names.
					buf.append("\n" + strDocName + " " + strTemplateName);

					logger.writeToDebugFile(
							0,
							"Debug    ",
							className,
							"INFO - \n" + strDocName + " \n" + strTemplateName);

					logger.writeToDebugFile(
							0,
							"Debug    ",
							className,
							"\n" + strDocName + " \n" + strTemplateName);

					// Get the next document from the DocumentCollection
					doc.recycle();
					// getNextDocument is called with no argument and uses the collection's current
					// position, so the document can be recycled first.
					docNext = dc.getNextDocument();
					doc = docNext;
				} // while document is still there, loop through them all.

				dc.recycle();
			} // if look up found documents

		} catch (NotesException e) {
			chatResult = "  (Check the log for more information. Error - "
					+ e.id + " " + e.text + ")";
			logger
					.writeToExceptionFile(
							e,
							10,
							"Debug    ",
							className,
							"Error - " + e.id + " " + e.text);
			e.printStackTrace(System.out);
			logger
					.writeToExceptionFile(
							e,
							10,
							"Debug    ",
							className,
							"EXCEPTION " + chatResult);
			buf.append("\n Notes Exception " + chatResult);
		} catch (Exception e) {
			chatResult = "  (Check the log for more information. Error - "
					+ e.toString() + ")";
			logger
					.writeToExceptionFile(
							e,
							10,
							"Debug    ",
							className,
							"EXCEPTION " + chatResult);
			buf.append("\n General Exception " + chatResult);

		} // try catch block

		logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"Exiting queryNotesDirectory.");
		return buf.toString();
	}

	/**
	 * Makes the next loadPlacesToMonitor read the view again, unless the view is empty, because a
	 * count of 0 then equals the reset value.
	 */
	public void clearLastPlacesCount() {
		m_lastPlacesCount = 0;
	}

	/**
	 * Returns null when the text contains "alert :" in any case, an empty collection when the text
	 * is null, and otherwise every keyword found as a case-insensitive substring.
	 */
	public ITAlertCollection checkForAlertKeywords(
			ITAlertCollection keywordCollection, String chatText) {
		
		if (chatText != null && chatText.toLowerCase().indexOf("alert :") > -1) {
			return null;
		}
		ITAlertCollection matchVector = new ITAlertCollection();
		if (chatText == null) {
			return matchVector; // exit
		}

		boolean matchFound = false;
		ITAlertKeyword nextKeyword = null;
		String lowerCaseText = chatText.toLowerCase();
		if (keywordCollection.getVector() != null) {
			// Keywords are checked in collection order, and each matching entry is appended; for
			// example, the keyword "Dog" matches "hotdogs".
			for (int j = 0; j < keywordCollection.size(); j++) {
				try {
					nextKeyword = (ITAlertKeyword) keywordCollection.get(j);
					if (nextKeyword != null) {
						// lowerCaseText.indexOf(lowerCaseKeyword) is > -1 then
						// it
						// is a match
						if (lowerCaseText
								.indexOf(nextKeyword.getKeyword().toLowerCase()) > -1) {
							matchFound = true;
						} else {
							continue;
						}
					} else {
						continue;

					}

					// check the previous matches for a match

					boolean previousMatchFound = false;
					if (matchVector.size() > 0) {

						ITAlertKeyword nextPreviouslyMatchedKeyword = null;
						for (int k = 0; k < matchVector.size(); k++) {
							try {
								nextPreviouslyMatchedKeyword = (ITAlertKeyword) matchVector
										.get(k);
								if (nextPreviouslyMatchedKeyword != null) {
									if (lowerCaseText
											.indexOf(nextPreviouslyMatchedKeyword
													.getKeyword().toLowerCase()) > 0) {
										previousMatchFound = true;
									} else {
										continue;
									}
								} else {
									continue;
								}

							} catch (Exception ex) {
								logger
										.writeToExceptionFile(
												ex,
												10,
												"Exception in alert check previous match logic",
												className,
												"Exception thrown "
														+ ex.getMessage());
							}
						} // loop

					}
					previousMatchFound = false;
					if (previousMatchFound == false) {
						matchVector.add(nextKeyword);
					}

				} catch (Exception ex) {
					// A bad keyword entry is logged and skipped without ending the scan.
					logger.writeToExceptionFile(
							ex,
							10,
							"Exception in alert check logic",
							className,
							"Exception thrown " + ex.getMessage());
				}
			} // loop

		} // if

		return matchVector;
	} // end checkForAlertKeywords

	/**
	 * Sends the matched keywords and the place id to the configured alert URL as a form-encoded
	 * POST body, and returns true only if the request and its response read complete without an
	 * exception.
	 */
	private boolean sendAlert(ITAlertCollection matchVector,
			ITChatEntry myChatEntry) {
		String keywords = new String();
		String delim = this.m_appParameters.getAlertKeywordDelim();

		// Every keyword is followed by the delimiter, so "fire" and "smoke" with "," join as
		// "fire,smoke,".
		for (int i = 0; i < matchVector.size(); i++) {
			keywords = keywords + ((ITAlertKeyword) matchVector.get(i)).getKeyword()
					+ delim;
		}

		String completeString = null;

		// will use post, alerts could get larger.
		try {
			// Keywords and the place id are URL-encoded as UTF-8; if encoding throws, for example
			// on a null place name, completeString stays null and the write below throws into the
			// catch.
			completeString = "Keywords="
					+ URLEncoder.encode(keywords, "UTF-8") 
					+ "&" 
					+ "PlaceID="
					+ URLEncoder.encode(myChatEntry.getPlaceName(), "UTF-8") 
					+ "&" 
					+ "requestType=INTEGRATED" 
					+ "&" 
					+ "separator=" + delim;
		} catch (Exception ex) {
			// just ignore
		}

		String url = m_appParameters.getAlertAgentURL();
		
		try {

			// Send data
			URL tmpURL = null;
			tmpURL = new URL(url);
			HttpURLConnection tmpURLConnection = (HttpURLConnection) tmpURL
					.openConnection();

			// Redirects are not followed, so a redirect response is not sent on to another
			// address.
			tmpURLConnection.setInstanceFollowRedirects(false);
			// Turning on output makes HttpURLConnection send the request as a POST with
			// completeString as its body.
			tmpURLConnection.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(tmpURLConnection
					.getOutputStream());
			wr.write(completeString);
			wr.flush();

			tmpURLConnection.connect();

			// Opening the input stream completes the exchange; HttpURLConnection throws here for
			// an error status, and that leads to the catch and a false result. The response body
			// is never read.
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(tmpURLConnection.getInputStream()));
			bufferedReader.close();
			wr.close();
			tmpURLConnection.disconnect();
			return true;
			
		}

		catch (Exception ex) {
			logger.writeToExceptionFile(
					ex,
					10,
					"Exception in sendAlert",
					className,
					"Exception thrown " + ex.getMessage());
			return false;
		}

	}

	/**
	 * Runs only while the session is set: it recycles the session and then ends Notes on the
	 * finalizing thread. The database is not recycled here.
	 */
	public void finalize() {
		try {

			if (m_dominoSession != null) {

				try {
					m_dominoSession.recycle();
					m_dominoSession = null;
				} catch (Exception ex) {
					logger.writeToExceptionFile(
							ex,
							10,
							"Exception in finalize1",
							className,
							"Exception thrown " + ex.toString());
				}

				try {
					stermThread();
				} catch (Exception ex) {
					logger.writeToExceptionFile(
							ex,
							10,
							"Exception in finalize2",
							className,
							"Exception thrown " + ex.toString());
				}
			}

		} catch (Exception ex) {
			logger.writeToExceptionFile(
					ex,
					10,
					"Exception in finalize3",
					className,
					"Exception thrown " + ex.toString());
		}

	}

	/**
	 * Recycles the database before the session it belongs to, then ends Notes on the calling
	 * thread. Because the session is set to null, a second call or a later finalize does nothing.
	 */
	public void cleanupDomino() {
		try {

			if (m_dominoSession != null) {
				
				try {
					// A failure here is logged, and the method still recycles the session.
					m_dominoDB.recycle();
				} catch (Exception ex) {
					logger.writeToExceptionFile(
							ex,
							10,
							"Exception in cleanupDomino1",
							className,
							"Exception thrown " + ex.toString());
				}

				try {
					m_dominoSession.recycle();
					m_dominoSession = null;
				} catch (Exception ex) {
					logger.writeToExceptionFile(
							ex,
							10,
							"Exception in cleanupDomino2",
							className,
							"Exception thrown " + ex.toString());
				}

				try {
					// Ends the Notes initialization that connectDominoSession started with
					// sinitThread.
					stermThread();
				} catch (Exception ex) {
					logger.writeToExceptionFile(
							ex,
							10,
							"Exception in cleanupDomino3",
							className,
							"Exception thrown " + ex.toString());
				}
			}

		} catch (Exception ex) {
			logger.writeToExceptionFile(
					ex,
					10,
					"Exception in finalize",
					className,
					"Exception thrown " + ex.toString());
		}

	}
} // end ITDominoSession.java
