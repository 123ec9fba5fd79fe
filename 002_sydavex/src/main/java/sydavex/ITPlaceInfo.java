/*
 * Holds the state kept for one place: display name, UNID, type, description, archive status,
 * monitor flag, hours of cache to return, and a ManageCacheArray of the place's history. Values
 * come from the three-argument constructor or the setters and are read back through matching
 * getters, with no checks on them. Every constructor creates the history cache, and no setter
 * replaces it, so getCachedPlaceHistory() returns the object made at construction. The logger must
 * be present before the three-argument constructor or testFinalize() uses it. The no-argument
 * constructor leaves it null until setLogMonitor() supplies one.
 */
package sydavex;

/**
 * ITPlaceInfo class contains attributes and behaviour associated with Places.
 *  
 */

public class ITPlaceInfo {
    // instance variables
	private Log4JWrapper logger = null;
	private static final String className = ITPlaceInfo.class.getName();
	
	private String m_DisplayName		= null;
	private String m_Description 		= null;
	/**
	 * The UNID is protected rather than private, so subclasses and classes in the package can read
	 * or assign it without setPlaceUNID().
	 */
	protected String m_UNID 			= null;
	private int m_placeType  			= 0;
	private boolean m_isBeingWatched 	= false;
	private String m_archiveStatus	 	= null;
	private ManageCacheArray m_cacheOfPlaceHistory	= null;	
	private boolean m_serverInterfacePlace 		= false;
	/**
	 * Callers read this default of 12 until setHoursCacheToReturn() is called. No constructor
	 * changes it.
	 */
	private int m_hoursCacheToReturn 			= 12;  //default to twelve
	
	private int m_whoWillMonitorFlag			= 1;	
	private String m_placeDescription			= null;
	
   /**
     * ITPlaceInfo constructor
     *         
     */
    public ITPlaceInfo() {
    	// The cache is created even without a logger, so this constructor never writes to the log.
    	m_cacheOfPlaceHistory = new ManageCacheArray();
    }
    
    public ITPlaceInfo(Log4JWrapper logActivity) {
    	logger = logActivity;
    	m_cacheOfPlaceHistory = new ManageCacheArray();
    }

    public ITPlaceInfo(String placeName, String placeID, int placeType, Log4JWrapper logActivity) {
    	logger = logActivity;
        // The logger passed in is used at once, so a null logActivity throws NullPointerException
        // here, before any field is set.
        logger.writeToDebugFile(6,"Debug    ",className,"Entering  constructor ITPlaceInfo(String placeName, String placeID, int placeType).");
        m_DisplayName = placeName;
        m_UNID = placeID;
        m_placeType = placeType;
        m_cacheOfPlaceHistory = new ManageCacheArray();
        logger.writeToDebugFile(6,"Debug    ",className,"Exiting  constructor ITPlaceInfo.");
    }
    // ITPlaceInfo methods
    
    public boolean getServerInterfacePlace() {
    	return m_serverInterfacePlace;
    }

    public void setServerInterfacePlace(boolean serverInterfacePlace) {
    	m_serverInterfacePlace = serverInterfacePlace;
    }   
    /**
     * ensure that the ITPlaceInfo has a reference to the log.  It must be 
     * available for all methods within the class.
     * 
     * @param logActivity
     */
    public void setLogMonitor(Log4JWrapper logActivity) {
    	logger = logActivity;
    }
    
    public Log4JWrapper getLogMonitor() {
    	return logger;
    }  
    
    /**
     * setPlaceDescription - sets the description for the place.
     * @param myPlaceDescription
     */
    public void setPlaceDescription(String myPlaceDescription) {
    	m_placeDescription = myPlaceDescription;
    }
    public String getPlaceDescription() {
    	return m_placeDescription;
    }    
    
    /**
	 * 	@return m_whoWillMonitorFlag
	 */
	public int getWhoWillMonitorFlag() { 
		return m_whoWillMonitorFlag;
	}
	
	
	/**
	 * 	@param whoWillMonitor
	 */
	public void setWhoWillMonitorFlag(int whoWillMonitor) {
		m_whoWillMonitorFlag = whoWillMonitor;
	}
    
	/**
	 * 	@return m_placeType
	 */
    public int getPlaceType() {  	
    	return m_placeType;
    }
    public void setPlaceType(int placeType) {
    	m_placeType = placeType;
    }
    
    public String getArchiveStatus() {
    	return m_archiveStatus;
    }
    public void setArchiveStatus(String archiveStatus) {
    	m_archiveStatus = archiveStatus;
    }

    public void setPlaceUNID(String textData) {
    	m_UNID = textData;
    }
    public String getPlaceUNID() {    	
    	return m_UNID;
    }
    public void setPlaceDisplayName(String textData) {
    	m_DisplayName = textData;
    }    
    public String getPlaceDisplayName() {
    	return m_DisplayName;
    }
    
    /** 
     * 
     * @return cache of place history - that is a ManageCacheArray.
     */
	public ManageCacheArray getCachedPlaceHistory() {
		// Callers get the same cache object this place holds, not a copy, so anything they add or
		// remove changes this place's history.
		return m_cacheOfPlaceHistory;
	}
	/**
	 * The value is stored as given, with no range check. Zero or negative hours are accepted.
	 */
	public void setHoursCacheToReturn(int myHours) {
		m_hoursCacheToReturn = myHours;
	}
	public int getHoursCacheToReturn() {
		return m_hoursCacheToReturn;
	}

	public void testFinalize() {
    	// This writes to the log, so it throws NullPointerException on an instance whose logger
    	// was never set.
    	logger.writeToDebugFile(0,"Debug    ",className,"Entrying ITPlaceInfo - testFinalize");	    
    	logger.writeToDebugFile(0,"Debug    ",className,"Exiting testFinalize");	    
	}

	protected void finalize() throws Throwable {			
			// finalize() calls only the superclass, so testFinalize() runs only when a caller
			// invokes it directly.
			super.finalize();
	}
}
