package sydavex;

import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MySectionListener;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceAdapter;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceMemberListener;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.Section;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

/**
 * Watches one Sametime place. On entry it publishes this server's login name, logger prefix and
 * logging priority as place attributes. It also tracks the other place loggers and the queues that
 * carry archive work.
 */
public class ITPlaceWatcher implements PlaceMemberListener, SectionListener, MyMsgListener, MySectionListener, ITArchiveChatDataConstants {

	private Log4JWrapper logger = null;

	private static final String className = ITPlaceWatcher.class.getName();

	private static final int tempBreak = 0;

	private static final String PLACE_NAME = "SamplePlace";
	private static final int MAX_PARSEDSTRINGSSZ = 5;

	private static final int ATTRIBUTEKEY = 99006;
	private static final int ATTRIBUTEPLACELOGGERKEY = 888888;
	private static final int ATTRIBUTEPLACELOGGERPREFIX = 888889;

	private static final int ATTRIBUTE_LOWER_RANGE = 500000000;
	private static final int ATTRIBUTE_UPPER_RANGE = 600000000;

	protected String m_placeName;

	private ITSametimeServerSession m_STSession;
	private STSession m_session;
	private CommunityService m_commService;
	private PlacesService m_placesService;
	private Place m_place = null;
	private Place m_serverInterfacePlace = null;
	private Section m_mySection;
	protected MyselfInPlace m_myself = null;
	private PlaceAdapter m_placeAdapter = null;
	private Hashtable m_sections = new Hashtable();
	private Hashtable m_users = new Hashtable();
	private boolean m_isLoggingOn = false;
	protected ITQueue m_archiveRequestQueue;

	protected ManageCacheArray m_cachedHistoryVector;

	protected ITQueue m_retrieveRequestQueue;

	protected ITQueue m_databaseRequestQueue;

	protected ITQueue m_manageThreadPoolQueue;

	protected Vector m_managedPlaces = null;
	protected int m_placeType = 0;
	private Vector m_refWatchedPlaces = null;

	protected String m_placeStatus = null;

	protected String m_placeArchiveStatus = null;

	// users in place
	protected int numberOfUsersInPlace = 0;

	protected int indexOfUsersInPlace = 0;

	protected Hashtable enteredUsersInPlace = new Hashtable();

	protected String m_serverLoginName = null;

	protected String m_placeLoggerPrefix = null;

	protected int m_serverLoggingPriority = -1;

	protected Hashtable m_knownServerLoggingPriorities = new Hashtable();

	protected String m_iAmPlaceLogger = "FALSE";

	protected String m_iWasPlaceLogger = "TRUE";

	protected boolean m_waitingForTimeSync = true;

	protected int m_priorityAttributeKey = 0;

	protected String m_serverName = null;

	protected int m_placeMonitorType = -1;

	protected long m_diffenceInCurrentTime = 0;

	protected String m_currentLoggerServer = null;

	protected String m_currentPlaceLoggerName = null;

	protected int m_currentLoggerPriority = -1;

	protected int m_previousLoggerPriority = -1;

	protected String m_previousLoggerServer = null;

	protected String m_previousPlaceLoggerName = null;

	protected Hashtable placeLoggersInPlace = new Hashtable();

	protected Hashtable placeLoggersAttributeInPlace = new Hashtable();

	protected UserInPlace placeLoggerInPlace = null;

	protected UserInPlace myselfPlace = null;

	protected ITAppParameters m_appParameters = null;

	protected Random m_randomGen = new Random(new Date().getTime());

	protected Object m_lockObject = new Object();

	protected ManageCacheArray transactionsGroup = new ManageCacheArray();

	protected static final String SERVERNAME = "ServerName";

	protected static final String PLACENAME = "PlaceName";

	protected static final String PLACELOGGERNAME = "PlaceLoggerName";

	protected static final String SERVERPRIORITY = "ServerPriority";

	protected static final String ARCHIVEDATA = "ArchiveData";

	protected static final String LOGGERTIME = "LoggerTime";

	protected static final String TASKIDENTIFIER = "TaskIdentifier";

	protected int attributeCount = 0;

	protected int placeUserCount = 0;

	protected Hashtable placeUserEnteredTasks = new Hashtable();

	protected Hashtable dataRequestTasks = new Hashtable();

	protected Timer timerTaskDeterminePlaceLogger = null;

	protected Timer timerTaskRequestDataMessage = null;

	protected int m_taskRequestDataMessageIdentifier = 0;

	protected Integer m_taskRequestDataMessageIdentifierLock = new Integer(1);

	private int m_loopLimit = 2;

	// options for sending data
	private boolean m_sendDataSynchFlag = false;

	private boolean m_enableTimeSyncWaitFlag = false;

	private boolean m_isPlaceLoggerPrefixAvailable = false;
	
	private boolean m_useInLineRetrieveMonitor = false;
	private ITInLineRetrieveMonitor m_myRetrieveMonitor = null;
	private boolean m_IsLoggerEnabled = false;

	/**
	 * Only stores configuration and looks up the places service; the place is not entered until
	 * enterPlace is called.
	 */
	public ITPlaceWatcher(ITAppParameters appParameters,Vector refWatchedPlaces, ITSametimeServerSession mySTSession, String placeName, int placeType, int placeMonitorType, Log4JWrapper logActivity) {
		super();
		logger = logActivity;
		String methodName = "constructor ITPlaceWatcher(STSession mySTSession, String placeName, int placeType, LogActivity logActivity)";
		logger.writeToDebugFile(6, "Debug    ", className, "Entering  " + methodName);

		m_STSession = mySTSession;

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

		m_sendDataSynchFlag = appParameters.getSynchronizeSendData();
		m_enableTimeSyncWaitFlag = appParameters.getEnableTimeSyncWait();
		// With the time sync wait disabled, this server never starts out waiting for a time sync.
		if(m_enableTimeSyncWaitFlag == false){
			m_waitingForTimeSync = false;
		}

		m_currentPlaceLoggerName = m_serverLoginName;

		m_serverLoggingPriority = appParameters.getPlaceWatcherServerLoggingPriority();

		m_serverName = appParameters.getNotesServerName();
		// A missing server name becomes "", so the attribute string built in entered never
		// contains the text "null".
		if(m_serverName == null){
			m_serverName = "";
		}

		m_previousLoggerServer = m_serverName;
		m_currentLoggerServer = m_serverName;
		m_previousPlaceLoggerName = m_serverLoginName;

		m_priorityAttributeKey = appParameters.getPriorityAttributeKey();
		m_appParameters = appParameters;

		m_placeLoggerPrefix = m_appParameters.getPlaceLoggerPrefix();

		ManageCacheArray transactions = new ManageCacheArray();
		this.transactionsGroup.AddSequential(new ITStoreChatTransactions(m_currentPlaceLoggerName, transactions));

		// is Place Logger Prefix Available in database
		m_isPlaceLoggerPrefixAvailable = m_appParameters.getIsPlaceLoggerPrefixAvailable();
		m_useInLineRetrieveMonitor = m_appParameters.getUseInLineRetrieveMonitor();
		
		if(m_useInLineRetrieveMonitor == true){
			m_myRetrieveMonitor = new ITInLineRetrieveMonitor(m_appParameters,m_STSession,m_serverName,logActivity);
		}

		// priority 1 makes this server the place logger right away
		if(m_serverLoggingPriority == 1){
			// The flag is set before forceSelfToBeCurrentPlaceLogger runs, so that call already
			// sees this server as the logger.
			m_iAmPlaceLogger = "TRUE";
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
		return (int) Math.floor(x * (high - low + 1) + low);

	} // end nextUniformInt

	public void getPlaceServiceReference() {
		m_placesService = (PlacesService) m_session.getCompApi("com.lotus.sametime.places.PlacesComp");

	}

	public int getWhoWillMonitorFlag() {

		return m_placeMonitorType;

	}

	/**
	 * Must run before any path that reaches getReferenceToServerInterfacePlace with a failed or
	 * left interface place, because that path pushes onto m_manageThreadPoolQueue.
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
	 * Leaves m_placeStatus unchanged when it returns early, so a later call tries again.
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
		// A null or unavailable service ends the call without any place being created or entered.
		if (m_placesService == null) {

			logger.writeToErrorFile(9, "Debug    ", className, "ITPlaceWatcher.enterPlace: place service reference is null");
			return;

		} else if (m_placesService.isServiceAvailable() == false) {

			logger.writeToErrorFile(9, "Debug    ", className, "ITPlaceWatcher.enterPlace: place service not available.");
			return;
		}

		// The old adapter is detached first so that the replaced place can no longer call entered
		// on this watcher.
		if ((m_place != null) && (m_placeAdapter != null)) {
			m_place.removePlaceListener(m_placeAdapter);
		}
		m_place = null;

		// get the last index
		this.indexOfUsersInPlace = this.getLastVistors(5, this.enteredUsersInPlace);

		m_place = m_placesService.createPlace(m_placeName, m_placeName, EncLevel.ENC_LEVEL_DONT_CARE, placeType);
		logger.writeToDebugFile(9,
                "Debug    ", className,
                                "ITPlaceWatcher.enterPlace: PLACE TYPE, " +
                                "right after create place : [" + m_placeName + "]" +
                                "[" + placeType + "]");
		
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

	private void addPlaceListener() {

		logger.writeToDebugFile(0, "Debug    ", className, "ITPlaceWatcher.addPlaceListener ");

		// The adapter is kept in m_placeAdapter so that the next enterPlace can remove it.
		m_place.addPlaceListener(m_placeAdapter = new PlaceAdapter() {

			public void entered(PlaceEvent event) {

				ITPlaceWatcher.this.entered(event);

			}

		});

	}

	/**
	 * Runs once the place reports entry. It registers this watcher for section and message events,
	 * marks the place ENTERED and, for every place except ServerInterfacePlace, replaces this
	 * server's attributes.
	 */
	final void entered(PlaceEvent event) {

		String methodName = "entered";
		logger.writeToDebugFile(6, "Debug    ", className, "********************************************************************************");
		logger.writeToDebugFile(6, "Debug    ", className, "Entrying  " + methodName);
		logger.writeToDebugFile(6, "Debug    ", className, new StringBuffer("ITPlaceWatcher.").append(methodName).append(": ").append(m_placeName).toString());
        sendToAdmin("Entered Place: " + this.m_placeName);

		// cancel timer
		if (timerTaskDeterminePlaceLogger != null) {

			timerTaskDeterminePlaceLogger.cancel();
			timerTaskDeterminePlaceLogger = null;
		}
		if (timerTaskRequestDataMessage != null) {

			timerTaskRequestDataMessage.cancel();
			timerTaskRequestDataMessage = null;
		}

		// index used for reference to place hashtable
		int objectIndex = m_refWatchedPlaces.indexOf(this);

		m_mySection = m_place.getMySection();
		m_mySection.addSectionListener(this);
		m_myself = m_place.getMyselfInPlace();
		m_myself.addMyMsgListener(this);
		m_myself.addMySectionListener(this);
		m_placeStatus = "ENTERED";
		numberOfUsersInPlace = 0;

		// The slot is rewritten only when this watcher is already in the shared vector; otherwise
		// the vector is left untouched.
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
			int charToNumericValue = -1;
			StringBuffer numericBuffer = new StringBuffer();
			// Character.getNumericValue maps digits to 0-9 and letters to 10-35, and gives a
			// negative value for other characters, which are skipped. For example, "ab1" becomes
			// "10111".
			for (int i = 0; i < chars.length; i++) {
				charToNumericValue = Character.getNumericValue(chars[i]);
				if (charToNumericValue < 0) {
					logger.writeToDebugFile(0, "Debug    ", className, "not good:      " + chars[i]);
				} else {
					numericBuffer.append(charToNumericValue);
				}
			}
			int lengthOfBuffer = numericBuffer.length();
			// The login name must yield at least 10 digits, otherwise substring throws
			// StringIndexOutOfBoundsException.
			String truncatedString = numericBuffer.substring(lengthOfBuffer - 10);
			logger.writeToDebugFile(0, "Debug ", className, "converted to\t string: " + truncatedString);
			logger.writeToDebugFile(0, "Debug ", className, "converted to string: " + numericBuffer.toString());
			// The 10-digit value is cut to 32 bits, so large values wrap. For example,
			// "9999999999" becomes 1410065407, and other inputs can give a negative key.
			this.m_priorityAttributeKey = (int) (java.lang.Long.valueOf(truncatedString).intValue());
			logger.writeToDebugFile(0, "Debug    ", className, "converted to int : " + m_priorityAttributeKey);

			// The value has the form prefix_login_priority_server_millis. Only its leading
			// prefix_login part is matched when stale entries are removed.
			String concatAttributeString = startOfAttributeValue + "_" + m_serverLoggingPriority + "_" + m_serverName + "_" + new Long(new Date().getTime()).toString();

			// remove attributes left over from an earlier entry by this server
			if (m_place != null) {
				STExtendedAttribute placeAttribute = null;
				Enumeration stepAttributes = m_place.getAttributes();
				while (stepAttributes.hasMoreElements()) {

					placeAttribute = (STExtendedAttribute) stepAttributes.nextElement();
					// Matching on the prefix removes this server's earlier entries whatever their
					// priority or timestamp, so only the new one remains.
					if (placeAttribute.getString().startsWith(startOfAttributeValue)) {
						m_place.removeAttribute(placeAttribute.getKey());
					}
				}

			}

			logger.writeToDebugFile(6, "Debug    ", className, new StringBuffer("Change attribute for key :").append(this.m_priorityAttributeKey).append(" ").append(concatAttributeString).append(" for Place : ").append(m_place.getName()).toString());
			
			if (m_place != null) {
				// When the prefix is not stored under the fixed key, that key is cleared and the
				// prefix is published under a random key between 500000000 and 600000000
				// inclusive.
				if(m_isPlaceLoggerPrefixAvailable == true){
					m_place.changeAttribute(new STExtendedAttribute(ATTRIBUTEPLACELOGGERPREFIX,this.m_placeLoggerPrefix));
				}else{
					//remove it and add random value
					m_place.removeAttribute(ATTRIBUTEPLACELOGGERPREFIX);
					
					int attributePlaceLoggerKey = nextUniformInt(ATTRIBUTE_LOWER_RANGE, ATTRIBUTE_UPPER_RANGE);
					m_place.changeAttribute(new STExtendedAttribute(attributePlaceLoggerKey,this.m_placeLoggerPrefix));	
				}
				
			}

			if (m_place != null) {
				m_place.changeAttribute(new STExtendedAttribute(ATTRIBUTEPLACELOGGERKEY, this.m_serverLoginName));
			}

			if (m_place != null) {
				m_place.changeAttribute(new STExtendedAttribute(m_priorityAttributeKey, concatAttributeString));
			}

			if (m_place != null) {
				m_place.changeAttribute(attrServerUserName);
			}

			// get the reference to the current server interface place
			m_serverInterfacePlace = this.getReferenceToServerInterfacePlace();

			// set values for this server
			m_currentPlaceLoggerName = m_myself.getName();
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
	 * Returns the entered place of the ServerInterfacePlace watcher. It returns null when no such
	 * watcher exists, or when the watcher's status is null, ENTERPLACEFAILED or LEFTPLACE. In
	 * those cases it first starts entry directly or queues a re-enter request.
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
				if (refTestPlaceWatcher.m_placeName.compareTo("ServerInterfacePlace") == 0) {
					refServerInterfacePlaceWatcher = refTestPlaceWatcher;

					// A null status means the interface place was never entered, so entry is
					// started on the spot and the caller gets null this time.
					if (refServerInterfacePlaceWatcher.m_placeStatus == null) {
						logger.writeToDebugFile(6, "Debug    ", className, "\t SydaVexMonitor Place has null status " + refServerInterfacePlaceWatcher.m_placeName);
						logger.writeToDebugFile(6, "Debug    ", className, "\t SydaVexMonitor try to enter and create place " + refServerInterfacePlaceWatcher.m_placeName);
						refServerInterfacePlaceWatcher.getPlaceServiceReference();
						refServerInterfacePlaceWatcher.enterPlace();

						return placeInformation;

					} else if ((refServerInterfacePlaceWatcher.m_placeStatus.compareTo("ENTERPLACEFAILED") == 0) || (refServerInterfacePlaceWatcher.m_placeStatus.compareTo("LEFTPLACE") == 0)) {
						archiveTypeRequest = "ENTERPLACE";
						logger.writeToDebugFile(6, "Debug    ", className, "RequestType:" + archiveTypeRequest + " " + refServerInterfacePlaceWatcher.m_placeName);

						// At most one ENTERPLACE request per place stays queued, however often
						// this method is called.
						if (!determineIfAlreadyInArchiveRequestQueue(refServerInterfacePlaceWatcher.m_archiveRequestQueue, refServerInterfacePlaceWatcher.m_placeName)) {

							// now send a archive request to re-enter the place
							ITArchiveRequest myReEnterRequest = new ITArchiveRequest(archiveTypeRequest, refServerInterfacePlaceWatcher.m_placeName,
								refServerInterfacePlaceWatcher.m_placeName,
								refServerInterfacePlaceWatcher.m_placeType,
								refServerInterfacePlaceWatcher.m_placeMonitorType, refServerInterfacePlaceWatcher.m_archiveRequestQueue, null, null, null,
								0, logger);

							// The request is queued before the "ARCHIVE" token is pushed, so the
							// thread that token starts finds work waiting.
							refServerInterfacePlaceWatcher.m_archiveRequestQueue.push(myReEnterRequest);
							// add a new thread for this archive operation
							m_manageThreadPoolQueue.push("ARCHIVE");

							return placeInformation;

						} else {
							// The loop goes on after a duplicate is found, and without a match the
							// method returns null.
							logger.writeToDebugFile(6, "Debug    ", className, "Already in queue, RequestType:" + archiveTypeRequest + " " + refServerInterfacePlaceWatcher.m_placeName);
						}

					} else {

						placeInformation = refServerInterfacePlaceWatcher.m_place;

					}
				}

			}

		}

		return placeInformation;
	}

}
