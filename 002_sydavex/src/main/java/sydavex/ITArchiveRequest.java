/*
 * Carries one unit of work for the archive monitor. It holds the place's identity and types, the
 * cache and queues tied to that place, the request type, and an hours limit passed on as the purge
 * criterion. The monitor reads the protected fields directly, so these fields act as the request's
 * contract.
 */
package sydavex;

public class ITArchiveRequest {
    private  Log4JWrapper      	logger = null;
    private  static final String className = ITArchiveRequest.class.getName();
	protected String m_placeID;
	protected String m_placeName;
	protected int m_placeType;
	protected int m_placeMonitorType;
	protected ManageCacheArray m_cachedHistoryReference = null;
	protected ITPlaceInfo myPlaceInfo = null;

	protected ITQueue m_retrieveRequestQueue = null;
	protected ITQueue m_achiveRequestQueue = null;
	protected ITQueue m_databaseRequestQueue = null;
	protected String m_requestType = null;
	/**
	 * The value 12 applies only to the default constructor; the full constructor always overwrites
	 * it.
	 */
	protected int m_hoursLimitOnArchives = 12;
	
	public ITArchiveRequest() {
		if (logger != null)
			logger.writeToDebugFile(0, "Debug    ", className, "Entering default constructor ITArchiveRequest.");
		m_placeID = null;
		m_placeName = null;
		m_cachedHistoryReference = null;
		m_retrieveRequestQueue = null;
		m_achiveRequestQueue = null;
		m_databaseRequestQueue = null;
		// Defaults to the archive-and-enter type, while the place ID, name and cache stay null
		// until assigned directly.
		m_requestType = "ARCHIVEANDENTERPLACE";
		if (logger != null)
			logger.writeToDebugFile(0, "Debug    ", className, "Exiting default constructor ITArchiveRequest.");
	}
	
	/**
	 * Mind the parameter order: the archive queue comes before the cache and the retrieve queue
	 * after it. All three queues are ITQueue, so swapped arguments compile without error.
	 * logActivity is used at once and must not be null.
	 */
	public ITArchiveRequest(String requestType, String placeID, String placeName, int placeType, int placeMonitorType,
							ITQueue archiveRequests, ManageCacheArray cachedHistoryReference,
							ITQueue retrieveRequests, ITQueue databaseRequests, int hoursLimitOnArchives, Log4JWrapper logActivity) {
		this.logger = logActivity;
		logger.writeToDebugFile(0, "Debug    ", className, "Entering constructor ITArchiveRequest(String placeID, String placeName, int placeType, ITQueue archiveRequests, ITVector cachedHistoryReference, ITQueue retrieveRequests, ITQueue databaseRequests).");
		m_placeID = placeID;
		m_placeName = placeName;
		m_placeType = placeType;
		m_placeMonitorType = placeMonitorType;
		m_cachedHistoryReference = cachedHistoryReference;
		m_retrieveRequestQueue = retrieveRequests;
		m_achiveRequestQueue = archiveRequests;
		m_databaseRequestQueue = databaseRequests;
		m_requestType = requestType;
		m_hoursLimitOnArchives = hoursLimitOnArchives;
		logger.writeToDebugFile(0, "Debug    ", className, "Exiting constructor ITArchiveRequest.");
	}
	
	public String getPlaceID()
	{
		return m_placeID;
	}
	
	public String getPlaceName()
	{
		return m_placeName;
	}
	
	public ManageCacheArray getCachedHistoryReference()
	{
		return m_cachedHistoryReference;
	}
	
	public ITQueue getretrieveRequestReference()
	{
		return m_retrieveRequestQueue;
	}
	
	public ITQueue getArchiveRequestReference()
	{
		return m_achiveRequestQueue;
	}
		
	public ITQueue getDatabaseRequestReference()
	{
		return m_databaseRequestQueue;
	}
	
}
