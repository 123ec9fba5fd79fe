/*
 * Bundles the inputs of one retrieve request: request type, requesting UserInPlace, the place's
 * history cache, an hour limit on returned archives, the server interface Place, archive text,
 * users to forward to, a combined server, place and time string, a transaction group and a
 * compression flag. The full constructor fills these from its arguments. The logger-only
 * constructor leaves them null. The fields are protected, so subclasses and package classes read
 * most of them directly, since only a few have getters.
 */
package sydavex;

import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.UserInPlace;

/**
 * ITRetrieveRequest
 * 
 *
 */
public class ITRetrieveRequest {
    // instance variables
	private Log4JWrapper logger = null;
	private static final String className = ITRetrieveRequest.class.getName();
	
    /**
     * Neither constructor assigns a value here or to m_userName, and there are no setters, so
     * getPlaceID() and getUserName() return null unless a subclass or package class assigns the
     * fields.
     */
    protected String m_placeID;
    protected String m_userName;
    protected UserInPlace m_userInPlace;
    protected ManageCacheArray m_cachedHistoryReference;   
    protected String m_requestType = null;
    /**
     * The default of 72 applies only to the logger-only constructor. The full constructor always
     * overwrites it with its argument.
     */
    protected int m_hoursLimitOnReturnedArchives = 72; //default to 72 hours
    protected Place m_serverInterfacePlace = null;
    protected String m_archiveData = null;
    protected UserInPlace[] m_forwardToUsers = null;    
    protected String m_serverAndPlaceNameAndCurrentTime = null;
    protected ManageCacheArray m_transactionsGroup = null;
    // compression needs to know what will happen
    protected boolean archiveToBeCompressed = false;
    /**
     * ITRetrieveRequest default constructor.   
     */
    public ITRetrieveRequest(Log4JWrapper logActivity) {
    	logger = logActivity;
        logger.writeToDebugFile(0,"Debug    ",className,"Entering constructor ITRetrieveRequest.");
    	// This constructor also prints to standard output, besides logging.
    	System.out.println("Entrying: default constructor ITRetrieveRequest ");
        m_placeID = null;
        m_userName = null;
        m_userInPlace = null;
        m_cachedHistoryReference = null;
        logger.writeToDebugFile(0,"Debug    ",className,"Entering constructor ITRetrieveRequest.");

    }

    /**
     * constructor
     *         
     */
    public ITRetrieveRequest(String requestType,
							 UserInPlace myUserInPlace, 
							 ManageCacheArray cachedHistoryReference,
							 int hoursLimitOnReturnedArchives,
							 Place serverInterfacePlace,
							 String archiveData,
							 UserInPlace[] forwardToUsers,
							 String serverAndPlaceNameAndCurrentTime,
							 ManageCacheArray transactionsGroup,
							 Log4JWrapper logActivity) {
    	// The logger is used on the next line, so a null logActivity throws NullPointerException
    	// before any field is set.
    	logger = logActivity;
        logger.writeToDebugFile(0,"Debug    ",className,"Entering constructor ITRetrieveRequestUserInPlace myUserInPlace, ITVector cachedHistoryReference).");
        // References are stored as given, not copied, so later changes the caller makes to these
        // objects are seen through this request.
        m_userInPlace = myUserInPlace;        
        m_cachedHistoryReference = cachedHistoryReference;
        m_requestType = requestType;        
        m_hoursLimitOnReturnedArchives = hoursLimitOnReturnedArchives;
        m_serverInterfacePlace = serverInterfacePlace;
        
        m_archiveData = archiveData;
        // The array itself is kept, so a caller that later changes its elements changes whom this
        // request forwards to.
        m_forwardToUsers= forwardToUsers;
        m_serverAndPlaceNameAndCurrentTime = serverAndPlaceNameAndCurrentTime;
        m_transactionsGroup = transactionsGroup;
        
        
        logger.writeToDebugFile(0,"Debug    ",className,"Entering constructor ITRetrieveRequest.");        

    }
 
    public String getPlaceID() {
    	return m_placeID;
    }

    public String getUserName() {
    	return m_userName;
    }
    public UserInPlace getUserInPlace() {
    	return m_userInPlace;
    }

    public ManageCacheArray getcachedHistoryReference() {
    	return m_cachedHistoryReference;
    }
    /**
     * This replaces the cache reference only. The cache the field held before is left unchanged.
     */
    public void setcachedHistoryReference(ManageCacheArray cacheArray) {
    	m_cachedHistoryReference = cacheArray;
    }

	/**
	 * @return the archiveToBeCompressed
	 */
	public boolean isArchiveToBeCompressed() {
		return archiveToBeCompressed;
	}

	/**
	 * @param archiveToBeCompressed the archiveToBeCompressed to set
	 */
	public void setArchiveToBeCompressed(boolean archiveToBeCompressed) {
		// The flag stays false unless a caller sets it. Neither constructor touches it.
		this.archiveToBeCompressed = archiveToBeCompressed;
	}

}
