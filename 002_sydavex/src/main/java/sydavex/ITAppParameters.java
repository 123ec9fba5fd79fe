/*
 * Holds the run-time settings of a service that watches Sametime places and works with a Notes
 * database, each held in a field with a built-in default. loadFromFile reads a Java properties
 * file into the shared Properties object, trims, unquotes or parses each key, falls back to
 * defaults for missing keys, derives a short watcher name, then echoes the result to standard
 * output. dumpAppParametersToLog writes nearly the same values to a caller-supplied logger,
 * masking both passwords. loadFromFile logs through the field logger before anything else, so it
 * needs an instance built with the Log4JWrapper constructor.
 */
package sydavex;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ITAppParameters {

	/**
	 * Host name of the Sametime server; null until set or loaded from SAMETIME_SERVERNAME, which
	 * is trimmed.
	 */
	private String				m_SametimeServerName			= null;
	
	/**
	 * Zero until set; loadFromFile puts 1533 here when SAMETIME_PORT is absent.
	 */
	private int					m_SametimeServerPort;
	
	private String				m_NotesDBName					= null;

	private String				m_NotesUserName					= null;

	private String				m_NotesServerName				= null;

	/**
	 * Starts at 1, and loadFromFile leaves it as it is when neither monitor-type key is present.
	 */
	private int					m_monitorPlaceFlag				= 1;
	
	private String				m_NotesPassword					= null;
	
	/**
	 * Backing store for every key read; loadFromFile and getLog4jXMLConfigFilePath both load into
	 * this one object, so keys from each load are added to or overwrite what is already there.
	 */
	private Properties			m_properties;
	
	/**
	 * Null when the no-argument constructor is used; loadFromFile calls it before reading the
	 * file, so that path needs a non-null logger.
	 */
	private Log4JWrapper					logger							= null;
	
	/**
	 * Poll interval in milliseconds; both the setter and loadFromFile fall back to 60000 in some
	 * cases.
	 */
	private long				m_placePollingInterval			= 60000;
	
	private long				m_managerThreadPoolPollInterval	= 60000;
	
	/**
	 * Defaults to "22:59", but loadFromFile overwrites it with the raw ITSERVER_CACHEPURGETIME
	 * value, so after a load it is null when that key is missing.
	 */
	private String				m_cachePurgeTime				= "22:59";
	
	/**
	 * Archive and retrieve pool bounds; the field defaults are 1 and 5, while loadFromFile uses 1
	 * and 3 for missing keys and never checks that min is at most max.
	 */
	private int					m_minArchiveThreads				= 1;
	
	private int					m_maxArchiveThreads				= 5;
	
	private int					m_minRetrieveThreads			= 1;
	
	private int					m_maxRetrieveThreads			= 5;
	
	/**
	 * No setter and no key in loadFromFile change this, so it stays 72 for the life of the object.
	 */
	private long				m_hoursLimitForArchivedChats	= 72;
	
	/**
	 * The four log flags start false, and loadFromFile can only switch them to true, so a flag
	 * already true stays true after a load.
	 */
	private boolean				m_createDebugLog				= false;
	
	private boolean				m_createExceptionLog			= false;
	
	private boolean				m_createInformationLog			= false;
	
	private boolean				m_createErrorLog				= false;
	
	private boolean				m_consoleOutputTurnedOn			= false;
	
	/**
	 * loadFromFile treats a missing POLLFORNEWPLACES key as "true", so this ends up true unless
	 * the key holds some other text.
	 */
	private boolean				m_pollForNewPlaces				= false;
	
	private boolean				m_synchronizeSendData			= false;
		
	private boolean				m_disableAllDbWrites			= false;
	
	private boolean				m_useInLineRetrieveMonitor				= false;
	
	private boolean				m_enableTimeSyncWait				= false;

	/**
	 * Fully qualified class name, passed as the source tag on every log line written here.
	 */
	private static final String	className = ITAppParameters.class.getName();

	/**
	 * Defaults to 60000; loadFromFile parses AgentExitPlacesIntervalSeconds without trimming, so a
	 * value with surrounding spaces makes Long.valueOf throw NumberFormatException.
	 */
	private long				m_agentExitPlacesIntervalSeconds= 60000;
	
	/**
	 * Both window times default to fixed strings but are replaced by the raw property values on
	 * load, becoming null when the keys are absent.
	 */
	private String				m_agentExitPlaceStartTime		= "00:59";
	
	private String				m_agentExitPlaceEndTime			= "01:59";
	
	/**
	 * Set to "PlaceLogger" when ITPLACELOGGERPREFIX is missing, and replaced by the full watcher
	 * name when the prefix is marked unavailable.
	 */
	private String				m_placeLoggerPrefix			= null;
	
	private String				m_placeWatcherName				= null;
	
	/**
	 * Only loadFromFile derives this from the watcher name; it has no setter.
	 */
	private String				m_shortPlaceWatcherName			= null;
	
	/**
	 * Read from ITCLIENTID as is, with no trimming or quote removal.
	 */
	private String				m_ClientID			= null;

	private String				m_placeWatcherPassword			= null;
	
	/**
	 * -1 until loaded; loadFromFile uses 1 when ITPLACEWATCHERSERVERPRIORITY is missing.
	 */
	private int					m_placeWatcherServerLoggingPriority	= -1;
	
	/**
	 * Stays -1 unless setPriorityAttributeKey is called; loadFromFile does not read it.
	 */
	private int					m_priorityAttributeKey			= -1;

	private int					m_logDebugLevel					= 0;
	
	/**
	 * True after a load only when ITPLACELOGGERPREFIXAVAILABLE is missing or equals "Y" in any
	 * case.
	 */
	private boolean				m_isPlaceLoggerPrefixAvailable	= false;
	
	private boolean 			m_enableAlerts					= false;
	
	/**
	 * loadFromFile puts "localhost/AgentAlertTest.html" here when ALERTAGENTURL is missing.
	 */
	private String 				m_alertAgentURL					= null;
	
	/**
	 * Comma when ALERTKEYWORDDELIM is missing; a given value is kept untrimmed, so spaces around
	 * the delimiter remain part of it.
	 */
	private String 				m_alertKeywordDelim				= null;
	
	/**
	 * Leaves logger null, which suits getters, setters and getLog4jXMLConfigFilePath but not
	 * loadFromFile.
	 */
	public ITAppParameters() {
		m_properties = new Properties();
	}

	
	/**
	 * The logger given here is the one loadFromFile writes its progress and load failures to.
	 */
	public ITAppParameters(Log4JWrapper logActivity) 
	{
		logger = logActivity;
		m_properties = new Properties();
	}

	

	public void setPlaceWatcherName(String placeWatcherName) {
		this.m_placeWatcherName = placeWatcherName;
	}
	
	
	public String getPlaceWatcherName() {
		return this.m_placeWatcherName;
	}

	/**
	 * Null until loadFromFile has run, since nothing else assigns it.
	 */
	public String getShortPlaceWatcherName() {
		return this.m_shortPlaceWatcherName;
	}

	
	public String getPlaceWatcherPassword() {
		return this.m_placeWatcherPassword;
	}
	
	

	public void setITPlaceWatcherPassword(String placeWatcherPassword) {
		this.m_placeWatcherPassword = placeWatcherPassword;
	}
	
	public boolean getConsoleOutputTurnedOn() {
		return this.m_consoleOutputTurnedOn;
	}

	
	public void setConsoleOutputTurnedOn(boolean consoleOutputTurnedOn) {
		this.m_consoleOutputTurnedOn = consoleOutputTurnedOn;
	}
	
	/**
	 * Obtain the name of the Sametime server.
	 * @return The name of the Sametime server.
	 */

	public String getSametimeServerName() {
		return m_SametimeServerName;
	}

	public void setSametimeServerName(String myServerName) {
		this.m_SametimeServerName = myServerName;
	}
	
	
	public int getSametimeServerPort() {
		return this.m_SametimeServerPort;
	}

	public void setSametimeServerPort(int port) {
		this.m_SametimeServerPort = port;
	}
	

	/**
	 * Obtain the name of the Notes database.
	 * <br><br>
	 * The returned data is a String containing the name of the Notes database
	 * from which the Java Notes beans are attempting to retrieve documents.
	 * @return The name of the Notes database.
	 */
	public String getNotesDBName() {
		return m_NotesDBName;
	}

	public void setNotesDBName(String myDBName) {
		this.m_NotesDBName = myDBName;
	}

	/**
	 * Set the name of the Notes host from which the Java Notes beans
	 * are attempting to retrieve documents.
	 */
	public void setNotesServerName(String myServerName) {
		m_NotesServerName = myServerName;
	}

	public String getNotesServerName() {
		return m_NotesServerName;
	}

	/**
	 * Obtain the host Notes password.
	 * <br><br>
	 * The returned data is a String containing the password of the Notes user
	 * on the Notes host for which the Java Notes beans are attempting to
	 * retrieve documents.
	 * @return The Notes password.
	 */

	public String getNotesPassword() {
		return m_NotesPassword;
	}

	public void setNotesPassword(String myPassword) {
		this.m_NotesPassword = myPassword;
	}

	public String getNotesUserName() {
		return m_NotesUserName;
	}

	public void setNotesUserName(String userName) {
		this.m_NotesUserName = userName;
	}

	/**
	 * Obtain whether Place monitoring is enabled or not
	 * <br><br>
	 * The returned data is an int containing <code>1</code> for enable and <code>0</code>
	 * for disable.
	 * @return int value indicating whether Place monitoring is enabled or not.
	 */
	public int getMonitorPlaceFlag() {
		// 1 is the default; loadFromFile may store any integer parsed from the monitor-type keys.
		return this.m_monitorPlaceFlag;
	}

	public void setMonitorPlaceFlag(int myMonitorFlag) {
		this.m_monitorPlaceFlag = myMonitorFlag;
	}

	/**
	 * Obtain the polling interval for the PlaceManager thread
	 * <br><br>
	 * The returned data is an long containing the polling interval in ms.
	 * @return long value indicating the polling interval.
	 */
	public long getPlaceManagerPollingInterval() {
		return this.m_placePollingInterval;
	}

	/**
	 * Any value of zero or below is replaced by 60000, e.g. 0 or -5 both store 60000; the result
	 * is true on every path.
	 */
	public boolean setPlaceManagerPollingInterval(long myPlacePollingInterval) {
		if(myPlacePollingInterval > 0)
			this.m_placePollingInterval = myPlacePollingInterval;
		else
			this.m_placePollingInterval = 60000;
		return true;
	}

	/**
	 * Obtain the polling interval for the manage thread pool
	 * <br><br>
	 * The returned data is an long containing the polling interval in ms.
	 * @return long value indicating the polling interval.
	 */
	public long getManageThreadPoolPollingInterval() {
		return this.m_managerThreadPoolPollInterval;
	}

	/**
	 * Same rule as the place-manager setter: non-positive input becomes 60000, and true is always
	 * returned.
	 */
	public boolean setManageThreadPoolPollingInterval(long myPlacePollingInterval) {
		if(myPlacePollingInterval > 0)
			this.m_managerThreadPoolPollInterval = myPlacePollingInterval;
		else
			this.m_managerThreadPoolPollInterval = 60000;
		return true;
	}


	/**
	 * Obtain whether we should poll for new places on the server 
	 * <br><br>
	 * The returned data is a boolean containing <code>true</code> for enable and <code>false</code>
	 * for disable.
	 * @return boolean value indicating whether we should poll for new places or not.
	 */
	public boolean getPollForNewPlaces() {
		return this.m_pollForNewPlaces;
	}

	public void setPollForNewPlaces(boolean pollForNewPlaces) {
		this.m_pollForNewPlaces = pollForNewPlaces;
	}

	/**
	 * Obtain whether we should synchronize the SendData method 
	 * <br><br>
	 * The returned data is a boolean containing <code>true</code> for enable and <code>false</code>
	 * for disable.
	 * @return boolean value indicating whether we should synchronize the SendData method or not.
	 */
	public boolean getSynchronizeSendData() {
		return this.m_synchronizeSendData;
	}

	public void setSynchronizeSendData(boolean sync) {
		this.m_synchronizeSendData = sync;
	}

	/**
	 * Obtain whether we have been ordered to disable all db writes 
	 * <br><br>
	 * The returned data is a boolean containing <code>true</code> for enable and <code>false</code>
	 * for disable.
	 * @return boolean value indicating whether we should disable all DB writes
	 */
	public boolean getDisableAllDbWrites() {
		return this.m_disableAllDbWrites;
	}

	public void setDisableAllDbWrites(boolean writes) {
		this.m_disableAllDbWrites = writes;
	}

	/**
	 * Obtain whether we should use the in-line retrieve monitor 
	 * <br><br>
	 * The returned data is a boolean containing <code>true</code> for enable and <code>false</code>
	 * for disable.
	 * @return boolean value indicating whether we should use the in-line retrieve monitor
	 */
	public boolean getUseInLineRetrieveMonitor() {
		return this.m_useInLineRetrieveMonitor;
	}

	public void setUseInLineRetrieveMonitor(boolean use) {
		this.m_useInLineRetrieveMonitor = use;
	}

	/**
	 * Obtain whether we should enable the time sync wait
	 * <br><br>
	 * The returned data is a boolean containing <code>true</code> for enable and <code>false</code>
	 * for disable.
	 * @return boolean value indicating whether we should enable the time sync wait
	 */
	public boolean getEnableTimeSyncWait() {
		return this.m_enableTimeSyncWait;
	}

	public void setEnableTimeSyncWait(boolean sync) {
		this.m_enableTimeSyncWait = sync;
	}

	
	/**
	 * Obtain the number of hours in the past that the cache is
	 * allowed to store all documents
	 * <br><br>
	 * The returned data is a long containing the limit
	 * in hours.
	 * @return long value holding the limit in hours.
	 */
	public long getHoursLimitForArchiving() {
		// Returns the fixed 72 hours, since nothing shown ever changes the field.
		return this.m_hoursLimitForArchivedChats;
	}

	
	/**
	 * Obtain the TM for purging the cache
	 * <br><br>
	 * The returned data is a String containing the GMT tm
	 * in hours.
	 * @return String value holding the cache purge time.
	 */
	public String getCachePurgeTime() {
		return this.m_cachePurgeTime;
	}

	public void setCachePurgeTime(String myStartCachePurgeAfter) {
		this.m_cachePurgeTime = myStartCachePurgeAfter;
	}

	public int getMinArchiveThreads() {
		return this.m_minArchiveThreads;
	}

	public void setMinArchiveThreads(int myMinArchiveThreads) {
		this.m_minArchiveThreads = myMinArchiveThreads;
	}

	public int getMaxArchiveThreads() {
		return this.m_maxArchiveThreads;
	}

	public void setMaxArchiveThreads(int myMaxArchiveThreads) {
		this.m_maxArchiveThreads = myMaxArchiveThreads;
	}
	
	public int getMinRetrieveThreads() {
		return this.m_minRetrieveThreads;
	}

	public void setMinRetrieveThreads(int myMinArchiveThreads) {
		this.m_minRetrieveThreads = myMinArchiveThreads;
	}

	public int getMaxRetrieveThreads() {
		return this.m_maxRetrieveThreads;
	}

	public void setMaxRetrieveThreads(int myMaxArchiveThreads) {
		this.m_maxRetrieveThreads = myMaxArchiveThreads;
	}
	
	public boolean getCreateDebug() {
		return this.m_createDebugLog;
	}

	public void setCreateDebug(boolean createDebugLog) {
		this.m_createDebugLog = createDebugLog;
	}
	
	public boolean getCreateException() {
		return this.m_createExceptionLog;
	}

	public void setCreateException(boolean createExceptionLog) {
		this.m_createExceptionLog = createExceptionLog;
	}

	public boolean getCreateInformation() {
		return this.m_createInformationLog;
	}

	public void setCreateInformation(boolean createInformationLog) {
		this.m_createInformationLog = createInformationLog;
	}

	public boolean getCreateError() {
		return this.m_createErrorLog;
	}

	public void setCreateError(boolean createErrorLog) {
		this.m_createErrorLog = createErrorLog;
	}

	
	public long getAgentExitPlacesIntervalSeconds() {
		return this.m_agentExitPlacesIntervalSeconds;
	}

	public void setAgentExitPlacesIntervalSeconds(long agentExitPlacesIntervalSeconds) {
		this.m_agentExitPlacesIntervalSeconds = agentExitPlacesIntervalSeconds;
	}
	

	public String getAgentExitPlaceEndTime() {
		return this.m_agentExitPlaceEndTime;
	}

	public void setAgentExitPlaceEndTime(String agentExitPlaceEndTime) {
		this.m_agentExitPlaceEndTime = agentExitPlaceEndTime;
	}
	

	public String getAgentExitPlaceStartTime() {
		return this.m_agentExitPlaceStartTime;
	}

	public void setAgentExitPlaceStartTime(String agentExitPlaceStartTime) {
		this.m_agentExitPlaceStartTime = agentExitPlaceStartTime;
	}
	

	
	
	public int getPlaceWatcherServerLoggingPriority() {
		return this.m_placeWatcherServerLoggingPriority;
	}

	public void setPlaceWatcherServerLoggingPriority(int placeWatcherServerLoggingPriority) {
		this.m_placeWatcherServerLoggingPriority = placeWatcherServerLoggingPriority;
	}
	

	public int getPriorityAttributeKey() {
		return this.m_priorityAttributeKey;
	}

	public void setPriorityAttributeKey(int priorityAttributeKey) {
		this.m_priorityAttributeKey = priorityAttributeKey;
	}

	public boolean getEnableAlerts() {
		return this.m_enableAlerts;
	}

	public void setEnableAlerts(boolean enableAlerts) {
		this.m_enableAlerts = enableAlerts;
	}
	

	public String getAlertAgentURL() {
		return this.m_alertAgentURL;
	}

	public void setAlertAgentURL(String alertAgentURL) {
		this.m_alertAgentURL = alertAgentURL;
	}
	

	public String getAlertKeywordDelim() {
		return this.m_alertKeywordDelim;
	}

	public void setAlertKeywordDelim(String alertKeywordDelim) {
		this.m_alertKeywordDelim = alertKeywordDelim;
	}
	

	
	
	

	/**
	 * loads the Place Logger application parameters from a properties file
	 * <br><br>
	 * The returned data is a boolean containing <code>true</code> for good load, otherwise <code>false</code>
	 * @return boolean is application parameters loaded
	 */	 
	
	public boolean loadFromFile(String propertiesFileName) {

        // Raw strings for the three keys that are parsed to numbers later in the method.
        String strMonitorTypeFlag = null;
		String strPlaceManagerPollInterval = null;
		String strManagerThreadPoolPollInterval = null;

		try 
		{
 	        // Logs at level 0 before opening the file, which fails with NullPointerException if
 	        // logger was never given.
 	        logger.writeToDebugFile(0, "Info     ", className,
						  "loading properties file.");
			// The finally block closes the stream even if load throws; any IOException, including
			// a missing file, is logged as fatal and the method returns false before any field
			// changes.
			FileInputStream propertiesStream = new FileInputStream(propertiesFileName);
			try {
				m_properties.load(propertiesStream);
			} finally {
				propertiesStream.close();
			}
		}
	    catch (IOException e) 
		{
			logger.writeToExceptionFile(e, 10, "Fatal", className, "Could not load properties from " + propertiesFileName + " "+e.getMessage());
			return false;
		}

		// A missing key becomes "1"; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException, which is not caught here because only IOException is handled
		// above.
		String strPlaceWatcherServerPriority = this.m_properties.getProperty("ITPLACEWATCHERSERVERPRIORITY");
		if (null == strPlaceWatcherServerPriority)
		{
			strPlaceWatcherServerPriority = "1";
    	}
		m_placeWatcherServerLoggingPriority = Integer.valueOf(strPlaceWatcherServerPriority.trim()).intValue();
		
		// Key name used as it appears in the file format; a missing key leaves the field null.
		m_NotesServerName = m_properties.getProperty("NOTES_SERVERNNAME");
		if(m_NotesServerName != null)
		{
			m_NotesServerName = m_NotesServerName.trim();
		}

		m_NotesDBName = this.m_properties.getProperty("NOTES_DBNAME");
		if(m_NotesDBName != null)
		{
			m_NotesDBName = m_NotesDBName.trim();
		}

		m_SametimeServerName = this.m_properties.getProperty("SAMETIME_SERVERNAME");
		if(m_SametimeServerName != null)
		{
			m_SametimeServerName = m_SametimeServerName.trim();
		}

		// Trimmed before parsing, so " 1533 " is accepted; a missing key gives 1533.
		String strSametimeServerPort = this.m_properties.getProperty("SAMETIME_PORT");
		if (null != strSametimeServerPort)
		{
			m_SametimeServerPort = Integer.valueOf(strSametimeServerPort.trim()).intValue();
    	}
		else
			m_SametimeServerPort = 1533;  // default
	
		m_NotesPassword = this.m_properties.getProperty("NOTES_PASSWORD");
		if(m_NotesPassword != null)
		{
			m_NotesPassword = m_NotesPassword.trim();
		}

		m_NotesUserName = this.m_properties.getProperty("NOTES_USERNAME");
		if(m_NotesUserName != null)
		{
			m_NotesUserName = m_NotesUserName.trim();
		}

		// Quotes are stripped before trimming, so ' "pw" ' keeps its quotes: the leading space
		// stops stripQuotas from matching, and only the spaces are trimmed afterwards.
		m_placeWatcherPassword = this.m_properties.getProperty("ITPLACEWATCHERPASSWORD");
		m_placeWatcherPassword = stripQuotas(m_placeWatcherPassword);
		if(m_placeWatcherPassword != null)
		{
			m_placeWatcherPassword = m_placeWatcherPassword.trim();
		}

		String slash = "/";
		String cn = "CN=";
		String comma  = ",";
		int    cnIdx  = -1;
        int    slashIdx  = -1;
		int    commaIdx  = -1;

		// ITPLACEWATCHERNAME must be present, because the short-name step below calls toUpperCase
		// on it and a null name throws NullPointerException.
		m_placeWatcherName = this.m_properties.getProperty("ITPLACEWATCHERNAME");
		m_placeWatcherName = stripQuotas(m_placeWatcherName);
		m_ClientID = this.m_properties.getProperty("ITCLIENTID");

		if(m_placeWatcherName != null)
		{
			m_placeWatcherName = m_placeWatcherName.trim();
		}
	

		// Starts as the full name so that names without a CN= prefix, slash or comma pass through
		// unchanged.
		m_shortPlaceWatcherName = m_placeWatcherName;

		// The CN= check ignores case, so cnIdx is always 0 here; e.g. "CN=Watch Bot/O=Org" becomes
		// "Watch Bot", and "cn=Bot,o=Org" becomes "Bot" through the comma branch.
		if (m_placeWatcherName.toUpperCase().startsWith(cn)) 
		{
			cnIdx = m_placeWatcherName.toUpperCase().indexOf(cn);

			if (cnIdx != -1) 
			{
	   		 	m_shortPlaceWatcherName = m_placeWatcherName.substring(cnIdx + cn.length());
			}	
			
			// A slash takes precedence over a comma: "CN=A,B/C" yields "A,B".
			slashIdx = m_shortPlaceWatcherName.indexOf(slash);
			
			if (slashIdx != -1) 
			{
				m_shortPlaceWatcherName = m_shortPlaceWatcherName.substring(0, slashIdx);
			} 
			else 
			{
				commaIdx = m_shortPlaceWatcherName.indexOf(comma);

				if (commaIdx != -1) 
				{
					m_shortPlaceWatcherName = m_shortPlaceWatcherName.substring(0, commaIdx);
				}
			}	
			
		} 
		else 
		{
			// Without CN= the name is cut at its first slash, e.g. "Bot/Org" gives "Bot";
			// "Bot,Org" falls to the comma branch and also gives "Bot".
			slashIdx = m_placeWatcherName.indexOf(slash);
			
			if (slashIdx != -1) 
			{
				m_shortPlaceWatcherName = m_placeWatcherName.substring(0, slashIdx);
			} 
			else 
			{
				// At this point the short name still equals the full name, so searching either
				// gives the same index.
				commaIdx = m_shortPlaceWatcherName.indexOf(comma);

				if (commaIdx != -1) 
				{
					m_shortPlaceWatcherName = m_shortPlaceWatcherName.substring(0, commaIdx);
				}
			}	
			
		}

		// Unquoted first, then trimmed only when present; a missing key gives the fixed default
		// prefix.
		m_placeLoggerPrefix = this.m_properties.getProperty("ITPLACELOGGERPREFIX");
		m_placeLoggerPrefix = stripQuotas(m_placeLoggerPrefix);

		if (m_placeLoggerPrefix == null)
		{
			m_placeLoggerPrefix = "PlaceLogger";
		}
		else		
		{
			if(m_placeLoggerPrefix != null)
			{
				m_placeLoggerPrefix = m_placeLoggerPrefix.trim();
			}
		}

		// Only "Y" in any case keeps the prefix on; "N", "yes" or " Y" with spaces all switch it
		// off, because the value is not trimmed.
		String strIsPlaceLoggerAvailable = m_properties.getProperty("ITPLACELOGGERPREFIXAVAILABLE");
	
		if (strIsPlaceLoggerAvailable == null)
		{
			strIsPlaceLoggerAvailable = "Y";
		}

		if (strIsPlaceLoggerAvailable.toUpperCase().compareTo("Y") == 0)
		{
			m_isPlaceLoggerPrefixAvailable = true;
		}
		else
		{
			m_isPlaceLoggerPrefixAvailable = false;
			// With the prefix off, the full watcher name becomes the prefix, which usually differs
			// from the short name checked just below.
			m_placeLoggerPrefix = m_placeWatcherName;
		}

		// Diagnostic only: prints the short name when it does not begin with the prefix, e.g.
		// short "Bot" against prefix "CN=Bot/Org".
		if (!m_shortPlaceWatcherName.startsWith(m_placeLoggerPrefix))
		{
			System.out.println("\tShortPlaceName = " +  m_shortPlaceWatcherName);
		}
		
		String strConsoleOutputTurnedOn = null;
		strConsoleOutputTurnedOn = m_properties.getProperty("CONSOLEOUTPUTTURNEDON");

		if (strConsoleOutputTurnedOn == null)
		{
			strConsoleOutputTurnedOn = "";
		}

		// Compared without trimming, so "true " leaves the flag as it was; this step never sets it
		// back to false.
		if (strConsoleOutputTurnedOn.toLowerCase().compareTo("true") == 0)
		{
			m_consoleOutputTurnedOn = true;
		}
		

		// The first key wins when both are present; if neither exists the flag keeps its current
		// value, 1 by default.
		strMonitorTypeFlag = this.m_properties.getProperty("ITSERVER_MONITORPLACETYEPFLAG");
		if (null != strMonitorTypeFlag)
		{
			m_monitorPlaceFlag = Integer.valueOf(strMonitorTypeFlag.trim()).intValue();
    	}
		else
		{
			// Look again, try the correctly spelled key name
			strMonitorTypeFlag = this.m_properties.getProperty("ITSERVER_MONITORPLACETYPEFLAG");

			if (null != strMonitorTypeFlag)
			{
				m_monitorPlaceFlag = Integer.valueOf(strMonitorTypeFlag.trim()).intValue();
			}
		}
		
		// Unlike setPlaceManagerPollingInterval, the parsed value is stored without a positivity
		// check, so 0 or a negative number is kept as is.
		strPlaceManagerPollInterval  = this.m_properties.getProperty("IT_PLACEMANAGERTHREADINTERVAL");
		if (null != strPlaceManagerPollInterval)
		{
			m_placePollingInterval = Long.valueOf(strPlaceManagerPollInterval.trim()).longValue();
    	}
		else
			m_placePollingInterval = 60000;

		// Same handling as the place-manager interval: trimmed, parsed, 60000 when missing, no
		// range check.
		strManagerThreadPoolPollInterval  = this.m_properties.getProperty("ITSERVER_MANAGETHREADPOLLINTERVAL");
		if (null != strManagerThreadPoolPollInterval)
		{
			m_managerThreadPoolPollInterval = Long.valueOf(strManagerThreadPoolPollInterval.trim()).longValue();
    	}
		else
			m_managerThreadPoolPollInterval = 60000;

		String strPollForNewPlaces = null;
		strPollForNewPlaces = m_properties.getProperty("POLLFORNEWPLACES");

		// A missing key counts as "true"; any other text leaves the flag at its previous value
		// rather than clearing it.
		if (strPollForNewPlaces == null)
		{
			strPollForNewPlaces = "true";
		}
		if (strPollForNewPlaces.trim().toLowerCase().toLowerCase().compareTo("true") == 0)
		{
			m_pollForNewPlaces = true;
		}
						
		String strSynchronizedSendData = null;
		strSynchronizedSendData = m_properties.getProperty("SYNCHRONIZESENDDATA");

		// For this flag and the next three, a missing key forces false, while a present value
		// other than "true" leaves the earlier value in place.
		if (strSynchronizedSendData == null)
		{
			m_synchronizeSendData = false;
		}
		else
		{
			if (strSynchronizedSendData.trim().toLowerCase().toLowerCase().compareTo("true") == 0)
			{
				m_synchronizeSendData = true;
			}
		}
								
		String strDisableAllDbWrites = null;
		strDisableAllDbWrites = m_properties.getProperty("DEBUG_DISABLEDBWRITES");

		if (strDisableAllDbWrites == null)
		{
			m_disableAllDbWrites = false;
		}
		else
		{
			if (strDisableAllDbWrites.trim().toLowerCase().toLowerCase().compareTo("true") == 0)
			{
				m_disableAllDbWrites = true;
			}
		}
								
		String strUseInLineRetrieveMonitor = null;
		strUseInLineRetrieveMonitor = m_properties.getProperty("USEINLINERETRIEVEMONITOR");

		if (strUseInLineRetrieveMonitor == null)
		{
			m_useInLineRetrieveMonitor = false;
		}
		else
		{
			if (strUseInLineRetrieveMonitor.trim().toLowerCase().toLowerCase().compareTo("true") == 0)
			{
				m_useInLineRetrieveMonitor = true;
			}
		}

		String strEnableTimeSyncWait = null;
		strEnableTimeSyncWait = m_properties.getProperty("ENABLETIMESYNCHWAIT");
		if (strEnableTimeSyncWait == null)
		{
			m_enableTimeSyncWait = false;
		}
		else
		{
			if (strEnableTimeSyncWait.trim().toLowerCase().toLowerCase().compareTo("true") == 0)
			{
				m_enableTimeSyncWait = true;
			}
		}
								
		// Assigned straight from the file, replacing the "22:59" default even when the key is
		// missing.
		this.m_cachePurgeTime = this.m_properties
				.getProperty("ITSERVER_CACHEPURGETIME");
				
		String strMinArchiveThreads = this.m_properties
				.getProperty("ITSERVER_MINARCHIVETHREADS");
		
		// Thread bounds default to 1/3 for archive and 1/3 for retrieve; each is trimmed and
		// parsed, and bad numbers throw NumberFormatException out of the method.
		if (null == strMinArchiveThreads)
		{
			strMinArchiveThreads = "1";
    	}
		
		m_minArchiveThreads = Integer.valueOf(strMinArchiveThreads.trim()).intValue();
		
		String strMaxArchiveThreads = this.m_properties
				.getProperty("ITSERVER_MAXARCHIVETHREADS");
				
		if (null == strMaxArchiveThreads)
		{
			strMaxArchiveThreads = "3";
    	}
		
		m_maxArchiveThreads = Integer.valueOf(strMaxArchiveThreads.trim()).intValue();
		
		String strMinRetrieveThreads = this.m_properties
				.getProperty("ITSERVER_MINRETRIEVETHREADS");
		
		if (null == strMinRetrieveThreads)
		{
			strMinRetrieveThreads = "1";
    	}
		
		m_minRetrieveThreads = Integer.valueOf(strMinRetrieveThreads.trim()).intValue();
		
		String strMaxRetrieveThreads = this.m_properties
				.getProperty("ITSERVER_MAXRETRIEVETHREADS");
				
		if (null == strMaxRetrieveThreads)
		{
			strMaxRetrieveThreads = "3";
    	}
		
		m_maxRetrieveThreads = Integer.valueOf(strMaxRetrieveThreads.trim()).intValue();

		String strCreateDebugLog = null;
		strCreateDebugLog = m_properties.getProperty("CREATEDEBUGLOG");

		if (strCreateDebugLog == null)
		{
			strCreateDebugLog = "";
		}
		// Each log flag is set only when the trimmed value equals "true" ignoring case; a missing
		// key becomes an empty string so the comparison fails quietly.
		if (strCreateDebugLog.trim().toLowerCase().compareTo("true") == 0)
		{
			m_createDebugLog = true;
		}
		
		String strCreateExceptionLog = null;
		strCreateExceptionLog = m_properties.getProperty("CREATEEXCEPTIONLOG");

		if (strCreateExceptionLog == null)
		{
			strCreateExceptionLog = "";
		}
		if (strCreateExceptionLog.trim().toLowerCase().compareTo("true") == 0)
		{
			m_createExceptionLog = true;
		}

		String strCreateInformationLog = null;
		strCreateInformationLog = m_properties.getProperty("CREATEINFORMATIONLOG");

		if (strCreateInformationLog == null)
		{
			strCreateInformationLog = "";
		}
		if (strCreateInformationLog.trim().toLowerCase().
			toLowerCase().compareTo("true") == 0)
		{
			m_createInformationLog = true;
		}

		String strCreateErrorLog = null;
		strCreateErrorLog = m_properties.getProperty("CREATEERRORLOG");

		if (strCreateErrorLog == null)
		{
			strCreateErrorLog = "";
		}
		if (strCreateErrorLog.trim().toLowerCase().toLowerCase().compareTo("true") == 0)
		{
			m_createErrorLog = true;
		}

		String strAgentExitPlacesIntervalSeconds  = this.m_properties.getProperty("AgentExitPlacesIntervalSeconds");
		if (null != strAgentExitPlacesIntervalSeconds)
		{
			m_agentExitPlacesIntervalSeconds = Long.valueOf(strAgentExitPlacesIntervalSeconds).longValue();
    	}
		else
			m_agentExitPlacesIntervalSeconds = 60000;

		// Raw values with no trimming or default; a missing key leaves null in the field.
		m_agentExitPlaceStartTime = this.m_properties.getProperty("AgentExitPlacesStartTime");
		m_agentExitPlaceEndTime = this.m_properties.getProperty("AgentExitPlacesEndTime");

		String strLogDebugLevel = this.m_properties.getProperty("LOG_DEBUG_LEVEL");
		if (null == strLogDebugLevel)
		{
			strLogDebugLevel = "0";
    	}
		
  		// Trimmed and parsed; a missing key gives level 0.
  		this.m_logDebugLevel = Integer.valueOf(strLogDebugLevel.trim()).intValue();
		
		String strEnableAlerts = null;
		strEnableAlerts = m_properties.getProperty("ENABLEALERTS");

		if (strEnableAlerts == null)
		{
			strEnableAlerts = "false";
		}
		// A missing key becomes "false", so only an explicit "true" turns alerts on; nothing here
		// turns them off.
		if (strEnableAlerts.trim().toLowerCase().compareTo("true") == 0)
		{
			m_enableAlerts = true;
		}		
		
		String strAlertAgentURL = null;
		strAlertAgentURL = m_properties.getProperty("ALERTAGENTURL");

		if (strAlertAgentURL == null) {
			m_alertAgentURL  = "localhost/AgentAlertTest.html";
		} else {
			m_alertAgentURL = strAlertAgentURL;
		}
		
		String strAlertKeywordDelim = null;
		strAlertKeywordDelim = m_properties.getProperty("ALERTKEYWORDDELIM");

		if (strAlertKeywordDelim == null) {
			m_alertKeywordDelim  = ",";
		} else {
			m_alertKeywordDelim = strAlertKeywordDelim;
		}
		
		// This code prints out the contents of the parameters that have been loaded
		System.out.println("\n Reading properties file " + propertiesFileName);
		System.out.println("\tNotesServerName = " + m_NotesServerName);
		System.out.println("\tNotesDBName = " + m_NotesDBName);
		System.out.println("\tSametimeServerName = " + m_SametimeServerName);
		System.out.println("\tSametimeServerPort = " + m_SametimeServerPort);
		System.out.println("\tMonitorPlaceFlag = " + m_monitorPlaceFlag);
		System.out.println("\tNotesPassword = " + (m_NotesPassword == null ? null : "********"));
		System.out.println("\tNotesUserName = " + m_NotesUserName);
		System.out.println("\tPlaceWatcherServerLoggingPriority = " + m_placeWatcherServerLoggingPriority);
		System.out.println("\tPlacePollingInterval = " + m_placePollingInterval);
		System.out.println("\tPollForNewPlaces = " + m_pollForNewPlaces);
		System.out.println("\tSynchronizeSendDataFlag = " + m_synchronizeSendData);
		System.out.println("\tDisableAllDbWritesDebugFlag = " + m_disableAllDbWrites);
		System.out.println("\tUseInLineRetrieveMonitor = " + m_useInLineRetrieveMonitor);
		System.out.println("\tEnableTimeSyncWait = " + m_enableTimeSyncWait);
		System.out.println("\tCachePurgeTime = " + m_cachePurgeTime);
		System.out.println("\tAgentExitPlacesIntervalSeconds = " + m_agentExitPlacesIntervalSeconds);
		System.out.println("\tAgentExitPlaceStartTime = " + m_agentExitPlaceStartTime);
		System.out.println("\tAgentExitPlaceEndTime = " + m_agentExitPlaceEndTime);
		System.out.println("\tConsoleOutputTurnedOn = " + m_consoleOutputTurnedOn);
		if (m_isPlaceLoggerPrefixAvailable)
		{
			System.out.println("\tplaceLoggerPrefixTurnedOn = TRUE");
		}
		else
		{
			System.out.println("\tplaceLoggerPrefixTurnedOn = FALSE");
		}
		System.out.println("\tPlaceLoggerPrefix = " + m_placeLoggerPrefix);
		System.out.println("\tPlaceWatcherName     = " + m_placeWatcherName);
		System.out.println("\tPlaceWatcherPassword = " + (m_placeWatcherPassword == null ? null : "********"));
		System.out.println("\tPlaceWatcherShortName = " + m_shortPlaceWatcherName);
		System.out.println("\tClientID   = " + m_ClientID);
		
		System.out.println("\tLogDebugLevel = " + m_logDebugLevel);

		// The cache purge time is printed a second time here with an explicit message for the null
		// case.
		if (null == m_cachePurgeTime)
		{
			System.out.println("\tCachePurgeTime = is null");
		}
		else
		{ 
			System.out.println("\tVachePurgeTime = " + m_cachePurgeTime);
		}
		
		System.out.println("\tMinArchiveThreads = " + m_minArchiveThreads);
		System.out.println("\tMaxArchiveThreads = " + m_maxArchiveThreads);
		System.out.println("\tMinRetrieveThreads = " + m_minRetrieveThreads);
		System.out.println("\tMaxRetrieveThreads = " + m_maxRetrieveThreads);
		System.out.println("\tHoursLimitForArchivedChats = " + m_hoursLimitForArchivedChats);

		System.out.println("\tCreateDebugLog = " + m_createDebugLog);
		System.out.println("\tCreateExceptionLog = " + m_createExceptionLog);
		System.out.println("\tCreateInformationLog = " + m_createInformationLog);
		System.out.println("\tCreateErrorLog = " + m_createErrorLog);

		System.out.println("\tEnableAlerts = " + m_enableAlerts);
		System.out.println("\tAlertAgentUrl = " + m_alertAgentURL);
		System.out.println("\tAlertKeywordDelim = " + m_alertKeywordDelim);
	
		// Reached whenever every parse succeeded; parse failures throw instead of returning false.
		return true;
	}

	/**
	 * Removes at most one double quote from each end and leaves inner quotes alone: "\"abc\""
	 * gives abc, "\"abc" gives abc, "abc\"" gives abc, and "\"\"x\"\"" gives "\"x\"". Null is
	 * returned unchanged.
	 */
	public String stripQuotas(String trimQuotas) {

		if (trimQuotas == null) {
			return trimQuotas;
		}
		
		String dq = "\"";
        int    lastIdx  = -1;
        		
		if (trimQuotas.startsWith(dq) && trimQuotas.endsWith(dq)) {
			// Because the string ends with a quote, lastIdx is its final position, so substring(1,
			// lastIdx) drops exactly the first and last characters.
			lastIdx = trimQuotas.lastIndexOf(dq);
			
			if (lastIdx != -1) {
	   		 	trimQuotas = trimQuotas.substring(1, lastIdx);
			}	
			
		} 
		else if (trimQuotas.startsWith(dq))  {

			// The string starts with a quote, so lastIdx is never -1 here and only the first
			// character is dropped.
			lastIdx = trimQuotas.lastIndexOf(dq);

			if (lastIdx != -1) {
	   		 	trimQuotas = trimQuotas.substring(1);
			}	
		}
		else if (trimQuotas.endsWith(dq))  {

			// lastIdx is the final position here, so only the trailing quote is cut off.
			lastIdx = trimQuotas.lastIndexOf(dq);

			if (lastIdx != -1) {
	   		 	trimQuotas = trimQuotas.substring(0, lastIdx);
			}	
		}

		return trimQuotas;
	}
	
	
	/**
	 * Writes the loaded settings to the given logger at level 10 with a "Debug    " tag, masking
	 * both passwords the same way loadFromFile does; the prefix-available flag is not written.
	 */
	public void dumpAppParametersToLog(Log4JWrapper infoLogActivity) {
		
		// This code writes the contents of the parameters that have been loaded to the log
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "NotesServerName = " + m_NotesServerName);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "NotesDBName = " + m_NotesDBName);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "SametimeServerName = " + m_SametimeServerName);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "SametimeServerPort = " + m_SametimeServerPort);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "MonitorPlaceFlag = " + m_monitorPlaceFlag);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "NotesPassword = " + (m_NotesPassword == null ? null : "********"));
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "NotesUserName = " + m_NotesUserName);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "PlaceWatcherServerLoggingPriority = " + m_placeWatcherServerLoggingPriority);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "PlacePollingInterval = " + m_placePollingInterval);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "PollForNewPlaces = " + m_pollForNewPlaces);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "SynchronizeSendDataFlag = " + m_synchronizeSendData);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "DisableAllDbWritesDebugFlag = " + m_disableAllDbWrites);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "UseInLineRetrieveMonitor = " + m_useInLineRetrieveMonitor);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "EnableTimeSyncWait = " + m_enableTimeSyncWait);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "CachePurgeTime = " + m_cachePurgeTime);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "AgentExitPlacesIntervalSeconds = " + m_agentExitPlacesIntervalSeconds);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "AgentExitPlaceStartTime = " + m_agentExitPlaceStartTime);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "AgentExitPlaceEndTime = " + m_agentExitPlaceEndTime);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "ConsoleOutputTurnedOn = " + m_consoleOutputTurnedOn);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "PlaceLoggerPrefix = " + m_placeLoggerPrefix);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "PlaceWatcherName     = " + m_placeWatcherName);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "PlaceWatcherShortName     = " + m_shortPlaceWatcherName);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "ClientID     = " + m_ClientID);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "PlaceWatcherPassword = " + (m_placeWatcherPassword == null ? null : "********"));
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "LogDebugLevel = " + m_logDebugLevel);

		// As in loadFromFile, the cache purge time gets a second line that states the null case
		// explicitly.
		if (null == m_cachePurgeTime)
		{
			infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "CachePurgeTime = is null");
		}
		else
		{ 
			infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "CachePurgeTime = " + m_cachePurgeTime);
		}
		
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "MinArchiveThreads = " + m_minArchiveThreads);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "MaxArchiveThreads = " + m_maxArchiveThreads);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "MinRetrieveThreads = " + m_minRetrieveThreads);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "MaxRetrieveThreads = " + m_maxRetrieveThreads);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "HoursLimitForArchivedChats = " + m_hoursLimitForArchivedChats);

		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "CreateDebugLog = " + m_createDebugLog);
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "CreateExceptionLog = " + m_createExceptionLog);
		
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "CreateInformationLog = " + m_createInformationLog);
		
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "CreateErrorLog = " + m_createErrorLog);

		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "EnableAlerts = " + m_enableAlerts);
		
		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "tAlertAgentUrl = " + m_alertAgentURL);

		infoLogActivity.writeToDebugFile(10, "Debug    ", className,
						  "tAlertKeywordDelim = " + m_alertKeywordDelim);
	
	}


	public int getLogDebugLevel() {
		return this.m_logDebugLevel;
	}

	public void setLogDebugLevel(int debugLevel) {
		this.m_logDebugLevel = debugLevel;
	}


	public String getPlaceLoggerPrefix() {
		return this.m_placeLoggerPrefix;
	}

	public void setPlaceLoggerPrefix(String placeLoggerPrefix) {
		this.m_placeLoggerPrefix = placeLoggerPrefix;
	}


	public boolean getIsPlaceLoggerPrefixAvailable() {
		return this.m_isPlaceLoggerPrefixAvailable;
	}

	public void setIsPlaceLoggerPrefixAvailable(boolean m_isPlaceLoggerPrefixAvailable) {
		this.m_isPlaceLoggerPrefixAvailable = m_isPlaceLoggerPrefixAvailable;
	}

	/**
	 * Loads the file into the same shared Properties used by loadFromFile and does not touch
	 * logger, so it works on an instance from either constructor.
	 */
	public String getLog4jXMLConfigFilePath(String propertiesFileName) {
		try 
		{
			FileInputStream propertiesStream = new FileInputStream(propertiesFileName);
			try {
				m_properties.load(propertiesStream);
			} finally {
				propertiesStream.close();
			}
			// Returns null when the file lacks LOG4JFILE_PATH, while an unreadable file gives an
			// empty string, so callers can tell the two cases apart.
			return m_properties.getProperty("LOG4JFILE_PATH");
		}
	    catch (IOException ex) // FileNotFoundException or IOException
		{
			return "";
		}
	}


	/**
	 * @return Returns the m_ClientID.
	 */
	public String getClientID() {
		return m_ClientID;
	}

	/**
	 * @param m_ClientID The m_ClientID to set.
	 */
	public void setClientID(String m_ClientID) {
		this.m_ClientID = m_ClientID;
	}
}
