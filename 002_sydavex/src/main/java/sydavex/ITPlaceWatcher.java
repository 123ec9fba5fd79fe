/*
 * Watches one Sametime place for this server and turns what happens there into archive work.
 * enterPlace creates and enters the place. entered then publishes this server's login, logger
 * prefix and priority as place attributes. The section, message and data callbacks build
 * ITChatEntry records and pass them to the database request queue and the cached history, or hold
 * them in per-placelogger transaction groups while another server logs. Numbered data messages
 * drive history retrieval, placelogger handover, archive merges and the exchange of logger
 * priorities. enableStorageLogging supplies the shared queues and cache these handlers use, and
 * m_lockObject and transactionsGroup serialize the event threads.
 */
package sydavex;

import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MySectionListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceAdapter;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceMember;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.PlaceMemberListener;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.Section;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;
import java.util.zip.Inflater;

/**
 * Watches one Sametime place. On entry it publishes this server's login name, logger prefix and
 * logging priority as place attributes. It also tracks the other place loggers and the queues that
 * carry archive work.
 *
 * A class that has the responsibility of watching a place. It is interested in knowing what events are going on within the place. This includes
 * who has entered or exited the room and what chats have been sent. These reported events must be digested and certain actions taken, specifically
 * writing into the appropriate history and log objects.
 *
 * Listens for place, section and message events for one place. It keeps the known logging
 * priorities per user and a list of chat-transaction groups, one added per logger switch, and
 * decides whether this server logs the place.
 *
 * @see		com.lotus.sametime.places.PlaceMemberListener
 * @see		com.lotus.sametime.places.SectionListener
 * @see		com.lotus.sametime.places.MyMsgListener
 */
public class ITPlaceWatcher implements PlaceMemberListener, SectionListener, MyMsgListener, MySectionListener, ITArchiveChatDataConstants {

	/** Wrapper for object to write to the daily log file and call back to the debug file
	 */
	private Log4JWrapper logger = null;

	/** the name of this class
	 */
	private static final String className = ITPlaceWatcher.class.getName();

	private static final int tempBreak = 0;

	private static final String PLACE_NAME = "SamplePlace";
	private static final int MAX_PARSEDSTRINGSSZ = 5;

	/**
	 * Attribute key under which entered publishes the server login name and which left removes.
	 * The 1305 handler also passes it as the attribute key, so the key it parses always equals
	 * this value.
	 */
	private static final int ATTRIBUTEKEY = 99006;
	/**
	 * A second fixed key holding the server login name, written on each entry; left does not
	 * remove it.
	 */
	private static final int ATTRIBUTEPLACELOGGERKEY = 888888;
	/**
	 * Fixed key for the logger prefix when the settings say the prefix is available; otherwise
	 * entered removes this key and publishes the prefix under a random key instead.
	 */
	private static final int ATTRIBUTEPLACELOGGERPREFIX = 888889;

	/**
	 * Bounds passed to nextUniformInt for that random prefix key, so it falls in [500000000,
	 * 600000000] inclusive.
	 */
	private static final int ATTRIBUTE_LOWER_RANGE = 500000000;
	private static final int ATTRIBUTE_UPPER_RANGE = 600000000;

	/** m_placeName - placeName being watched
	 */
	protected String m_placeName;

	/**
	 * Server session wrapper; it gives the Sametime session, the lock held around sendData when
	 * synchronized sending is on, and the admin Im used by sendToAdmin.
	 */
	private ITSametimeServerSession m_STSession;
	private STSession m_session;
	private CommunityService m_commService;
	private PlacesService m_placesService;
	/** m_place - the Sametime place being watched
	 */
	private Place m_place = null;
	/**
	 * Place of the watcher named ServerInterfacePlace with monitor type 999, looked up on each
	 * entry. Every retrieve request carries it, and it stays null while that place is not entered.
	 */
	private Place m_serverInterfacePlace = null;
	/**
	 * Section this server sits in; entered registers this object on it, sectionChanged moves the
	 * listener to the new section, and clearListener nulls it.
	 */
	private Section m_mySection;
	/** m_myself - this is a Lotus Embedded Sametime class that manages MyselfInPlace
	 */
	// this object represents the server itself in the place
	protected MyselfInPlace m_myself = null;
	/**
	 * Adapter registered by addPlaceListener; it is kept so enterPlace, enterFailed and
	 * clearListener can unregister it before a new Place is created.
	 */
	private PlaceAdapter m_placeAdapter = null;
	private Hashtable m_sections = new Hashtable();
	/**
	 * Emptied whenever the section changes.
	 */
	private Hashtable m_users = new Hashtable();
	/** this flag is true if logging is turned on
	 */
	private boolean m_isLoggingOn = false;
	// used to post archive requests (e.g. re-entering the place)
	protected ITQueue m_archiveRequestQueue;

	/** m_cachedHistoryVector - manages array lists of chat history
	 */
	// cached chat history of this ITPlaceWatcher's place
	protected ManageCacheArray m_cachedHistoryVector;

	// used to post request to retrieve chat history from an ITPlaceWatcher
	// class place
	protected ITQueue m_retrieveRequestQueue;

	/** m_databaseRequestQueue - queue of database write requests
	 */
	protected ITQueue m_databaseRequestQueue;

	/// used to notify managed thread pool to execute supplied retrieve
	/// or archive request objects
	protected ITQueue m_manageThreadPoolQueue;

	// information about the managed places
	protected Vector m_managedPlaces = null;
	/**
	 * Place type handed to createPlace and copied into ENTERPLACE archive requests for this place.
	 */
	protected int m_placeType = 0;
	/** m_refWatchedPlaces - collection of watched places holding this object
	 */
	//keeps a reference to all places to find the row number to update the reference as members are updated
	private Vector m_refWatchedPlaces = null;

	/**
	 * Null before the first entry, then ENTERED, ENTERPLACEFAILED or LEFTPLACE as set by entered,
	 * enterFailed and left. Other watchers read it to choose between using the place, entering it
	 * or queueing an ENTERPLACE request.
	 */
	protected String m_placeStatus = null;

	//Keep the place status while logging is off
	protected String m_placeArchiveStatus = null;

	// users in place
	/** number of members in place
	 */
	protected int numberOfUsersInPlace = 0;

	//Result of the last visitors lookup made when leaving the place
	protected int indexOfUsersInPlace = 0;

	/** entered person information per user name
	 */
	//Information on the users that entered the place, keyed by user name
	protected Hashtable enteredUsersInPlace = new Hashtable();

	//keep a reference of the server login name
	protected String m_serverLoginName = null;

	/** user name prefix that identifies a placelogger
	 */
	//Keep a reference of the logger prefix used by the server
	protected String m_placeLoggerPrefix = null;

	/** logging priority of this server
	 */
	//Place logger priority on the server
	protected int m_serverLoggingPriority = -1;

	/** known server logging priorities per user name
	 */
	//Keep a list of known logging priorities in a hashtable
	protected Hashtable m_knownServerLoggingPriorities = new Hashtable();

	/** i am place logger
	 */
	//Used to indicate if this server is the place logger
	protected String m_iAmPlaceLogger = "FALSE";

	/** i was place logger
	 */
	//Used to indicate if server was place logger
	protected String m_iWasPlaceLogger = "TRUE";

	/** true while waiting for the clocks to be synced
	 */
	//will indicate that we are waiting for time sync before executing flush request.
	protected boolean m_waitingForTimeSync = true;

	//Keep a reference of the attribute identifier
	protected int m_priorityAttributeKey = 0;

	/** my server name
	 * initially not set
	 */
	//Server Name
	protected String m_serverName = null;

	/**
	 * Monitor type from the constructor; 999 marks the server interface place watcher, and the
	 * retrieve code picks watchers by that value.
	 */
	protected int m_placeMonitorType = -1;

	/**
	 * Local time minus the placelogger time carried by the last 1105 or 1106 message, in
	 * milliseconds. For example, local 10000 and logger 9400 give 600, which is then subtracted
	 * from held chat times so they read on the logger's clock.
	 */
	protected long m_diffenceInCurrentTime = 0;

	/** initially not set
	 */
	//PlaceLoggerName
	protected String m_currentLoggerServer = null;

	/** initially not set
	 */
	//PlaceLoggerName
	protected String m_currentPlaceLoggerName = null;

	/** initially not set
	 */
	protected int m_currentLoggerPriority = -1;

	/** initially not set
	 */
	protected int m_previousLoggerPriority = -1;

	/** initially not set
	 */
	protected String m_previousLoggerServer = null;

	/** initially not set
	 */
	protected String m_previousPlaceLoggerName = null;

	/** Hashtable - placeloggers in current place
	 */
	// contains information on who is the current placelogger
	// place loggers present in the place
	//Keep a reference to the entering place logger servers when a new logger server appears and when people have left
	protected Hashtable placeLoggersInPlace = new Hashtable();

	/** Hashtable - collection of attributes in current place
	 */
	protected Hashtable placeLoggersAttributeInPlace = new Hashtable();

	/**
	 * Set by forceSelfToBeCurrentPlaceLogger to the member entry of the current placelogger; its
	 * Sametime id goes into the start-logging marker.
	 */
	protected UserInPlace placeLoggerInPlace = null;

	/** this is a reference how i know myself
	 */
	protected UserInPlace myselfPlace = null;

	/**
	 * Settings source kept for later calls, such as the short watcher name and notes server name
	 * used in the start-logging marker.
	 */
	protected ITAppParameters m_appParameters = null;

	/**
	 * Seeded with the construction time; it supplies random chat identifiers and the random prefix
	 * attribute key.
	 */
	protected Random m_randomGen = new Random(new Date().getTime());

	/** synchronized lock
	 */
	protected Object m_lockObject = new Object();

	/** cached array of stored chat transactions per placelogger
	 */
	//keep a group of transactions groups for each logger
	protected ManageCacheArray transactionsGroup = new ManageCacheArray();

	/**
	 * Keys of the table that parseDataReceived fills: server name, place name, placelogger name,
	 * logger time and archive data.
	 */
	protected static final String SERVERNAME = "ServerName";

	protected static final String PLACENAME = "PlaceName";

	protected static final String PLACELOGGERNAME = "PlaceLoggerName";

	protected static final String SERVERPRIORITY = "ServerPriority";

	protected static final String ARCHIVEDATA = "ArchiveData";

	protected static final String LOGGERTIME = "LoggerTime";

	protected static final String TASKIDENTIFIER = "TaskIdentifier";

	protected int attributeCount = 0;

	protected int placeUserCount = 0;

	/** determine placelogger tasks per user name
	 */
	protected Hashtable placeUserEnteredTasks = new Hashtable();

	/** request data message tasks per task identifier
	 */
	protected Hashtable dataRequestTasks = new Hashtable();

	/**
	 * Cancelled and cleared on entered and on left.
	 */
	protected Timer timerTaskDeterminePlaceLogger = null;

	/**
	 * Daemon timer created on demand by makeRequestDataMessageTask. entered and left cancel it and
	 * null it, because a cancelled Timer rejects new tasks and a fresh one must be built next
	 * time.
	 */
	protected Timer timerTaskRequestDataMessage = null;

	//Transaction Identifier
	protected int m_taskRequestDataMessageIdentifier = 0;

	/**
	 * Monitor guarding m_taskRequestDataMessageIdentifier; the Integer serves only as a lock
	 * object.
	 */
	protected Integer m_taskRequestDataMessageIdentifierLock = new Integer(1);

	/**
	 * Upper index of a request data message chain: identifier arrays are sized m_loopLimit + 1,
	 * which gives 3 slots here.
	 */
	private int m_loopLimit = 2;

	// milliseconds between the attempts of a request data message chain
	private static final long REQUESTDATAMESSAGEDELAY = 2000;

	// options for sending data
	private boolean m_sendDataSynchFlag = false;

	/**
	 * When false, the constructor clears m_waitingForTimeSync, so textReceived never shifts chat
	 * times.
	 */
	private boolean m_enableTimeSyncWaitFlag = false;

	/** if one of the users has been deemed a PLACELOGGER then the userName will always
	 * be prefixed with the PLACELOGGER, else it wont
	 */
	private boolean m_isPlaceLoggerPrefixAvailable = false;
	
	/**
	 * When true, retrieve requests from data types 200, 205 and 210 and from retrieveRequest go
	 * straight to m_myRetrieveMonitor.processRequest instead of the retrieve queue.
	 */
	private boolean m_useInLineRetrieveMonitor = false;
	private ITInLineRetrieveMonitor m_myRetrieveMonitor = null;
	/** true when chat entries are pushed to the database request queue
	 */
	//Used to enable and disable logging
	private boolean m_IsLoggerEnabled = false;

	/**
	 * Copies this server's settings from appParameters and starts one transaction group keyed by
	 * the server login name, so chats held before any logger switch have a group to go into.
	 * logActivity must be non-null because it is used at once. mySTSession must already hold a
	 * Sametime session because the places component is looked up here.
	 */
	public ITPlaceWatcher(ITAppParameters appParameters,Vector refWatchedPlaces, ITSametimeServerSession mySTSession, String placeName, int placeType, int placeMonitorType, Log4JWrapper logActivity) {
		super();
		logger = logActivity;
		String methodName = "constructor ITPlaceWatcher(STSession mySTSession, String placeName, int placeType, LogActivity logActivity)";
		logger.writeToDebugFile(6, "Debug    ", className, "Entering  " + methodName);

		m_STSession = mySTSession;

		// Sametime session from which the places component is fetched now and again later by
		// getPlaceServiceReference.
		m_session = mySTSession.getSametimeSession();
		// init
		m_placeName = placeName;
		m_placeType = placeType;
		m_placeMonitorType = placeMonitorType;
		m_placeStatus = null;
		
		m_refWatchedPlaces = refWatchedPlaces;

		// get the place service reference
		m_placesService = (PlacesService) m_session.getCompApi("com.lotus.sametime.places.PlacesComp");

		// place name used for logging
		m_serverLoginName = appParameters.getPlaceWatcherName();

		// When true, sendData in preEstablishUserConnection and in the 220 reply runs inside the
		// session's send lock.
		m_sendDataSynchFlag = appParameters.getSynchronizeSendData();
		m_enableTimeSyncWaitFlag = appParameters.getEnableTimeSyncWait();
		if(m_enableTimeSyncWaitFlag == false){
			m_waitingForTimeSync = false;
		}

		// Until entered runs, the current placelogger is taken to be this server's own login name.
		m_currentPlaceLoggerName = m_serverLoginName;

		m_serverLoggingPriority = appParameters.getPlaceWatcherServerLoggingPriority();

		m_serverName = appParameters.getNotesServerName();
		// A null server name becomes empty text, so later concatenations and compareTo calls never
		// meet null.
		if(m_serverName == null){
			m_serverName = "";
		}

		// Previous and current logger server both start as this server, matching the assumption
		// that this server logs first.
		m_previousLoggerServer = m_serverName;
		m_currentLoggerServer = m_serverName;
		m_previousPlaceLoggerName = m_serverLoginName;

		// Initial priority key from the settings; entered replaces it with the key derived from
		// the login name.
		m_priorityAttributeKey = appParameters.getPriorityAttributeKey();
		m_appParameters = appParameters;

		m_placeLoggerPrefix = m_appParameters.getPlaceLoggerPrefix();

		// The first group is named by m_currentPlaceLoggerName, which was just set to the login
		// name, so textReceived finds it before any handover.
		ManageCacheArray transactions = new ManageCacheArray();
		this.transactionsGroup.AddSequential(new ITStoreChatTransactions(m_currentPlaceLoggerName, transactions));

		// is Place Logger Prefix Available in database
		m_isPlaceLoggerPrefixAvailable = m_appParameters.getIsPlaceLoggerPrefixAvailable();
		// Decides, for every retrieve this watcher issues, between the inline retrieve monitor and
		// the queue-based retrieval.
		m_useInLineRetrieveMonitor = m_appParameters.getUseInLineRetrieveMonitor();
		
		if(m_useInLineRetrieveMonitor == true){
			// Built only when inline retrieval is configured; otherwise m_myRetrieveMonitor stays
			// null and requests go on m_retrieveRequestQueue.
			m_myRetrieveMonitor = new ITInLineRetrieveMonitor(m_appParameters,m_STSession,m_serverName,logActivity);
		}

		// priority 1 makes this server the place logger right away
		if(m_serverLoggingPriority == 1){
			m_iAmPlaceLogger = "TRUE";
			// Records this server as current logger and queues a start-logging marker; that method
			// acts only once m_place is set.
			forceSelfToBeCurrentPlaceLogger();
		}

		logger.writeToDebugFile(6, "Debug    ", className, "Exiting  " + methodName);
	}

	// Returns a random int in the range [low, high].
	public int nextUniformInt(int low, int high) {
		double x;

		// Attempt to limit result to the range [low, high].
		while ((x = m_randomGen.nextDouble()) == 1.0) {
			;
		}
		// Gives an int from low through high inclusive. For example, low 500000000 and high
		// 600000000 span 100000001 values, so x = 0.5 gives floor(0.5 * 100000001 + 500000000) =
		// 550000000. high - low + 1 is computed in int, which holds for the ranges used here.
		return (int) Math.floor(x * (high - low + 1) + low);

	} // end nextUniformInt

	/**
	 * Fetches the places component again; other watchers call it on a watcher whose status is
	 * still null, just before its enterPlace.
	 */
	public void getPlaceServiceReference() {
		m_placesService = (PlacesService) m_session.getCompApi("com.lotus.sametime.places.PlacesComp");

	}

	/**
	 * getReferenceToServerInterfacePlace, retrieveRequest and retrieveCacheAndForward select
	 * watchers by comparing this value with 999.
	 */
	public int getWhoWillMonitorFlag() {

		return m_placeMonitorType;

	}

	/**
	 * Hands this watcher the shared archive, retrieve, database and thread-pool queues, the cached
	 * history and the managed place list, and sets m_isLoggingOn. The event handlers push to these
	 * queues and read the cache, so this must run before events arrive. userLeft and
	 * handleAsIfUserJustEntered log members only after it has run.
	 */
	public void enableStorageLogging(ITQueue myArchiveRequests, ITQueue myretrieveRequests, ManageCacheArray myCachedHistory, ITQueue myDatabaseRequests, Vector managedPlaces, ITQueue myManageThreadPoolQueue

	) {

		String methodName = "enableStorageLogging";
		logger.writeToDebugFile(6, "Debug    ", className, "Entering  " + methodName);

		m_isLoggingOn = true;
		m_archiveRequestQueue = myArchiveRequests;
		m_cachedHistoryVector = myCachedHistory;
		m_retrieveRequestQueue = myretrieveRequests;
		m_databaseRequestQueue = myDatabaseRequests;
		m_managedPlaces = managedPlaces;
		m_manageThreadPoolQueue = myManageThreadPoolQueue;

		methodName = "enableStorageLogging ";
		logger.writeToDebugFile(6, "Debug    ", className, "Exiting: " + methodName);

	}

	/**
	 * Starts entering the place. It returns at once when the place is already ENTERED or the
	 * places service is missing or down, leaving the status as it was. Otherwise it rebuilds the
	 * recent visitor index from the cache, creates the Place, registers a new adapter and enters.
	 * The outcome comes back later as a place event.
	 */
	public void enterPlace() {

		String methodName = "enterPlace()";
		logger.writeToDebugFile(6, "Debug    ", className, "********************************************************************************");
		logger.writeToDebugFile(6, "Debug    ", className, "ITPlaceWatcher." + methodName + " ");
		if (m_placeStatus != null) {
			logger.writeToDebugFile(6, "Debug    ", className, "ITPlaceWatcher." + methodName + " placename [" + m_placeName + "]" + "placestatus [" + m_placeStatus + "] [" + m_placeType + "]");
			// if place is already in a ENTERED state, then just exit
			if (m_placeStatus.compareTo("ENTERED") == 0) {
				logger.writeToDebugFile(6, "Debug    ", className, "ITPlaceWatcher." + methodName + " has already entered ");

				return;
			}
		}

		int placeType = m_placeType;

		logger.writeToDebugFile(6, "Debug    ", className, "m_placesService.createPlace " + m_placeName);
		if (m_placesService == null) {

			logger.writeToErrorFile(9, "Debug    ", className, "ITPlaceWatcher.enterPlace: place service reference is null");
			return;

		} else if (m_placesService.isServiceAvailable() == false) {

			logger.writeToErrorFile(9, "Debug    ", className, "ITPlaceWatcher.enterPlace: place service not available.");
			return;
		}

		// The adapter of the previous Place is removed before that Place is replaced, so the old
		// Place no longer reports to this watcher.
		if ((m_place != null) && (m_placeAdapter != null)) {
			m_place.removePlaceListener(m_placeAdapter);
		}
		// getLastVistors below reads m_cachedHistoryVector, so enableStorageLogging must already
		// have run. The cache size it returns becomes the last visitor index, and usersEntered
		// numbers new visitors from the next value.
		m_place = null;

		// get the last index
		this.indexOfUsersInPlace = this.getLastVistors(5, this.enteredUsersInPlace);

		// The place name serves as both name and display name, and the encryption level is left
		// open.
		m_place = m_placesService.createPlace(m_placeName, m_placeName, EncLevel.ENC_LEVEL_DONT_CARE, placeType);
		logger.writeToDebugFile(9,
                "Debug    ", className,
                                "ITPlaceWatcher.enterPlace: PLACE TYPE, " +
                                "right after create place : [" + m_placeName + "]" +
                                "[" + placeType + "]");
		
		// The listener goes on before enter is called, so the result of the entry has a receiver.
		addPlaceListener();
		m_place.enter("", (short) 2, true);
		logger.writeToDebugFile(9,
                "Debug    ", className,
                                "ITPlaceWatcher.enterPlace: PLACE TYPE, " +
                                "right after enter place : [" + m_placeName + "]" +
                                "[" + placeType + "]");

		logger.writeToDebugFile(6, "Debug    ", className, "ITPlaceWatcher.enterPlace: Exiting enterPlace ");
		logger.writeToDebugFile(6, "Debug    ", className, "********************************************************************************");

	}

	/**
	 * Creates a fresh adapter for this watcher and keeps it in m_placeAdapter so it can be removed
	 * later.
	 */
	private void addPlaceListener() {

		logger.writeToDebugFile(0, "Debug    ", className, "ITPlaceWatcher.addPlaceListener ");

		m_place.addPlaceListener(m_placeAdapter = new ITPlaceWatcherAdapter(this));

	}

	/**
	 * Runs when the place is entered. It stops pending timers, registers this object for section,
	 * message and section-change events and marks the place ENTERED. Except in
	 * ServerInterfacePlace, it also republishes this server's attributes, looks up the server
	 * interface place and resets the current logger to itself.
	 */
	final void entered(PlaceEvent event) {

		String methodName = "entered";
		logger.writeToDebugFile(6, "Debug    ", className, "********************************************************************************");
		logger.writeToDebugFile(6, "Debug    ", className, "Entrying  " + methodName);
		logger.writeToDebugFile(6, "Debug    ", className, "ITPlaceWatcher." + methodName + ": " + m_placeName);
        sendToAdmin("Entered Place: " + this.m_placeName);

		// cancel timer
		if (timerTaskDeterminePlaceLogger != null) {

			// A cancelled Timer cannot take new tasks, so each timer is also nulled and
			// makeRequestDataMessageTask builds a new one when it next needs it.
			timerTaskDeterminePlaceLogger.cancel();
			timerTaskDeterminePlaceLogger = null;
		}
		if (timerTaskRequestDataMessage != null) {

			timerTaskRequestDataMessage.cancel();
			timerTaskRequestDataMessage = null;
		}

		// index used for reference to place hashtable
		int objectIndex = m_refWatchedPlaces.indexOf(this);

		// The section and myself listeners deliver usersEntered, userLeft, textReceived,
		// dataReceived and sectionChanged to this watcher.
		m_mySection = m_place.getMySection();
		m_mySection.addSectionListener(this);
		m_myself = m_place.getMyselfInPlace();
		m_myself.addMyMsgListener(this);
		m_myself.addMySectionListener(this);
		m_placeStatus = "ENTERED";
		// The count restarts at zero; usersEntered adds to it and userLeft subtracts from it.
		numberOfUsersInPlace = 0;

		// Writes this watcher back into its own slot of the shared list; a watcher not in the list
		// is left out.
		if (objectIndex != -1) {
			m_refWatchedPlaces.setElementAt(this, objectIndex);
		}

		// if not the server interface place
		// need to add attribute Key and attribute server to place
		if (event.getPlace().getName().compareTo("ServerInterfacePlace") != 0) {

			// value is the server name
			STExtendedAttribute attrServerUserName = new STExtendedAttribute(ATTRIBUTEKEY, m_serverLoginName);

			// create a key and name prefix
			String startOfAttributeValue = m_placeLoggerPrefix + "_" + m_serverLoginName;

			// take the login name and turn it into a numeric priority key,
			// keeping its last 10 digits
			char[] chars = m_serverLoginName.toCharArray();
			// Each character is mapped with Character.getNumericValue, which gives 0 to 9 for
			// digits and 10 to 35 for Latin letters. For example, login PL3 gives 25, 21 and 3, so
			// the buffer reads 25213.
			int charToNumericValue = -1;
			StringBuffer numericBuffer = new StringBuffer();
			for (int i = 0; i < chars.length; i++) {
				charToNumericValue = Character.getNumericValue(chars[i]);
				// Characters with no nonnegative numeric value, such as an underscore, a slash or
				// a space, are logged and skipped.
				if (charToNumericValue < 0) {
					logger.writeToDebugFile(0, "Debug    ", className, "not good:      " + chars[i]);
				} else {
					numericBuffer.append(charToNumericValue);
				}
			}
			int lengthOfBuffer = numericBuffer.length();
			// A login name that yields fewer than 10 digits keeps them all.
			String truncatedString = numericBuffer.substring(Math.max(0, lengthOfBuffer - 10));
			logger.writeToDebugFile(0, "Debug ", className, "converted to\t string: " + truncatedString);
			logger.writeToDebugFile(0, "Debug ", className, "converted to string: " + numericBuffer.toString());
			// Long.valueOf parses the kept digits and intValue keeps the low 32 bits, so a
			// ten-digit string above 2147483647 wraps to another key, possibly a negative one. A
			// login with no mappable characters leaves the buffer empty, and Long.valueOf then
			// throws NumberFormatException.
			this.m_priorityAttributeKey = java.lang.Long.valueOf(truncatedString).intValue();
			logger.writeToDebugFile(0, "Debug    ", className, "converted to int : " + m_priorityAttributeKey);

			// The value has the form prefix_login_priority_server_millis. Only its leading
			// prefix_login_ part is matched when stale entries are removed.
			String concatAttributeString = startOfAttributeValue + "_" + m_serverLoggingPriority + "_" + m_serverName + "_" + new Long(new Date().getTime()).toString();

			// remove attributes left over from an earlier entry by this server
			if (m_place != null) {
				// Walks the current place attributes and removes each one written earlier by this
				// login, so only the fresh descriptor remains after the entry.
				STExtendedAttribute placeAttribute = null;
				Enumeration stepAttributes = m_place.getAttributes();
				while (stepAttributes.hasMoreElements()) {

					placeAttribute = (STExtendedAttribute) stepAttributes.nextElement();
					// The trailing underscore keeps logins apart: PL_PL3_ does not match a value
					// from login PL30, whose text continues PL_PL30_.
					if (placeAttribute.getString().startsWith(startOfAttributeValue + "_")) {
						m_place.removeAttribute(placeAttribute.getKey());
					}
				}

			}

			logger.writeToDebugFile(6, "Debug    ", className, "Change attribute for key :" + this.m_priorityAttributeKey + " " + concatAttributeString + " for Place : " + m_place.getName());
			
			if (m_place != null) {
				// With the prefix available, it is published under the fixed prefix key.
				if(m_isPlaceLoggerPrefixAvailable == true){
					m_place.changeAttribute(new STExtendedAttribute(ATTRIBUTEPLACELOGGERPREFIX,this.m_placeLoggerPrefix));
				}else{
					//remove it and add random value
					m_place.removeAttribute(ATTRIBUTEPLACELOGGERPREFIX);
					
					// Otherwise the fixed key is cleared and the prefix goes under a random key in
					// [500000000, 600000000], drawn anew on each entry.
					int attributePlaceLoggerKey = nextUniformInt(ATTRIBUTE_LOWER_RANGE, ATTRIBUTE_UPPER_RANGE);
					m_place.changeAttribute(new STExtendedAttribute(attributePlaceLoggerKey,this.m_placeLoggerPrefix));	
				}
				
			}

			if (m_place != null) {
				// Publishes the login name under the placelogger key.
				m_place.changeAttribute(new STExtendedAttribute(ATTRIBUTEPLACELOGGERKEY, this.m_serverLoginName));
			}

			if (m_place != null) {
				// Publishes the full descriptor under the key derived from the login. left removes
				// it by the same key, so the key must not change while the place is entered.
				m_place.changeAttribute(new STExtendedAttribute(m_priorityAttributeKey, concatAttributeString));
			}

			if (m_place != null) {
				// Publishes the login name under ATTRIBUTEKEY, which left removes.
				m_place.changeAttribute(attrServerUserName);
			}

			// get the reference to the current server interface place
			m_serverInterfacePlace = this.getReferenceToServerInterfacePlace();

			// set values for this server
			m_currentPlaceLoggerName = m_myself.getName();
			// The lookup just above may start entering the server interface place, or queue that
			// request, and then leaves null until a later entry. Each entry makes this server the
			// current logger with its own name, priority and server; m_previousPlaceLoggerName is
			// left as it was.
			m_currentLoggerPriority = m_serverLoggingPriority;

			m_previousLoggerPriority = m_serverLoggingPriority;
			m_currentLoggerServer = m_serverName;

		} else {
			// found server interface place
			logger.writeToDebugFile(6, "Debug    ", className, "Found server interface place ");
		}

		logger.writeToDebugFile(6, "Debug    ", className, "ITPlaceWatcher." + methodName + ": Exiting: " + methodName + " ");
		logger.writeToDebugFile(6, "Debug    ", className, "********************************************************************************");

	}

	/**
	 * Finds the watcher with monitor type 999 named ServerInterfacePlace and returns its Place
	 * when that place is in session. A watcher never entered is entered now and null is returned.
	 * One that failed or left gets an ENTERPLACE request on its own archive queue, unless one is
	 * already waiting, and null is returned. With no such watcher, or with a request already
	 * queued, the result is null.
	 */
	public Place getReferenceToServerInterfacePlace() {
		Place placeInformation = null;
		Vector vecReferenceWatchedPlaces = m_refWatchedPlaces;
		int actualMonitorType = -1;
		ITPlaceWatcher refServerInterfacePlaceWatcher = null;
		ITPlaceWatcher refTestPlaceWatcher = null;

		String archiveTypeRequest = null;

		// get a reference to server interface place
		for (int j = 0; j < vecReferenceWatchedPlaces.size(); j++) {

			refTestPlaceWatcher = (ITPlaceWatcher) vecReferenceWatchedPlaces.get(j);

			actualMonitorType = refTestPlaceWatcher.getWhoWillMonitorFlag();

			// 999 marks the server interface place monitor
			if (actualMonitorType == 999) {
				// Both the monitor type and the name must match; any other 999 watcher is passed
				// over.
				if (refTestPlaceWatcher.m_placeName.compareTo("ServerInterfacePlace") == 0) {
					refServerInterfacePlaceWatcher = refTestPlaceWatcher;

					// A null status means the place was never entered, so entry starts now and the
					// caller gets no Place yet.
					if (refServerInterfacePlaceWatcher.m_placeStatus == null) {
						logger.writeToDebugFile(6, "Debug    ", className, "\t SydaVexMonitor Place has null status " + refServerInterfacePlaceWatcher.m_placeName);
						logger.writeToDebugFile(6, "Debug    ", className, "\t SydaVexMonitor try to enter and create place " + refServerInterfacePlaceWatcher.m_placeName);
						refServerInterfacePlaceWatcher.getPlaceServiceReference();
						refServerInterfacePlaceWatcher.enterPlace();

						return placeInformation;

					} else if ((refServerInterfacePlaceWatcher.m_placeStatus.compareTo("ENTERPLACEFAILED") == 0) || (refServerInterfacePlaceWatcher.m_placeStatus.compareTo("LEFTPLACE") == 0)) {
						archiveTypeRequest = "ENTERPLACE";
						logger.writeToDebugFile(6, "Debug    ", className, "RequestType:" + archiveTypeRequest + " " + refServerInterfacePlaceWatcher.m_placeName);

						// Reads that watcher's own archive queue, set by its enableStorageLogging;
						// a request already waiting is not added again.
						if (!determineIfAlreadyInArchiveRequestQueue(refServerInterfacePlaceWatcher.m_archiveRequestQueue, refServerInterfacePlaceWatcher.m_placeName)) {

							// now send a archive request to re-enter the place
							ITArchiveRequest myReEnterRequest = new ITArchiveRequest(archiveTypeRequest, refServerInterfacePlaceWatcher.m_placeName,
								refServerInterfacePlaceWatcher.m_placeName,
								refServerInterfacePlaceWatcher.m_placeType,
								refServerInterfacePlaceWatcher.m_placeMonitorType, refServerInterfacePlaceWatcher.m_archiveRequestQueue, null, null, null,
								0, logger);

							// The request goes on the server interface watcher's queue, and the
							// thread pool is then told that archive work is waiting.
							refServerInterfacePlaceWatcher.m_archiveRequestQueue.push(myReEnterRequest);
							// add a new thread for this archive operation
							m_manageThreadPoolQueue.push("ARCHIVE");

							return placeInformation;

						} else {
							logger.writeToDebugFile(6, "Debug    ", className, "Already in queue, RequestType:" + archiveTypeRequest + " " + refServerInterfacePlaceWatcher.m_placeName);
						}

					} else {

						// Any other status counts as in session, and its Place is returned after
						// the loop.
						placeInformation = refServerInterfacePlaceWatcher.m_place;

					}
				}

			}

		}

		return placeInformation;
	}

  /**
   * Returns true when any queued archive request carries exactly this place id; an empty queue
   * gives false. The queue is read as an array snapshot and every element is cast to
   * ITArchiveRequest, so the queue must hold only those.
   */
  public boolean determineIfAlreadyInArchiveRequestQueue(ITQueue archiveRequestQueue, String placeID)
  {
    java.lang.Object objectList[];
    objectList = archiveRequestQueue.returnQueueArray();

    for (int i = 0; i < objectList.length; i++) 
    {    
      if (((ITArchiveRequest) objectList[i]).getPlaceID().compareTo(placeID) == 0)
      { 
        return true;
      }
    }
    return false;
  }  
      
  /**
   * Handles a failed entry. One reason code is taken as success: the status becomes ENTERED and
   * the adapter stays. Any other reason removes the adapter when the service reference exists and
   * sets ENTERPLACEFAILED, which the re-entry logic of other watchers acts on. m_myself and the
   * section listeners are not touched.
   */
  final void enterFailed(PlaceEvent event) {
	    logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");  
	    logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed:  Entrying  enterFailed");  
	    logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: Failed to enter place. Reason: "+
	        longToHex(event.getReason(), 8) +" place name is "+m_placeName);     
	    
	    // The reason is shown as eight hex digits, enough for all 32 bits of the code.
	    sendToAdmin("Enter Failed:  " + m_placeName + " Reason:" + longToHex(event.getReason(), 8) );  

	    // the place user is already in the place
	    if (-2130640896 == event.getReason())
	    {
	        // Returns before the listener removal and status update below, so the place stays
	        // registered as if it had been entered normally.
	        m_placeStatus="ENTERED";	      
	        logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: Place user is already an participate " +
	    	        "in place :"+m_placeName);  
	        return;
	        // consider this to be a success
	    }

	    if (m_placesService!=null)
	    {	      
	      if (m_placesService.isServiceAvailable())
	      {  
	        logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: Place Service is up, but "+
	                                "Failed to enter place. Reason: "+ longToHex(event.getReason(), 8) +" place name is "+m_placeName);     
	      }
	      else
	      {
	        logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: Place Service is down, let services monitor handle it. "+
	                                "Reason: "+ longToHex(event.getReason(), 8) +" place name is "+m_placeName);     
	      }
	      
	      // The adapter is removed only when the service reference exists; with a null reference
	      // it stays registered.
	      if ((m_place != null)&&(m_placeAdapter != null))
          {	   
	        m_place.removePlaceListener(m_placeAdapter);	  
	      }              
	    }
	    else
	    {
	      logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: place service reference is null.");    	      
	    }
	    
	    int objectIndex = m_refWatchedPlaces.indexOf(this);

	    // Status and count are reset whether the service is up or not.
	    m_placeStatus="ENTERPLACEFAILED";
	    numberOfUsersInPlace=0;
	    if (objectIndex != -1)
	    {
	      m_refWatchedPlaces.setElementAt(this,objectIndex);
	    }    
	    
	    logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: Exiting  enterFailed");  
        logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");
	  }
  
  /**
   * Handles leaving the place. It drops listeners and timers, marks the place LEFTPLACE and
   * removes two of the attributes published on entry. It also forgets the priority record of the
   * event's user, cancels all placelogger and request data tasks, and enters again for two reason
   * codes.
   */
  final void left(PlaceEvent event) {
	    logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");  
	    logger.writeToDebugFile(6,"Debug    ",className , "ITPlaceWatcher.left: Entrying left"); 
	    logger.writeToDebugFile(6,"Debug    ",className , "ITPlaceWatcher.left: Left the place. Reason: "
	                            +longToHex(event.getReason(), 8));  
	    
	    sendToAdmin("Left Place (should not happen):  " + m_placeName + " Reason:" + longToHex(event.getReason(), 8) );  

	    try
	    { 
	      // After this, m_myself and m_mySection are null until entered runs again, so code that
	      // reads them in between fails.
	      clearListener(); 
	      
	      if (timerTaskDeterminePlaceLogger != null)
	      {
	        timerTaskDeterminePlaceLogger.cancel();       
	        timerTaskDeterminePlaceLogger = null;              
	      }  
	      
	      if (timerTaskRequestDataMessage != null)
	      {
	        timerTaskRequestDataMessage.cancel();       
	        timerTaskRequestDataMessage = null;              
	      }  
	      
	    } catch (Exception ex1) {
		  logger.writeToExceptionFile(ex1,6,"Exception",className ,"Exception thrown " + ex1.getMessage());
	    }
	    
	    int objectIndex = m_refWatchedPlaces.indexOf(this);
	     

	    m_placeStatus="LEFTPLACE";
	    numberOfUsersInPlace=0;
	    if (objectIndex != -1)
	    {
	      m_refWatchedPlaces.setElementAt(this,objectIndex);
	    }

	    // Removes the descriptor attribute and the ATTRIBUTEKEY login; the prefix attribute and
	    // the placelogger key attribute stay on the place.
	    if (m_place != null)
	    {
	      m_place.removeAttribute(m_priorityAttributeKey);
	    }
	    
	    if (m_place != null)
	    {
	      m_place.removeAttribute(ATTRIBUTEKEY);
	    }
	    
	    try
	    { 	
	      if (event.getUser() != null)
	      {        	
	        // Drops the priority record of the user named by the event.
	        m_knownServerLoggingPriorities.remove(event.getUser().getName());
	         
	        // Every task is cancelled, not just those of the leaving user.
	        this.removeAllDeterminePlaceLoggerTask();	        
	    	      
	        this.removeAllRequestDataMessageTask();	      

	      }
	      else
	      {
	          logger.writeToDebugFile(9,"Debug    ",className , "ITPlaceWatcher.left: Left event.getUser is null why unknown"); 	
	      }
	    } catch (Exception ex1) {
		  logger.writeToExceptionFile(ex1,6,"Exception",className ,"Exception thrown " + ex1.getMessage());
	    }
	    
	    // re-enter the place when the reason code asks for it
	    try
	    {
	      // Only these two reason codes trigger an immediate enterPlace, and the LEFTPLACE status
	      // set above lets its ENTERED check pass. Any exception from the attempt is dropped
	      // without a log entry.
	      if ((event.getReason() == -2147483614)||
	          (event.getReason() == -2147483100))
	      {
	        enterPlace();
	      }
	    } catch (Exception ex1) {
	    } 
	    
	    logger.writeToDebugFile(6,"Debug    ",className , "ITPlaceWatcher.left: Exiting  left");  
	    logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");   	    
	  }
  
  public void sectionAdded(PlaceEvent event) {
  }

  /**
   * Handles members entering the section. shouldILog runs first so the logging decision reflects
   * the new membership, and a Count record of the section size is queued. Under m_lockObject each
   * new user is classed as placelogger or visitor and the member count is raised. The first user
   * of the event gets an Entered Place record, written and cached when this server logs, or held
   * in a transaction group when it does not.
   */
  public void usersEntered(SectionEvent event) {        
    shouldILog(); 
    
    logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");  
	logger.writeToDebugFile(6,"Debug    ",className ,"Entrying  ");	      
	
	sendToAdmin("Users Entered:  " + m_placeName  );  
	
    // Collections.list copies the section's user enumeration into a list so its size can be taken;
    // that size becomes the chat text.
    ITChatEntry myCount = new ITChatEntry("Count","Count",String.valueOf((Collections.list(m_place.getMySection().getUsers()).size())),
                      m_placeName,m_serverName,m_iAmPlaceLogger, new Date().getTime(),0,0,-1,m_currentPlaceLoggerName,logger);
    ITDatabaseRequest dbRequest1 =  new ITDatabaseRequest("WRITECHATTODATABASE", 
          -1,
          myCount,
          m_cachedHistoryVector,            
          logger);             
    
    // The Count record is queued whether this server's logging is enabled or not, so
    // m_databaseRequestQueue must already be set.
    m_databaseRequestQueue.push(dbRequest1);
    
    event.getSection().isStage();
  
    UserInPlace myUserInPlace = null;   

    UserInPlace[] newUsersArray=event.getUsers();  
    boolean processNewUser = false;
    boolean foundPlaceLoggerAttribute = false;
    boolean validUser = true;      
    
    synchronized(m_lockObject)
    { 	
      if (newUsersArray != null)
      {	
      	for (int i=0; i < newUsersArray.length; i++)
      	{	        
      		// A null or empty name in any slot ends the whole call. Users earlier in the array
      		// stay recorded, but the count and Entered record steps are skipped.
      		if ((newUsersArray[i].getName() == null)||(newUsersArray[i].getName().equals("")))
              {              
	            logger.writeToDebugFile(6,"Debug   ",className ,"bad username in UsersEntered");		   
	            sendToAdmin("Bad username in UsersEntered:  " + m_placeName  );  
	            return;     	  
              }
   	  
      	    logger.writeToDebugFile(6,"Debug    ",className ,"user that entered : "+newUsersArray[i].getName());
	        
	        sendToAdmin("User that entered:  " + m_placeName + "Name:" + newUsersArray[i].getName() );  
	        
	        // Members seen through the server interface place are not classed at all.
	        if (newUsersArray[i].getPlace().getName().compareTo("ServerInterfacePlace") == 0)
	        {
		      // ignore
	        }
              else
              {   	             
		        foundPlaceLoggerAttribute = false;
              
		        // Without the prefix in the database, the names listed in
		        // placeLoggersAttributeInPlace also count as placeloggers.
		        if (!m_isPlaceLoggerPrefixAvailable)
	            {	  	  
	              if (placeLoggersAttributeInPlace.containsKey(newUsersArray[i].getName())) 
	              {
	            	  foundPlaceLoggerAttribute = true;
	              }   
	            } 
	        
	            // The prefix match here is case-sensitive, unlike shouldILog, which compares
	            // lower-cased text.
	            if ((newUsersArray[i].getName().startsWith(m_placeLoggerPrefix))||
	            	 (foundPlaceLoggerAttribute))		                
	            { 
	              // A logger already listed keeps its first UserInPlace entry.
	              if (!placeLoggersInPlace.containsKey(newUsersArray[i].getName()))
	              {
	                logger.writeToDebugFile(6,"Debug    ",className ,"User is placelogger : "+newUsersArray[i].getName());			  
		            placeLoggersInPlace.put(newUsersArray[i].getName(),newUsersArray[i]);
	              }
	              else
	              {
	                   logger.writeToDebugFile(6,"Debug    ",className ,"Should not happen - user already entered place : "+newUsersArray[i].getName());
	              }
	              	        
	              ITPriorityInformation priorityInformation = null;
    	          // A new logger gets a record with no server, priority -1, key -1 and a user
    	          // count of 1; the 1305 handler fills in the rest.
    	          if (!m_knownServerLoggingPriorities.containsKey(newUsersArray[i].getName()))
	              { 	           	                       
	                priorityInformation = new ITPriorityInformation(null,newUsersArray[i].getName(),-1,-1);  
                      priorityInformation.incrementUserCount();                           
                      m_knownServerLoggingPriorities.put(newUsersArray[i].getName(),priorityInformation);	 
	              }
	              else
	              {        	              
	        	    priorityInformation = (ITPriorityInformation) m_knownServerLoggingPriorities.get(newUsersArray[i].getName());
                      
	        	    // A record whose user count has dropped to 0 is counted again as rejoined. A
	        	    // positive count is left as it is, so a repeat entry does not count twice.
	        	    if (priorityInformation.getUserCount()==0)
	        	    {
                        priorityInformation.incrementUserCount();      	    
                        m_knownServerLoggingPriorities.put(newUsersArray[i].getName(),priorityInformation);
	        	    }
	              }		            	
	            }
	            else
	            {
	              // The pre-increment continues from the last index: after getLastVistors returned
	              // 40, the first new visitor is stored under 41. The 220 handler walks these keys
	              // downward from indexOfUsersInPlace.
	              indexOfUsersInPlace++;      
	              enteredUsersInPlace.put(new Integer(indexOfUsersInPlace),new ITEnteredPersonInformation(newUsersArray[i].getName(),
	            		                                                                                  newUsersArray[i].getId().getId(),true));
	            } 
      	    }  
      	} // for 
      } 
  
      if (processNewUser)
      {   	    
  	  m_waitingForTimeSync = false; 
  	
        if (m_iAmPlaceLogger.compareTo("TRUE")==0)
        {
          m_iWasPlaceLogger = "TRUE";        	   
        }
        else
        {
          m_iWasPlaceLogger = "FALSE";       	   
        }
  	
        if (m_serverLoggingPriority!=1)
        {
          m_iAmPlaceLogger="FALSE";
        }           
  	
        UserInPlace[] processTheseUsersInPlace = null;
        
        // refresh placeloggersinplace
        synchronized(placeLoggersInPlace)
        {  
          Object[] tempArray= placeLoggersInPlace.values().toArray();    
          processTheseUsersInPlace = new UserInPlace[tempArray.length];
          for (int i =0; i < tempArray.length;i++)
          {
      	  processTheseUsersInPlace[i]= (UserInPlace) tempArray[i];
          }    
        }  
        
        boolean foundMatch = false;
        int foundPlacePos = -1;          
  		
        int sizePos = transactionsGroup.m_nSize;
        for (int i = 0; i < sizePos ; i++)
        { 
          try
          {
    	      if (((ITStoreChatTransactions)transactionsGroup.GetAt(i)).m_currentPlaceLoggerName
    	                        .compareTo(m_currentPlaceLoggerName) == 0)
    	      { 
    		    foundMatch = true;
    		    foundPlacePos = i; 			   
  		  }    		
          }catch(Exception ex){
    	      logger.writeToExceptionFile(ex,10,"Exception",className ,
                                      "Exception thrown " + ex.getMessage());    		             
          }    	
        }
        
        foundMatch=false;
  		
        if ((foundMatch!=false)||        	
      	(sizePos == 0)||
      	(foundPlacePos + 1 != sizePos))
        {  
          ManageCacheArray transactions = new ManageCacheArray();
          transactionsGroup.AddSequential(new ITStoreChatTransactions(m_currentPlaceLoggerName,transactions));
        }   
      }     	 
  
      try {  
        if (newUsersArray!=null)
        {
          int objectIndex = m_refWatchedPlaces.indexOf(this);
          // The count grows by every user in the event, including placeloggers and server
          // interface members.
          numberOfUsersInPlace += newUsersArray.length ;  
          if (objectIndex != -1)              
          {
            m_refWatchedPlaces.setElementAt(this,objectIndex);
          }         

          // Only newUsersArray[0] gets an Entered record; other users delivered in the same event
          // are counted but not recorded.
          myUserInPlace = newUsersArray[0];            

          String userName = newUsersArray[0].getName();
          String userId = newUsersArray[0].getId().getId();
          String chatText = "=== Entered Place ===";
          String placeName = m_placeName;    

          // Both the name and the Sametime id must be non-null and non-empty before any record is
          // built.
          if ((validUserName(userName))&&
              (validUserID(userId)))
          {   
            logger.writeToDebugFile(0,"Debug    ",className ,"ITPlaceWatcher.usersEntered  user name and place is "+userName + " " + m_placeName);      
            logger.writeToDebugFile(0,"Debug    ",className ,"create ITChatEntry object");       
            long currentTime=new Date().getTime();   
            
            if (m_serverName==null) 
            {
              m_serverName="";
            }

            ITChatEntry myChat = new ITChatEntry(userName,userId,chatText,placeName,m_serverName,
          		                               m_iAmPlaceLogger, currentTime,0,0,-1,m_currentPlaceLoggerName,logger);                   
            
            // With logging enabled, the record is queued for the database and added to the cached
            // history.
            if (m_IsLoggerEnabled)
            {
              ITDatabaseRequest dbRequest =  new ITDatabaseRequest("WRITECHATTODATABASE", 
                                                                                  -1,
                                                                                  myChat,
                                                                                  m_cachedHistoryVector,
                                                                                  logger);             
                      
              logger.writeToDebugFile(6,"Debug    ",className ,"push to database request queue");           
              m_databaseRequestQueue.push(dbRequest);  
              
              appendToCache(userName,userId,chatText,placeName,m_serverName,m_iAmPlaceLogger,
          		          currentTime,-1);          
            }  
            else
            {
              // Without logging, the record goes into every transaction group whose name equals
              // m_currentLoggerServer.
              for (int i = 0; i < transactionsGroup.m_nSize ; i++)
              { 
                try
                {
                  if (((ITStoreChatTransactions)transactionsGroup.GetAt(i)).m_currentPlaceLoggerName
                                     .compareTo(m_currentLoggerServer) == 0)
                  {    
                    ((ITStoreChatTransactions)transactionsGroup.GetAt(i)).m_chatTransactions.AddSequential(myChat);
                  }
                }catch(Exception ex){
      	        logger.writeToExceptionFile(ex,10,"Exception",className ,
                                        "Exception thrown " + ex.getMessage());  
                }
              }              
            }
          }
          else
          {
            validUser=false;
          }   
        }            
      } catch (Exception ex) {
        logger.writeToExceptionFile(ex,10,"Debug    ",className ,"Error - ITPlaceWatcher.usersEntered "+ex.getMessage());
      } 
            
    } // synch
    
    // Only logs the case; no connection is set up here.
    if (!validUser)
    {
      logger.writeToDebugFile(6,"Debug    ",className ,"Invalid User, not trying to pre establish user connection");
    }
    logger.writeToDebugFile(6,"Debug    ",className ,"Exiting: UsersEntered "+longToHex(event.getReason(), 8));  
    logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");
  }
  

  public void makeDeterminePlaceLoggerTask1(String loggerName, String schedulerType)
  {
  }


  /**
   * Cancels the placelogger task stored under loggerName and removes its key. A missing task is
   * only logged, and the key is removed either way.
   */
  public void removeDeterminePlaceLoggerTasks1(String loggerName)
  {
    try
    {    
      ITTaskDeterminePlaceLogger task = (ITTaskDeterminePlaceLogger) placeUserEnteredTasks.get(loggerName);

      if (task!=null)
      {
        logger.writeToErrorFile(9,"Debug    ",className ,"ITPlaceWatcher, removeDeterminePlaceLoggerTask - task found: ["+loggerName+"]");             
        task.cancel();
        task = null;
      }
      else
      {
        logger.writeToErrorFile(9,"Debug    ",className ,"ITPlaceWatcher, removeDeterminePlaceLoggerTask - task not found : ["+loggerName+"]");
      }
   
      // Removal happens whether or not a task was found, so a stale key cannot linger.
      placeUserEnteredTasks.remove(loggerName);

    }catch(Exception ex){
      logger.writeToExceptionFile(ex,10,"Exception",className ,
                                 "removeDeterminePlaceLoggerTasks Exception thrown " + ex.getMessage());    		    
    }  
  }
  
  /**
   * Cancels every placelogger task and then empties the table; the found and not-found messages
   * both go to the error log.
   */
  public void removeAllDeterminePlaceLoggerTask()
  {
    Enumeration stepTasks = placeUserEnteredTasks.keys();    
    while (stepTasks.hasMoreElements())
    {  
      String placeLoggerName= (String) stepTasks.nextElement();
      ITTaskDeterminePlaceLogger task = (ITTaskDeterminePlaceLogger) placeUserEnteredTasks.get(placeLoggerName);

      if (task!=null)
      {
        logger.writeToErrorFile(9,"Debug    ",className ,"ITPlaceWatcher, removeAllDeterminePlaceLoggerTask - task found: ["+placeLoggerName+"]");             
        task.cancel();
        task = null;
      }
      else
      {
        logger.writeToErrorFile(9,"Debug    ",className ,"ITPlaceWatcher, removeAllDeterminePlaceLoggerTask - task not found : ["+placeLoggerName+"]");
      } 
    }

    placeUserEnteredTasks.clear();    
  }

  /**
   * Schedules one attempt of a request data message chain for currentLogger. For example, with the
   * counter at 7 the new identifier is 8, taskIdentifiers[loopCnt] becomes "8", and logger PL3's
   * task is stored under PL3_8 to run once after 2000 ms. taskIdentifiers must have more than
   * loopCnt slots. The counter is read again for the return value, so an increment by another
   * thread in between shows up in it.
   */
  public String makeRequestDataMessageTask(UserInPlace currentLogger,
                                         UserInPlace myPlace, 
                                         int loopCnt, 
                                         String[] taskIdentifiers,
                                         int loopLimit)
  {
    int    holdTaskRequestDataMessageIdentifier=0;
    // One attempt of the chain: its identifier is kept in taskIdentifiers and, with the logger's
    // name, as the key of the task in dataRequestTasks, so that a 1105 or 1106 can cancel it.
    holdTaskRequestDataMessageIdentifier = incTaskRequestDataMessageIdentifier();
    taskIdentifiers[loopCnt] = Integer.toString(holdTaskRequestDataMessageIdentifier);
    if (timerTaskRequestDataMessage == null)
    {
      // A daemon timer does not keep the JVM alive. It is created on first use, and again after
      // entered or left cancelled the previous one.
      timerTaskRequestDataMessage = new Timer(true);
    }
    ITTaskRequestDataMessage task = new ITTaskRequestDataMessage(this, currentLogger, myPlace, loopCnt, dataRequestTasks,
        timerTaskRequestDataMessage, taskIdentifiers, loopLimit, holdTaskRequestDataMessageIdentifier, logger);
    // The name_identifier key lets removePlaceloggerRequestDataMessageTasks find all tasks of one
    // logger by prefix.
    dataRequestTasks.put(currentLogger.getName() + "_" + taskIdentifiers[loopCnt], task);
    timerTaskRequestDataMessage.schedule(task, REQUESTDATAMESSAGEDELAY);
    return Integer.toString(getTaskRequestDataMessageIdentifier());
  }
  

	/**
	 * Cancels and removes all request data message tasks.
	 */
	public void removeAllRequestDataMessageTask()
	{
		// The clear at the end also drops keys that had no task. An exception is logged, and the
		// remaining tasks then stay in the table.
		try
		{
			Enumeration theKeys = null;
			//get all hashtables keys
			theKeys = dataRequestTasks.keys();
			//walk throuh the keys
			while (theKeys.hasMoreElements())
			{
				//for each user request get task identifier
				String taskIdentifier = (String) theKeys.nextElement();
				//get the task for the identifier
				ITTaskRequestDataMessage task = (ITTaskRequestDataMessage) dataRequestTasks.get(taskIdentifier);
				//make sure task was found
				if (task != null)
				{
					logger.writeToErrorFile(9,"Debug    ",className, "ITPlaceWatcher, removeAllRequestDataMessageTask - task found: ["+taskIdentifier+"]");
					//call method to cancel timer task
					task.cancel();
					//set local reference to null
					task = null;
					//remove the item from the hashtable
					dataRequestTasks.remove(taskIdentifier);
				}
				else
				{
					logger.writeToErrorFile(9,"Debug    ",className, "ITPlaceWatcher, removeAllRequestDataMessageTask - task not found : ["+taskIdentifier+"]");
				}
			}
			//clear collection
			dataRequestTasks.clear();
		}
		catch (Exception ex)
		{
			logger.writeToExceptionFile(ex,10,"Exception", className, "Exception thrown "+ex.getMessage());
		}
	}
	/**
	 * Cancels and removes every request data task whose key starts with userName. Keys have the
	 * form name_identifier and the match is by prefix, so PL3 also removes keys of logger PL30,
	 * such as PL30_5.
	 */
	public void removePlaceloggerRequestDataMessageTasks(String userName)
	{
		try
		{
			try
			{
				Enumeration theKeys = null;
				//get all hashtables keys
				theKeys = dataRequestTasks.keys();
				//walk throuh the keys
				while (theKeys.hasMoreElements())
				{
					//for each user request get task identifier
					String taskIdentifier = (String) theKeys.nextElement();
					//these keys are the same as request identifiers sent to the users
					if (!taskIdentifier.startsWith(userName))
					{
						// Keys of other loggers are skipped untouched.
						continue;
					}
					//get the task for the identifier
					ITTaskRequestDataMessage task = (ITTaskRequestDataMessage) dataRequestTasks.get(taskIdentifier);
					//make sure task was found
					if (task != null)
					{
						logger.writeToErrorFile(9,"Debug    ",className, "ITPlaceWatcher, removePlaceloggerRequestDataMessageTasks - task found: ["+taskIdentifier+"]");
						//call method to cancel timer task
						task.cancel();
						//set local reference to null
						task = null;
						//remove the item from the hashtable
						dataRequestTasks.remove(taskIdentifier);
					}
					else
					{
						logger.writeToErrorFile(9,"Debug    ",className, "ITPlaceWatcher, removePlaceloggerRequestDataMessageTasks - task not found : ["+taskIdentifier+"]");
					}
				}//end of while
			}//end of try
			catch (Exception ex)
			{
				logger.writeToExceptionFile(ex,10,"Exception", className, "removePlaceloggerRequestDataMessageTasks - Exception thrown "+ex.getMessage());
			}

		}//end of main try
		catch (Exception ex)
		{
			logger.writeToExceptionFile(ex,10,"Exception", className, "removePlaceloggerRequestDataMessageTasks - Exception thrown "+ex.getMessage());
		}
	}

	/** This method removes and deactivates the request data message held in the hash
	 * table using the identifier from the hash table as the key
	 * This method is public which allows the user to make a request to remove this message
	 */
	public void removeRequestDataMessageTask(String[] taskIndentifiers )
	{
		// Each non-null entry is used as a dataRequestTasks key as it stands, so it matches only
		// when it has the name_identifier form that makeRequestDataMessageTask uses. Null slots,
		// which parseTaskIdentifier leaves when fewer than three identifiers arrive, are skipped.
		try
		{
			int arraySz = taskIndentifiers.length;
			for (int i = 0 ; i < arraySz ; i++)
			{
				//might have passed in null entries array
				if (taskIndentifiers[i]!=null)
				{
					//get the task for the identifier
					ITTaskRequestDataMessage task = (ITTaskRequestDataMessage) dataRequestTasks.get(taskIndentifiers[i]);

					logger.writeToDebugFile(6,"Debug    ",className, "look for task identifier "+taskIndentifiers[i]);
					//make sure task was found
					if (task != null)
					{
						//call method to cancel timer task
						task.cancel();
						//if the index is found
						if (dataRequestTasks.containsKey(taskIndentifiers[i]))
						{
							//remove it from the hashtable
							logger.writeToDebugFile(6,"Debug    ",className, "task identifier found"+taskIndentifiers[i]);
							dataRequestTasks.remove(taskIndentifiers[i]);
							// Checks that the removal took effect and logs if the key is still
							// present.
							if (dataRequestTasks.containsKey(taskIndentifiers[i]))
							{
								logger.writeToDebugFile(6,"Debug    ",className, "task identifier found, should not be found"+taskIndentifiers[i]);

							}
						}
						else
						{
							logger.writeToDebugFile(6,"Debug    ",className, "task identifier not found"+taskIndentifiers[i]);
						}
						//set local reference to null
						task = null;
					}//end of if task was found
					else
					{
						logger.writeToDebugFile(6,"Debug    ",className, "removeRequestDataMessageTask - task null ");
					}
				}//identifier not null
				else
				{
					logger.writeToDebugFile(6,"Debug    ",className, "removeRequestDataMessageTask -look for task identifier array entry is null  - not a problem");
				}
			}//end of adding to array
			//loop through the identifiers again and remove the placelogger tasks of their users
			for (int i = 0 ; i < arraySz ; i++)
			{
				//this is the key to the hashtable 
				if (taskIndentifiers[i]!=null)
				{
					// The text before the first underscore is taken as a logger name, and all of
					// that logger's tasks are removed except this server's own. For example, PL3_8
					// yields PL3. Entries without an underscore are skipped.
					int index = taskIndentifiers[i].indexOf("_");
					if (index != -1)
					{
						String parsedUserName = taskIndentifiers[i].substring(0, index);
						//dont chat with myself
						if (parsedUserName.compareTo(myselfPlace.getName()) != 0)
						{
							removePlaceloggerRequestDataMessageTasks(parsedUserName);
						}
					}
				}//end of if
			}//end of for
		}
		catch (Exception ex)
		{
			logger.writeToExceptionFile(ex,10,"Exception", className, "Exception thrown "+ex.getMessage());
			//set a break point
			int h = 0;
		}
	}
	
	/**
	 * This method is called to append a member record to a cache object.
	 * The format of each record is as follows:
	 * <chatrec>
	 * <time>created time</time>
	 * <username>chat user name</username>
	 * <imtext>chat text text</imtext>
	 * </chatrec>
	 *
	 * @param userName the user generating the member record
	 */
	public boolean appendToCache(String userName,
		String userId,
		String chatText,
		String placeName,
		String serverName,
		String determinedPlaceLogger,
		long createdTime,
		int chatIdentifier)
	{
		// Adds one chat or event to m_cachedHistoryVector as a formatted record, ordered by time.
		// Returns false for a null or empty user name, or when a NullPointerException occurs, for
		// example while the cache is still null. A null chat text is stored as a single space. The
		// entry records m_currentPlaceLoggerName as its logger.
		logger.writeToDebugFile(0,"Debug    ", className,"Entrying  appendToCache");
		// The eight tags add up to 70 characters: 9 + 10 + 10 + 11 + 8 + 9 + 6 + 7.
		int totalTagLength = "<chatrec>".length()+
			"</chatrec>".length()+
			"<username>".length()+
			"</username>".length()+
			"<imtext>".length()+
			"</imtext>".length()+
			"<time>".length()+
			"</time>".length();
		try
		{
			if (!validUserName(userName))
			{
				logger.writeToErrorFile(9,"Debug    ",className,"\n ITPlaceWatcher.appendToCache - bad username");
				return false;
			}
			if (chatText==null)
			{
				logger.writeToErrorFile(9,"Debug    ",className,"\n ITPlaceWatcher.appendToCache - null IMText");
				chatText = " ";
			}
			// Capacity is 70 plus the name and text lengths, for example 70 + 5 + 20 = 95. The
			// time text is not counted, so the buffer may grow while the record is built.
			StringBuffer myBuffer = new StringBuffer(totalTagLength + userName.length() + chatText.length());
			ITArchiveChatDataRoutinues formatedChatRecord = new ITArchiveChatDataRoutinues(myBuffer);
			formatedChatRecord.appendTag("<chatrec>");
			//append the time of the chat
			formatedChatRecord.appendTag("<time>");
			// Date.toString renders the time in the JVM's default time zone.
			java.lang.String strCreatedTime = new Date(createdTime).toString();
			formatedChatRecord.appendString(strCreatedTime);
			formatedChatRecord.appendTag("</time>");
			//append the user name between the begin/end tags
			formatedChatRecord.appendTag("<username>");
			formatedChatRecord.appendString(userName);
			formatedChatRecord.appendTag("</username>");
			//append the start imtext tag
			formatedChatRecord.appendTag("<imtext>");
			//append the string contents to the buffer
			formatedChatRecord.appendString(chatText);
			//append the end imtext tag
			formatedChatRecord.appendTag("</imtext>");
			//append the end chatrec tag
			formatedChatRecord.appendTag("</chatrec>");
			//see what size the buffer is
			logger.writeToDebugFile(0,"Debug    ", className, "\n buffer length is"+formatedChatRecord.getStringBuffer().length());
			//see what size the buffer is
			logger.writeToDebugFile(0,"Debug    ",className, "\n buffer capacity is"+formatedChatRecord.getStringBuffer().capacity());
			//see what size the buffer is
			logger.writeToDebugFile(0,"Debug    ",className, "\n buffer capacity is"+formatedChatRecord.getStringBuffer().capacity());
			//now create a cach entry object
			ITCacheArrayEntry cacheEntry = new ITCacheArrayEntry(createdTime,
				userName,
				userId,
				formatedChatRecord.getStringBuffer(),
				placeName,
				serverName,
				determinedPlaceLogger,
				0,
				0,
				"-1",
				chatIdentifier,
				m_currentPlaceLoggerName,
				logger);
			//this array might be being processed by another thread doing a send
			synchronized(m_cachedHistoryVector)
			{
				//keep the entries in time order
				m_cachedHistoryVector.InsertByDate(cacheEntry);
			}
		}
		catch (java.lang.NullPointerException ex)
		{
			logger.writeToExceptionFile(ex,10,"Debug    ", className, "null point exception"+ex.toString());
			return false;
		}
		logger.writeToDebugFile(0,"Debug    ",className, "Exiting  appendToCache");
		return true;
	}
	/**
	 * Handles a user leaving the section: records the new user count and, when logging
	 * is on, updates the placelogger state and logs the leave.
	 *
	 * @param event The SectionEvent object for this event.
	 */
	public void userLeft(SectionEvent event) {
		// shouldILog runs first so the logging decision matches the remaining members.
		shouldILog();
		logger.writeToDebugFile(6,"Debug    ",className,"********************************************************************************");

		synchronized( m_lockObject )
		{
			UserInPlace userInPlace = event.getUser();
			logger.writeToDebugFile(6,"Debug    ",className,"user that left : "+userInPlace.getName() +"and why :"+longToHex(event.getReason(), 8));
			// The Count record and the removal of the leaver's request data tasks happen before
			// the m_isLoggingOn check, so they run even while storage logging is off.
			sendToAdmin( "User left:  " + m_placeName + " Name:"+ userInPlace.getName());
        	ITChatEntry myCount = new ITChatEntry(
                        "Count", "Count",
                        new String(String.valueOf((Collections.list(m_place.getMySection().getUsers())).size())),
                        m_placeName,
                        m_serverName,
                        m_iAmPlaceLogger,
                        new Date().getTime(),
                        0,
                        0,
                        -1,
                        m_currentPlaceLoggerName,
						logger);
        	// Send to Admin Place
        	ITDatabaseRequest dbRequest1 = new ITDatabaseRequest("WRITECHATTODATABASE", -1, myCount, m_cachedHistoryVector,logger);
            m_databaseRequestQueue.push( dbRequest1 );
            // Any pending request data chain keyed under the leaving user's name is cancelled.
            removePlaceloggerRequestDataMessageTasks(userInPlace.getName());
			event.getSection().isStage();
			boolean isPlaceLogger = false;

			// Placelogger bookkeeping and the Left Place record happen only once
			// enableStorageLogging has run.
			if (m_isLoggingOn)
			{
				try
				{
					if (userInPlace != null)
					{
						java.lang.String userName = userInPlace.getName();
						if (!validUserName(userName))
						{
							logger.writeToDebugFile(6,"Debug    ", className,"Invalid user name encountered in userLeft event : ");
							return;
						}
						java.lang.String mWWServerInterfacePlaceName = userInPlace.getPlace().getName();
						// Members leaving through the server interface place are not recorded.
						if (mWWServerInterfacePlaceName.compareTo("ServerInterfacePlace")==0)
						{
							logger.writeToDebugFile(6,"Debug    ", className,"Found server interface place ");
							return;
						}
						//without a placelogger prefix the known placeloggers of this place decide
						if (!m_isPlaceLoggerPrefixAvailable)
						{
							if (placeLoggersInPlace.containsKey(userName))
							{
									isPlaceLogger = true;
							}
						}
						if ( (userName.startsWith(m_placeLoggerPrefix)) ||
							 (isPlaceLogger) )
						{
							logger.writeToDebugFile(6,"Debug    ", className,"User leaving was placelogger : "+userName);
							// A departing logger ends any wait for time sync. The was flag keeps
							// this server's current state, and unless this server has priority 1
							// it stops counting itself as logger.
							m_waitingForTimeSync = false;
							m_iWasPlaceLogger = (m_iAmPlaceLogger.compareTo("TRUE") == 0) ? "TRUE" : "FALSE";
							if (m_serverLoggingPriority != 1)
							{
								m_iAmPlaceLogger = "FALSE";
							}
							// Uses the attribute key learned for that logger from a 1305 message;
							// a record that never got one holds -1.
							ITPriorityInformation holdPriorityInformation = (ITPriorityInformation) m_knownServerLoggingPriorities.get(userName);
							//removed the identifier attribute from the place
							if ((holdPriorityInformation!=null)&&(m_place!=null))
							{
								m_place.removeAttribute(holdPriorityInformation.getAttributeKey());
							}
							//remove from the priorties
							m_knownServerLoggingPriorities.remove(userName);
							//remove from the collection
							placeLoggersInPlace.remove(userInPlace.getName());
							//remove the placelogger attributes from this place
							placeLoggersAttributeInPlace.remove(userInPlace.getName());
							// Ask the placelogger that left for its transactions: left unanswered, the
							// request chain ends in a 1106 to this server, which then takes over.
							if (m_iAmPlaceLogger.compareTo("FALSE") == 0)
							{
								// With m_loopLimit 2, the chain gets an array of three identifier
								// slots, one per attempt.
								makeRequestDataMessageTask(userInPlace, m_myself, 0, new String[m_loopLimit + 1], m_loopLimit);
							}
							//set the user in place hashtable for the user being processed
							ITEnteredPersonInformation enteredPersonInformation = (ITEnteredPersonInformation) enteredUsersInPlace.get(userName);
							if (enteredPersonInformation == null)
							{
								logger.writeToErrorFile(9,"Debug    ", className, "ITPlaceWatcher.userLeft blnak (null) user name retrieval from enteredUsersInPlace with key: "+userName+". Place is "+m_placeName);
							}
							else
							{
								//set state while user is in place to indicate it left
								enteredPersonInformation.setUserInPlace(false);
								enteredUsersInPlace.put(userName, enteredPersonInformation);
							}
							// When the current logger leaves, this server takes over as current
							// logger with its own name, priority and server, and the old values
							// move to the previous fields.
							if (userInPlace.getName().compareTo(m_currentPlaceLoggerName)==0)
							{
								logger.writeToDebugFile(9,"Debug    ", className,"User leaving was the current placelogger : "+userName);
								//if the username is the same as the currentLogger then we must
								//set the new current logger
								m_previousLoggerServer = m_currentLoggerServer;
								m_previousPlaceLoggerName = m_currentPlaceLoggerName;
								m_currentPlaceLoggerName = m_myself.getName();
								m_currentLoggerPriority = m_serverLoggingPriority;
								m_previousLoggerPriority = m_serverLoggingPriority;
								m_currentLoggerServer = m_serverName;
							}
							UserInPlace[] processTheseUsersInPlace = null;
							synchronized( placeLoggersInPlace )
							{
								Object[] tempArray = placeLoggersInPlace.values().toArray();
								processTheseUsersInPlace = new UserInPlace[tempArray.length];
								for (int i=0; i < tempArray.length; i++)
								{
									processTheseUsersInPlace[i] = (UserInPlace) tempArray[i];
								}
							}
							boolean foundMatch = false;
							int foundPlacePos = -1;
							// For example, groups named A and B with current B give position 1 of
							// size 2, so no group is added. Current A gives 0 + 1 != 2, and a
							// missing name gives -1 + 1 != 2, so in both cases a new group for the
							// current logger is appended.
							int sizePos = transactionsGroup.m_nSize;
							for (int i = 0 ; i < sizePos ; i ++)
							{
								try
								{
									if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(m_currentPlaceLoggerName)==0)
									{
										foundMatch = true;
										foundPlacePos = i;
									}
								}
								catch (Exception ex)
								{
									logger.writeToExceptionFile(ex,6,"Exception", className, "Exception thrown "+ex.getMessage());
								}
							}
							//start a new transaction store unless the current placelogger's store is the last one
							if ((!foundMatch) || (sizePos == 0) || ((foundPlacePos+1)!=sizePos))
							{
								ManageCacheArray transactions = new ManageCacheArray();
								transactionsGroup.AddSequential(new ITStoreChatTransactions(m_currentPlaceLoggerName,transactions));
							}
							//now cancel any request for the user that left (timer thread)
							ITTaskDeterminePlaceLogger task =
							(ITTaskDeterminePlaceLogger)placeUserEnteredTasks.get(userInPlace.getName());
							// Cancels any placelogger task for the leaver, then removes its key
							// whether or not one existed.
							if (task != null)
							{
								task.cancel();
							}
							placeUserEnteredTasks.remove(userInPlace.getName());

						}//end of place logger check
						int objectIndex = m_refWatchedPlaces.indexOf(this);
						//decrease number of users in place
						numberOfUsersInPlace--;
						// Clamped at zero, so a leave without a counted entry cannot make the
						// count negative.
						if (numberOfUsersInPlace < 0)
						{
							numberOfUsersInPlace = 0;
						}
  						if (objectIndex!=-1)
  						{
							m_refWatchedPlaces.setElementAt(this, objectIndex);
						}
						//log the user that left
						STUser newUser = null;
			 			newUser = event.getUser();
			 			userName = newUser.getName();
             		    java.lang.String userId = newUser.getId().getId();
						java.lang.String chatText = "=== Left Place ===";
 						java.lang.String placeName = m_placeName;
						logger.writeToDebugFile(6,"Debug    ", className,
							"ITPlaceWatcher.userLeft name: "+userName+ "from place: " + placeName +" " + longToHex(event.getReason(), 8));
						logger.writeToDebugFile(0,"Debug    ", className, "create ITChatEntry object");
						long currentTime = new Date().getTime();
            			ITChatEntry myChat = new ITChatEntry(userName,
								userId,
								chatText,
								placeName,
								m_serverName,
                                m_iAmPlaceLogger,
                                currentTime,
                                0,
                                0,
								-1,
								m_currentPlaceLoggerName,
								logger);
                        // Only the database write depends on m_IsLoggerEnabled; the Left record
                        // goes into the cache either way.
                        if (m_IsLoggerEnabled)
                        {
							logger.writeToDebugFile(0,"Debug    ",className, "push to database request queue");
                            ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITECHATTODATABASE", -1, myChat, m_cachedHistoryVector,logger);
                            m_databaseRequestQueue.push( dbRequest );
                        }
						appendToCache(userName,
								userId,
                        		chatText,
                                placeName,
                                m_serverName,
                                m_iAmPlaceLogger,
                                currentTime,
								-1);
					 }
				}
				catch (Exception ex)
				{
					logger.writeToExceptionFile(ex,10,"Debug    ", className, "Error - ITPlaceWatcher.userLeft "+ex.getMessage());
				}
			 }//end of checkng if we have logging enabled
		}
		logger.writeToDebugFile(6,"Debug    ",className, "Exiting  UsersLeft");
		logger.writeToDebugFile(6,"Debug    ",className, "********************************************************************************");
	}
	/**
	 * Reports a failed send to the error log and to the admin place.
	 *
	 * @param event The PlaceMemberEvent object for this event.
	 */
	public void sendFailed(PlaceMemberEvent event)
	{
		logger.writeToErrorFile(9,"Debug    ",className,"Sample: sendFailed"+longToHex(event.getReason(), 8));
		sendToAdmin( "Send Failed:  " + m_placeName + " Reason:" + longToHex(event.getReason(), 8));
	}

    /**
     * Records a chat message. Under m_lockObject it takes only UserInPlace senders and stamps the
     * message with the current time, shifted by m_diffenceInCurrentTime while a time sync is
     * awaited. It also gives the message a random identifier. With logging enabled the chat is
     * queued for the database and cached; without it, the chat is cached and held in the current
     * placelogger's transaction group for a later handover.
     */
    public void textReceived(MyselfEvent event) {

        shouldILog();
        logger.writeToDebugFile(0, "Debug    ", className, "Entering  textReceived");
        logger.writeToDebugFile(0, "Debug    ", className, "ITPlaceWatcher.textReceived");
        sendToAdmin("TextReceived:  " + m_placeName);

        synchronized (this.m_lockObject) {

            PlaceMember sender = event.getSender();


            if (sender instanceof UserInPlace) {
                // The display name, not the login name, is stored as the poster.
                String senderName = ((UserInPlace) sender).getDisplayName();
                String senderId = ((UserInPlace) sender).getId().getId();

                String scope = null;
                // Scope values 3 and 2 are labelled Place and Section; anything else is labelled
                // User.
                if (event.getScope() == 3) {
                    scope = "Place    ";
                } else if (event.getScope() == 2) {
                    scope = "Section ";
                } else {
                    scope = "User     ";
                }

                String placeName = m_placeName;
                String chatText = event.getText();
                long createdTime = new Date().getTime();
                logger.writeToDebugFile(5, "Debug    ", className, "2 textReceived : " + chatText + " " + createdTime + " " + m_diffenceInCurrentTime);
                //
                // adjust the creation time by the known difference in current time
                //
                if (m_waitingForTimeSync == true) {
                    // Both branches subtract the difference: with 600, a time of 10000 becomes
                    // 9400, and with -300 it becomes 10300. Zero leaves the time unchanged.
                    if (m_diffenceInCurrentTime > 0) {
                        createdTime -= m_diffenceInCurrentTime;
                    } else if (m_diffenceInCurrentTime < 0) {
                        createdTime -= m_diffenceInCurrentTime;
                    }
                }
                ITChatEntry myChat = null;
                // Random identifier in [100000, 200000000] shared by the chat entry, the cache
                // entry and the database request.
                int chatIdentifier = nextUniformInt(100000, 200000000);
                myChat = new ITChatEntry(senderName, senderId, chatText, placeName, "", m_iAmPlaceLogger, createdTime, 0, 0, chatIdentifier, m_currentPlaceLoggerName, logger);

                //
                // if logging is not enabled
                //
                if (m_IsLoggerEnabled == false) {

                    // A null current logger server falls back to this server's name for the cache
                    // record.
                    if (m_currentLoggerServer == null) {
                        logger.writeToDebugFile(5, "Debug    ", className, "3A textReceived : " + myChat.getChatText());
                        appendToCache(senderName, senderId, chatText, placeName, m_serverName, m_iAmPlaceLogger, createdTime, chatIdentifier);
                    } else {
                        logger.writeToDebugFile(5, "Debug    ", className, "3B textReceived : " + myChat.getChatText());
                        appendToCache(senderName, senderId, chatText, placeName, m_currentLoggerServer, m_iAmPlaceLogger, createdTime, chatIdentifier);
                    }
                    logger.writeToDebugFile(5, "Debug    ", className, "4 textReceived : " + myChat.getChatText());
                    //
                    //
                    // loop over all keys for chat transactions and pick the chat transactions for the particular place
                    //
                    int i = 0;
                    int nEntriesposition = -1;
                    synchronized (transactionsGroup) {
                        // Finds the last group named after the current placelogger.
                        for (i = 0; i < transactionsGroup.m_nSize; i++) {
                            logger.writeToDebugFile(5, "Debug    ", className, "display : " + ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName + " "
                                    + this.m_currentPlaceLoggerName);
                            try {
                                if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(this.m_currentPlaceLoggerName) == 0) {
                                    logger.writeToDebugFile(5, "Debug    ", className, "selected display : " + ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName + " "
                                            + this.m_currentPlaceLoggerName);
                                    nEntriesposition = i;
                                }
                            } catch (Exception ex) {
                                logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                            }
                        }
                        // When no group matches, the repeat search also finds none, so a new group
                        // is always appended and the index search runs again to pick it up.
                        if (nEntriesposition == -1) {
                            //
                            // insert name into vector before it can be used.
                            //
                            boolean found = false;
                            int position = -1;
                            int nSize = transactionsGroup.m_nSize;
                            for (i = 0; i < nSize; i++) {
                                try {
                                    if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(this.m_currentPlaceLoggerName) == 0) {
                                        found = true;
                                        position = i;
                                    }
                                } catch (Exception ex) {
                                    logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                                }
                            }
                            if ((found != true) || ((position + 1) != nSize) || nSize == 0) {
                                ManageCacheArray transactions = new ManageCacheArray();
                                ITStoreChatTransactions desiredTransactions = new ITStoreChatTransactions(m_currentPlaceLoggerName, transactions);
                                transactionsGroup.AddSequential(desiredTransactions);
                            }
                            for (i = 0; i < transactionsGroup.m_nSize; i++) {
                                logger.writeToDebugFile(5, "Debug    ", className, "display : " + ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName + " "
                                        + this.m_currentPlaceLoggerName);
                                try {
                                    if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(this.m_currentPlaceLoggerName) == 0) {
                                        nEntriesposition = i;
                                    }
                                } catch (Exception ex) {
                                    logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                                }
                            }
                        }
                        // The chat is added only to the group at nEntriesposition, and the loop
                        // stops there.
                        for (i = 0; i < transactionsGroup.m_nSize; i++) {
                            if (nEntriesposition != i) {
                                logger.writeToDebugFile(5, "Debug    ", className, "6A textReceived : " + myChat.getChatText() + " " + nEntriesposition + " " + i);
                            }
                            if (nEntriesposition == i) {
                                logger.writeToDebugFile(5, "Debug    ", className, "5 textReceived : " + myChat.getChatText());
                                try {
                                    ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions.AddSequential(myChat);
                                } catch (Exception ex) {
                                    logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                                }
                                break;
                            }
                        }
                    }
                //
                //
                // logging is enabled
                //
                //
                } else {
                    // The server name recorded is the current logger server, or this server when
                    // none is known.
                    if (m_currentLoggerServer == null) {
                        myChat.setServerName(m_serverName);
                    } else {
                        myChat.setServerName(m_currentLoggerServer);
                    }
                    logger.writeToDebugFile(5, "Debug    ", className, "3 textReceived : " + myChat.getChatText());
                    //
                    // creation of the database request record
                    //
                    ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITECHATTODATABASE", chatIdentifier, myChat, m_cachedHistoryVector, logger);
                    m_databaseRequestQueue.push(dbRequest);

                    logger.writeToDebugFile(5, "Debug    ", className, "push to database request queue");
                    //
                    // append to my own cached history
                    //
                    if (m_currentLoggerServer == null) {
                        logger.writeToDebugFile(5, "Debug    ", className, "3A textReceived : " + myChat.getChatText());
                        appendToCache(senderName, senderId, chatText, placeName, m_serverName, m_iAmPlaceLogger, createdTime, chatIdentifier);
                    } else {
                        logger.writeToDebugFile(5, "Debug    ", className, "3B textReceived : " + myChat.getChatText());
                        appendToCache(senderName, senderId, chatText, placeName, m_currentLoggerServer, m_iAmPlaceLogger, createdTime, chatIdentifier);
                    }
                }
                logger.writeToDebugFile(5, "Debug    ", className, "add formated chat text to chached history");
                try {
                    if (senderName == null) {
                        logger.writeToErrorFile(9, "Debug    ", className, "\n null poster");
                    }
                } catch (java.lang.NullPointerException ex) {
                    logger.writeToExceptionFile(ex, 10, "Debug    ", className, "Exception - ITPlaceWatcher.usersEntered " + ex.getMessage());
                } // end of try
            }

        }
        logger.writeToDebugFile(0, "Debug    ", className, "Exiting  textReceived");
    } // end of textReceived method

    /*
     * Sends a dummy data message to the user so that the connection to the user is set up in advance.
     */
    public void preEstablishUserConnection(UserInPlace userEnteredInfo) {

        // Sends the fixed text as data type 999 to the given user, inside the session's send lock
        // when synchronized sending is on. String.getBytes uses the platform default charset.
        logger.writeToDebugFile(0, "Debug    ", className, "Entrying  preEstablishUserConnection");
        String dummyMessage = new String("Pre Establish User Connection, please ignore");
        byte[] myByteArray = dummyMessage.getBytes();
        int ITPLACE_ARCHIVEDATA = 999;
        logger.writeToDebugFile(0, "Debug    ", className, "ITPlaceWatcher.preEstablishUserConnection about to send data ");
        logger.writeToDebugFile(0, "Debug    ", className, "ITPlaceWatcher.preEstablishUserConnection about to send data");


        if (m_sendDataSynchFlag == true) {
            synchronized (this.m_STSession.m_sendDatalockObject) {
                userEnteredInfo.sendData(ITPLACE_ARCHIVEDATA, myByteArray);
            }
        } else {
            userEnteredInfo.sendData(ITPLACE_ARCHIVEDATA, myByteArray);
        }

        logger.writeToDebugFile(0, "Debug    ", className, "ITPlaceWatcher.preEstablishUserConnection data sent ");
        logger.writeToDebugFile(0, "Debug    ", className, "Exiting  preEstablishUserConnection");
    } // end of prestablishconnection

    /**
     * Splits a data message of the form taskIds,server,place,logger,time[,archive] into
     * parsedStrings and returns true when at least five fields were found. For example,
     * "<taskIdentifiers>..</taskIdentifiers>,srv,room,PL3,1000" gives SERVERNAME srv, PLACENAME
     * room, PLACELOGGERNAME PL3 and LOGGERTIME 1000. Fields stored before a failure remain in the
     * table. The first field may not contain a comma, but the archive part may, since it takes all
     * text after the fifth comma.
     */
    public boolean parseDataReceived(String dataReceived, Hashtable parsedStrings, java.util.Hashtable transactionData) {

        boolean     parsingStatus  = false;
        int         indexOfComma   = -1;
        String      taskIdentifierAndServerNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime = new String(dataReceived);


        indexOfComma   = taskIdentifierAndServerNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.indexOf(',');

        // A message without commas is accepted only as a bare XML archive with the expected
        // header, stored whole under ARCHIVEDATA.
        if (indexOfComma == -1) {
            //
            // is this transactional data??
            //
            if(dataReceived.startsWith ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>< archive><archivesize>")) {
                parsedStrings.put(ARCHIVEDATA, dataReceived);
                return true;
            }

            return parsingStatus;
        }

        // The first field is not kept; parsing continues after the first comma.
        taskIdentifierAndServerNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.substring(0,indexOfComma);
        String serverNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime = taskIdentifierAndServerNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.substring(indexOfComma+1);

        indexOfComma   = serverNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.indexOf(',');
        if (indexOfComma == -1) {
            return parsingStatus;
        }
        String serverName          = serverNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.substring(0, indexOfComma);
        parsedStrings.put(SERVERNAME, serverName);
        String placeNameAndPlaceLoggerNameAndLoggerTime = serverNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.substring(indexOfComma+1);
        indexOfComma   = placeNameAndPlaceLoggerNameAndLoggerTime.indexOf(',');
        if (indexOfComma == -1) {
            return parsingStatus;
        }
        String placeName           = placeNameAndPlaceLoggerNameAndLoggerTime.substring(0, indexOfComma);
        parsedStrings.put(PLACENAME, placeName);
        String placeLoggerNameAndLoggerTime = placeNameAndPlaceLoggerNameAndLoggerTime.substring(indexOfComma+1);

        indexOfComma   = placeLoggerNameAndLoggerTime.indexOf(',');
        if (indexOfComma == -1) {
            return parsingStatus;
        }
        String placeLoggerName     = placeLoggerNameAndLoggerTime.substring(0, indexOfComma);
        parsedStrings.put(PLACELOGGERNAME, placeLoggerName);
        String loggerTimerAndMaybeArchiveData = placeLoggerNameAndLoggerTime.substring(indexOfComma+1);

        indexOfComma   = loggerTimerAndMaybeArchiveData.indexOf(',');
        String loggerTime              = null;
        String archiveData = null;
        // Without a fifth comma, everything after the fourth comma is the logger time.
        if (indexOfComma == -1) {
            loggerTime              = loggerTimerAndMaybeArchiveData;
            parsedStrings.put(LOGGERTIME, loggerTime);
        }
        else {

            loggerTime  = loggerTimerAndMaybeArchiveData.substring(0, indexOfComma);
            parsedStrings.put(LOGGERTIME, loggerTime);

            //
            // now get archive data
            //
            if (transactionData != null) {
                // When a table is supplied, the archive part is also split into chat text and
                // poster pairs for the handover checks.
                archiveData = loggerTimerAndMaybeArchiveData.substring(indexOfComma+1);
                parsedStrings.put(ARCHIVEDATA, archiveData);
                parseTransactionsData(archiveData,transactionData);
            }
            else {
                 archiveData = loggerTimerAndMaybeArchiveData.substring(indexOfComma+1);
                 parsedStrings.put(ARCHIVEDATA, archiveData);
            }
        }

        parsingStatus = true;
        return parsingStatus;
    }

    /**
     * Fills transactionsData with chat text to poster name pairs read from the part of archiveData
     * inside <taskIdentifiers>; archive data without that element leaves the table empty. Chat
     * text is the key, so two chats with the same text keep only the later poster. The loop ends
     * when either lookup returns null.
     */
    public void parseTransactionsData(String archiveData, java.util.Hashtable transactionsData) {


        ITArchiveChatDataRoutinues archiveFormattedInformation = new ITArchiveChatDataRoutinues(archiveData);
        String archiveInformation = archiveFormattedInformation.getStrBetweenTags("<taskIdentifiers>", "</taskIdentifiers>");

        if (archiveInformation == null) {
            logger.writeToDebugFile(6, "Debug    ", className, "No archive information");
            return;
        }

        ITArchiveChatDataRoutinues formattedInformation = new ITArchiveChatDataRoutinues(archiveInformation);
        boolean doneParsing    = false;
        while (doneParsing == false) {

            String chatText  = formattedInformation.getNxtStrBetweenTags("<chattxt>", "</chattxt>");
            //
            // chat text is null then process done,
            //
            if (chatText == null) {
                doneParsing    = true;
                continue;
            }

            String userName = formattedInformation.getNxtStrBetweenTags("<postername>", "</postername>");

            //
            // user name is null then process done,
            //
            if (userName == null) {
                doneParsing = true;
                continue;
            }

            transactionsData.put(chatText, userName);
        }

        return;
    }

    /**
     * Handles data messages addressed to this server. A sender must be a UserInPlace of this same
     * place; anything else is logged and ignored. Under m_lockObject the data type picks the
     * action: history retrieval (200, 205, 210), the recent visitor list (220), the time (400),
     * placelogger handover (1103, 1105, 1106), history and merge requests (1110 to 1265) and
     * priority exchange (1300, 1305). Early returns inside the switch release the lock.
     */
    public void dataReceived(MyselfEvent event)
    {
        shouldILog();
        logger.writeToDebugFile(5,"Debug    ",className,"Entrying  dataReceived");
        long arrivalTimeInSecond = System.currentTimeMillis()/1000;

        PlaceMember sender = event.getSender();
        // A null sender is only reported; it then fails the instanceof test and ends in the else
        // branch.
        if (null == sender) {
            logger.writeToDebugFile(5,"Debug    ",className,".dataReceived sender is null ");
            logger.writeToDebugFile(5, "Debug    ", className,
                    "ITPlaceWatcher.dataReceived sender is null ");             
            sendToAdmin("DataReceived, sender is Null:  " + m_placeName);           
        }       

        if (sender instanceof UserInPlace) { // may be posted by the system
            // Messages from members of another place are dropped.
            if (((UserInPlace)sender).getPlace().getName().compareTo(m_placeName) != 0) {
                logger.writeToDebugFile(5,"Debug    ",className,"dataReceived send from wrong place : [" +
                        ((UserInPlace)sender).getPlace().getName() + "] by [" + ((UserInPlace)sender).getDisplayName() + "]");
                return;
            } else {
                logger.writeToDebugFile(5,"Debug    ",className,"dataReceived send from right place : " +
                        ((UserInPlace)sender).getPlace().getName());
            }

            String senderName = ((UserInPlace) sender).getDisplayName();
            logger.writeToDebugFile(5,"Debug    ",className," class of sender object " + ((Object) sender).getClass());
            logger.writeToDebugFile(5, "Debug    ", className,
                    "ITPlaceWatcher.dataReceived: class of sender object " + 
                    ((Object) sender).getClass());
            // A null display name is reported and then replaced by empty text for later use.
            if (senderName != null) { 
                sendToAdmin("Data Received:  " + m_placeName + " Sender:" + senderName);
            } else {
                sendToAdmin("Data Received:  " + m_placeName + " Sender is null" );
                senderName = "";
            }       

            ITRetrieveRequest myRequest = null;

            int nHoursCached = -1;

            byte[] byteArray = null;		// used to read and unpack compressed data

            int indexOfComma = -1;

            // used in 1105 processing
            String passedPlaceName = null;

            String passedPlaceLoggerName = null;

            String passedPlaceServerName = null;

            String		strPlaceloggerTime = null;
            long		longPlaceLoggerTime = 0;

            // need to use to determine if storing or displaying
            ITPlaceWatcher placeWatched = null;

            // these are for retrieving history when placelogger joins place
            String retrievePlaceName = null;

            // needed in case need to display retrieve history request
            long processTimeInSeconds = 0;

            // used for parsing of data portion of request
            String dataReceivedString = null;

            Hashtable xmlMessage = null;
            boolean parsingSuccessful = false;
            String archiveDataMessage = null;

            logger.writeToDebugFile(6, "Debug    ", className,
                    "ITPlaceWatcher.dataReceived dataType : " + 
                    event.getDataType());                       
            synchronized (m_lockObject) 
            {
                switch (event.getDataType())
                {
                    // Type 200 does nothing unless this server logs. Otherwise it finds the hours
                    // of history to return for the sender's place and queues an uncompressed
                    // cached history retrieve for the sender.
                    case 200:

                        nHoursCached = 0;
                        if(!m_IsLoggerEnabled)
                            break;

                        retrievePlaceName = ((UserInPlace) sender).getPlace().getDisplayName();


                        // We need to locate this place in the managedPlaces
                        // We need to return the history cached for this requested place

                        for (int j=0; j < m_managedPlaces.size(); j++)
                        {
                            ITPlaceInfo placeInfo = (ITPlaceInfo) m_managedPlaces.get(j);

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place dislay name  : " + placeInfo.getPlaceDisplayName());                                 

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place id : " + placeInfo.getPlaceUNID());                                  
                            // Matches the managed place's UNID against the display name of the
                            // sender's place; without a match the hours stay at 0.
                            if (placeInfo.getPlaceUNID( ).compareTo(retrievePlaceName) == 0) {                          
                                nHoursCached = placeInfo.getHoursCacheToReturn();
                                break;
                            }
                        }

                        // if still 0, return 3 days worth of data
                        if (nHoursCached <= 0) {
                            // Zero or negative hours fall back to 72 hours of history.
                            nHoursCached = 72;
                        }

                        logger.writeToDebugFile(6, "Debug    ", className,
                                "create ITRetrieveRequest object");
                        displayMemoryCache("200 - RETRIEVE_HISTORY_CACHED for "+ m_placeName);
                        // created object holding user in place to retrieve cache for
                        myRequest = new ITRetrieveRequest("RETRIEVE_HISTORY_CACHED", 
                                (UserInPlace) sender, 
                                m_cachedHistoryVector, 
                                nHoursCached, 
                                m_serverInterfacePlace,
                                null,
                                null,
                                null,
                                transactionsGroup,
                                logger);

                        if (m_myRetrieveMonitor != null)
                        {
                            logger.writeToDebugFile(9, "Debug    ", className,
                                    "Using InLineRetrieveMonitor class for archive retrieval");                                 

                            // Inline processing runs on this event thread while m_lockObject is
                            // held.
                            m_myRetrieveMonitor.processRequest(myRequest);
                        } else
                        {
                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "push onto retrieve request queue");                                    

                            processTimeInSeconds = (System.currentTimeMillis()/1000) - arrivalTimeInSecond;

                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "pushed onto retrieve request queue within :" + processTimeInSeconds + " seconds");

                            // Pushes the request, then signals the thread pool so a worker takes
                            // it.
                            m_retrieveRequestQueue.push(myRequest);

                            // Queue the main while loop if required
                            m_manageThreadPoolQueue.push("RETRIEVE");
                        }
                        break;
                    // Type 205 is the same as 200, except that the archive is marked to be
                    // compressed.
                    case 205:

                        nHoursCached = 0;
                        if(!m_IsLoggerEnabled)
                            break;

                        retrievePlaceName = ((UserInPlace) sender).getPlace().getDisplayName();


                        // We need to locate this place in the managedPlaces
                        // We need to return the history cached for this requested place

                        for (int j=0; j < m_managedPlaces.size(); j++)
                        {
                            ITPlaceInfo placeInfo = (ITPlaceInfo) m_managedPlaces.get(j);

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place dislay name  : " + placeInfo.getPlaceDisplayName());                                 

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place id : " + placeInfo.getPlaceUNID());                                  
                            if (placeInfo.getPlaceUNID( ).compareTo(retrievePlaceName) == 0) {                          
                                nHoursCached = placeInfo.getHoursCacheToReturn();
                                break;
                            }
                        }

                        // if still 0, return 3 days worth of data
                        if (nHoursCached <= 0) {
                            nHoursCached = 72;
                        }

                        logger.writeToDebugFile(5, "Debug    ", className,
                                "create ITRetrieveRequest object");
                        displayMemoryCache("205 - RETRIEVE_HISTORY_CACHED for "+ m_placeName);
                        // created object holding user in place to retrieve cache for
                        myRequest = new ITRetrieveRequest("RETRIEVE_HISTORY_CACHED", 
                                (UserInPlace) sender, 
                                m_cachedHistoryVector, 
                                nHoursCached, 
                                m_serverInterfacePlace,
                                null,
                                null,
                                null,
                                transactionsGroup,
                                logger);

                        myRequest.setArchiveToBeCompressed(true);

                        if (m_myRetrieveMonitor != null)
                        {
                            logger.writeToDebugFile(9, "Debug    ", className,
                                    "Using InLineRetrieveMonitor class for archive retrieval");                                 

                            m_myRetrieveMonitor.processRequest(myRequest);
                        } else
                        {
                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "push onto retrieve request queue");                                    

                            processTimeInSeconds = (System.currentTimeMillis()/1000) - arrivalTimeInSecond;

                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "pushed onto retrieve request queue within :" + processTimeInSeconds + " seconds");

                            m_retrieveRequestQueue.push(myRequest);

                            // Queue the main while loop if required
                            m_manageThreadPoolQueue.push("RETRIEVE");
                        }
                        break;

                    // Type 210 is like 200, but the XML payload may set the hours in
                    // isArchiveAgeLimit and ask for compression in compressedArchive. With no
                    // limit given, the managed place's hours are used.
                    case 210:
                        nHoursCached = 0;
                        if(!m_IsLoggerEnabled)
                            break;

                        String extractArchiveLimit = null;
                        String extractIfToCompression = null;
                        retrievePlaceName = ((UserInPlace) sender).getPlace().getDisplayName();

                        // strip out the history cached to return
                        dataReceivedString = new String(event.getData());
                        ITArchiveChatDataRoutinues formatedXmlTransacation =
                            new ITArchiveChatDataRoutinues(dataReceivedString);

                        extractArchiveLimit = 
                            formatedXmlTransacation.getStrBetweenTags("<isArchiveAgeLimit>", 
                                    "</isArchiveAgeLimit>");

                        extractIfToCompression = 
                            formatedXmlTransacation.getStrBetweenTags("<compressedArchive>", 
                                    "</compressedArchive>");

                        // Without a passed limit, look up the hours cached for this place
                        if (extractArchiveLimit == null)
                        {
                            for (int j=0; j < m_managedPlaces.size(); j++)
                            {
                                ITPlaceInfo placeInfo = (ITPlaceInfo) m_managedPlaces.get(j);

                                logger.writeToDebugFile(5, "Debug    ", className,
                                        "place dislay name  : " + placeInfo.getPlaceDisplayName());                                 

                                logger.writeToDebugFile(5, "Debug    ", className,
                                        "place id : " + placeInfo.getPlaceUNID());                                  

                                if (placeInfo.getPlaceUNID( ).compareTo(retrievePlaceName) == 0) {                          
                                    nHoursCached = placeInfo.getHoursCacheToReturn();
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // was passed by the caller
                            try
                            {
                                nHoursCached = 
                                    Integer.parseInt(extractArchiveLimit);
                            } // try 
                            catch (Exception exConvertError) 
                            {
                                // A limit that is not a number becomes 72 hours.
                                nHoursCached = 72;
                            } // catch
                        } // if was null


                        // if still 0, return 3 days worth of data
                        if (nHoursCached <= 0) {
                            nHoursCached = 72;
                        }

                        logger.writeToDebugFile(5, "Debug    ", className,
                                "create ITRetrieveRequest object");
                        displayMemoryCache("210 - RETRIEVE_HISTORY_CACHED for "+ m_placeName);
                        // created object holding user in place to retrieve cache for
                        myRequest = new ITRetrieveRequest("RETRIEVE_HISTORY_CACHED", 
                                (UserInPlace) sender, 
                                m_cachedHistoryVector, 
                                nHoursCached, 
                                m_serverInterfacePlace,
                                null,
                                null,
                                null,
                                transactionsGroup,
                                logger);

                        myRequest.setArchiveToBeCompressed(false);

                        if (extractIfToCompression != null)
                        {
                            // allow caller to specify if the archive should be compressed
                            if (extractIfToCompression.toUpperCase().compareTo("YES") == 0)
                            {
                                // Only YES, in any letter case, turns compression on; any other
                                // value keeps it off.
                                myRequest.setArchiveToBeCompressed(true);
                            }
                        } // if was not null

                        if (m_myRetrieveMonitor != null)
                        {
                            logger.writeToDebugFile(9, "Debug    ", className,
                                    "Using InLineRetrieveMonitor class for archive retrieval");                                 

                            m_myRetrieveMonitor.processRequest(myRequest);
                        } else
                        {
                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "push onto retrieve request queue");                                    

                            processTimeInSeconds = (System.currentTimeMillis()/1000) - arrivalTimeInSecond;

                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "pushed onto retrieve request queue within :" + processTimeInSeconds + " seconds");

                            m_retrieveRequestQueue.push(myRequest);

                            // Queue the main while loop if required
                            m_manageThreadPoolQueue.push("RETRIEVE");
                        } // if
                        break;

                    // Type 220 replies with type 1220, listing up to listEnteredUsersLimit
                    // distinct recent visitors. The list is XML with one enteredUserInfo per
                    // visitor holding postername and stid.
                    case 220:
                    {
                        if(!m_IsLoggerEnabled)
                            break;

                        String extractReturnHowManyUserNames = null;
                        int returnHowManyUserNames = 0;
                        dataReceivedString = new String(event.getData());

                        // strip how many user list to return
                        formatedXmlTransacation =
                            new ITArchiveChatDataRoutinues(dataReceivedString);

                        extractReturnHowManyUserNames = 
                            formatedXmlTransacation.getStrBetweenTags
                            ("<listEnteredUsersLimit>", 
                            "</listEnteredUsersLimit>");
                        if (extractReturnHowManyUserNames == null)
                        {
                            // A missing limit, like one that does not parse, means five names.
                            extractReturnHowManyUserNames = "5";
                        }
                        try
                        {
                            returnHowManyUserNames = 
                                Integer.parseInt(extractReturnHowManyUserNames);
                        } // try 
                        catch (Exception exConvertError) 
                        {
                            returnHowManyUserNames = 5;
                        } // catch


                        // construct the message to be sent back like the place returns

                        StringBuffer returnUserNames = new StringBuffer();
                        // The walk starts at the last visitor index and goes down. It stops at
                        // index 0 or at the first missing key, so a gap in the numbering ends the
                        // list early.
                        int startSearchAt = indexOfUsersInPlace;
                        returnUserNames.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                        returnUserNames.append("<enteredUsersList>");
                        ITEnteredPersonInformation enterPersonInformation = null;
                        // prevents the same name from being sent back twice
                        Hashtable trackUsersReturned = new Hashtable();
                        boolean continueSearch = true;
                        Hashtable sendTheseUsers = new Hashtable();

                        // For example, with limit 2 and entries 41 A, 40 A, 39 B, the first pass
                        // takes A from 41. The second skips 40 as a repeat and takes B from 39,
                        // leaving the search at 38.
                        for (int i=0; i<returnHowManyUserNames && startSearchAt > 0; i++)
                        {
                            continueSearch = true;
                            while (startSearchAt > 0)
                            {
                                enterPersonInformation = 
                                    (ITEnteredPersonInformation) enteredUsersInPlace.get(new Integer(startSearchAt--));

                                if (enterPersonInformation == null) break;
                                String returnUserName = enterPersonInformation.getUsersDisplayName();
                                // names already seen are skipped
                                if (returnUserName != null && sendTheseUsers.get( returnUserName) == null)
                                {
                                    sendTheseUsers.put( returnUserName, returnUserName);
                                    if (returnUserName != null)
                                    {
                                        if (trackUsersReturned.get(returnUserName) == null)
                                        {
                                            returnUserNames.append(
                                            "<enteredUserInfo>");

                                            returnUserNames.append(
                                            "<postername>");

                                            returnUserNames.append(returnUserName);

                                            returnUserNames.append(
                                            "</postername>");

                                            returnUserNames.append(
                                            "<stid>");

                                            returnUserNames.append(enterPersonInformation.getUsersSTId());

                                            returnUserNames.append(
                                            "</stid>");

                                            returnUserNames.append(
                                            "</enteredUserInfo>");

                                            trackUsersReturned.put( returnUserName, "");

                                            continueSearch = false;
                                        }
                                    }
                                }
                                if (!continueSearch) break;
                            } // while
                        } // for

                        returnUserNames.append("</enteredUsersList>");

                        int ITPLACE_LASTENTEREDUSERS = 1220;

                        // sendData is sent under the session lock when the flag is set
                        if (m_sendDataSynchFlag)
                        {
                            synchronized (m_STSession.m_sendDatalockObject)
                            {
                                sender.sendData (ITPLACE_LASTENTEREDUSERS, 
                                        returnUserNames.toString ().getBytes ());
                            }// synch
                        } // if
                        else
                        sender.sendData (ITPLACE_LASTENTEREDUSERS, 
                                returnUserNames.toString ().getBytes ());
                        sendToAdmin("Returned list of recent visitors to: " + senderName);

                    }
                    break;
                    // Type 400 replies with type 500 carrying the current date text, but only
                    // while this server is marked as placelogger.
                    case 400:
                    {
                        if ((senderName != null) && (m_iAmPlaceLogger != "FALSE"))
                        {
                            sender.sendData(500,
                                    (new java.util.Date()).toString().getBytes());
                            sendToAdmin("Returned current time to: " + senderName);
                        }
                        break;
                    }
                    // In type 1103, another server asks this one for its identity. The reply, type
                    // 1105, has the form
                    // <taskIdentifiers>ids</taskIdentifiers>,server,place,myName,millis, which
                    // parseDataReceived reads on the other side. When the request names a
                    // placelogger and a different requestor, and both are known loggers here, the
                    // logged history is also forwarded to the requestor.
                    case 1103:
                    {
                        dataReceivedString = new String(event.getData());
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "request 1103 data string" + dataReceivedString);

                        ITArchiveChatDataRoutinues formattedInformation = new ITArchiveChatDataRoutinues(dataReceivedString);

                        String extractTaskIndentifiers =
                            formattedInformation.getStrBetweenTags
                            ("<taskIdentifiers>", 
                            "</taskIdentifiers>");

                        // Without task identifiers, nothing is sent back.
                        if (extractTaskIndentifiers == null) 
                        {
                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "request 1103 failed parsing (NO TaskIdentifiers) of data" 
                                    + dataReceivedString);
                            break;

                        }

                        // return the data in the form <taskIdentifiers> followed by ",", server name,
                        // place name, placelogger name, followed by "," and a timestamp

                        StringBuffer bufferFor1105 = new StringBuffer();
                        bufferFor1105.append("<taskIdentifiers>");
                        bufferFor1105.append(extractTaskIndentifiers);
                        bufferFor1105.append("</taskIdentifiers>");
                        bufferFor1105.append(",");
                        // m_myself must be set, which holds only while the place is entered.
                        bufferFor1105.append(m_serverName + "," + m_placeName + "," + m_myself.getName());
                        // The trailing milliseconds let the receiver compute its clock difference
                        // from this server.
                        bufferFor1105.append("," + new Long((new java.util.Date()).getTime()).toString());

                        sender.sendData(1105,
                                bufferFor1105.toString().getBytes());                                                   

                        // Need to extract also who is the placelogger
                        String extractPlaceLoggerName =
                            formattedInformation.getStrBetweenTags
                            ("<placeloggername>", 
                            "</placeloggername>");

                        if (extractPlaceLoggerName == null) 
                        {
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "request 1103 failed parsing (NO PlaceLogger name) of data" 
                                    + dataReceivedString);
                            break;

                        }

                        // Need to extract also who is the requestor
                        String extractRequestorName =
                            formattedInformation.getStrBetweenTags
                            ("<requestorName>", 
                            "</requestorName>");

                        if (extractRequestorName == null) 
                        {
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "request 1103 failed parsing (NO Requestor name) of data" 
                                    + dataReceivedString);
                            break;

                        }

                        // A requestor that is itself the named placelogger gets the reply but no
                        // forwarded history.
                        if (extractPlaceLoggerName.compareTo(extractRequestorName) == 0)
                        {
                            // Do not need to fire off a merge event to requestor
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "request 1103 ignore retrieveCacheAndForward"
                                    + dataReceivedString);
                            break;
                        }


                        UserInPlace[] passTheseUsersInPlace = new UserInPlace[1];


                        UserInPlace atTheTimePlaceLogger = (UserInPlace) 
                            placeLoggersInPlace.get(extractPlaceLoggerName);

                        if (atTheTimePlaceLogger == null)
                        {
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "request 1103 lookup failed on PlaceLogger Name of data" 
                                    + dataReceivedString);
                            break;
                        }                   

                        UserInPlace requestorInPlace = (UserInPlace) 
                            placeLoggersInPlace.get(extractRequestorName);

                        if (requestorInPlace == null)
                        {
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "request 1103 lookup failed on Requestor Name of data" 
                                    + dataReceivedString);
                            break;
                        }                   
                        else
                            passTheseUsersInPlace[0] = requestorInPlace;

                        // fire off a retrieveCacheAndForward
                        retrieveCacheAndForward("1103",
                                atTheTimePlaceLogger,
                                passTheseUsersInPlace, 
                                bufferFor1105.toString());

                        break;
                    }
                    // In type 1105, the current placelogger has answered. Its pending request
                    // tasks are cancelled and the clock difference is taken from its time. Every
                    // held transaction group up to the first one named after it is written out
                    // with corrected times and then removed. Finally, unless that logger is this
                    // server, logged history for the passed place is requested from the sender.
                    case 1105:
                    {
                        m_waitingForTimeSync = false;

                        parsingSuccessful = false;
                        dataReceivedString = new String(event.getData());
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "request 1105 data string" + dataReceivedString);

                        // The request chain is cancelled first so its timer does not fire after
                        // the answer has arrived.
                        removeRequestDataMessageTask( parseTaskIdentifier( dataReceivedString ) );

                        xmlMessage = new Hashtable();
                        Hashtable transactionsData = new Hashtable();
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "1105 send data : " + new String(event.getData()));                         
                        parsingSuccessful = parseDataReceived(dataReceivedString, 
                                xmlMessage, transactionsData);
                        if (!parsingSuccessful) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1105 parsing of data received as failed");
                            return;
                        }

                        passedPlaceLoggerName = (String) xmlMessage.get(PLACELOGGERNAME);
                        passedPlaceServerName = (String) xmlMessage.get(SERVERNAME);
                        passedPlaceName = (String) xmlMessage.get(PLACENAME);
                        strPlaceloggerTime = (String) xmlMessage.get(LOGGERTIME);
                        // A missing time defaults to now, which gives a difference near zero; a
                        // non-numeric time ends the call.
                        if (strPlaceloggerTime == null) strPlaceloggerTime = new Long((new java.util.Date()).getTime()).toString();
                        longPlaceLoggerTime = 0;
                        try
                        {
                            longPlaceLoggerTime = Long.valueOf(strPlaceloggerTime).longValue();

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place pass current time  : " + (new Date(longPlaceLoggerTime)).toString());                                    

                        } catch (Exception ex)
                        {
                            logger.writeToExceptionFile(ex,
                                    10, "Exception", className, 
                                    "Exception thrown " + ex.getMessage());
                            return;
                        }

                        long currentTime = (new Date()).getTime();
                        // For example, local 10000 and logger 9400 give 600, so a held chat at
                        // 5000 is rewritten as 4400.
                        m_diffenceInCurrentTime = currentTime - longPlaceLoggerTime;

                        logger.writeToDebugFile(5, "Debug    ", className,
                                "place different current time  : " + m_diffenceInCurrentTime);                                     

                        // try to get index along time of the transactions

                        int position = -1;

                        displayMemoryCache("before");                                           

                        // replace the timestamp with the current timestamp, because logger timestamp is 
                        // different; the held chats are already in the cache (textReceived put them there)
                        synchronized (transactionsGroup)
                        {
                            displayTransactionGroups("beforeWAS : " + m_iWasPlaceLogger + "NOW : " + m_iAmPlaceLogger);                                         

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "transactionsGroup size  : " + transactionsGroup.m_nSize);                                  

                            for (int i=0;i<transactionsGroup.m_nSize;i++)
                            {
                                logger.writeToDebugFile(0, "Debug    ", className,
                                        "transactionsGroup name  : " 
                                        + ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName);                                 
                                try
                                {
                                    // Finds the first group named after the answering logger; with
                                    // no match, position stays -1 and nothing is written or
                                    // removed.
                                    if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(passedPlaceLoggerName) == 0)
                                    {
                                        // found placeLoggerName
                                        position = i;
                                        break;
                                    }

                                } catch (Exception ex)
                                {
                                    logger.writeToExceptionFile(ex,
                                            10, "Exception", className, 
                                            "Exception thrown " + ex.getMessage());                             
                                }                               
                            } // for

                            ManageCacheArray transactions = null;

                            for (int i=0;i<=position;i++)
                            {
                                try
                                {
                                    transactions = 
                                        ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions;
                                } catch (Exception ex)
                                {
                                    logger.writeToExceptionFile(ex,
                                            6, "Exception", className, 
                                            "Exception thrown " + ex.getMessage());                             

                                    continue;
                                }
                                logger.writeToDebugFile(6, "Debug    ", className,
                                        "transactions size  : " + transactions.m_nSize);                                    
                                for (int j=0;j<transactions.m_nSize;j++)
                                {
                                    ITChatEntry myChat = (ITChatEntry) transactions.GetAt(j);

                                    // first change the timestamp
                                    if (m_diffenceInCurrentTime > 0)
                                        myChat.setCreatedTime(myChat.getCreatedTime() - m_diffenceInCurrentTime);
                                    else if (m_diffenceInCurrentTime < 0)
                                        myChat.setCreatedTime(myChat.getCreatedTime() - m_diffenceInCurrentTime);

                                    // When was and am are both TRUE, the chat is logged with
                                    // problem type 0; when both are FALSE, it is not logged. After
                                    // a change either way, it is logged with problem type 1,
                                    // unless the answering logger's transaction data holds the
                                    // same text from the same poster.
                                    if (m_iWasPlaceLogger.compareTo("TRUE") == 0
                                        && m_iAmPlaceLogger.compareTo("TRUE") == 0)
                                    {

                                        myChat.setLogArchiveData("TRUE");
                                        myChat.setProblemType(0);
                                        logger.writeToDebugFile(6, "Debug    ", className,
                                                "LOG chat text1 :" + myChat.getChatText());
                                    } else if 
                                        (m_iWasPlaceLogger.compareTo("FALSE") == 0
                                                && m_iAmPlaceLogger.compareTo("FALSE") == 0)
                                    {
                                        myChat.setLogArchiveData("FALSE");
                                        myChat.setProblemType(0);

                                        logger.writeToDebugFile(6, "Debug    ", className,
                                                "LOG chat text2 :" + myChat.getChatText());
                                    } else 
                                    {
                                        // Default to TRUE here
                                        myChat.setLogArchiveData("TRUE");

                                        if (determineIfNeedToLogChat( myChat.getChatText(),
                                                myChat.getUserName(),
                                                transactionsData) == true)
                                        {
                                            // Chat will still be stored, will just not be logged
                                            myChat.setLogArchiveData("FALSE");
                                        }
                                        myChat.setProblemType(1);
                                        logger.writeToDebugFile(6, "Debug    ", className,
                                                "LOG chat text3 :" + myChat.getChatText());
                                    }

                                    int chatIdentifier = -1;

                                    // write the chat to the database only if its log state is TRUE
                                    if (myChat.getLogArchiveData().compareTo("TRUE") == 0)
                                    {
                                        // Only chats whose log flag is TRUE are written, each with
                                        // a new random identifier; the others go away with their
                                        // group.
                                        logger.writeToDebugFile(6, "Debug    ", className,
                                                "LOG chat text :" + myChat.getChatText());                              

                                        // The server named in the message wins; an empty or
                                        // missing one falls back to this server.
                                        if (passedPlaceServerName != null && passedPlaceServerName.compareTo("") != 0)
                                        {
                                            myChat.setServerName(passedPlaceServerName);
                                        } else
                                        {
                                            if (m_serverName == null)
                                            {
                                                int luke = 0;
                                            }
                                            myChat.setServerName(m_serverName);
                                        }

                                        chatIdentifier = nextUniformInt(100000, 200000000);
                                        myChat.setIdentifier(chatIdentifier);

                                        // write to database request
                                        ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITECHATTODATABASE",
                                                chatIdentifier, myChat, m_cachedHistoryVector, logger);

                                        m_databaseRequestQueue.push(dbRequest); 

                                        logger.writeToDebugFile(5, "Debug    ", className,
                                                "push to database request queue");
                                    }


                                } // for
                            } // for

                            displayMemoryCache("after");                                    

                            // Groups are removed from the highest index down to 0, covering all
                            // groups up to the answering logger's.
                            for (int i=position;i>-1;i--)
                            {
                                int saveReturnedValue = -1;

                                try
                                {
                                    ManageCacheArray removedTransactions = null;
                                    removedTransactions = 
                                        ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions;

                                    removedTransactions = null;

                                    saveReturnedValue = transactionsGroup.Remove(i);
                                    if (saveReturnedValue == -1)
                                    {
                                        int luke = 0;
                                    }                               

                                    displayTransactionGroups("Index : " + i + " WAS : " + m_iWasPlaceLogger + "NOW : " + m_iAmPlaceLogger);

                                } catch (Exception ex)
                                {
                                    logger.writeToExceptionFile(ex,
                                            10, "Exception", className, 
                                            "transactionsGroup remove Exception thrown while removing transactions " 
                                            + ex.getMessage());                             
                                }                               


                            } // for

                            displayTransactionGroups("afterWAS : " + m_iWasPlaceLogger + "NOW : " + m_iAmPlaceLogger);

                        } // synchronized

                        // fire off a retrieve

                        if ((passedPlaceLoggerName != null)
                                && (passedPlaceName != null)
                                && (passedPlaceLoggerName != null)
                                && (m_myself.getName().compareTo(passedPlaceLoggerName) != 0))
                        {
                            // Asks the sender for logged history of the passed place; this is
                            // skipped when the answer came from this server's own login.
                            createHistoryRetrieveRequest(null, sender, passedPlaceName);    
                        }
                        break;
                    }
                    // Type 1106 marks the end of an unanswered request chain. This server makes
                    // itself current placelogger, then writes out and removes the held groups up
                    // to the last one named after the passed logger, as for 1105.
                    case 1106:
                    {
                        dataReceivedString = new String(event.getData());
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "request 1106 data string" + dataReceivedString);

                        // The rest of the chain is cancelled before anything else.
                        removeRequestDataMessageTask( parseTaskIdentifier( dataReceivedString ) );

                        m_waitingForTimeSync = false;

                        parsingSuccessful = false;
                        xmlMessage = new Hashtable();
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "1106 send data : " + new String(event.getData()));                         
                        Hashtable transactionsData = new Hashtable();
                        parsingSuccessful = parseDataReceived(dataReceivedString, 
                                xmlMessage, transactionsData);
                        if (!parsingSuccessful) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1106 parsing of data received as failed");
                            return;
                        }
                        passedPlaceLoggerName = (String) xmlMessage.get(PLACELOGGERNAME);
                        passedPlaceServerName = (String) xmlMessage.get(SERVERNAME);
                        strPlaceloggerTime = (String) xmlMessage.get(LOGGERTIME);
                        if (strPlaceloggerTime == null) strPlaceloggerTime = new Long((new java.util.Date()).getTime()).toString();
                        longPlaceLoggerTime = 0;
                        try
                        {
                            longPlaceLoggerTime = Long.valueOf(strPlaceloggerTime).longValue();

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place pass current time  : " + (new Date(longPlaceLoggerTime)).toString());                                    

                        } catch (Exception ex)
                        {
                            logger.writeToExceptionFile(ex,
                                    10, "Exception", className, 
                                    "Exception thrown " + ex.getMessage());
                            return;
                        }

                        long currentTime = (new Date()).getTime();
                        m_diffenceInCurrentTime = currentTime - longPlaceLoggerTime;

                        logger.writeToDebugFile(6, "Debug    ", className,
                                "place different current time  : " + m_diffenceInCurrentTime);                                     

                        // try to get index along time of the transactions

                        int position = -1;

                        displayMemoryCache("before");                                           

                        // make sure that this watcher is the PlaceLogger
                        forceSelfToBeCurrentPlaceLogger();

                        // The takeover above happens before the held chats are processed, so later
                        // chats are written directly.
                        synchronized (transactionsGroup)
                        {
                            // the held chats are already in the cache (textReceived put them there): just need
                            // to update their timestamp for the database, we don't care if it was delivered or not

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "transactionsGroup size  : " + transactionsGroup.m_nSize);                                  

                            // Unlike 1105, the loop does not stop at a match, so position ends at
                            // the last group with the passed name.
                            for (int i=0;i<transactionsGroup.m_nSize;i++)
                            {
                                logger.writeToDebugFile(5, "Debug    ", className,
                                        "transactionsGroup name  : " 
                                        + ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName);                                 

                                try
                                {
                                    if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(passedPlaceLoggerName) == 0)
                                    {
                                        // found placeLoggerName
                                        position = i;
                                    }

                                } catch (Exception ex)
                                {
                                    logger.writeToExceptionFile(ex,
                                            10, "Exception", className, 
                                            "Exception thrown " + ex.getMessage());                             
                                }                               
                            } // for

                            ManageCacheArray transactions = null;

                            for (int i=0;i<=position;i++)
                            {
                                try
                                {
                                    transactions = 
                                        ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions;
                                } catch (Exception ex)
                                {
                                    logger.writeToExceptionFile(ex,
                                            10, "Exception", className, 
                                            "Exception thrown " + ex.getMessage());                             

                                    continue;
                                }
                                logger.writeToDebugFile(5, "Debug    ", className,
                                        "transactions size  : " + transactions.m_nSize);                                    
                                for (int j=0;j<transactions.m_nSize;j++)
                                {
                                    ITChatEntry myChat = (ITChatEntry) transactions.GetAt(j);

                                    // first change the timestamp
                                    if (m_diffenceInCurrentTime > 0)
                                        myChat.setCreatedTime(myChat.getCreatedTime() - m_diffenceInCurrentTime);
                                    else if (m_diffenceInCurrentTime < 0)
                                        myChat.setCreatedTime(myChat.getCreatedTime() - m_diffenceInCurrentTime);

                                    if (m_iAmPlaceLogger.compareTo("TRUE") == 0)
                                    {
                                        myChat.setLogArchiveData("TRUE");
                                        myChat.setProblemType(1);
                                    } else
                                    {
                                        myChat.setLogArchiveData("FALSE");
                                    }

                                    // This second check decides the flag that is kept: TRUE with
                                    // problem type 1 only when this server was logger and now is
                                    // not; FALSE otherwise.
                                    if ((m_iWasPlaceLogger.compareTo("TRUE") == 0)
                                            && (m_iAmPlaceLogger.compareTo("FALSE") == 0))
                                    {
                                        myChat.setLogArchiveData("TRUE");
                                        myChat.setProblemType(1);
                                    } else
                                    {
                                        myChat.setLogArchiveData("FALSE");
                                    }

                                    int chatIdentifier = -1;

                                    // write the chat to the database only if its log state is TRUE
                                    if (myChat.getLogArchiveData().compareTo("TRUE") == 0)
                                    {
                                        logger.writeToDebugFile(5, "Debug    ", className,
                                                "LOG 1105 chat text :" + myChat.getChatText());                             
                                        if (passedPlaceServerName != null && passedPlaceServerName.compareTo("") != 0)
                                        {
                                            myChat.setServerName(passedPlaceServerName);
                                        } else
                                        {
                                            myChat.setServerName(m_serverName);
                                        }

                                        chatIdentifier = nextUniformInt(100000,200000000);
                                        myChat.setIdentifier(chatIdentifier);

                                        // write to database request
                                        ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITECHATTODATABASE",
                                                chatIdentifier,
                                                myChat,
                                                m_cachedHistoryVector,
                                                logger);

                                        m_databaseRequestQueue.push(dbRequest); 

                                        logger.writeToDebugFile(0, "Debug    ", className,
                                                "push to database request queue");
                                    }

                                } // for
                            } // for
                        } // synchronized

                        displayMemoryCache("after");                                    

                        // Removal runs outside the transactionsGroup lock, from position down to
                        // 0.
                        for (int i=position;i>-1;i--)
                        {
                            int saveReturnedValue = -1;

                            try
                            {
                                ManageCacheArray transactions = null;
                                transactions = 
                                    ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions;

                                transactions = null;

                                saveReturnedValue = transactionsGroup.Remove(i);
                                if (saveReturnedValue == -1)
                                {
                                    int luke = 0;
                                }                               

                                displayTransactionGroups("Index : " + i + " WAS : " + m_iWasPlaceLogger + "NOW : " + m_iAmPlaceLogger);

                            } catch (Exception ex)
                            {
                                logger.writeToExceptionFile(ex,
                                        10, "Exception", className, 
                                        "transactionsGroup remove Exception thrown while removing transactions " 
                                        + ex.getMessage());                             
                            }                               


                        } // for

                        displayTransactionGroups("afterWAS : " + m_iWasPlaceLogger + "NOW : " + m_iAmPlaceLogger);
                        break;
                    }
                    // Types 1107 and 9999 are accepted and ignored.
                    case 1107:
                        break;
                    case 9999:
                    {
                        break;


                    }
                    // Type 1110 parses the message and, when it names a place, requests logged
                    // history for it from the sender.
                    case 1110:
                    {
                        // This is an indication that a plogger has updated its seeds
                        parsingSuccessful = false;
                        xmlMessage = new Hashtable();
                        parsingSuccessful = parseDataReceived(new String(event.getData()), 
                                xmlMessage, null);
                        if (!parsingSuccessful) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1110 parsing of data received as failed");
                            return;
                        }
                        placeWatched = null;
                        myRequest = null;
                        passedPlaceName = (String) xmlMessage.get(PLACENAME);


                        // fire off a retrieve cache request instead of a merge request
                        if (passedPlaceName != null)
                            createHistoryRetrieveRequest(null,
                                    sender,
                                    passedPlaceName);
                        break;
                    }
                    // Type 1200 carries archive data to merge. A merge retrieve is requested for
                    // the passed place, or for this watcher's own place when none is named.
                    case 1200:
                    {
                        parsingSuccessful = false;
                        xmlMessage = new Hashtable();

                        parsingSuccessful = parseDataReceived(new String(event.getData()), 
                                xmlMessage, null);
                        if (!parsingSuccessful) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1200 parsing of data received as failed : " + event.getData());

                            return;
                        }
                        archiveDataMessage = (String) xmlMessage.get(ARCHIVEDATA);
                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1200 : " + archiveDataMessage);                                  

                        parsingSuccessful = parseDataReceived(new String(event.getData()), 
                                xmlMessage, null);

                        // Without archive data, no request is made.
                        if (archiveDataMessage == null) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "parsing of archive data as failed : " + event.getData());

                            return;
                        }

                        placeWatched = null;
                        myRequest = null;
                        passedPlaceName = (String) xmlMessage.get(PLACENAME);


                        if (passedPlaceName != null)
                            createMergeRetrieveRequest(archiveDataMessage, 
                                    sender,                                                                             
                                    passedPlaceName); 
                        else                                                                            
                            createMergeRetrieveRequest(archiveDataMessage, 
                                    sender,                                                             
                                    m_placeName);

                        break;
                    }
                    // The compressed data holds all the params too, so the procedure is the same
                    case 1205:
                    {
                        // Type 1205 is like 1200, but the payload is zlib compressed and is
                        // inflated first. Without a passed place, the merge runs with a null place
                        // name.
                        parsingSuccessful = false;
                        xmlMessage = new Hashtable();

                        // A failed inflation gives an empty array, which fails parsing and ends
                        // the call.
                        parsingSuccessful = parseDataReceived(new String(decompressArchiveData(event.getData())), 
                                xmlMessage, null);
                        if (!parsingSuccessful) 
                        {
                            logger.writeToDebugFile(5, "Information", className,
                                    "1205 parsing of data received as failed : " 
                                    + new String(decompressArchiveData(event.getData())));

                            return;
                        }
                        archiveDataMessage = (String) xmlMessage.get(ARCHIVEDATA);
                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1205 : " + archiveDataMessage);  
                        // make sure this archive message is ok 
                        if (archiveDataMessage == null) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "parsing of archive data as failed : " + new String(decompressArchiveData(event.getData())));
                            return;
                        }

                        placeWatched = null;
                        myRequest = null;
                        passedPlaceName = (String) xmlMessage.get(PLACENAME);


                        if (passedPlaceName != null)
                            createMergeRetrieveRequest(archiveDataMessage, 
                                    sender,                                                                             
                                    passedPlaceName); 
                        else                                                                            
                            createMergeRetrieveRequest(archiveDataMessage, 
                                    sender,                                                             
                                    null);
                        break;
                    }
                    // Type 1250 merges uncompressed archive data without a retrieve, and relays
                    // the same bytes as type 1260 to every other known logger.
                    case 1250:
                    {
                        // First, make sure that archive data is not null
                        archiveDataMessage = new String(event.getData());
                        if (archiveDataMessage == null) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1250 no data received has failed ");
                            return;
                        }
                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1250 : " + archiveDataMessage); 

                        // The sender and this server are skipped when relaying.
                        sendToAlmostEveryPlaceLogger(senderName, 
                                false, 
                                event.getData());                   

                        createMergeAndDoNotRetrieveRequest(archiveDataMessage,
                                sender,
                                null);
                        break;
                    }
                    // Type 1255 is the compressed variant of 1250: the original compressed bytes
                    // are relayed as 1265, and the inflated text is merged.
                    case 1255:
                    {
                        archiveDataMessage = new String(decompressArchiveData(event.getData()));
                        // A failed inflation yields an empty array, which ends the call here.
                        if (	(archiveDataMessage == null)
                                ||	(archiveDataMessage.length() == 0))
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1255 decompressing of data received has failed ");                                 
                            return;
                        }

                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1255 : " + archiveDataMessage); 
                        sendToAlmostEveryPlaceLogger(senderName, 
                                true, 
                                event.getData());                   
                        createMergeAndDoNotRetrieveRequest(archiveDataMessage,
                                sender,
                                null);                          
                        break;
                    }   
                    // Types 1260 and 1265 are the relayed copies; they are merged but not
                    // forwarded, so a relay goes only one hop.
                    case 1260:
                    {
                        // First, make sure that archive data is not null
                        archiveDataMessage = new String(event.getData());
                        if (archiveDataMessage == null) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1260 no data received has failed ");
                            return;
                        }
                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1260 : " + archiveDataMessage); 


                        createMergeAndDoNotRetrieveRequest(archiveDataMessage,
                                sender,
                                null);
                        break;
                    }
                    case 1265:
                    {
                        archiveDataMessage = new String(decompressArchiveData(event.getData()));
                        if (	(archiveDataMessage == null)
                                ||	(archiveDataMessage.length() == 0))
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1265 decompressing of data received has failed ");                                 
                            return;
                        }

                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1265 : " + archiveDataMessage); 

                        createMergeAndDoNotRetrieveRequest(archiveDataMessage,
                                sender,
                                null);                          
                        break;
                    }   

                    // In type 1300, a logger asks for this server's priority descriptor. The
                    // reply, type 1305, is digits,prefix_login_priority_server_millis, for example
                    // 25213,PL_PL3_2_srv_1000. The digits are the key derived from the login, as
                    // in entered.
                    case 1300:
                    {
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "request 1300 from sender : " + senderName);              

                        STExtendedAttribute attributeKey = new STExtendedAttribute(
                                ATTRIBUTEKEY,
                                getServerLoginName());

                        String startOfAttributeValue = new String( m_placeLoggerPrefix +
                                "_" + getServerLoginName());
                        char[] chars = getServerLoginName().toCharArray();
                        int charToNumericValue = -1;
                        StringBuffer numericBuffer = new StringBuffer();
                        for (int i=0; i < chars.length;i++) 
                        {
                            charToNumericValue = Character.getNumericValue(chars[i]);
                            if (charToNumericValue < 0)
                                logger.writeToDebugFile(5, 
                                        "Debug    ", 
                                        className,
                                        "not good:      " + chars[i]);
                            else
                                numericBuffer.append(charToNumericValue);
                        }

                        // Truncate down to the last 10 digits
                        int lengthOfBuffer = numericBuffer.length();
                        String truncatedString =
                            numericBuffer.substring(Math.max(0, lengthOfBuffer-10));

                        // Same derivation as in entered: the numeric values of the login's
                        // characters, the last ten digits, then the low 32 bits of that number.
                        int priorityAttributeKey = Long.valueOf(truncatedString).intValue();

                        logger.writeToDebugFile(5, "Debug    ", className,
                                "converted to int : " + priorityAttributeKey);                                                  

                        StringBuffer concatAttributeString = new StringBuffer();
                        concatAttributeString.append(truncatedString);
                        concatAttributeString.append(",");			// separates the attribute key
                        concatAttributeString.append(startOfAttributeValue);
                        concatAttributeString.append("_" + getServerLoggingPriority());
                        concatAttributeString.append("_" + getServerName());
                        concatAttributeString.append("_" + new Long((new java.util.Date()).getTime()).toString());


                        sender.sendData(1305,
                                concatAttributeString.toString().getBytes());
                        break;
                    }
                    // Type 1305 is a logger's priority descriptor. The part before the first comma
                    // is set aside, and the rest is parsed into login, priority, server and
                    // creation time, with ATTRIBUTEKEY standing as the attribute key. The record
                    // for that login is then created or updated.
                    case 1305:
                    {
                        dataReceivedString = new String(event.getData());
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "received 1305 " + dataReceivedString + " from sender : " + senderName);                               

                        indexOfComma = dataReceivedString.indexOf(',');

                        if (indexOfComma == -1) 
                        {
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "received 1305 but problem parsing" 
                                    + dataReceivedString
                                    + " from sender : " + senderName);                              
                            return;
                        }
                        // The derived digits sent before the comma are not used further.
                        String stSenderId = dataReceivedString.substring(0, 
                                indexOfComma);
                        String attributeStuff =
                            dataReceivedString.substring(indexOfComma + 1);
                        // What we expect from attribute data:
                        //	   index 0 = login name
                        //	   index 1 = server logging priority
                        //	   index 2 = server name
                        //	   index 3 = attribute creation time
                        //	   index 4 = attribute key
                        final int nNumberofAttributePivots = 5;
                        String[] parsedStrings = new String[nNumberofAttributePivots];

                        int serverLoggingPriority = -1;
                        int priorityAttributeKey = -1;
                        long lCreatedTime = -1;
                        final int strServerName = 2;
                        final int strLoginName = 0;
                        final int strServerLoggingPriority = 1;

                        final int strAttributeCreatedTime = 3;
                        final int strAttributeKey = 4;

                        boolean determineCurrentLogger = false;

                        // Login and server must not contain underscores, since parseAttribute
                        // splits on the first three of them; the creation time takes the rest of
                        // the text.
                        boolean ableToParseAttribute = parseAttributeFromDataChannel(
                                ATTRIBUTEKEY, 
                                attributeStuff,
                                parsedStrings);

                        if (!ableToParseAttribute) break;

                        // A non-numeric priority or time ends the call without changing any
                        // record.
                        try
                        {
                            serverLoggingPriority = 
                                Integer.valueOf(parsedStrings[strServerLoggingPriority]).intValue();
                            priorityAttributeKey = 
                                Integer.valueOf(parsedStrings[strAttributeKey]).intValue();
                            lCreatedTime = 
                                Long.valueOf(parsedStrings[strAttributeCreatedTime]).longValue();
                        } catch (Exception ex)
                        {
                            logger.writeToExceptionFile(ex,
                                    6, "Exception", className, 
                                    "received 1305 exception thrown during conversion : " 
                                    + dataReceivedString);  
                            return;
                        }

                        ITPriorityInformation priorityInformation = null;

                        // A new login gets a full record at once.
                        if (m_knownServerLoggingPriorities.containsKey(parsedStrings[strLoginName]) == false)
                        {
                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "create new priority record : " 
                                    + serverLoggingPriority 
                                    + " " 
                                    + parsedStrings[strLoginName]
                                                    + " " + parsedStrings[strServerName]);                                      
                            priorityInformation = new ITPriorityInformation(
                                    parsedStrings[strServerName], // Server name
                                    parsedStrings[strLoginName],  // Login name
                                    serverLoggingPriority,
                                    priorityAttributeKey);                  
                            priorityInformation.setAttributeCreatedTime(lCreatedTime);

                            m_knownServerLoggingPriorities.put(parsedStrings[strLoginName], priorityInformation);

                            // Starting the attribute count at 1 marks that this logger's
                            // descriptor has arrived, which handleAsIfUserJustEntered needs before
                            // it treats the logger as active.
                            if (priorityInformation.getAttributeCount() == 0) priorityInformation.incrementAttributeCount();
                            determineCurrentLogger = true;
                        } else // update the record
                        {
                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "priority record already exists, updating : " 
                                    + serverLoggingPriority 
                                    + " " 
                                    + parsedStrings[strLoginName]
                                                    + " " + parsedStrings[strServerName]);                                      

                            priorityInformation = (ITPriorityInformation) 
                                m_knownServerLoggingPriorities.get(parsedStrings[strLoginName]);                                    

                            priorityInformation.setServerName(parsedStrings[strServerName]);

                            // A priority value of -1 means it has no value yet
                            if (priorityInformation.getPriorityValue() == -1)
                            {

                                determineCurrentLogger = true;

                            }

                            if (priorityInformation.getAttributeCount() == 0) priorityInformation.incrementAttributeCount();
                            // A record created on entry still holds creation time -1, so the first
                            // descriptor fills in key, time and priority.
                            if (priorityInformation.getAttributeCreatedTime() == -1)
                            {
                                // means this is the first record
                                priorityInformation.setAttributeCreatedTime(lCreatedTime);
                                priorityInformation.setAttributeKey(priorityAttributeKey);
                                priorityInformation.setPriorityValue(serverLoggingPriority);

                            } else
                            {
                                // check whether to store the new record or keep the current one

                                if (priorityInformation.getAttributeCount() == 0) priorityInformation.incrementAttributeCount();

                                // A newer descriptor replaces the record and removes the attribute
                                // under the old key from the place. An older or equal one is
                                // dropped, and the attribute under the received key, ATTRIBUTEKEY
                                // here, is removed.
                                if (priorityInformation.getAttributeCreatedTime() < lCreatedTime)
                                {
                                    // the attribute passed is newer than what we currently have,
                                    // so the old attribute is removed

                                    logger.writeToDebugFile(6, "Debug    ", className,
                                            "priority record is old, need to replace and delete out of date attribute: " 
                                            + priorityInformation.getAttributeCreatedTime()
                                            + " " 
                                            + priorityInformation.getPriorityValue()
                                                                            + " " 
                                                                                            + priorityInformation.getLoginName()
                                                                                                            + " " 
                                                                                                                                            + priorityInformation.getServerName());
                                    // Needs m_place; the record's key may be -1 when it was never
                                    // learned.
                                    m_place.removeAttribute(priorityInformation.getAttributeKey());

                                    priorityInformation.setServerName(parsedStrings[strServerName]);
                                    priorityInformation.setAttributeCreatedTime(lCreatedTime);
                                    priorityInformation.setAttributeKey(priorityAttributeKey);
                                    priorityInformation.setPriorityValue(serverLoggingPriority);

                                    logger.writeToDebugFile(6, "Debug    ", className,
                                            "priority record is updated : " 
                                            + priorityInformation.getAttributeCreatedTime()
                                            + " " 
                                            + priorityInformation.getPriorityValue()
                                                                            + " " 
                                                                                            + priorityInformation.getLoginName()
                                                                                                            + " " 
                                                                                                                                            + priorityInformation.getServerName());
                                } else
                                {
                                    // this attribute is too old, remove it from this place
                                    logger.writeToDebugFile(6, "Debug    ", className,
                                            "attribute is old, : " 
                                            + parsedStrings[strAttributeCreatedTime] + " "
                                            + serverLoggingPriority 
                                            + " " 
                                            + parsedStrings[strLoginName]
                                                    + " " + parsedStrings[strServerName]);                          

                                    m_place.removeAttribute(priorityAttributeKey);
                                } // if

                            } // if

                            // The record is stored back under the login name whichever branch ran.
                            m_knownServerLoggingPriorities.put(parsedStrings[strLoginName], priorityInformation);

                        } // if


                        UserInPlace[] processTheseUsersInPlace = null;

                        synchronized (placeLoggersInPlace)
                        {
                            Object[] tempArray = placeLoggersInPlace.values().toArray();
                            processTheseUsersInPlace = new UserInPlace[tempArray.length];
                            for (int i=0; i < tempArray.length; i++)
                            {
                                processTheseUsersInPlace[i] = (UserInPlace) tempArray[i];
                            }
                        }
                        break;
                    }
                    // Unknown types are only logged to the error file.
                    default:
                    {
                        // log unknown data types
                        logger.writeToErrorFile(9, "Debug    ", className,
                                "ITPlaceWatcher.dataReceived datatype is not known: " 
                                + event.getDataType());  
                    }
                } // switch
            } // sync...
        } else
        {
            logger.writeToDebugFile(5, "Debug    ", className,"ITPlaceWatcher.dataReceived user was not in place so don't send data");           
        } // if
        logger.writeToDebugFile(5, "Debug    ", className, "Exiting  dataReceived");  
        logger.writeToDebugFile(5, "Debug    ", className, "ITPlaceWatcher.dataReceived exiting dataReceived");         
    }

	// sends the data to every place logger except the sender and the server itself
	public void sendToAlmostEveryPlaceLogger(String exceptSenderName,
			boolean isCompressed, byte[] eventData)
	{
		// Relays to each known placelogger except the sender and this server, as type 1260 for
		// plain data or 1265 for compressed data. m_myself must be set and exceptSenderName must
		// not be null.
		Enumeration walkHash = placeLoggersInPlace.elements();
		while (walkHash.hasMoreElements())
		{
			UserInPlace userInPlace = (UserInPlace) walkHash.nextElement();
			String userInPlaceName = userInPlace.getName();
			if ((userInPlaceName.compareTo(exceptSenderName) == 0)
					|| (userInPlaceName.compareTo(m_myself.getName()) == 0))
			{
			}
			else
			{
				if (!isCompressed)
				{
					userInPlace.sendData(1260, eventData);
				}
				else
				{
					userInPlace.sendData(1265, eventData);
				}
			}
		}
	}
	
	
	/**
	 * Returns true when userName matches the name of a logger in placeLoggersInPlace, and false
	 * otherwise; getLastVistors uses it to skip loggers.
	 */
	public boolean verifyNotPlaceLogger(String userName)
	{
		Enumeration walkHash = placeLoggersInPlace.elements();
		boolean foundUser = false;
		while (walkHash.hasMoreElements())
		{
			UserInPlace userInPlace = (UserInPlace) walkHash.nextElement();
			String userInPlaceName = userInPlace.getName();
			if (userInPlaceName.compareTo(userName) == 0)
				return true;
		}
		return foundUser;
	}


	/**
	 * Returns true when the handover data holds the same chat text posted by the same user; 1105
	 * then leaves that chat unlogged. Text found under another poster gives false.
	 */
	public boolean determineIfNeedToLogChat(String chatText, String userName,
			Hashtable transactionsData  )
	{
		String foundUserName = (String) transactionsData.get(chatText);
		if ((foundUserName != null) && (foundUserName.compareTo(userName) == 0))
			return true;
		else
			return false;
	}

		
	/**
	 * Writes each cached entry's server, problem type, text and date to the debug file at level 4;
	 * m_cachedHistoryVector must be set.
	 */
	public void displayMemoryCache(String when)
	{
		logger.writeToDebugFile(4, "Debug    ", className,
				"********************************************************************************");
		logger.writeToDebugFile(4, "Debug    ", className,
				"Entrying  displayMemoryCache");

		logger.writeToDebugFile(4, "Debug    ", className,
				"displayMemoryCache() : " + when);

		for (int j = 0; j < m_cachedHistoryVector.m_nSize; j++)
		{
			ITCacheArrayEntry myChat = (ITCacheArrayEntry) m_cachedHistoryVector
					.GetAt(j);
			logger.writeToDebugFile(4, "Debug    ", className,
					"ITPlaceWatcher chat entry  : " + myChat.getServerName()
							+ " " + myChat.getProblemType() + " "
							+ myChat.getChatText() + " "
							+ myChat.getCreatedDate());
		}
		logger.writeToDebugFile(4, "Debug    ", className,
				"Exiting displayMemoryCache");
		logger.writeToDebugFile(4, "Debug    ", className,
				"********************************************************************************");

	}
	// get last number of present vistors
	public int getLastVistors(int howManyVistors, Hashtable enteredUsersInPlace)
	{
		// Refills enteredUsersInPlace with up to howManyVistors distinct recent visitors from the
		// cache and returns the cache size, which callers keep as the last visitor index. The walk
		// runs from the top index down and skips null entries, nameless entries, known
		// placeloggers, Entered Place records and repeated names. Without a cache data array, the
		// size is returned and nothing is added.
		int vectorSz = m_cachedHistoryVector.m_nSize;
		Hashtable lookForDups = new Hashtable();
		int loopCnt = 1;
		if (m_cachedHistoryVector.GetDataPtr() == null)
			return vectorSz;
		else
		{
			// The walk starts at m_nSize itself; any failure while reading an index is logged and
			// the walk goes on.
			for (int j = vectorSz; j >= 0; j--)
			{
				try
				{
					ITCacheArrayEntry myChat = (ITCacheArrayEntry) m_cachedHistoryVector
							.GetAt(j);
					if (myChat == null)
						continue;

					// get first instance of person name
					String vistorName = myChat.getUserName();
					if (vistorName == null)
					{
						continue;
					}
					if (verifyNotPlaceLogger(vistorName))
					{
						continue;
					}
					StringBuffer chatText = myChat.getChatText();
					if (chatText.toString().startsWith("=== Entered Place ==="))
					{
						continue;
					}
					if (lookForDups.containsKey(vistorName))
					{
						continue;
					}

					lookForDups.put(vistorName, vistorName);
					// With howManyVistors 5, the sixth distinct name ends the walk without being
					// added.
					if (loopCnt > howManyVistors)
					{
						break;
					}
					// Visitors are keyed by their cache index, so the keys need not be
					// consecutive, and the 220 walk stops at the first gap.
					enteredUsersInPlace.put(new Integer(j),
							new ITEnteredPersonInformation(vistorName, myChat
									.getUserId(), true));
					loopCnt++;
				}
				catch (Exception ex)
				{
					logger
							.writeToExceptionFile(ex, 10, "Exception",
									className, "Exception thrown "
											+ ex.getMessage());
				}
			}
		}
		return vectorSz;

	}

	
	/**
	 * Asks for logged history merged with the given archive data.
	 */
	public void createMergeRetrieveRequest(String archiveData,
			PlaceMember sender, String placeName)
	{
		logger.writeToDebugFile(6, "Debug    ",
				className, "Entering  createMergeRetrieveRequest)");
		retrieveRequest("RETRIEVE_MERGELOGGEDHISTORY_CACHED", archiveData,
				sender, placeName);
	}
	

	/**
	 * Asks for logged history with no archive data.
	 */
	public void createHistoryRetrieveRequest(String archiveData,
			PlaceMember sender, String placeName)
	{
		logger.writeToDebugFile(6, "Debug    ",
				className, "Entering  createHistoryRetrieveRequest)");
		retrieveRequest("RETRIEVE_LOGGEDHISTORY_CACHED", archiveData, sender,
				placeName);
	}
	
	
	/**
	 * Merges the given archive data without returning history.
	 */
	public void createMergeAndDoNotRetrieveRequest(String archiveData,
			PlaceMember sender, String placeName)
	{
		logger.writeToDebugFile(6, "Debug    ",
				className, "Entering  createMergeAndDoNotRetrieveRequest)");
		retrieveRequest("RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED", archiveData,
				sender, placeName);
	}


	// builds a retrieve request of the given type for the requested place
	public void retrieveRequest(String requestType, String archiveData,
			PlaceMember sender, String placeName)
	{
		// Builds a retrieve request for the managed place whose UNID matches placeName, or for the
		// first managed place when placeName is null. The request is sent only when a 999 watcher
		// of that place is in session. Otherwise that watcher is entered or an ENTERPLACE request
		// is queued, and the request is dropped. Only the first matching managed place is handled,
		// and no match sends nothing.
		ITPlaceWatcher placeWatched = null;
		ITRetrieveRequest myRequest = null;
		int retrieveArchiveLimit = -1;
		int j = 0;
		while (j < this.m_managedPlaces.size())
		{
			// get information about place (place display name and place-id)
			ITPlaceInfo placeInfo = (ITPlaceInfo) m_managedPlaces.get(j);
			logger.writeToDebugFile(0, "Debug    ",
					className, "place display name  : "
							+ placeInfo.getPlaceDisplayName());
			logger.writeToDebugFile(0, "Debug    ",
					className, "place id : " + placeInfo.getPlaceUNID());

			//
			// skip places other than the requested one
			//
			if (placeName != null)
			{
				boolean comparedResult = placeInfo.getPlaceUNID().compareTo(
						placeName) == 0;
				if (comparedResult)
				{
				}
				else
				{
					j++;
					continue;
				}
			}

			//
			// extract the cutoff time when chat archive retrieve should stop
			//
			retrieveArchiveLimit = placeInfo.getHoursCacheToReturn();
			// hourly and not daily, 3 days ago
			if (retrieveArchiveLimit <= 0)
			{
				// Zero or negative hours fall back to 72.
				retrieveArchiveLimit = 72;
			}

			logger.writeToDebugFile(0, "Debug    ",
					className, "create ITRetrieveRequest object");

			// collect the place loggers other than the server login
			UserInPlace[] processTheseUsersInPlace = null;
			// With a place name, the loggers not named like this server's login go into the
			// request. The array keeps its full size, so skipped entries leave nulls at the end:
			// loggers A, B and this server give [A, B, null].
			if (placeName != null)
			{
				synchronized (placeLoggersInPlace)
				{
					Object[] tempArray = placeLoggersInPlace.values().toArray();
					processTheseUsersInPlace = new UserInPlace[tempArray.length];

					int z = 0;
					for (int i = 0; i < tempArray.length; i++)
					{
						if (((UserInPlace) tempArray[i]).getName().compareTo(
								m_serverLoginName) != 0)
						{
							processTheseUsersInPlace[z++] = (UserInPlace) tempArray[i];
						}
					}
				}
			}
			// The debug text casts sender to UserInPlace, so the sender must be one.
			displayMemoryCache("retrieveRequest with request type : "
					+ requestType + " from sender ["
					+ ((UserInPlace) sender).getName() + "] " + "in place ["
					+ ((UserInPlace) sender).getPlace().getName() + "] for ["
					+ m_placeName + "] plus archive data [" + archiveData + "]");
			// create a request to retrieve chat information from place
			myRequest = new ITRetrieveRequest(requestType,
					(UserInPlace) sender, m_cachedHistoryVector,
					retrieveArchiveLimit, m_serverInterfacePlace,
					archiveData, processTheseUsersInPlace,
					null, transactionsGroup, logger);
			
			// Requests built here are always marked for compression.
			myRequest.setArchiveToBeCompressed(true);
			
			//
			// m_managedPlaces holds list of places that are to be logging
			// m_refWatchedPlaces holds the watchers of those places
			//  
			
			int watchedPlacesSz = m_refWatchedPlaces.size();
			for (int k = 0; k < watchedPlacesSz; k++)
			{

				placeWatched = (ITPlaceWatcher) m_refWatchedPlaces.get(k);
				
				// only places monitored by SydaVexMonitor (999)
				int iPlaceMonitorType = placeWatched.getWhoWillMonitorFlag();
				// Only watchers with monitor type 999 are considered, and with a place name only
				// the one of that name.
				if (iPlaceMonitorType == 999)
				{
				}
				else
				{
					placeWatched = null;
					continue;
				}
				
				if ((placeName == null) || (placeWatched.m_placeName.compareTo(placeName) == 0))
				{
				}
				else
				{
					placeWatched = null;
					continue;
				}

				// A watcher never entered is entered now, and the request is dropped since the
				// result of that entry is not yet known.
				if (placeWatched.m_placeStatus == null)
				{
					logger.writeToDebugFile(0, "Debug    ",
							className, "\t SydaVexMonitor Place has null status " + placeWatched.m_placeName);
					logger.writeToDebugFile(0, "Debug    ",
							className, "\t SydaVexMonitor try to enter and create place " + placeWatched.m_placeName);

					placeWatched.getPlaceServiceReference();
					placeWatched.enterPlace();

					// don't know status yet of place enter attempt
					placeWatched = null;
					break;
					// EXIT LOOP
				}
				else
				{
					// Any status other than failed or left counts as in session, and the loop ends
					// with that watcher selected.
					if ((placeWatched.m_placeStatus.compareTo("ENTERPLACEFAILED") == 0)
							|| (placeWatched.m_placeStatus.compareTo("LEFTPLACE") == 0))
					{
					}
					else
					{
						// place already in session - use place
						break;
						// EXIT LOOP
					}
				}

				String archiveTypeRequest = "ENTERPLACE";
					
					logger
							.writeToDebugFile(0, "Debug    ", className,
									"RequestType:" + archiveTypeRequest + " "
											+ placeWatched.m_placeName);

					// check if this place watched object's place
					// already in the archive request queue
					if (determineIfAlreadyInArchiveRequestQueue(
							placeWatched.m_archiveRequestQueue,
							placeWatched.m_placeName) == false)
					{
					}
					else
					{
						// An ENTERPLACE request already waiting for that place is not repeated,
						// and the search goes on to the next watcher.
						logger.writeToDebugFile(0, "Debug    ",
								className,
								"already in queue, RequestType:"
										+ archiveTypeRequest + " "
										+ placeWatched.m_placeName);
						placeWatched = null;
						continue;
					}

					ITArchiveRequest myReEnterRequest = new ITArchiveRequest(
							archiveTypeRequest, placeWatched.m_placeName,
							placeWatched.m_placeName, placeWatched.m_placeType,
							placeWatched.m_placeMonitorType,
							placeWatched.m_archiveRequestQueue, null, null,
							null, 0, logger);
					placeWatched.m_archiveRequestQueue.push(myReEnterRequest);

					// notify queue listener thread pool of the queued request
					this.m_manageThreadPoolQueue.push("ARCHIVE");

					// there is back-end processing (asynchronous) going on
					placeWatched = null;
					break;
				}
			

			// The request goes to this watcher's retrieve queue or inline monitor, not to the
			// queue of the watcher that was found.
			if (placeWatched != null)
			{
				if (m_myRetrieveMonitor != null)
				{
					logger.writeToDebugFile(9, "Debug    ", className,
							"Using InLineRetrieveMonitor class for archive retrieval");
					m_myRetrieveMonitor.processRequest(myRequest);
				}
				else
				{
					logger.writeToDebugFile(0, "Debug    ", className,
							"push onto retrieve request queue");
					this.m_retrieveRequestQueue.push(myRequest);
					// notify queue listener thread pool of complete request
					this.m_manageThreadPoolQueue.push("RETRIEVE");
				}
			}

			// Only the first managed place that passes the filter is processed.
			break;
		}
	}


	/**
	 * Extracts the task identifiers from the given data string.
	 * 
	 * @param dataString the string holding the task identifier tags
	 * @return an array of at most m_loopLimit + 1 task identifiers
	 */
	public String[] parseTaskIdentifier(String dataString)
	{
		// Gather task identifier tags with delimiters
		ITArchiveChatDataRoutinues formatedTaskIdentifiers = new ITArchiveChatDataRoutinues(
				dataString);
		// Reads up to m_loopLimit + 1 identifiers, three here, from <identifiers> elements inside
		// <taskIdentifiers> and returns them in order. Slots not filled stay null, and identifiers
		// after the third are ignored.
		String extractTaskIndentifiers = formatedTaskIdentifiers
				.getStrBetweenTags("<taskIdentifiers>", "</taskIdentifiers>");

		ITArchiveChatDataRoutinues baseTaskIdentifiers = new ITArchiveChatDataRoutinues(
				extractTaskIndentifiers);

		String[] taskIdentifierArray;
		taskIdentifierArray = new String[m_loopLimit+1];
		int taskIdentifierCnt = 0;

		// Gather task identifier data without delimiters
		boolean doneParsing = false;
		while (doneParsing == false)
		{
			String extractTaskIdentifier = baseTaskIdentifiers
					.getNxtStrBetweenTags("<identifiers>", "</identifiers>");
			if (extractTaskIdentifier == null)
			{
				doneParsing = true;
				continue;
			}
			else
			{
				taskIdentifierArray[taskIdentifierCnt++] = new String(extractTaskIdentifier);
				// Stops after the third identifier, so the array index cannot pass its end.
				if (taskIdentifierCnt > m_loopLimit)
				{
					doneParsing = true;
					continue;
				}
			}
		}

		// Return the fully parsed object
		return taskIdentifierArray;
	}


	/**
	 * Walks the archived chat records of the given history buffer.
	 * 
	 * @param historyBuffer the archived history to parse
	 */

	public void testParsing(StringBuffer historyBuffer)
	{
		// Gather ALL history data with delimiters
		ITArchiveChatDataRoutinues formatedChatStream1 = new ITArchiveChatDataRoutinues(
				historyBuffer);

		// Reads the first username and imtext of each chatrec; the values are not kept or
		// returned. An archive without the < archive> element ends the call at once.
		String record1 = formatedChatStream1.getStrBetweenTags("< archive>",
				"< /archive>");
		if (record1 == null)
		{
			return;
		}
		else
		{
			// Gather individual chat records

			String holdString1 = null;
			String holdString2 = null;
			boolean notDone1 = true;
			boolean notDone2 = true;

			ITArchiveChatDataRoutinues formatedChatStream2 = null;
			formatedChatStream2 = new ITArchiveChatDataRoutinues(record1);
			String record2 = null;
			ITArchiveChatDataRoutinues formatedChatStream3 = null;
			while (notDone1)
			{
				// Gather chat record from all history with delimiters
				record2 = formatedChatStream2.getNxtStrBetweenTags(
						"<chatrec>", "</chatrec>");
				if (record2 == null)
				{
					notDone1 = false;
				}
				else
				{
					// parse individual record into user name and chat
					formatedChatStream3 = new ITArchiveChatDataRoutinues(record2);
					notDone2 = true;
					while (notDone2)
					{
						holdString1 = formatedChatStream3.getNxtStrBetweenTags(
								"<username>", "</username>");
						if (holdString1 == null)
							notDone2 = false;
						else
						{
							holdString2 = formatedChatStream3
									.getNxtStrBetweenTags("<imtext>",
											"</imtext>");
							if (holdString2 == null)
								notDone2 = false;
							else
							{
								notDone2 = false;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Failures to change allowed users or to remove attributes are not acted on.
	 */
	public void addAllowedUsersFailed(SectionEvent evt)
	{
	}
	
	public void removeAllowedUsersFailed(SectionEvent evt)
	{
	}
	
	public void removeAttributeFailed(PlaceMemberEvent evt)
	{
	}
	/**
	 * Get a particular Place Member’s Attribute
	 * 
	 * @param   attribute is a String consisting of the
	 * attribute to be processed.  It is the source of data to be normalized.
	 * 
	 * @return true if the attribute was parsed into parsedStrings, <br>
	 * 		   false if there is a problem parsing the attribute. <br>
	 */

	public boolean parseAttribute( String attribute, String[] parsedStrings )
	{
		// Splits a descriptor of the form prefix_login_priority_server_created into
		// parsedStrings[0] to [3] and returns true; index 4 is left to the caller. With prefix PL,
		// PL_PL3_2_srv_1000 gives PL3, 2, srv and 1000. Text without the prefix and underscore, or
		// with fewer than three more underscores, returns false, possibly after some slots were
		// filled.
		boolean parsingStatus = false;

		String serverLoginNameAndPriorityAndServerName;
		// only a place logger attribute is parsed
		if ( !attribute.startsWith(m_placeLoggerPrefix + "_") )
			{
			return parsingStatus;
			}

		try
		{
			serverLoginNameAndPriorityAndServerName =
					attribute.substring(
							(m_placeLoggerPrefix + "_").length());
		}
		catch (Exception ex)
		{
			logger.writeToErrorFile(9, "Debug    ", className,
					"parseAttribute: failed to parse attribute: [" +
					attribute + "]");
			return parsingStatus;
		}

		int strServerName = 2;
		int strLoginName = 0;
		int strServerLoggingPriority = 1;
		int strAttributeCreatedTime = 3;
		int strAttributeKey = 4;
		String strServerLoggingPriorityAndServerName = null;
		String strServerNameAndCreatedTime = null;
		// The login ends at the first underscore after the prefix, so a login holding an
		// underscore shifts every later field.
		int indexOfUnderscore = serverLoginNameAndPriorityAndServerName.indexOf('_');
		if (indexOfUnderscore == -1)					// didn't find underscore
			{
			logger.writeToErrorFile(9, "Debug    ", className,
					"login name not found: " + serverLoginNameAndPriorityAndServerName );
			return parsingStatus;
			}
		
		try
		{
			parsedStrings[strLoginName] =  
					serverLoginNameAndPriorityAndServerName.
					substring(0,indexOfUnderscore);
			strServerLoggingPriorityAndServerName = 
					serverLoginNameAndPriorityAndServerName.
					substring(indexOfUnderscore + 1);
			indexOfUnderscore = strServerLoggingPriorityAndServerName.indexOf('_');
			if (indexOfUnderscore == -1)				// didn't find underscore
				{
				logger.writeToDebugFile(0, "Debug    ", className,
						"priority attribute not found: " + strServerLoggingPriorityAndServerName );
				return parsingStatus;
				}
			parsedStrings[strServerLoggingPriority] = 
					strServerLoggingPriorityAndServerName.
					substring(0,indexOfUnderscore);
			strServerNameAndCreatedTime = 
					strServerLoggingPriorityAndServerName.
					substring(indexOfUnderscore + 1);
			
			indexOfUnderscore = strServerNameAndCreatedTime.indexOf('_');
			if (indexOfUnderscore == -1)				// didn't find underscore
				{
				logger.writeToDebugFile(0, "Debug    ", className,
						"priority attribute not found: " + strServerLoggingPriorityAndServerName );
				return parsingStatus;
				}
			
			// The server name ends at the next underscore, and everything after it is the creation
			// time, underscores included.
			parsedStrings[strServerName] = 
					strServerNameAndCreatedTime.
					substring(0,indexOfUnderscore);
			parsedStrings[strAttributeCreatedTime] =
					strServerNameAndCreatedTime.
					substring(indexOfUnderscore+1);
			
		}
		catch ( Exception xcpt )
		{
			logger.writeToExceptionFile( xcpt, 10, "Exception", className, "attribute is: " + attribute );
			return parsingStatus;
		}
	    
		parsingStatus = true;
	    if (!parsingStatus)
	    	logger.writeToDebugFile( 0, "Information", className, "attribute is: " + attribute );
	    
	    return parsingStatus;
	}
	

	/**
	 * Get a particular Place Member’s Attribute
	 * 
	 * @param   event is the event to grab and process the attribute.
	 * @return true if the attribute of the event was parsed into parsedStrings, <br>
	 * 		   false otherwise. <br>
	 */

	public boolean parseAttributeFromEvent( PlaceMemberEvent event, String[] parsedStrings  )
	{
		// The event attribute's numeric key goes into parsedStrings[4] and its text is split by
		// parseAttribute, so parsedStrings needs five slots. A null attribute returns false, and
		// an exception is logged and also returns false.
		boolean parsingStatus = false;
		
		int strServerName = 2;
		int strLoginName = 0;
		int strServerLoggingPriority = 1;
		int strAttributeCreatedTime = 3;
		int strAttributeKey = 4;

	    try 
	    	{
		    STExtendedAttribute receivedAttr = event.getAttribute();
		    if ( receivedAttr == null )
		    	{
		    	return parsingStatus;
		    	}
		    String strAttribute = receivedAttr.getString();
		    logger.writeToDebugFile( 0, "Information", className, " step 3 " );	
		    int theKey = receivedAttr.getKey();
	      parsedStrings[strAttributeKey] = String.valueOf(theKey);
	      logger.writeToDebugFile( 0, "Information", className, " step 4 " );	
	      parsingStatus = parseAttribute(strAttribute,parsedStrings);
	      if (!parsingStatus)
		      {
		    	logger.writeToDebugFile( 0, "Information", className, " step 5 " );	
		    	logger.writeToDebugFile( 0, "Information", className, " numeric key: " + theKey + "attribute is: " + strAttribute );
		      }
		 
	    }	
	    catch (Exception ex) 
			{
	    	logger.writeToExceptionFile( ex, 10, "Exception",className, " parseAttributeFromEvent exception getting attribute key"+ ex.toString() );
			}
	    return parsingStatus;
	}


	/**
	 * Same as parseAttributeFromEvent, but with the key and text supplied directly, as the 1305
	 * handler does. Exceptions go to the debug file and return false.
	 */
	public boolean parseAttributeFromDataChannel(int theKey, String strAttribute, String[] parsedStrings) {
		boolean parsingStatus = false;
		final int strServerNameIdx = 2;
		final int strLoginNameIdx = 0;
		final int strServerLoggingPriorityIdx = 1;
		final int strAttributeCreatedTimeIdx = 3;
		final int strAttributeKeyIdx = 4;
		try {
			
			parsedStrings[strAttributeKeyIdx] = String.valueOf(theKey);
			
			logger.writeToDebugFile(0, "Information", className, " step 4 ");
			parsingStatus = parseAttribute(strAttribute, parsedStrings);
			if (!parsingStatus) {
				logger.writeToDebugFile(0, "Information", className, " step 5 ");
				logger.writeToDebugFile(
						0, 
						"Information", 
						className, 
						" numeric key: " + theKey + "attribute is: " + strAttribute);
			}
		}
		catch (Exception ex) {
			logger.writeToDebugFile(
				0,
				"Exception",
				className,
				" parseAttributeFromEvent exception getting attribute key" + ex.toString());
		}
		return parsingStatus;
	}
	
	/**
	 * Appends the held chats as an archive: < archive>, then a chattxt and postername pair for
	 * each chat in groups 0 through the first group named after the current placelogger, then <
	 * /archive>. position starts at 0, so when no group matches only group 0 is included. For
	 * example, groups A with 2 chats and B with 1 chat, with current B, give three pairs.
	 */
	public void rollupCurrentCachedTransactions(StringBuffer currentCachedTransactions) {
			currentCachedTransactions.append("< archive>");
			int position = 0;
			synchronized( transactionsGroup ) {
				displayTransactionGroups("rollupCurrentCachedTransactions before");
				logger.writeToDebugFile(
						0,
						"Debug    ",
						className,
						"transactionsGroup size in rollupCurrentCachedTransactions : " + transactionsGroup.m_nSize);
				
				for(int i = 0 ;i < transactionsGroup.m_nSize; i++) {
					logger.writeToDebugFile(
							0,
							"Debug    ",
							className,
							"transactionsGroup name  : " + ((ITStoreChatTransactions)(transactionsGroup.GetAt(i)) ).m_currentPlaceLoggerName);
					try {
					if( ((ITStoreChatTransactions)(transactionsGroup.GetAt(i)) ).m_currentPlaceLoggerName.compareTo(m_currentPlaceLoggerName) == 0) {
						position = i;
						break;
					}
					} catch( Exception ex ) {
						logger.writeToExceptionFile( ex, 10, "Exception", className,
						"Exception thrown in rollupCurrentCachedTransactions 1" + ex.getMessage());
					}
				}
				for(int i = 0 ;i <= position; i++) {
					ManageCacheArray transactions;
					try {
						transactions= ( (  (ITStoreChatTransactions)(transactionsGroup.GetAt(i)) ).m_chatTransactions );
					} catch (Exception ex) {
						logger.writeToExceptionFile( ex, 6, "Exception", className,
						"Exception thrown in rollupCurrentCachedTransactions 2" + ex.getMessage());
						continue;
					}
					logger.writeToDebugFile(
							6,
							"Debug    ",
							className,
							"transactions size in rollupCurrentCachedTransactions: " + transactions.m_nSize);
					
					// Each chat contributes its text and poster name as a pair, the shape that
					// parseTransactionsData reads.
					for(int j = 0 ;j < transactions.m_nSize; j++) {
						ITChatEntry myChat = (ITChatEntry)(transactions.GetAt(j) );
						currentCachedTransactions.append("<chattxt>");
						currentCachedTransactions.append(myChat.getChatText());
						currentCachedTransactions.append("</chattxt>");
						currentCachedTransactions.append("<postername>");
						currentCachedTransactions.append(myChat.getUserName());
						currentCachedTransactions.append("</postername>");
					}
				}
			}
			currentCachedTransactions.append("< /archive>");
	}
	
	/**
	 * Wraps one identifier in <identifiers> inside <taskIdentifiers>, the shape that
	 * parseTaskIdentifier reads back.
	 */
	public void buildTaskIdentifierBuffer(StringBuffer taskIdentifierBuffer,String taskIdenifier){
		taskIdentifierBuffer.append("<taskIdentifiers>");
		taskIdentifierBuffer.append("<identifiers>");
		taskIdentifierBuffer.append(taskIdenifier);
		taskIdentifierBuffer.append("</identifiers>");
		taskIdentifierBuffer.append("</taskIdentifiers>");
	}
	
	
	/**
	 * Makes this server the current placelogger, but only once m_place is set. It takes name,
	 * server and priority from its own record in m_knownServerLoggingPriorities when one exists,
	 * and keeps the current values otherwise. The current values move to the previous fields, the
	 * logger flag is set, and a STARTPLACELOGGING marker is queued. The current logger name must
	 * be in placeLoggersInPlace, since its member id goes into the marker; a missing entry makes
	 * getId fail with a NullPointerException.
	 */
	public void forceSelfToBeCurrentPlaceLogger(){
		logger.writeToDebugFile(0,"Error      ",className, " forceSelfToBeCurrentPlaceLogger - was " + m_previousPlaceLoggerName);
		boolean parseStatus = false;
		final int strServerNameIdx = 2;
		final int strLoginNameIdx = 0;
		final int strServerLoggingPriorityIdx = 1;
		String[] parsedStrings = new String[3];
		int serverLoggingPriority = -1;
		if (m_place != null) {
			String saveServerName = m_currentLoggerServer;
			String saveLoggerName = m_currentPlaceLoggerName;
			int savePriority = m_currentLoggerPriority;
			// Hashtable methods lock the same object, so puts and removes on other threads wait
			// while this walk runs.
			synchronized (m_knownServerLoggingPriorities) { 
				Enumeration stepThruPrioritiesInner = m_knownServerLoggingPriorities.elements(); 
				while (stepThruPrioritiesInner.hasMoreElements()) {
					ITPriorityInformation priorityInformation = (ITPriorityInformation) stepThruPrioritiesInner.nextElement();
					// m_myself must be set; the record is matched by this server's own login name.
					if (priorityInformation.getLoginName().compareTo(m_myself.getName()) == 0){ 
						saveServerName = priorityInformation.getServerName();
						savePriority = priorityInformation.getPriorityValue();
						saveLoggerName = priorityInformation.getLoginName();
					}
				} // end while
			}// end synch
						
			logger.writeToDebugFile(				
					0,
					"Information",
					className,
					" am I Place Logger before - " + m_previousPlaceLoggerName + " " + m_currentPlaceLoggerName + " " + m_previousLoggerServer + " " + m_currentLoggerServer + " " + m_previousLoggerPriority + " " + m_currentLoggerPriority + " ");
			m_previousPlaceLoggerName = m_currentPlaceLoggerName;
			m_currentPlaceLoggerName = saveLoggerName;
			m_previousLoggerServer = m_currentLoggerServer;
			m_currentLoggerServer = saveServerName;
			m_previousLoggerPriority = m_currentLoggerPriority;
			m_currentLoggerPriority = savePriority;
			logger.writeToDebugFile(			
					0,
					"Information",
					className,
					" am I Place Logger after - " + m_previousPlaceLoggerName + " " + m_currentPlaceLoggerName + " " + m_previousLoggerServer + " " + m_currentLoggerServer + " " + m_previousLoggerPriority + " " + m_currentLoggerPriority + " ");
			m_iAmPlaceLogger = "TRUE";
			placeLoggerInPlace = (UserInPlace) placeLoggersInPlace.get(m_currentPlaceLoggerName); 
			ITChatEntry startLoggingChatEntry = new ITChatEntry(m_appParameters.getShortPlaceWatcherName(),placeLoggerInPlace.getId().getId(),"STARTPLACELOGGING",m_placeName,m_appParameters.getNotesServerName(),"",new Date().getTime(),1,0,-1,m_currentPlaceLoggerName, logger );
			// Queued as WRITEMARKERTODATABASE rather than as a chat write.
			ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITEMARKERTODATABASE",-1,startLoggingChatEntry,m_cachedHistoryVector,logger);
			m_databaseRequestQueue.push(dbRequest);			
		} // endif
	}		
	
	/**
	 * Sends logged history, compressed and limited to 72 hours, toward the given users through a
	 * watcher of this same place that is not the 999 server interface watcher. Such a watcher that
	 * was never entered is entered and the request is dropped. One that failed or left gets an
	 * ENTERPLACE request unless one is already waiting. One in session receives the request on its
	 * own retrieve queue, and the pool is signalled. The inline monitor is not used here.
	 */
	public void retrieveCacheAndForward(String whereFrom,UserInPlace userInPlace,UserInPlace[] processUsersInPlace,String serverAndPlaceName) {
		displayMemoryCache(
			whereFrom + "- RETRIEVE_LOGGEDHISTORY_CACHED");
		
		ITRetrieveRequest myRequest = new ITRetrieveRequest(
			"RETRIEVE_LOGGEDHISTORY_CACHED",userInPlace,m_cachedHistoryVector,72,m_serverInterfacePlace,null,processUsersInPlace,serverAndPlaceName,transactionsGroup,logger);
		myRequest.setArchiveToBeCompressed(true);
		
		ITPlaceWatcher placeWatched = null;
		int watchedPlacesSz = m_refWatchedPlaces.size();
		for(int k = 0;k < watchedPlacesSz; k++)
		{
			placeWatched = (ITPlaceWatcher)m_refWatchedPlaces.get(k);
			int iPlaceMonitorType = placeWatched.getWhoWillMonitorFlag();
			// Unlike retrieveRequest, this skips watchers with monitor type 999.
			if(iPlaceMonitorType == 999)
			{
				placeWatched = null;
				continue;
			}
			if( placeWatched.m_placeName.compareTo(m_placeName) != 0)
			{
				placeWatched = null;
				continue;
			}
			if (placeWatched.m_placeStatus == null) {
				logger.writeToDebugFile(
					0,
					"Debug    ",
					className,
					"\t SydaVexMonitor Place has null status " + placeWatched.m_placeName);
				logger.writeToDebugFile(
					0,
					"Debug    ",
					className,
					"\t SydaVexMonitor try to enter and create place " + placeWatched.m_placeName);
				placeWatched.getPlaceServiceReference();
				placeWatched.enterPlace();
				placeWatched = null;
				break;	
			}
			// a place that failed to enter or was left gets a request to enter it again
			if (placeWatched.m_placeStatus.compareTo("ENTERPLACEFAILED")==0 ||
					placeWatched.m_placeStatus.compareTo("LEFTPLACE")==0) {
				String archiveTypeRequest = "ENTERPLACE";
				logger.writeToDebugFile(
					0,
					"Debug    ",
					className,
					"RequestType:" + archiveTypeRequest + " " + placeWatched.m_placeName);
				// Reads as (not queued) == true, so the request is queued only when none is
				// waiting.
				if (!determineIfAlreadyInArchiveRequestQueue(placeWatched.m_archiveRequestQueue,placeWatched.m_placeName)==true) {
					ITArchiveRequest myReEnterRequest = new ITArchiveRequest(
						archiveTypeRequest,placeWatched.m_placeName,placeWatched.m_placeName, placeWatched.m_placeType,
						placeWatched.m_placeMonitorType,placeWatched.m_archiveRequestQueue,null,null,null,0,logger);
						placeWatched.m_archiveRequestQueue.push(myReEnterRequest);	
						m_manageThreadPoolQueue.push("ARCHIVE");
						placeWatched = null;
						break;
				} else {
						logger.writeToDebugFile(
							0,
							"Debug    ",
							className,
							"already in queue, RequestType:" + archiveTypeRequest + " " + placeWatched.m_placeName);
				} // end if
			} else {
				break;
			} // end if
		} // end for
		if (placeWatched != null) {
			logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				"push onto retrieve request queue for place : [" + m_placeName + "] found [" + placeWatched.getPlaceName() + "]");
			placeWatched.m_retrieveRequestQueue.push(myRequest);
			m_manageThreadPoolQueue.push("RETRIEVE");
		} 
	}
	
	/**
	 * Attribute events are not processed; logger priorities arrive through 1305 data messages
	 * instead.
	 */
	public void attributeChanged(PlaceMemberEvent event)
	{
	}
	
	public void attributeRemoved(PlaceMemberEvent event)
	{
	}
	
	public void queryAttrContentFailed(PlaceMemberEvent event)
	{
	}
	
	public void changeAttributeFailed(PlaceMemberEvent event)
	{
	}
	
	public void changeSectionFailed(MyselfEvent myselfEvent)
	{
	}
	
	/**
	 * Moves the section listener from the old section to the new one and empties m_users;
	 * m_mySection must be non-null, which holds only after entered.
	 */
	public void sectionChanged(MyselfEvent myselfEvent)
	{
		logger.writeToDebugFile(
			0,
			"Debug    ",
			className,
			"Entry: Section changed");
		m_users.clear();
		m_mySection.removeSectionListener( this );
		m_mySection = myselfEvent.getSection();
		m_mySection.addSectionListener( this ); 
		logger.writeToDebugFile(
			0,
			"Debug    ",
			className,
			"Exiting: Section changed");
	}
	/**
	 * Formats the low maxdigits hex digits of value, padded with zeros: -1 with 8 gives FFFFFFFF,
	 * 255 with 4 gives 00FF, and 0x12345 with 4 gives 2345. A width below 1 returns an error text.
	 */
	public String longToHex(long value, int maxdigits)
	{
		if (maxdigits < 1)
		{
			return "Failed to Convert event reason ";
		}

		String validHex = "0123456789ABCDEF";
		char[] digits = new char[maxdigits];
		for (int k = maxdigits - 1; k >= 0; k--) {
			digits[k] = validHex.charAt((int)(value & 0x0F));
			// The unsigned shift fills with zeros, so negative values do not keep producing F.
			value >>>= 4;
		} 
		return new String(digits);	
	}

		/**
		 * Unregisters this object from the section, myself and place, and nulls m_mySection and
		 * m_myself; m_placeAdapter is kept. Each step checks for null, so a second call changes
		 * nothing.
		 */
		public void clearListener() 
	{
	logger.writeToDebugFile(
		0,
		"Debug    ",
		className,
		"Entrying  cleanListener");
	if (m_mySection != null)
	{
		m_mySection.removeSectionListener(this);
		m_mySection = null;
	}
	if (m_myself != null)
	{
		m_myself.removeMyMsgListener(this);
		m_myself.removeMySectionListener(this);
		m_myself = null;
	}
	if(m_place != null && m_placeAdapter != null)
	{
		m_place.removePlaceListener(m_placeAdapter);
	}
	logger.writeToDebugFile(
		0,
		"Debug    ",
		className,
		"Exiting  cleanListener");
	}
		
	/**
	 * Inflates zlib data into a new array. Any failure, truncated input, or a request for a preset
	 * dictionary returns an empty array, which the 1205, 1255 and 1265 handlers take as failure.
	 */
	public byte[] decompressArchiveData(byte[] compressedData){
		Inflater decompressor = new Inflater();
		decompressor.setInput(compressedData);
		// The output starts at the compressed length and grows as needed.
		ByteArrayOutputStream bos =  new ByteArrayOutputStream(compressedData.length);
		byte[] buf = new byte[1024];
		try {
			while (!decompressor.finished()) {
				try {
					int count = decompressor.inflate(buf);
					// truncated or empty input can never finish
					if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
						// A stream that asks for a preset dictionary cannot go on either, since
						// none is supplied.
						return new byte[0];
					}
					bos.write(buf, 0, count);
				}
				catch (Exception e) {
					return new byte[0];
				}
			}
		} finally {
			// end releases the inflater's native memory on every path, including the early
			// returns.
			decompressor.end();
		}
		try {
			bos.close();			
		}catch (Exception e) 	{	
			logger.writeToExceptionFile( e, 10, "Exception", className,
			"Exception thrown " + e.getMessage());
			return new byte[0];
		}
		
		byte[] decompressedData = bos.toByteArray();
		return decompressedData;
	}

     //this handles the given user as if they were entering the place. The user's details are
     //looked up in enteredUsersInPlace
    protected void handleAsIfUserJustEntered(String userName)
    { 
                // Treats userName as a member that just entered. The priority record is created or
                // reactivated. When the user is counted and an attribute has been received, a
                // logger change is recorded, as in usersEntered. When storage logging is on and
                // the user is in enteredUsersInPlace, an Entered Place record is written and
                // cached while this server is logger, and held in the group named after the
                // current logger server otherwise.
                boolean processNewUser = false;

      //Ignore null or blank user names
      if (!validUserName(userName)) { return;}      

      ITPriorityInformation priorityInformation = null;
       //is this user already in the hashtable, i.e. its priority is known
       //If not then add them in
      if (!m_knownServerLoggingPriorities.containsKey(userName))
	      { 
		//Create a user information to hold the data
		priorityInformation = new ITPriorityInformation(null,userName,-1,-1);
		//increase the user count as the just entered user is now active
		priorityInformation.incrementUserCount();
		//Add it to the hashtable
		m_knownServerLoggingPriorities.put(userName,priorityInformation);
	      }
	    else
	    {

      	      priorityInformation = (ITPriorityInformation) m_knownServerLoggingPriorities.get(userName);
	      
	      // A zero user count means the user had gone; a positive count is left as it is.
	      if (priorityInformation.getUserCount() == 0)
	      {
		//they have re-joined the place
	        priorityInformation.incrementUserCount();
	      
	        m_knownServerLoggingPriorities.put(userName,priorityInformation);
              
	    }
	  }
	
	    //only process users that are active and whose attributes have been received
	    if ((priorityInformation.getUserCount() != 0) && (priorityInformation.getAttributeCount() != 0)) 
	      {	
	         // Both a user count and an attribute count are needed before the logger flags change.
	         processNewUser = true;
	      }
	      else if (!processNewUser)
	      {
	         processNewUser = false;
	      }

	    if (processNewUser)
	      {
	        //the waiting synchronise stage is complete
	        m_waitingForTimeSync = false;
	      
	        //see if this server was logging or not
	        if (m_iAmPlaceLogger.compareTo("TRUE")==0)
		  {
                  // The was flag keeps the state before the change; unless this server has
                  // priority 1, it then stops counting itself as logger.
                  m_iWasPlaceLogger = "TRUE";
		  }
		else
		  {
		    m_iWasPlaceLogger = "FALSE";
		  }
		//Now change the I am place logging flag
		if ( m_serverLoggingPriority != 1)
		  {
                  m_iAmPlaceLogger = "FALSE";  
		  }

		//Hold an array of the current place loggers
		UserInPlace[] processTheseUsersInPlace = null;
		//Get an array of the values held in the hash table
		synchronized(placeLoggersInPlace)
		  {
		    Object[] tempArray = placeLoggersInPlace.values().toArray();
		    processTheseUsersInPlace = new UserInPlace[tempArray.length];    
		    for (int i=0;i<tempArray.length;i++)
		    {
		      processTheseUsersInPlace[i] = (UserInPlace) tempArray[i];
		    }
		    
		  }
		boolean foundMatch = false;
		int foundPlacePos = -1;
		int sizePos = transactionsGroup.m_nSize;
		// foundMatch is reset after this search, so a group is added when the list is empty, when
		// the name is missing, or when its group is not the last one.
		for (int i =0; i<sizePos; i++)
		  {	      
		    try
		      {	     
			if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(m_currentPlaceLoggerName)==0)
			  {
			    foundMatch = true;
			    foundPlacePos =i;
                      
			  }
		      }
		    catch (Exception ex)
		      { logger.writeToExceptionFile(ex,10,"Exception",className,"Exception thrown "+ex.getMessage()); }

		  }
		//Reset flag
		foundMatch = false;
		//add a new group unless the current logger's group is the last one
		if ((foundMatch == true)  || (sizePos ==0) || ((foundPlacePos+1) !=sizePos))
		  {
		    //holds the array of cached transactions
		    ManageCacheArray transactions = new ManageCacheArray();
		    //now store the transactions group for the current place logger
		    transactionsGroup.AddSequential(new ITStoreChatTransactions(m_currentPlaceLoggerName,transactions));
		  }  
	      }
         
	if (m_isLoggingOn)
      	{
          try
          {
	     //guard against a null table
             if (enteredUsersInPlace == null) { return;}
	     //find the row for this place in the watched places
	     int objectIndex = m_refWatchedPlaces.indexOf(this);
	     // Looked up by user name; a missing entry only logs an error.
	     ITEnteredPersonInformation enteredPersonInformation = (ITEnteredPersonInformation) enteredUsersInPlace.get(userName);
	     //if the current person's information can't be found then only log it
	     if (enteredPersonInformation!= null)
               {
		     //update the reference to this place
            	     if (objectIndex !=-1)
		       {m_refWatchedPlaces.setElementAt(this,objectIndex);}	       
		     //Add persons display name
		     String enteredUserName =  enteredPersonInformation.getUsersDisplayName();
		     //Add entering persons sametime ID
		     String userId = enteredPersonInformation.getUsersSTId();

		     //Now add system message as a chat entry     
			String chatText = "=== Entered Place ===";
	      
		     //Add the place name
		     String placeName = m_placeName;
		        
		     //Now check for blank user name
		     if (enteredUserName.equals(""))
		       {

			 // An empty display name ends the call without a record.
			 logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.usersEntered blnak user name place is "+ m_placeName);
			 userName = "SETTOUNKNOWN";
			 return;
		       }
		     //End blank users check
                        
		     logger.writeToDebugFile(0,"Debug    ",className,"ITPlaceWatcher.usersEntered  user name and place is "+ enteredUserName + " " + m_placeName);
                          
		     logger.writeToDebugFile(0,"Debug    ",className,"create ITChatEntry object");	      

		     long currentTime = (new java.util.Date()).getTime();
		     //Create the ITChatEntry object, tagged with the current place logger name
		     ITChatEntry myChat = new ITChatEntry(enteredUserName,userId,chatText,placeName,m_serverName,m_iAmPlaceLogger,currentTime,0,0,-1,m_currentPlaceLoggerName,logger);
                              
		    
		     // On the logger path, the database write happens when the new entry's log flag reads
		     // TRUE, and the cache append always happens.
		     if (m_iAmPlaceLogger=="TRUE")
		       {
			 //write the chat to the database if archiving is on
			 if (myChat.getLogArchiveData().compareTo("TRUE")==0)
			   {
			     ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITECHATTODATABASE",-1,myChat,m_cachedHistoryVector,logger);
			     logger.writeToDebugFile(6,"Debug    ",className,"push to database request queue");
			     m_databaseRequestQueue.push(dbRequest);
			   }
		         //keep the chat in the history cache
			    appendToCache
			      (
			       enteredUserName,
			       userId,
			       chatText,
			       placeName,
			       m_serverName,
			       m_iAmPlaceLogger,
			       currentTime,
			       -1
			       );
			 
			}
		     else
		       {
			 //Add to the transactions group of the current logger server
			 for (int i =0; i<transactionsGroup.m_nSize; i++)
			   {	      
			     // On the non-logger path, the record is held in every group whose name equals
			     // m_currentLoggerServer.
			     try
			       {	     
				 if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(m_currentLoggerServer)==0)
				   {
				     ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions.AddSequential(myChat);      
				   }
			       }
			     catch (Exception ex)
			       { logger.writeToExceptionFile(ex,10,"Exception",className,"Exception thrown "+ex.getMessage()); }
			     
			   }
		       }
               }
	      else
		{
		  logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.usersEntered blnak user name place is "+ m_placeName);
		}
	  }
	catch(Exception e)
	  {
	    logger.writeToExceptionFile(e,10,"Debug    ",className,"Error - ITPlaceWatcher.usersEntered "+ e.getMessage());
	  }
      }
    }

     /** Removes the listener before the object is collected.
      */
      protected void finalize() throws Throwable
	{
	  // Unregisters the listeners when the watcher is finalized, then runs the superclass
	  // finalizer.
	  try
	    {
	      clearListener();
	    }
	  finally
	    {
	      super.finalize();
	    }
	}  
    
    //display all groups of transactions
      public void displayTransactionGroups(String when)
    {
      // Logs each transaction group with its logger name, size and chat texts to the debug file.
      logger.writeToDebugFile(6,"Debug    ",className,"********************************************************************************");  
      logger.writeToDebugFile(6,"Debug    ",className,"Entrying  displayTransactionGroups :"+ when);

      //groups size
      logger.writeToDebugFile(6,"Debug    ",className,"groups transactions size  : "+ transactionsGroup.m_nSize);

      for (int i =0; i<transactionsGroup.GetSize(); i++)
	{
	  ManageCacheArray transactions;
	  try
	    {
	      String loggerIs = ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName;
	      logger.writeToDebugFile(6,"Debug    ",className,"groups transactions name  : "+ loggerIs);
			    
	      transactions = ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions;
	    }
	  catch(Exception e)
	    {  
	      logger.writeToExceptionFile(e,6,"Exception",className,"Exception thrown "+e.getMessage());
	      continue;
	    }
	  logger.writeToDebugFile(6,"Debug    ",className,"transactions size  : "+ transactions.m_nSize);
	  for (int k=0; k < transactions.m_nSize ; k++)
	    {
	      ITChatEntry myChat =(ITChatEntry) transactions.GetAt(k);
	      logger.writeToDebugFile(0,"Debug    ",className,"Transaction chat : "+ myChat.getChatText());
	    }
	  
	}	  
      logger.writeToDebugFile(6,"Debug    ",className,"Exiting  displayTransactionGroups");  
    }

    /**
     * @return the knownServerLoggingPriorities
     */
    public Hashtable getKnownServerLoggingPriorities() {
        return m_knownServerLoggingPriorities;
    }

    /**
     * @param serverLoggingPriorities the knownServerLoggingPriorities to set
     */
    public void setKnownServerLoggingPriorities(Hashtable serverLoggingPriorities) {
        // Replaces the table that every priority lookup uses; forceSelfToBeCurrentPlaceLogger
        // locks whichever table is current at that moment.
        m_knownServerLoggingPriorities = serverLoggingPriorities;
    }


	    /*
	     * sending messages to the admin window
	     */
	    private void sendToAdmin(String textToSend) {
	        // get the ref to the admin window
	        Im myAdminReference = this.m_STSession.getPlaceWatcherAdminReference();
	
	        // Status text goes to the admin Im only when the session provides one; otherwise it is
	        // dropped.
	        if (myAdminReference != null) {
	            myAdminReference.sendText(false, textToSend);
	        }
	    }

    /**
     * @return the m_place
     */
    public Place getPlace() {
        return m_place;
    }

    /**
     * @param m_place the m_place to set
     */
    public void setPlace(Place m_place) {
        this.m_place = m_place;
    }

    /**
     * @return the m_serverLoginName
     */
    public String getServerLoginName() {
        // shouldILog may have cut this name at its first slash.
        return m_serverLoginName;
    }

    /**
     * @param loginName the m_serverLoginName to set
     */
    public void setServerLoginName(String loginName) {
        this.m_serverLoginName = loginName;
    }

    /**
     * @return the m_priorityAttributeKey
     */
    public int getPriorityAttributeKey() {
        return m_priorityAttributeKey;
    }

    /**
     * @param attributeKey the m_priorityAttributeKey to set
     */
    public void setPriorityAttributeKey(int attributeKey) {
        this.m_priorityAttributeKey = attributeKey;
    }

    /**
     * @return the m_serverName
     */
    public String getServerName() {
        return m_serverName;
    }

    /**
     * @param name the m_serverName to set
     */
    public void setServerName(String name) {
        this.m_serverName = name;
    }

    /**
     * @return the m_serverLoggingPriority
     */
    public int getServerLoggingPriority() {
        return m_serverLoggingPriority;
    }

    /**
     * @param loggingPriority the m_serverLoggingPriority to set
     */
    public void setServerLoggingPriority(int loggingPriority) {
        this.m_serverLoggingPriority = loggingPriority;
    }

    /**
     * @return the m_placeName
     */
    public String getPlaceName() {
        return m_placeName;
    }

    /**
     * @param name the m_placeName to set
     */
    public void setPlaceName(String name) {
        this.m_placeName = name;
    }

    /**
     * @return the m_myself
     */
    public MyselfInPlace getMyself() {
        return m_myself;
    }

    /**
     * @param m_myself the m_myself to set
     */
    public void setMyself(MyselfInPlace m_myself) {
        this.m_myself = m_myself;
    }

    /**
     * @return the m_taskRequestDataMessageIdentifier
     */
    public int getTaskRequestDataMessageIdentifier() {
        // Reads the counter under its lock.
        synchronized (m_taskRequestDataMessageIdentifierLock) {
            return m_taskRequestDataMessageIdentifier;
        }
    }

    /**
     * @param requestDataMessageIdentifier the m_taskRequestDataMessageIdentifier to set
     */
    public void setTaskRequestDataMessageIdentifier(int requestDataMessageIdentifier) {
        synchronized (m_taskRequestDataMessageIdentifierLock) {
            m_taskRequestDataMessageIdentifier = requestDataMessageIdentifier;
        }
    }

    /**
     * @return the m_taskRequestDataMessageIdentifier after incrementing
     */
     public int incTaskRequestDataMessageIdentifier() {
        // Increments under the lock and returns the new value, so the first identifier issued is
        // 1.
        synchronized (m_taskRequestDataMessageIdentifierLock) {
            return ++m_taskRequestDataMessageIdentifier;
        }
    }

    /**
     * @return the placeLoggersInPlace
     */
    public Hashtable getPlaceLoggersInPlace() {
        // Returns the live table, not a copy, so changes through it affect this watcher.
        return placeLoggersInPlace;
    }

    /**
     * @param placeLoggersInPlace the placeLoggersInPlace to set
     */
    public void setPlaceLoggersInPlace(Hashtable placeLoggersInPlace) {
        this.placeLoggersInPlace = placeLoggersInPlace;
    }

    /**
     * @return the m_placeArchiveStatus
     */
    public String getPlaceArchiveStatus() {
        return m_placeArchiveStatus;
    }

    /**
     * @param archiveStatus the m_placeArchiveStatus to set
     */
    public void setPlaceArchiveStatus(String archiveStatus) {
        this.m_placeArchiveStatus = archiveStatus;
    }
    
    
    /*
    ** Check to ensure the username is a valid one
    */
    
    private boolean validUserName(String userName)
    {
        //Set flag to reflect whether valid or not
        boolean status = true;
        // The name is valid unless it is null or empty, and each failure is written to the error
        // file. Whitespace-only names pass.
        if (userName == null)
        {
            status = false;
            logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.userName is null place is "+ m_placeName);
        }
        else
        {
            if (userName.equals("")) 
            { 
                status = false;
                logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.userName is blank place is "+ m_placeName);
            }
        }
        return status;
    }
    
    /*
    ** Ensure User ID is a valid one
    */
    private boolean validUserID(String userId)
    {
        //Set flag to reflect whether valid or not
        boolean status = true;
        // Same rule for the Sametime id.
        if (userId == null)
        {
            status = false;
            logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.userId is null place is "+ m_placeName);
        }
        else
        {
            if (userId.equals("")) 
            { 
                status = false;
                logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.userId is blank place is "+ m_placeName);
            }
        }
        return status;
    }
    /** Determine if the logger can log for this place: only the logger with the
     * lowest number after the prefix among those in the place logs
     */
    private void shouldILog() {


        // Sets m_IsLoggerEnabled so that only the logger whose number after the prefix is the
        // lowest among the section's members logs. Any exception, such as a null m_place or a
        // number that does not parse, turns logging on.
        try {

            Vector tmpVector = new Vector();


            // get the enumeration of users in my section
            Enumeration placeUsers = this.m_place.getMySection().getUsers();

            // collect the names of all place loggers in the place
            while (placeUsers.hasMoreElements()) {

                // Every member is checked. The same member can add up to three entries, which does
                // not change the minimum.
                UserInPlace tmpUser = (UserInPlace)placeUsers.nextElement();


                String tmpID = tmpUser.getId().getId();

                // id, name and display name are checked; anything after a "/" is dropped
                try {

                    if (tmpID.toLowerCase().startsWith(m_placeLoggerPrefix.toLowerCase())) {

                        // Text from the first slash on is dropped, so PL12/Org becomes PL12.
                        if (tmpID.indexOf("/") > -1)
                            tmpID = tmpID.substring(0, tmpID.indexOf("/"));

                        tmpVector.add(tmpID);


                    }

                } catch (Exception ex) {
                    this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): ID is null: " + ex.toString());

                }
                try {
                    if (tmpUser.getName().toLowerCase().startsWith(m_placeLoggerPrefix.toLowerCase())) {

                        String tmpUserName = tmpUser.getName();

                        if (tmpUserName.indexOf("/") > -1)
                            tmpUserName = tmpUserName.substring(0, tmpUserName.indexOf("/"));

                        tmpVector.add(tmpUserName);
                    }
                } catch (Exception ex) {
                    this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): Name is null: " + ex.toString());
                }

                try {
                    if (tmpUser.getDisplayName().toLowerCase().startsWith(this.m_placeLoggerPrefix.toLowerCase())) {

                        String tmpDisplayName = tmpUser.getDisplayName();

                        if (tmpDisplayName.indexOf("/") > -1)
                            tmpDisplayName = tmpDisplayName.substring(0, tmpDisplayName.indexOf("/"));

                        tmpVector.add(tmpDisplayName);
                    }

                } catch (Exception ex) {
                    this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): display name is null: " + ex.toString());
                }

            }


            // With no logger among the members, the lowest number stays 100.
            int lowestPlaceLoggerNumber = 100;

            this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): Vector size " + tmpVector.size());
            // now find the lowest logger number in the vector
            if (tmpVector.size() > 0) {

                // The number is the text after the prefix length; with prefix PL, PL12 gives 12.
                // The prefix test is case-insensitive, but the cut is by length only.
                lowestPlaceLoggerNumber = Integer.valueOf(tmpVector.elementAt(0).toString().substring(this.m_placeLoggerPrefix.length(), tmpVector.elementAt(0).toString().length())).intValue();

                this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): First value: " + lowestPlaceLoggerNumber);
            }
            for (int i = 0; i < tmpVector.size(); i++) {
                String tmpuser = tmpVector.elementAt(i).toString();
                int tmpLoggerValue = 0;

                tmpLoggerValue = Integer.valueOf(tmpuser.substring(this.m_placeLoggerPrefix.length(), tmpuser.length())).intValue();

                if (lowestPlaceLoggerNumber > tmpLoggerValue)
                    lowestPlaceLoggerNumber = tmpLoggerValue;
            }

            // drop anything after a "/" in the login name
            if (this.m_serverLoginName.indexOf("/") > -1)
                this.m_serverLoginName = this.m_serverLoginName.substring(0, this.m_serverLoginName.indexOf("/"));

            // m_serverLoginName itself was trimmed just above, so later attributes and
            // getServerLoginName use the shortened name.
            this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): Value to check: " + this.m_serverLoginName.substring(this.m_placeLoggerPrefix.length(), this.m_serverLoginName.length()));

            // The comparison is made as text against the lowest number. Members PL3 and PL12/Org
            // with own login PL3 give lowest 3, so this server logs. A login PL03 gives 03, which
            // differs from 3, so logging stays off.
            if (this.m_serverLoginName.substring(this.m_placeLoggerPrefix.length(), this.m_serverLoginName.length()).equals( Integer.toString(lowestPlaceLoggerNumber)))
                this.m_IsLoggerEnabled = true;
            else
                this.m_IsLoggerEnabled = false;

            this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): Status: " + this.m_IsLoggerEnabled + ":" + lowestPlaceLoggerNumber);


        } catch (Exception ex) {

            this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): " + ex.toString());

            // Falls back to logging when the check fails.
            this.m_IsLoggerEnabled = true;
        }

    }

    
    //Called explicitly to leave the place
    public void leavePlace()
    {     
      // Leaves the place only when the service reference exists and the service is up, and the
      // status is not changed here. The recent visitor index is rebuilt from the cache first, so
      // m_cachedHistoryVector must be set.
      logger.writeToDebugFile(6,"Debug    ",className,"********************************************************************************");
      logger.writeToDebugFile(6,"Debug    ",className,"ITPlaceWatcher.leavePlace() ");
      	if (m_placesService == null)
	  {
            logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.leavePlace: place service reference is null");
            return;
	  }
      	if (m_placesService.isServiceAvailable() == false)
	  {
            logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.leavePlace: place service not available.");
            return;
	  }

	//When leaving the place look up the last 5 visitors
	indexOfUsersInPlace = getLastVistors(5,enteredUsersInPlace); 

	// leave is called only when a Place exists.
	if (m_place != null) {m_place.leave(0);}
    
	  logger.writeToDebugFile(6,"Debug    ",className,"ITPlaceWatcher.leavePlace: Exiting leavePlace ");
          logger.writeToDebugFile(6,"Debug    ",className,"********************************************************************************");

    }

}
