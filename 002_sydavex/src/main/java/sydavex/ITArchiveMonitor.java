/*
 * Runs a request loop on the inherited session thread, where each pass pops an ITArchiveRequest
 * from the inherited queue and acts on its type. Archive types copy place history into the
 * request's cache when it holds fewer than 10 entries. Around that copy, the code changes the
 * archive status of the matching entry in the shared managed-places Vector, locking the Vector for
 * each scan. Enter types then build a ThreadEnterWatchedPlace from the request's place data and
 * the shared references, and run it. The loop ends when m_keepRunning is false, which this code
 * sets on an exit request.
 */
package sydavex;

import java.util.Vector;

/**
 * ITArchiveMonitor.java
 * This thread waits on the Archive Requests queue for requests for data and looks
 * for data based on the passed parameters.  This is a thread that also monitors
 * the "place" that is being watched.
 *
 * <DL><DT><B>Package Name:</B> <DD>sydavex</DL>
 *
 * <DL><DT><B>Class Hierarchy:</B> <DD>java.lang.Object
 *						<DD>| sydavex.ITDominoSession
 *						<DD>| sydavex.ITArchiveMonitor
 *						<DD>|</DL>
 **/
public class ITArchiveMonitor extends ITDominoSession
{
	private  Log4JWrapper      	 logger = null;
	private  static final String className = ITArchiveMonitor.class.getName();
	private ITQueue m_manageThreadPoolQueue = null;
	private String m_serverUserName = null;
	private int m_serverLoggingPriority = -1;
	private String m_serverName = null;
	private ITAppParameters m_appParameters = null;
	private String currentPlaceNameProcessing=null;
    private ITSametimeServerSession m_STSession = null;

    
	public ITArchiveMonitor()
	{
		if (logger != null)
			logger.writeToDebugFile(0, "Debug    ", className, "Entrying: default constructor ITArchiveMonitor ");
		m_interval = 750; //default 3/4 of a second
	}

	/**
	 * Copies the server name, user name and logging priority from appParameters and takes the
	 * Sametime session from the wrapper, so appParameters, session and logActivity must not be
	 * null.
	 */
	public ITArchiveMonitor(ITAppParameters appParameters, Vector watchedPlaces, ITSametimeServerSession session, Vector managedPlaces, ITQueue manageThreadPoolQueue, Log4JWrapper logActivity)
	{
		this.logger = logActivity;
		logger.writeToDebugFile(0, "Debug    ", className, "Entering constructor ITArchiveMonitor( Vector watchedPlaces, STSession session, Vector managedPlaces).");
		m_interval = 750; //default 3/4 of a second

		m_appParameters = appParameters;
		m_serverName = appParameters.getNotesServerName();
		m_serverUserName     = appParameters.getNotesUserName();
		m_serverLoggingPriority = appParameters.getPlaceWatcherServerLoggingPriority();

		m_referenceToWatchedPlaces = watchedPlaces;
        m_STSession = session;
		m_session = m_STSession.getSametimeSession();
		m_referenceToManagedPlaces = managedPlaces;
		m_manageThreadPoolQueue = manageThreadPoolQueue;
		logger.writeToDebugFile(0, "Debug    ", className, "Exiting constructor ITArchiveMonitor( Vector watchedPlaces, STSession session, Vector managedPlaces).");
	}


	/**
	* This method is the one and only place the Domino Notes Thread code goes.  The STThread
	* is set to this ClientSession, launching it opens the Notes Session
	**/
	public void runNotes()
	{
		logger.writeToDebugFile(9, "Debug    ", className, "Entrying ITArchiveMonitor.runNotes() is starting.");
		// Not reset on each pass, so it keeps the result of the last archive attempt; it only
		// affects the status written on the archive path, where it is always reassigned before
		// being read.
		boolean createdArchive = true;

		while (m_keepRunning)
		{
			try
			{
				++m_iCounter;
				currentPlaceNameProcessing = null;
				logger.writeToDebugFile(0, "Debug    ", className, "ITArchiveMonitor.runNotes() is running." + m_iCounter);
				ITArchiveRequest myRequest = null;

				logger.writeToDebugFile(0, "Debug    ", className, "ITArchiveMonitor.runNotes() look for  request .");
				logger.writeToDebugFile(0, "Debug    ", className, "ITArchiveRequest number of request in queue: " + m_vectorQueue.length());
				// A null request or a null request type throws at the next line; the outer catch
				// logs it and the loop moves on to the next request.
				myRequest = (ITArchiveRequest) m_vectorQueue.pop();
				if ((myRequest.m_requestType.compareTo("EXIT_ARCHIVE_MONITOR_THREAD_NOW")) == 0)
				{
					m_keepRunning = false;
					// continue re-tests m_keepRunning, which is now false, so the loop exits
					// without touching any place.
					continue;
				}
				logger.writeToDebugFile(0, "Debug    ", className, "ITArchiveMonitor.runNotes() found a  request .");
				currentPlaceNameProcessing = myRequest.getPlaceName();
				// Extract the UNID and name of this place
				String myPlaceID = myRequest.m_placeID;
				int placePurgeCriteria = myRequest.m_hoursLimitOnArchives;

				ManageCacheArray myCachedHistoryReference = myRequest.m_cachedHistoryReference;

				logger.writeToDebugFile(9, "Debug    ", className,  "ITArchiveMonitor.runNotes() checking whether to call writePlaceHistoryToCache1  ");

				if ((myRequest.m_requestType.compareTo("ARCHIVEANDENTERPLACE")) == 0 || (myRequest.m_requestType.compareTo("ARCHIVEPLACE")) == 0 ){
					// Archiving is skipped when the cache already holds 10 or more entries; for
					// example, a size of 12 only logs and falls through to the enter step.
					if (myCachedHistoryReference.GetSize() < 10)
					{
						logger.writeToDebugFile(9, "Debug    ", className, "ITArchiveMonitor.runNotes() calling writePlaceHistoryToCache2 ");
						try {
							logger.writeToDebugFile(6, "Debug    ", className, "ITArchiveMonitor.runNotes() synching on managed places, size:  "+m_referenceToManagedPlaces.size());

							// Locking the shared Vector keeps this index-based scan and set from
							// interleaving with other code that synchronizes on the same Vector.
							// Only the first entry whose UNID equals the request's place ID is
							// marked, and nothing changes if none matches.
							synchronized (m_referenceToManagedPlaces)
							{
								for (int i=0; i < m_referenceToManagedPlaces.size(); i++)
								{
									ITPlaceInfo managedPlace = (ITPlaceInfo) m_referenceToManagedPlaces.get(i);
									if (managedPlace.m_UNID.compareTo(myPlaceID) == 0) {
										managedPlace.setArchiveStatus("BEGINARCHIVING");
										m_referenceToManagedPlaces.set(i, managedPlace);
										break;
									}
								}
							}
						}catch(Exception ex) {
							logger.writeToExceptionFile(ex, 10, "Debug    ", className, "EXCEPTION ITArchiveMonitor.runNotes() first synchronized Exception " + ex.toString());
						}
						try {
							logger.writeToDebugFile(6, "Debug    ", className, "ITArchiveMonitor.runNotes() calling writePlaceHistoryToCache with cachedHistory size  "+myCachedHistoryReference.GetSize());
							// placePurgeCriteria is the request's hours limit. Any exception here
							// counts as a failed archive, so the status below becomes
							// FAILEDARCHIVING instead of staying at BEGINARCHIVING.
							createdArchive = writePlaceHistoryToCache(myPlaceID, myCachedHistoryReference, placePurgeCriteria);
						}catch(Exception ex)
						{
							createdArchive = false;
							logger.writeToExceptionFile(ex, 10, "Debug    ", className, "EXCEPTION ITArchiveMonitor.runNotes() calling writePlaceHistoryToCache Exception " + ex.toString());
						}
						// Below we set the status back so the ep thread can
						// enter the place
						try
						{
							//Now we've copied this place, so can enter again
							synchronized (m_referenceToManagedPlaces)
							{
								for (int i=0; i < m_referenceToManagedPlaces.size(); i++)
								{
									ITPlaceInfo managedPlace = (ITPlaceInfo) m_referenceToManagedPlaces.get(i);
									if (managedPlace.m_UNID.compareTo(myPlaceID) == 0) {
										if (createdArchive) {
											managedPlace.setArchiveStatus("COMPLETEDARCHIVING");
										}else {
											managedPlace.setArchiveStatus("FAILEDARCHIVING");
										}
										m_referenceToManagedPlaces.set(i, managedPlace);
										break;
									}
								}
							}
						}catch(Exception ex) {
							logger.writeToExceptionFile(ex, 10, "Debug    ", className, "EXCEPTION ITArchiveMonitor.runNotes() second synchronized Exception " + ex.toString());
						}
					}else{
						logger.writeToDebugFile(9, "Debug    ", className, "ITArchiveMonitor.runNotes() Not calling writePlaceHistoryToCache because  cache size is already:  "+myCachedHistoryReference.GetSize());
					}
				}

				//Now start a PlaceWatcher
				try {
					// ENTERPLACE requests skip archiving and come straight here, while
					// ARCHIVEPLACE requests never start a watcher.
					if ((myRequest.m_requestType.compareTo("ARCHIVEANDENTERPLACE") == 0) || (myRequest.m_requestType.compareTo("ENTERPLACE") == 0)){
						logger.writeToDebugFile(9, "Debug    ", className, "ITArchiveMonitor.runNotes() create thread ThreadEnterWatchedPlace for place : " + myRequest.m_placeName);
						ThreadEnterWatchedPlace worker = new ThreadEnterWatchedPlace(m_appParameters, current++, m_referenceToWatchedPlaces, m_STSession,
								myRequest.m_placeID, myRequest.m_placeName, myRequest.m_placeType, myRequest.m_placeMonitorType,
								myRequest.getArchiveRequestReference(), myRequest.getCachedHistoryReference(),
								myRequest.getretrieveRequestReference(),
								myRequest.getDatabaseRequestReference(),
								m_referenceToManagedPlaces,
								m_manageThreadPoolQueue, logger);
						logger.writeToDebugFile(9, "Debug    ", className, "ITArchiveMonitor.runNotes() start thread ");
						// run() is called directly, so the watcher's work executes on this thread
						// and the next request is not popped until it returns.
						worker.run();
						worker = null;
					}
				}catch(Exception ex)
				{
					logger.writeToExceptionFile(ex, 10, "Debug    ", className, "EXCEPTION ITArchiveMonitor.runNotes() create ThreadEnterWathedPlace Exception " + ex.toString());

				}
				// End Place Watcher Code
			}// end of try statement
			catch (Exception ex)
			{
				// Catching here keeps the loop alive after any failure while handling one request.
				logger.writeToExceptionFile(ex, 10, "Debug    ", className, "EXCEPTION ITArchiveMonitor.runNotes() Exception " + ex.toString());
			}// end of catch statement

		}//end of while

		logger.writeToDebugFile(9, "Debug    ", className, "ITArchiveMonitor.runNotes() is ending ");
		logger.writeToDebugFile(0, "Debug    ", className, "Exiting runNotes.");
	}//end runNotes method

	/**
	 * Returns the place name of the request being handled, or null between requests and after an
	 * exit request.
	 */
	public String getCurrentPlaceNameProcessing()
	{
		return currentPlaceNameProcessing;
	}
}//end Archive Monitor class
