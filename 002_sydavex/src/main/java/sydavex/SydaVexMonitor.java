/*
 * Runs a monitor loop that takes string commands off a place-manager queue. When a pop returns
 * null it polls for places to enter instead. Places loaded from the Domino session are matched
 * against the managed ITPlaceInfo vector by UNID, and against the watched ITPlaceWatcher vector by
 * the watcher's place name. For each place that needs work, an ITArchiveRequest goes onto an
 * archive queue, followed by one "ARCHIVE" token on the thread-pool queue. Admin commands reply
 * through the server session's admin Im references. setMonitorVector must run before runNotes,
 * because the polling and most request branches read the archive queue length.
 */
package sydavex;

import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.UserInPlace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loop flag, counters, interval fields, the watched and managed place vectors and getMonitorFlag
 * are not declared here, so they come from ITDominoSession.
 */
public class SydaVexMonitor extends ITDominoSession {

	/**
	 * Passed as the source tag on every log call in this class.
	 */
	private static final String className = SydaVexMonitor.class.getName();
	
	/**
	 * Set only by the ten-argument constructor. Nearly every method logs through it with no null
	 * check, so an instance built with the no-argument constructor needs a logger before any of
	 * them run.
	 */
	private Log4JWrapper   logger = null;
		
	/**
	 * Fetched from the STSession component registry. It is fetched again whenever it reports the
	 * service unavailable.
	 */
	private PlacesService 		m_placesService;
	/**
	 * Holds the last non-empty place load. determineWhichPlacesToLeave replaces it and then sets
	 * it to null, and viewStatus, forceToEnter and forceToExit reload it when they find it null.
	 */
	private ITPlaceCollection	m_placeCollection;		// ITPlaceCollection object
	
	/**
	 * Source of the place list, the alert collection, the last-places count and the create-marker
	 * environment string.
	 */
	private ITDominoSession	m_ITDominoSession = null;
	
	/**
	 * The three queues below stay null until setMonitorVector. The archive queue's length is the
	 * throttle: most work is skipped while that queue is non-empty.
	 */
	private ITQueue m_retrieveRequestQueue  = null;
	private ITQueue m_databaseRequestQueue  = null;
	private ITQueue m_archiveRequestQueue   = null;
	
	/**
	 * Receives one "ARCHIVE" token for every archive request pushed by this class.
	 */
	private ITQueue m_manageThreadPoolQueue   = null;
	
	/**
	 * Inbound command queue drained by runNotes. A null pop means the pop timed out with no
	 * command.
	 */
	private ITQueue	m_placeManagerMonitorQueue	= null;

	private boolean placeServiceStatus	= true;
	
	/**
	 * Cleared only after determineWhichPlacesToEnter finishes a full pass. It stays true if that
	 * method returns early on an empty load.
	 */
	private boolean m_firstTimeLoadingPlaces = true;

	/**
	 * Copied into every ITArchiveRequest built here. The constructor overwrites the default of 12.
	 */
	protected int	m_hoursLimitOnArchives 	= 12;
	private ITSametimeServerSession	m_sametimeServerSession= null;
	private ITAppParameters m_appParameters=null;

	/**
	 * Last ITS_PlaceCreateMarker value seen. It stays null until a non-null marker is read, so the
	 * first real read always counts as a change.
	 */
	private String m_lastKnownPlaceCreateDate;

	/**
	 * Maps 1-based index strings such as "1" and "2" to place display names. It is rebuilt by the
	 * listing branch of forceToEnter or forceToExit, and read when a later FORCELOGGING or
	 * STOPLOGGING command supplies an index.
	 */
	private Hashtable m_hashplace= new Hashtable();

	/**
	 * Maps place display names to UNIDs, filled alongside m_hashplace. If two places share a
	 * display name, the later UNID overwrites the earlier one.
	 */
	private Hashtable m_hashplaceID= new Hashtable();

	// cache for archive histories
	private ManageCacheArray myCachedHistory = new ManageCacheArray();
	
	/**
	 * Place type given to watchers that forceToEnter creates itself.
	 */
	private int placeType = 0;
	
	/**
	 * Sets only the loop interval. Because logger is still null here, the guarded log call is
	 * skipped.
	 */
	public SydaVexMonitor() {
		// the logger comes later, through setLogger
		if (logger != null) logger.writeToDebugFile(0, "Debug    ",className,"Entrying: default constructor SydaVexMonitor ");
		m_interval = 750;	// Make it .75 of a second
	}

	/**
	 * Stores the shared vectors and queues, fetches the places component and starts with an empty
	 * place collection.
	 */
	public SydaVexMonitor(ITAppParameters appParameters,ITSametimeServerSession sametimeServerSession, ITDominoSession dominoSession, 
			Vector watchedPlaces, STSession session, Vector managedPlaces,ITQueue manageThreadPoolQueue,ITQueue placeManagerMonitorQueue,int hoursLimitOnArchives, Log4JWrapper  logActivity) {

		// Assigned first because every following line logs through it.
		logger=logActivity;
		logger.writeToDebugFile(0, "Debug    ",className,"Entering constructor SydaVexMonitor( Vector watchedPlaces, STSession session, Vector managedPlaces).");
		
		logger.writeToDebugFile(0, "Debug    ",className,"Entrying:  constructor SydaVexMonitor ");
		m_interval = 750;	// Make it .75 of a second
		
		m_referenceToWatchedPlaces	= watchedPlaces;
		m_session					= session;
		m_referenceToManagedPlaces 	= managedPlaces;
		
		m_manageThreadPoolQueue		= manageThreadPoolQueue;
		
		m_placeManagerMonitorQueue  = placeManagerMonitorQueue;
		
		m_appParameters= appParameters;
		m_ITDominoSession	= dominoSession;
		
		// load off PlacesService from the sametime session
		m_placesService			= (PlacesService)m_session.getCompApi("com.lotus.sametime.places.PlacesComp");
		m_hoursLimitOnArchives	= hoursLimitOnArchives;
		m_sametimeServerSession	= sametimeServerSession;
		
		// Starts as empty rather than null. The first empty load in determineWhichPlacesToEnter
		// therefore returns early instead of adopting the new collection.
		m_placeCollection 	= new ITPlaceCollection(logger);
		
		logger.writeToDebugFile(0, "Debug    ",className,"Entering constructor SydaVexMonitor( Vector watchedPlaces, STSession session, Vector managedPlaces).");
	}

	/*
	 * Main loop: handles requests from the place manager queue and polls for new places on timeout.
	 */
	public void runNotes() {

		// Each pass handles one popped command or one timeout; one pass is one iteration of the
		// loop below.
		logger.writeToDebugFile(9, "Debug    ",className,"Entrying runNotes.");
		logger.writeToDebugFile(9, "Debug    ",className, "SydaVexMonitor.runNotes() is starting.");
		logger.writeToDebugFile(0,     "Debug    ",className,"SydaVexMonitor.runNotes() is starting ");

		// Only the exit command below clears this flag.
		while( m_keepRunning ) {

			// Wraps the whole pass so that a failure in any handler is logged and the next pass
			// still runs.
			try {

				// get items out of the place manager queue
				String requestType = (String)m_placeManagerMonitorQueue.pop("ALWAYS_POP_AND_RETURN_TIMEOUT");
				logger.writeToDebugFile(6, "Debug    ",className,"SydaVexMonitor.runNotes() got a request");

				// exit if requested
				if(requestType != null && requestType.compareTo("EXIT_PLACE_MONITOR_THREAD_NOW") == 0) {

					logger.writeToDebugFile(6, "Debug    ",className,"SydaVexMonitor.runNotes() requested to exit ");
					// The continue returns to the loop test, which now fails. This final pass
					// therefore skips the counter increment.
					m_keepRunning = false;
					continue;

				}
				
				// Defaults to true, so polling still runs when no app parameters were supplied.
				boolean doPolling = true;
				if( m_appParameters != null )
				{ 
					doPolling = m_appParameters.getPollForNewPlaces();
					if( !doPolling )	
					{ 
						logger.writeToDebugFile(6,"Debug    ",className,"SydaVexMonitor.runNotes()INFO: Polling for new places is disabled " );
					}
				}
				else
				{
					logger.writeToDebugFile(6,"Debug    ",className,"SydaVexMonitor.runNotes() did not receive app parameters correctly ");
				}

				
				//else run the place manager tasks
				if( requestType == null && doPolling  ) {

					// Throttle this request, if something is already in the archive queue then don't do anything just go to sleep.
					if( m_archiveRequestQueue.length() < 1 ) {
						// Example: if three requests are still queued for archiving, the timeout
						// pass does nothing and the next pass tries again.
						processPeriodicPolling();
					}
				} else {
					// This else is also reached by a null request when polling is disabled. Every
					// test below then fails on requestType != null, so that pass only bumps the
					// counter.
					if( requestType != null && requestType.compareTo("REFRESHALERTS") == 0 ) 		
					{
						// Reports the alert count before and after the reload to whichever admin
						// is held as the retrieve-monitor reference, then drops that reference.
						try
						{
							
							m_sametimeServerSession.getRetrieveMonitorAdminReference()
							.sendText(false, "Number of Alerts before refresh: " + m_ITDominoSession.getAlertCount() );
							try
							{
								// Has its own try, so a failed reload still produces the "after"
								// count message.
								m_ITDominoSession.loadAlertCollection();
							}
							catch(Exception ex)
							{
								m_sametimeServerSession.getRetrieveMonitorAdminReference().sendText(false,
										"Unable to refreshAlerts: " + ex.toString());
							}
							
							m_sametimeServerSession.getRetrieveMonitorAdminReference()
							.sendText(false, "Number of Alerts after refresh: " + m_ITDominoSession.getAlertCount() );

							// Cleared on success and in the catch below, so the reference does not
							// outlive one REFRESHALERTS command.
							m_sametimeServerSession.setRetrieveMonitorAdminReference(null);
						}
						catch(Exception ex)
						{
							m_sametimeServerSession.getRetrieveMonitorAdminReference().sendText(false,
							"Unable to refresh Alerts: " + ex.toString());
							m_sametimeServerSession.setRetrieveMonitorAdminReference(null);
						}
						
					}

					// If the archive queue is non-empty, these commands are not requeued. They are
					// dropped for this pass.
					if( requestType != null && (requestType.compareTo("NEWPLACES") == 0 
							||  requestType.compareTo("REENTERPLACES") == 0) ) {

						if( m_archiveRequestQueue.length() < 1 ) {
							processNewOrReenterRequest(requestType);
						}
						
					} else if( (requestType != null && (requestType.compareTo("DUMPPLACEINFO") == 0 || requestType.startsWith("DUMPAND")))) {
						
						// Any "DUMPAND" prefix reaches here. processDumpPlacesRequest acts only on
						// DUMPPLACEINFO, DUMPANDREENTERPLACES and DUMPANDCLEARCACHE, so other
						// DUMPAND suffixes do nothing.
						processDumpPlacesRequest(requestType);
						
					} else if( (requestType != null && requestType.compareTo("CHECKPLACES") == 0)) {
						
						// CHECKPLACES runs the same dump with re-entry as DUMPANDREENTERPLACES.
						processDumpPlacesRequest(requestType);
						
						// Unlike the dump path, this clears the place-watcher admin reference
						// unconditionally once the check has replied.
						m_sametimeServerSession.setPlaceWatcherAdminReference(null);
					}
					else if (requestType != null && requestType.compareTo("REFRESHALERTS") == 0)
					{
						// already handled above
					}
					else if (requestType != null && requestType.compareTo("VIEWSTATUS") == 0) {
						// Lists managed places and whether the place watcher user is present in
						// each.
						viewStatus();
					}
					
					else if (requestType != null && requestType.startsWith("FORCELOGGING")) {
						// "FORCELOGGING" is 12 characters, so the rest of the command is the
						// index. Example: "FORCELOGGING3" gives "3", and m_hashplace maps it to
						// the third listed display name. An empty suffix leaves placename as "",
						// which makes forceToEnter send the numbered list instead.
						String request=requestType.substring(12,requestType.length());
						System.out.println("request Type :"+request);
						String placename = new String();
						if(!request.trim().equals("")) {							
							System.out.println("placename"+m_hashplace.size());
							// Only filled by an earlier listing, so an index is meaningful only
							// after a FORCELOGGING or STOPLOGGING command with no suffix. An
							// unknown index yields null.
							placename = (String) m_hashplace.get(request);
							Enumeration e1 = m_hashplace.elements();
							while (e1.hasMoreElements()){
								
								System.out.println("Keys :"+e1.nextElement().toString());
							}
						}
						System.out.println("PlaceName :"+placename);
						forceToEnter(placename);
					}
					else if (requestType != null && requestType.startsWith("STOPLOGGING")) {
						// "STOPLOGGING" is 11 characters. Unlike the force branch, this blank test
						// does not trim, so a suffix of spaces is used as a lookup key.
						String request=requestType.substring(11,requestType.length());
						String placename = new String();
						if(!request.equals("")) {
							placename = (String) m_hashplace.get(request);
						}		
						System.out.println("PlaceName :"+placename);
						forceToExit(placename);
					
					}
				else if( requestType != null && m_archiveRequestQueue.length() < 1 ) {

					// Any other non-empty command that matched none of the names above ends up
					// here, but only while the archive queue is empty.
					processDeletedPlacesRequest();

					}
				}
			}
			catch (Exception ex){

				// The exception is logged and the loop carries on with its next pass.
				logger.writeToExceptionFile(ex,10, "Debug    ",
						className,"EXCEPTION SydaVexMonitor.runNotes() Exception " + ex.toString());

				// allow the process to continue.
			}

			// Counts completed passes. The value appears in the debug logs of the handler methods.
			m_iCounter++;
			logger.writeToDebugFile(0,"Debug    ",className, "SydaVexMonitor.runNotes() is running." + m_iCounter);
		}
		logger.writeToDebugFile(9, "Debug    ",className,"SydaVexMonitor.runNotes() is ending ");
		logger.writeToDebugFile(9, "Debug    ",className,"Exiting runNotes.");
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// waits for the thread polling interval
	///////////////////////////////////////////////////////////////////////////////
	public synchronized void waitFor() 
	{
		
		try {
			// wait requires holding this object's monitor, which the synchronized modifier
			// provides. The wait ends after m_threadPollingInterval milliseconds, or earlier if
			// something notifies this object.
			this.wait(m_threadPollingInterval);
        } catch (InterruptedException iex) {
			// An interrupt ends the wait early. It is logged and not rethrown.
			logger.writeToExceptionFile(iex,10, "Debug    ",
					className,"SydaVexMonitor.waitFor() Someone rudely awoke me!");
        	
        } catch(Exception ex) {
        	
			logger.writeToExceptionFile(ex,10, "Exception",
					className,"Exception thrown " + ex.getMessage());
        }

	}	
	
	/**
	 * determineWhichPlacesToEnter() 
	 * Loads the places to monitor and queues enter or archive requests for places that are 
	 * new or whose watcher needs to enter them again.
	 */

	public void determineWhichPlacesToEnter(boolean forceReEntryFlag)
	{
		// Loads a fresh collection, adopts it if non-empty, then walks every loaded place. Known
		// places may get a re-enter or re-archive request, and unknown places get an
		// archive-and-enter request.
		logger.writeToDebugFile(6, "Debug    ",className,"SydaVexMonitor.determineWhichPlacesToEnter, load Place to monitor.");
		// Loaded into a new object, so an empty load cannot wipe the collection already held.
		ITPlaceCollection newPlaceCollection = new ITPlaceCollection(logger);
		m_ITDominoSession.loadPlacesToMonitor(newPlaceCollection);		

		// A non-empty load replaces the current collection. An empty load keeps the previous one,
		// if there is one.
		// If both are empty the method returns early and m_firstTimeLoadingPlaces stays set.
		if ( newPlaceCollection.getCount() > 0 || m_placeCollection == null )
		{
			m_placeCollection	= newPlaceCollection;
			logger.writeToErrorFile(9,"Debug    ",className,"found new places to monitor.");
		}
		else if( m_placeCollection.getCount() == 0 )
		{
			logger.writeToErrorFile(9,"Debug    ",className,"referenceToManagedPlaces Vector size is 0, NO places to monitor.");
			logger.writeToErrorFile(9,"Debug    ",className,"Size of managedPlaces Collection: " + m_placeCollection.getManagedPlaces().size());
			return;
		}
		
		logger.writeToDebugFile(0, "Debug    ",className,"get Enumeration of managedPlaces.");

		Enumeration placesToWatch = null;
		
		// Walks the places just loaded (or the kept previous set), while
		// m_referenceToManagedPlaces is the list of places already taken on.
		placesToWatch = m_placeCollection.getManagedPlaces().elements();
		ITPlaceWatcher placeWatched	= null;	
		
		logger.writeToDebugFile(6, "Debug    ",className,"loop Enumeration and load archive history.");

		// Both flags are reset for each place. foundPlace means a UNID match. ignorePlace means
		// the new-place branch must not run.
		boolean foundPlace					= false;
		boolean ignorePlace					= false;
		String archiveTypeRequest 			= new String();
		String archivePlaceRequest 			= "ARCHIVEPLACE";
		String archiveAndPlaceEnterRequest 	= "ARCHIVEANDENTERPLACE";
		String enterRequest	 				= "ENTERPLACE";
		logger.writeToDebugFile(6, "Debug    ",className,"IPlaceManagerMonitor any new places??");
		logger.writeToDebugFile(6,"Debug    ",className, "SydaVexMonitor place current managed place size:" + m_referenceToManagedPlaces.size() );
		synchronized(placesToWatch) {
			
			while (placesToWatch.hasMoreElements())
			{
				ITPlaceInfo aPlaceInfo 	        = (ITPlaceInfo) placesToWatch.nextElement();
				ITPlaceInfo managedPlace		= null;
				
				
				int iManagedPlaceMonitorType	= -1;
				// Matched against this monitor's flag with a bitwise AND. Example: a monitor flag
				// of 3 and a place flag of 2 give 3 & 2 = 2, so the place is handled; a place flag
				// of 4 gives 0, so it is not.
				int iPlaceMonitorType			= aPlaceInfo.getWhoWillMonitorFlag();
				int myMonitorFlag				= getMonitorFlag();
				
				logger.writeToDebugFile(0,"Debug    ",className,"determine if this Place needs to be entered. " 
						+ aPlaceInfo.getPlaceDisplayName() + " "  + aPlaceInfo.getPlaceUNID());
				
				ignorePlace     = false;
				foundPlace		= false;
				
				// Compare the m_referenceToManagedPlaces vector and determine if we found the new place currently being 
				// managed.
				int referenceToManagedPlacesSz = m_referenceToManagedPlaces.size();
				
				// Linear scan of managed places. It stops at the first entry with the same UNID.
				for(int i = 0; i < referenceToManagedPlacesSz; i++) {
					
					managedPlace				= (ITPlaceInfo) m_referenceToManagedPlaces.get(i);
					
					// Read from the loaded place, so the value is the same on every iteration. A
					// place flagged 999 therefore hits continue for every managed entry and ends
					// with ignorePlace true and foundPlace false.
					iManagedPlaceMonitorType	= aPlaceInfo.getWhoWillMonitorFlag();
		
					if( iManagedPlaceMonitorType == 999 ) {
						// skip places marked for no monitoring: such a place is not new either
						ignorePlace = true;
						continue;
					}
					
					// UNIDs are compared with compareTo, so the match is exact and case-sensitive.
					if(managedPlace.m_UNID.compareTo(aPlaceInfo.m_UNID ) == 0) {
						
						logger.writeToDebugFile(0,"Debug    ",className,"\t SydaVexMonitor place = latest " + managedPlace.m_UNID + " current" + aPlaceInfo.m_UNID);
						
						foundPlace = true;
						ignorePlace = true;

						// place been created so if the monitor flags match then enter it
						if ((myMonitorFlag & iPlaceMonitorType) != 0) {
							
							// Watchers are keyed by place UNID in m_placeName. Only the first
							// matching watcher is processed.
							for ( int j = 0; j < m_referenceToWatchedPlaces.size(); j++) {
								
								placeWatched	= (ITPlaceWatcher) m_referenceToWatchedPlaces.get(j);

								if( placeWatched.m_placeName.compareTo(aPlaceInfo.m_UNID) == 0 ) {
									
									// found place in watch list
									logger.writeToDebugFile(0,"Debug    ",className,"SydaVexMonitor.determineWhichPlacesToEnter place = latest " + managedPlace.m_UNID + " current" + aPlaceInfo.m_UNID + "place status " + placeWatched.m_placeStatus);
						
									// A null status means the watcher has not reported any place
									// state yet.
									if(placeWatched.m_placeStatus == null) 
									{
										
										logger.writeToDebugFile(6,"Debug    ",className,"SydaVexMonitor.determineWhichPlacesToEnter Place has null status" 
												+ aPlaceInfo.m_UNID + " " + placeWatched.m_placeName);

										placeWatched.getPlaceServiceReference();
										
										// Checks the watcher's own archive queue, not the
										// monitor-level queue, for a pending request with this
										// place ID.
										if( !determineIfAlreadyInArchiveRequestQueue(placeWatched.m_archiveRequestQueue, 
												placeWatched.m_placeName) ) 
										{
								
											if(aPlaceInfo.getArchiveStatus() != null) {
												
												if( aPlaceInfo.getArchiveStatus().compareTo("BEGINARCHIVING") == 0) {
													
													// do nothing the archive is in progress.
													
												} else if( aPlaceInfo.getArchiveStatus().compareTo("COMPLETEDARCHIVING") == 0 || aPlaceInfo.getArchiveStatus().compareTo("FAILEDARCHIVING")  == 0) {
												
													// this means the place has been database logged and now we can enter the place.
													int loopCnt = 0;
													// Polls up to 20 times with a 1 ms sleep for the
													// watcher to set a status. Example: if the status
													// appears on the sixth check, the loop breaks with
													// loopCnt 5. Nothing is queued in this branch either
													// way; only a status that never appears gets logged.
													boolean endDo = false;
													do {
														
														try { 
															Thread.sleep(1); 
														} catch(InterruptedException ie) {
														}
														
														// wait until the ITPlaceWatcher has had time to process the request
														if( placeWatched.m_placeStatus != null) {
															endDo = true;
															break;
														}
														
														loopCnt++;
														
													} while(!endDo && (loopCnt < 20));   // only wait for 20 iterations

													// loopCnt reaches 20 only when all 20 checks saw a
													// null status.
													if(loopCnt >= 20) {
														logger.writeToDebugFile(0,"Debug    ",className,"\t SydaVexMonitor Problem with place = latest " + managedPlace.m_UNID + " current" + aPlaceInfo.m_UNID + " " + managedPlace.getArchiveStatus());
													}
										
											}else { 
																				
													// Any archive status other than BEGINARCHIVING,
													// COMPLETEDARCHIVING or FAILEDARCHIVING lands here
													// and is only logged.
													logger.writeToErrorFile(9,"Debug    ",className,"\t SydaVexMonitor illegal archive status : " + aPlaceInfo.getArchiveStatus() );
												}
											}else { 
												logger.writeToErrorFile(9,"Debug    ",className,"\t SydaVexMonitor illegal archive status set to null: " );
											}
										}else { 
											// archive is already in the queue.
											logger.writeToErrorFile(9,"Debug    ",className,"\t SydaVexMonitor archiving is in the queue " );
										}
									}else {
										
										// Re-entry is requested before the status test below. The
										// status read right after may still be the watcher's
										// previous one.
										if(forceReEntryFlag) {
											placeWatched.enterPlace();
										}
										
										// If the place entry failed or the place was left, archive and/or enter the place again.
										if( placeWatched.m_placeStatus.compareTo("ENTERPLACEFAILED") == 0 ||
											placeWatched.m_placeStatus.compareTo("LEFTPLACE")		== 0 )
										{
											// Defaults to a plain enter. It becomes
											// archive-and-enter when the managed entry has any
											// non-null archive status other than BEGINARCHIVING. A
											// null archive status keeps the plain enter.
											archiveTypeRequest		= enterRequest;
										
											if( managedPlace.getArchiveStatus() != null ) {
												
												// The break here leaves the watcher loop without
												// queuing anything, and the outer break then ends
												// the managed-place scan too.
												if( managedPlace.getArchiveStatus().compareTo("BEGINARCHIVING") == 0) {
													
													// do nothing the archive is in progress.
													break;

												} else {

													archiveTypeRequest = archiveAndPlaceEnterRequest;				
												}
											}
											
										logger.writeToDebugFile(0,"Debug    ",className,"SydaVexMonitor.determineWhichPlacesToEnter RequestType:" + archiveTypeRequest + " " + aPlaceInfo.getPlaceDisplayName() + " " + aPlaceInfo.getPlaceUNID());
										
										if( !determineIfAlreadyInArchiveRequestQueue(placeWatched.m_archiveRequestQueue, 
														placeWatched.m_placeName) ) {
												
											logger.writeToDebugFile(0,"Debug    ",className,"SydaVexMonitor.determineWhichPlacesToEnter RequestType:" + archiveTypeRequest + " " + aPlaceInfo.getPlaceDisplayName() + " " + aPlaceInfo.getPlaceUNID());
											// Built from the watcher's own queues and cached
											// history, so the request is processed on that
											// watcher's pipeline rather than the monitor-level
											// queues.
											ITArchiveRequest myReEnterRequest		= new ITArchiveRequest(archiveTypeRequest, placeWatched.m_placeName, 
												placeWatched.m_placeName, placeWatched.m_placeType,
												placeWatched.m_placeMonitorType, placeWatched.m_archiveRequestQueue, 
												placeWatched.m_cachedHistoryVector, placeWatched.m_retrieveRequestQueue, 
												placeWatched.m_databaseRequestQueue, m_hoursLimitOnArchives, logger);
											
											// Request first, then one token on the thread-pool
											// queue.
											placeWatched.m_archiveRequestQueue.push(myReEnterRequest);
											m_manageThreadPoolQueue.push("ARCHIVE");
											
										} else { 
												// some how we got a request in the queue to enter the same place twice 
												logger.writeToDebugFile(0,"Debug    ",className,"already in queue, RequestType:" +  archiveTypeRequest + " " + aPlaceInfo.getPlaceDisplayName() + " " + aPlaceInfo.getPlaceUNID());
											}
									} else if( aPlaceInfo.getArchiveStatus() != null && aPlaceInfo.getArchiveStatus().compareTo("FAILEDARCHIVING") == 0 ) { 
										
										// the archive failed, so queue a new archive request
										logger.writeToDebugFile(0,"Debug    ",className,"SydaVexMonitor.determineWhichPlacesToEnter get archive RequestType:ARCHIVEPLACE " + aPlaceInfo.getPlaceDisplayName() + " " + aPlaceInfo.getPlaceUNID());
										
										// Reached when the watcher has a status other than
										// ENTERPLACEFAILED or LEFTPLACE and the place's archive
										// failed. Only an archive is requested; the watcher is not
										// re-entered.
										if( !determineIfAlreadyInArchiveRequestQueue(placeWatched.m_archiveRequestQueue, 
												placeWatched.m_placeName) ) {
											
											ITArchiveRequest myReEnterRequest		= new ITArchiveRequest(archivePlaceRequest, placeWatched.m_placeName, 
												placeWatched.m_placeName, placeWatched.m_placeType,
												placeWatched.m_placeMonitorType, placeWatched.m_archiveRequestQueue, 
												placeWatched.m_cachedHistoryVector, placeWatched.m_retrieveRequestQueue, 
												placeWatched.m_databaseRequestQueue, m_hoursLimitOnArchives, logger);
											
											placeWatched.m_archiveRequestQueue.push(myReEnterRequest);
											m_manageThreadPoolQueue.push("ARCHIVE");
											
										} else {
											logger.writeToDebugFile(0,"Debug    ",className,"already in queue, RequestType:ARCHIVEPLACE " + aPlaceInfo.getPlaceDisplayName() + " " + aPlaceInfo.getPlaceUNID());
										}
										
										}	
									}						
									
									// only the first matching watcher is handled
									break;
								}											
							} // end for					
						}
						
						// stop at the first matching managed place
						break;
					} // managedPlace compare

				} // end for loop

				// didn't find the place in the managedPlacesVector. so we have a new place to monitor. 
				// process it...
				if( foundPlace == false && ignorePlace == false ) {
					
					// place hasn't been created yet.
					if ((myMonitorFlag & iPlaceMonitorType) != 0) {
						
						// Adds the place to the managed vector before queuing, so the next poll
						// matches it by UNID instead of queuing it again.
						createNewPlaceInPlaceCollection( aPlaceInfo, m_referenceToManagedPlaces );
						logger.writeToDebugFile(6,"Debug    ",className,"SydaVexMonitor.determineWhichPlacesToEnter " +
								" get archive and enter Place"  + aPlaceInfo.getPlaceUNID() + " " + aPlaceInfo.getPlaceDisplayName() );

						// Uses the monitor-level queues and the place's own cached history, since
						// no watcher exists for this place yet.
						loadArchivedHistory(archiveAndPlaceEnterRequest, aPlaceInfo, m_archiveRequestQueue, 
									aPlaceInfo.getCachedPlaceHistory(), m_retrieveRequestQueue, m_databaseRequestQueue);
					} else {
						
						logger.writeToDebugFile(6,"Debug    ",className,
								"SydaVexMonitor.determineWhichPlacesToEnter " +
								" incorrect Monitor flag  for place: "  + aPlaceInfo.getPlaceUNID() + " " + 
								aPlaceInfo.getPlaceDisplayName() );
						
					}	
				}
			} // end while hasMoreElemets
		}
		// Reached only after a pass that did not return early.
		m_firstTimeLoadingPlaces = false;
	}

	/**
	 * dumpPlacesSummaryData() 
	 * Logs summary information for each watched place and, if requested, tries to enter 
	 * the places that are not entered. Progress is reported to the admin.
	 */

	public void dumpPlacesSummaryData(boolean forceReEntryFlag, boolean clearCacheFlag)
	{
		// Reports on the current collection without reloading it. When forceReEntryFlag is set, it
		// calls enterPlace on watchers whose status is neither null nor ENTERED, and reports the
		// count to the admin.
		logger.writeToDebugFile(6, "Debug    ",className,"SydaVexMonitor.dumpPlaceSummaryData.");

		// A null collection, left by determineWhichPlacesToLeave, ends the dump here with no admin
		// message.
		if( m_placeCollection == null || m_placeCollection.getCount() == 0 )
		{
			logger.writeToErrorFile(9,"Debug    ",className,"Error NO places to monitor.");

			return;
		}
		
		logger.writeToDebugFile(0, "Debug    ",className,"get Enumeration of managedPlaces.");

		Enumeration placesToWatch = null;
		
		placesToWatch = m_placeCollection.getManagedPlaces().elements();
		ITPlaceWatcher placeWatched	= null;
		
		logger.writeToDebugFile(6, "Debug    ",className,"loop Enumeration and load archive history.");

		boolean foundPlace					= false;
		boolean ignorePlace					= false;
		int	   attemptedEnterCount			= 0;
		
		synchronized(placesToWatch) {
			
			// The count reported is the number of watchers, not the number of loaded places.
			sendToAdmin("Now checking " + m_referenceToWatchedPlaces.size() + " rooms for presence of PlaceLogger");

		while(placesToWatch.hasMoreElements())
		{
			ITPlaceInfo aPlaceInfo 	        = (ITPlaceInfo) placesToWatch.nextElement();
			ITPlaceInfo managedPlace		= null;
			
			int iManagedPlaceMonitorType	= -1;
			int iPlaceMonitorType			= aPlaceInfo.getWhoWillMonitorFlag();
			
			// Unlike determineWhichPlacesToEnter, the 999 flag is tested once per place, before
			// any managed entries are scanned.
			if( iPlaceMonitorType == 999 ) {
				// skip places marked for no monitoring
				continue;
			}
			
			int myMonitorFlag				= getMonitorFlag();

			ignorePlace     = false;
			foundPlace		= false;
			
			// Compare the m_referenceToManagedPlaces vector and determine if we found the new place currently being 
			// managed.
			int referenceToManagedPlacesSz = m_referenceToManagedPlaces.size();
			
			// This scan does not stop at the first UNID match. It continues over the remaining
			// managed entries.
			for(int i = 0; i < referenceToManagedPlacesSz; i++) {
				
				managedPlace				= (ITPlaceInfo) m_referenceToManagedPlaces.get(i);
								
				iManagedPlaceMonitorType	= aPlaceInfo.getWhoWillMonitorFlag();
				
				if( iManagedPlaceMonitorType == 999 ) {
					// skip places marked for no monitoring
					continue;
				}
				
				if(managedPlace.m_UNID.compareTo(aPlaceInfo.m_UNID ) == 0) {
					
					logger.writeToDebugFile(0,"Debug    ",className,"\t SydaVexMonitor place = latest " + managedPlace.m_UNID + " current" + aPlaceInfo.m_UNID);
					
					foundPlace = true;
					ignorePlace = true;

					// place been created so if the monitor flags match then enter it
					if ((myMonitorFlag & iPlaceMonitorType) != 0) {
						
						for ( int j = 0; j < m_referenceToWatchedPlaces.size(); j++) {
							
							placeWatched	= (ITPlaceWatcher) m_referenceToWatchedPlaces.get(j);

							if( placeWatched.m_placeName.compareTo(aPlaceInfo.m_UNID) == 0 ) {
								
								// found place in watch list
								logger.writeToInformationFile(10,"Information    ",className,"*****************Place Summary Info for: " + placeWatched.getPlaceName() +": " + aPlaceInfo.m_UNID + "\n Place status " + placeWatched.m_placeStatus + ", Archive Status " + placeWatched.m_placeArchiveStatus);
								
								if(placeWatched.m_placeStatus == null)
									logger.writeToInformationFile(10,"Information    ",className,"Warning:  Null place status for" + aPlaceInfo.m_UNID + " " + placeWatched.m_placeName);
								
								if( forceReEntryFlag )
								{
									// A null status only gets the warning above. Re-entry is tried
									// only for a known status other than ENTERED, such as
									// LEFTPLACE.
									if( placeWatched.m_placeStatus != null && placeWatched.m_placeStatus.compareTo("ENTERED") != 0 )
									{
										logger.writeToInformationFile(9,"Debug    ",className,"Attempt place entry for:" + aPlaceInfo.m_UNID + " " + placeWatched.m_placeName);
										placeWatched.enterPlace();
										// Counts calls to enterPlace, not successful entries.
										attemptedEnterCount++;
									}
								}
							}											
						}
					}
				}
				
			} // end for

		} // end while hasMoreElemets
		
		sendToAdmin("Check Complete.  PlaceLogger found absent and re-entry attempted for: " + attemptedEnterCount + " rooms.");
		
		// clear the place watcher admin reference unless a retrieve monitor admin reference is still set
		if( m_sametimeServerSession.getRetrieveMonitorAdminReference() == null ) {
			m_sametimeServerSession.setPlaceWatcherAdminReference(null);
		}
		
		} // end synchronized block	
	}
	
	/*
	 * createNewPlaceInPlaceCollection() is synch with the PlaceCollection This is because 
	 * the ITPlaceInfo objects are shared between PlaceCollections
	 */

 	public void createNewPlaceInPlaceCollection(ITPlaceInfo aPlaceInfo, Vector referenceToWatchedPlaces) {
  
  		// This is shared between multiple collections but only when enumerating.
		synchronized(referenceToWatchedPlaces) {

			// Locks the same monitor that Vector's own methods use, so code iterating while
			// holding that lock excludes this add. The callers here pass
			// m_referenceToManagedPlaces.
			referenceToWatchedPlaces.add( aPlaceInfo );
		}
	}

	
 	/**
 	 * Builds an ARCHIVEANDENTERPLACE request keyed by the place UNID. It carries the display name,
 	 * type, monitor flag, the given queues and cache, and the hours limit. The request is queued,
 	 * then one "ARCHIVE" token is pushed.
 	 */
 	public void loadArchivedHistory(String requestType, ITPlaceInfo myPlaceInfo, ITQueue archiveRequest, ManageCacheArray cachedHistory, 
 			ITQueue retrieveRequests, ITQueue databaseRequests ) {

 		logger.writeToDebugFile(6, "Debug    ",className,"Entering loadArchivedHistory.");

 		ITArchiveRequest myArchiveRequest	= new ITArchiveRequest("ARCHIVEANDENTERPLACE", 
				myPlaceInfo.getPlaceUNID(), myPlaceInfo.getPlaceDisplayName(), 
				myPlaceInfo.getPlaceType(), myPlaceInfo.getWhoWillMonitorFlag(), 
				archiveRequest, cachedHistory, retrieveRequests, databaseRequests, m_hoursLimitOnArchives, logger);
 		
		// The token goes out only after the request is on the queue: one token per request.
		archiveRequest.push(myArchiveRequest);
		
		m_manageThreadPoolQueue.push("ARCHIVE");
		
		logger.writeToDebugFile(6, "Debug    ",className,"Exiting loadArchivedHistory.");
		
 	}

	/**
	 * Takes a snapshot array of the queue and compares each request's place ID exactly. An empty
	 * queue returns false. Every element is cast to ITArchiveRequest, so the queue must hold only
	 * those.
	 */
	public boolean determineIfAlreadyInArchiveRequestQueue(ITQueue archiveRequestQueue, String placeID) {

		// iterate the archiveRequestQueue
		Object[] objectList = archiveRequestQueue.returnQueueArray();
		
		// iterate the vector and see if the place is already in the list
		for(int i = 0; i < objectList.length; i++) {

			logger.writeToDebugFile(0, "Debug    ",className,"determineIfAlreadyInArchiveRequestQueue : " + ((ITArchiveRequest)objectList[i]).getPlaceID());
			if(((ITArchiveRequest)objectList[i]).getPlaceID().compareTo( placeID) == 0 ) {
				return true;
			}
		}		
		return false;
	}	
	
	/**
	 * Must run before runNotes starts polling. The archive queue it sets is read on nearly every
	 * pass.
	 */
	public void setMonitorVector(ITQueue archiveRequestQueue, ITQueue retrieveRequestQueue, ITQueue databaseRequestQueue) {

		logger.writeToDebugFile(0, "Debug    ",className,"Entering databaseRequestQueue.");
		m_retrieveRequestQueue  = retrieveRequestQueue;
		m_databaseRequestQueue  = databaseRequestQueue;	
		m_archiveRequestQueue	= archiveRequestQueue;    
		logger.writeToDebugFile(0, "Debug    ",className,"Exitng databaseRequestQueue.");
		
	}

	/**
	 * Reloads the places and queues ARCHIVEANDENTERPLACE for each flag-matched place that no
	 * watcher holds. It calls no leave method. The collection is dropped at the end.
	 */
	public void determineWhichPlacesToLeave() {

		logger.writeToDebugFile(6, "Debug    ",className,"determineWhichPlacesToLeave.");
		
		// Overwrites the shared collection that determineWhichPlacesToEnter, dumpPlacesSummaryData
		// and viewStatus also read.
		m_placeCollection = new ITPlaceCollection(logger);
		m_ITDominoSession.loadPlacesToMonitor(m_placeCollection);
		
		// On an empty load the freshly loaded empty collection stays in place rather than being
		// set to null.
		if( m_placeCollection.getCount() == 0 )
		{
			logger.writeToErrorFile(9, "Debug    ",className,"no places to monitor...so return.");
			return;
		}
		
		logger.writeToDebugFile(6, "Debug    ",className,"get Enumeration of managedPlaces.");

		logger.writeToDebugFile(6, "Debug    ",className,"loop Enumeration and leave place if it no longer in database.");

		boolean foundPlace 					= false;
		logger.writeToDebugFile(6, "Debug    ",className,"IPlaceManagerMonitor any places to delete??");

		Enumeration placesToWatch = null;
		ITPlaceWatcher placeWatched = null;
		
		// With no watchers, every flag-matched place is queued at once. This branch does not check
		// for duplicates in the archive queue.
		if( m_referenceToWatchedPlaces.size() == 0 ) {

			logger.writeToDebugFile(6, "Debug    ",className,"\t SydaVexMonitor - no currently watched places");
			
			placesToWatch = m_placeCollection.getManagedPlaces().elements();
			
			while(placesToWatch.hasMoreElements()) {
				
				ITPlaceInfo aPlaceInfo 		= (ITPlaceInfo) placesToWatch.nextElement();
				
				int iPlaceMonitorType		= aPlaceInfo.getWhoWillMonitorFlag();
				
				if( iPlaceMonitorType == 999 ) {
					// skip places marked for no monitoring
					continue;
				}
				
				
				int myMonitorFlag			= getMonitorFlag();

				if ((myMonitorFlag & iPlaceMonitorType) != 0) {
					foundPlace = true;
				}else {
					foundPlace = false;
				}
				
				if( foundPlace ) {
					
					logger.writeToDebugFile(6, "Debug    ",className,"\t SydaVexMonitor adding Place" + aPlaceInfo.getPlaceUNID() + " " + aPlaceInfo.getPlaceDisplayName() );
					loadArchivedHistory("ARCHIVEANDENTERPLACE", aPlaceInfo, m_archiveRequestQueue, 
							aPlaceInfo.getCachedPlaceHistory(), m_retrieveRequestQueue, m_databaseRequestQueue);
				
					}
			}
			
		} else {
			logger.writeToDebugFile(6, "Debug    ",className,"\t SydaVexMonitor - currently watched places: " + m_referenceToWatchedPlaces.size() );

			// The outer loop runs over watchers and the inner loop re-enumerates all places for
			// each one. A place with no watcher is therefore met once per watcher.
			for ( int i = 0; i < m_referenceToWatchedPlaces.size(); i++) {
				placeWatched	= (ITPlaceWatcher) m_referenceToWatchedPlaces.get(i);
			
				placesToWatch = m_placeCollection.getManagedPlaces().elements();
				
				while(placesToWatch.hasMoreElements()) {

					ITPlaceInfo aPlaceInfo 		= (ITPlaceInfo) placesToWatch.nextElement();
		
					int iPlaceMonitorType		= aPlaceInfo.getWhoWillMonitorFlag();
					
					if( iPlaceMonitorType == 999 ) {
						// skip places marked for no monitoring
						continue;
					}
					
					int myMonitorFlag			= getMonitorFlag();
					
					// A place whose flags do not match this monitor is skipped.
					if ((myMonitorFlag & iPlaceMonitorType) == 0) 	{
						// do nothing
						continue;
					}
						
					// did we find a place we are managing.
					if( placeWatched.m_placeName.compareTo( aPlaceInfo.m_UNID ) == 0 ) {
						
						// Finding this watcher's own place ends the inner loop. Places after it in
						// the enumeration are not examined during this watcher's pass.
						foundPlace = true;
						break;
						
					}
					else
					{
						foundPlace = false;
						// another watcher may have the place
						for ( int k = 0; k < m_referenceToWatchedPlaces.size(); k++) {
							// Checks every watcher, because the place may belong to a watcher
							// other than the current one.
							if( ((ITPlaceWatcher) m_referenceToWatchedPlaces.get(k)).m_placeName.compareTo( aPlaceInfo.m_UNID ) == 0 ) {
								foundPlace = true;
							}
						}
					}
					
					// queued once, though each watcher's pass meets the place
					if( foundPlace == false && !determineIfAlreadyInArchiveRequestQueue(m_archiveRequestQueue, aPlaceInfo.getPlaceUNID()) ) {
						
						logger.writeToDebugFile(6, "Debug    ",className,"\t SydaVexMonitor adding Place" + aPlaceInfo.getPlaceUNID() + " " + aPlaceInfo.getPlaceDisplayName() );
						loadArchivedHistory("ARCHIVEANDENTERPLACE", aPlaceInfo, m_archiveRequestQueue, 
								aPlaceInfo.getCachedPlaceHistory(), m_retrieveRequestQueue, m_databaseRequestQueue);
					} 
								
				}
	
			}
		}
		
		// Set to null so the next viewStatus or forceTo command reloads it, and
		// dumpPlacesSummaryData returns early until the next successful enter pass.
		m_placeCollection = null;

	}

	/*
	 * checkForActivitySinceLastRefresh()
	 * 
	 * Checks environment variable ITS_PlaceCreateMarker to see if new place was recently created
	 *
	 * true means if change since last time we checked, telling caller to refresh alerts
	 */
	private boolean checkForActivitySinceLastRefresh() {
		
		// Starts true, so a missing marker or an exception both report a reload. Example: if the
		// last value was "X", reading "X" again returns false, while reading "Y" stores "Y" and
		// returns true.
		boolean reloadRequired = true;
		
		try {
			
			
			// Reads the marker from the Domino session's environment on every call.
			String newCreateDate 	= m_ITDominoSession.m_dominoSession.getEnvironmentString("ITS_PlaceCreateMarker", false);
			
			if( newCreateDate == null ) {
				
				logger.writeToDebugFile(6, "Debug    ",className,"\t SydaVexMonitor: No ITS$PlaceCreateMarker found");

			} else if( (m_lastKnownPlaceCreateDate != null && m_lastKnownPlaceCreateDate.compareTo(newCreateDate) == 0)) {

				reloadRequired = false;
				
			} else {
				
				logger.writeToDebugFile(6, "Debug    ",className,"\t SydaVexMonitor found new place create date, reload required: " + newCreateDate);
				
				m_lastKnownPlaceCreateDate = newCreateDate;
			}
			
		} catch( Exception e ) {

			logger.writeToExceptionFile(e,10, 
					"Debug    ",className,"Exception SydaVexMonitor.checkForActivitySinceLastRefresh" + e.toString());
			
		}
		
		return reloadRequired;
	}
	
	/**
	 * Runs an enter pass without forced re-entry. If the places service is down, it re-fetches the
	 * component once and retries. Nothing is queued if it is still down.
	 */
	private void processPeriodicPolling() {
		logger.writeToDebugFile(9, "Debug    ",className,
				"SydaVexMonitor.runNotes thread() is running " + m_iCounter);

		if( m_placesService != null ) {

			if( m_placesService.isServiceAvailable() ) {
				
				logger.writeToDebugFile(9, "Debug    ",className,"Place Service is up");

				determineWhichPlacesToEnter(false);

			} else {

				logger.writeToErrorFile(9, "Debug    ",className,"Place Service is down, try again");
				
				// try reconnect.
				m_placesService 		= (PlacesService)m_session.getCompApi("com.lotus.sametime.places.PlacesComp");

				if( m_placesService != null ) {
					
					if( m_placesService.isServiceAvailable() ) {
						
						logger.writeToDebugFile(9, "Debug    ",className,"Place Service is up now");
						determineWhichPlacesToEnter(false);
						
					} else {
						
						logger.writeToDebugFile(9, "Debug    ",className,"problem with Place Service still not available ");
					}
					
				} else {
					logger.writeToDebugFile(9, "Debug    ",className,"problem with Place Service, field is null ");
				}
				
			}
		} else {
			logger.writeToDebugFile(0, "Debug    ",className,
					"SydaVexMonitor.runNotes thread(): place service reference is null.");
		}
	
	}

	/**
	 * REENTERPLACES runs the enter pass with forced re-entry. NEWPLACES clears the last-places
	 * count first, but only on the first path; after a reconnect, the count is not cleared.
	 */
	private void processNewOrReenterRequest(String requestType) {
		logger.writeToDebugFile(9, "Debug    ",className,
				"SydaVexMonitor.runNotes thread() is running " + m_iCounter);

		if( m_placesService != null ) {

			if( m_placesService.isServiceAvailable() ) {
				
				logger.writeToDebugFile(9, "Debug    ",className,"Place Service is up");
				
				if( requestType.compareTo("REENTERPLACES") == 0 )
				{				
					determineWhichPlacesToEnter(true);
				}
				else
				{
					// reset the last known places count
					m_ITDominoSession.clearLastPlacesCount();
					determineWhichPlacesToEnter(false);
				}

			} else {

				logger.writeToDebugFile(9, "Debug    ",className,"Place Service is down, try again");
				
				// try reconnect.
				m_placesService 		= (PlacesService)m_session.getCompApi("com.lotus.sametime.places.PlacesComp");

				if( m_placesService != null &&  m_placesService.isServiceAvailable() ) {

					logger.writeToDebugFile(9, "Debug    ",className,"Place Service is up now");
					if( requestType.compareTo("REENTERPLACES") == 0 )
					{				
						determineWhichPlacesToEnter(true);
					}
					else
					{
						determineWhichPlacesToEnter(false);
					}
				}
			}
		} else {
			logger.writeToErrorFile(9, "Debug    ",className,
					"SydaVexMonitor.runNotes thread(): place service reference is null.");
		}
	
	}
	
	/**
	 * Maps the dump command names to the two flags of dumpPlacesSummaryData. Unlike the other
	 * handlers, it does not try to reconnect when the service is unavailable.
	 */
	private void processDumpPlacesRequest(String requestType) {
		logger.writeToDebugFile(9, "Debug    ",className,
				"SydaVexMonitor.runNotes thread() is running " + m_iCounter);

		if( m_placesService != null ) {

			if( m_placesService.isServiceAvailable() ) {
				
				logger.writeToDebugFile(9, "Debug    ",className,"Place Service is up");
				
				if( requestType.compareTo("DUMPPLACEINFO") == 0 )
				{				
					dumpPlacesSummaryData(false, false);
				}
				else if( requestType.compareTo("DUMPANDREENTERPLACES") == 0 )
				{
					dumpPlacesSummaryData(true, false);
				}
				else if ( requestType.compareTo("DUMPANDCLEARCACHE") == 0 ) 
				{
					dumpPlacesSummaryData(false, true);
				}
				else if ( requestType.compareTo("CHECKPLACES") == 0 )
				{
					dumpPlacesSummaryData(true, false);
				}
			}
		} else {
			logger.writeToErrorFile(9, "Debug    ",className,
					"SydaVexMonitor.runNotes thread(): place service reference is null.");
		}
	
	}
	
	/**
	 * Quietly drops the text when no place-watcher admin reference is set.
	 */
	private void sendToAdmin(String textToSend) {
		
		Im myAdminReference = m_sametimeServerSession.getPlaceWatcherAdminReference();
		
		if( myAdminReference != null ) {
			
			myAdminReference.sendText(false, textToSend);
			
		}
		
	}
	
	/**
	 * Runs determineWhichPlacesToLeave, with one reconnect attempt if the places service is down.
	 */
	private void processDeletedPlacesRequest() {

		logger.writeToDebugFile(9, "Debug    ",className,
				"SydaVexMonitor.runNotes thread() is running " + m_iCounter);

		if( m_placesService != null ) {

			if( m_placesService.isServiceAvailable() ) {
				
				logger.writeToDebugFile(9, "Debug    ",className,"Place Service is up");
				determineWhichPlacesToLeave();

			} else {

				logger.writeToErrorFile(9, "Debug    ",className,"Place Service is down");
				
				// try reconnect.
				m_placesService 		= (PlacesService)m_session.getCompApi("com.lotus.sametime.places.PlacesComp");

				if( m_placesService != null &&  m_placesService.isServiceAvailable() ) {

					logger.writeToDebugFile(9, "Debug    ",className,"Place Service is up now");
					determineWhichPlacesToLeave();

				}
			}
		} else {
			logger.writeToErrorFile(9, "Debug    ",className,
					"SydaVexMonitor.runNotes thread(): place service reference is null.");
		}
	
	}
	//View Status
   
   public void viewStatus(){
	   System.out.println("VIEWSTATUS");
	   String placedisplay= new String();
	   // Display names of places where the configured place watcher user appears among the
	   // section's users.
	   Vector placeloggerPlaces= new Vector();
	   System.out.println("Testing11 :"+m_referenceToWatchedPlaces.size());
	   for ( int j = 0; j < m_referenceToWatchedPlaces.size(); j++ ){
		   	System.out.println("Testing11");
			ITPlaceWatcher placeWatched	= (ITPlaceWatcher) m_referenceToWatchedPlaces.get(j);
			// Assumes each watcher returns a non-null Place, because getMySection is called on it
			// directly.
			Place tmpPlace=placeWatched.getPlace();
			Vector tmpplaceUser= new Vector();
			System.out.println("Place :"+tmpPlace);
			System.out.println("Place :"+tmpPlace.getMySection());
			if(tmpPlace.getMySection()!=null){
				Enumeration enumUsers=tmpPlace.getMySection().getUsers();
				while(enumUsers.hasMoreElements()){
					UserInPlace userinplace=(UserInPlace)enumUsers.nextElement();
					System.out.println("User :"+userinplace.getDisplayName());
					// Names are lower-cased here and compared with the lower-cased watcher name
					// below, so presence is matched regardless of case.
					tmpplaceUser.add(userinplace.getDisplayName().toLowerCase());
				}
			}
			if(tmpplaceUser.contains(m_appParameters.getPlaceWatcherName().toLowerCase())){
				System.out.println("Testing22");
				placeloggerPlaces.add(tmpPlace.getDisplayName());
			}
	   }
	   System.out.println("Testing88 :"+m_appParameters.getPlaceWatcherName().toLowerCase());
	   // Reloads when determineWhichPlacesToLeave left the collection null.
	   if (m_placeCollection == null)
	   {
			ITPlaceCollection newPlaceCollection = new ITPlaceCollection(logger);
			m_ITDominoSession.loadPlacesToMonitor(newPlaceCollection);
			m_placeCollection	= newPlaceCollection ;
				
			}
		if( m_placeCollection.getCount() > 0 )
		{ 
			
			// Builds one line per place. Example: the first place gives "1.Name(UNID)     Logging:
			// true".
			for ( int j = 0; j < m_placeCollection.getCount(); j++) 
	
			{ 	
				
				ITPlaceInfo tmpplaceinfo = (ITPlaceInfo)m_placeCollection.getManagedPlaces().get(j);
				String placeName = tmpplaceinfo.getPlaceDisplayName();
				String placeID = tmpplaceinfo.getPlaceUNID();
				placedisplay = placedisplay +Integer.toString(j+1) +"."+ placeName+"("+placeID+")"+"     Logging: " ;
				// Logging is true only when one of the collected Place display names equals this
				// place's UNID.
				if(placeloggerPlaces.contains(placeID)){
					System.out.println("Testing33 :"+placeName+":"+placeloggerPlaces);
					placedisplay = placedisplay +"true"+"\n";
				}else{
					System.out.println("Testing44 :"+placeName+":"+placeloggerPlaces);
					placedisplay = placedisplay +"false"+"\n";
				}
			}
		}
		System.out.println("Testing55");
		System.out.println("Testing66 :"+placedisplay);
	    sendToAdmin(placedisplay);
   }
   
   //Force to enter specified place or show the places from which a place to be selected to enter
   public void forceToEnter(String placename){
	   String placedisplay= new String();
	   System.out.println("Testing10");   
	   // A non-empty name requests entry into that place. An empty name instead builds the
	   // numbered list and fills both hashtables.
	   if(!placename.equals("")){
		   System.out.println("Testing9"+placename+" : "+m_referenceToWatchedPlaces.size()+" : "+m_referenceToManagedPlaces.size());
		   boolean foundPlace=false;
		   String placeID="";
		   // Null when the name was not in the last listing. The match below then relies on the
		   // display name alone.
		   placeID = (String)m_hashplaceID.get(placename);
		   for ( int j = 0; j < m_referenceToWatchedPlaces.size(); j++ ){

				ITPlaceWatcher placeWatched	= (ITPlaceWatcher) m_referenceToWatchedPlaces.get(j);
				Place tmpPlace= placeWatched.getPlace();
				System.out.println("Tetsing31 :"+tmpPlace.getDisplayName().toLowerCase()+" : "+placename.toLowerCase()+" : "+placeID);
				// Matches on the display name regardless of case, or on a display name equal to
				// the UNID. Only the first matching watcher is entered.
				if ((tmpPlace.getDisplayName().toLowerCase().equals(placename.toLowerCase()))||(tmpPlace.getDisplayName().equals(placeID))) {
					System.out.println("Testing8");
					foundPlace=true;
					placeWatched.enterPlace();
					placedisplay = placedisplay +"Request submitted successfully";
					break;
				}
		   }
		   
		   if(foundPlace==false){
				System.out.println("m_referenceToManagedPlaces.size() :"+(m_referenceToManagedPlaces.size()));
				String m_PlaceID=(String)m_hashplaceID.get(placename);
				// With no matching watcher, a new one is created under the UNID, with the
				// placeType field and a monitor type of -1. It is added to the watched vector and
				// entered.
				ITPlaceWatcher myPlace = new ITPlaceWatcher(m_appParameters,m_referenceToWatchedPlaces, m_sametimeServerSession, m_PlaceID, placeType, -1, logger );
				myPlace.setPlaceArchiveStatus("BEINGARCHIVED");

				if( myCachedHistory == null && myPlace.m_placeName.compareTo("ServerInterfacePlace") != 0 ) {
					String tmep="LLLLL";
				}
				
				// The new watcher shares the monitor-level queues and the myCachedHistory cache.
				myPlace.enableStorageLogging(m_archiveRequestQueue, m_retrieveRequestQueue, myCachedHistory, 
										m_databaseRequestQueue, m_referenceToManagedPlaces, m_manageThreadPoolQueue);

				// Added before enterPlace is called, so other passes see the watcher even while
				// entry is in progress.
				m_referenceToWatchedPlaces.add( myPlace );				
				
				logger.writeToDebugFile(6, "Debug    ",className,
						"ThreadEnterWatchedPlace.Run call enter place for [" + myPlace.getPlaceName() + "]");

				// This path adds no text to placedisplay, so the admin receives an empty message.
				myPlace.enterPlace();
		   
			}
		   
	   }else {
		   System.out.println("Testing1");
		   if (m_placeCollection == null){
				System.out.println("Testing2");
				ITPlaceCollection newPlaceCollection = new ITPlaceCollection(logger);
				m_ITDominoSession.loadPlacesToMonitor(newPlaceCollection);
		   		m_placeCollection	= newPlaceCollection ;
		   }
		   
		   if( m_placeCollection.getCount() > 0 ){ 
			   System.out.println("Testing3");
			   // Both maps are cleared before refilling, so indexes from an older listing no
			   // longer resolve.
			   m_hashplace.clear();
			   m_hashplaceID.clear();
			   for ( int j = 0; j < m_placeCollection.getCount(); j++) 
			   { System.out.println("Testing4");
			   		ITPlaceInfo tmpplaceinfo = (ITPlaceInfo)m_placeCollection.getManagedPlaces().get(j);
			   		String placeName= tmpplaceinfo.getPlaceDisplayName();
			   		String	placeID= tmpplaceinfo.getPlaceUNID();
			   		System.out.println("wwwwwww placename "+ placeName
			   			);
			   		// Example: two places A and B give {"1"→"A", "2"→"B"} here, {"A"→idA, "B"→idB}
			   		// below, and lines "1.A(idA)" and "2.B(idB)".
			   		m_hashplace.put(Integer.toString(j+1), placeName);
			   		m_hashplaceID.put(placeName,placeID);
			   		placedisplay = placedisplay +Integer.toString(j+1) +"."+ placeName+"("+placeID+")"+"\n";
			   }
			   placedisplay = placedisplay+"\n\n"+"Specify place index";
		   }  
	   }System.out.println("Testing5");
	   System.out.println("Testing6 :"+placedisplay);
	   //Send to admin
	   sendToAdmin(placedisplay);
   }
   
   //Force to leave specified place or show the places from which a place to be selected to exit
   public void forceToExit(String placename){
	   String placedisplay= new String();
	   // Same lookup rule as forceToEnter, but an unmatched name leaves no watcher created and
	   // sends an empty message.
	   if(!placename.equals("")){
		   String m_PlaceID=(String)m_hashplaceID.get(placename);
		   for ( int j = 0; j < m_referenceToWatchedPlaces.size(); j++ ){
			   ITPlaceWatcher placeWatched	= (ITPlaceWatcher) m_referenceToWatchedPlaces.get(j);
			   Place tmpPlace= placeWatched.getPlace();
			   System.out.println("tmpPlace :"+tmpPlace.getDisplayName().toLowerCase()+" : "+m_PlaceID);
			   if ((tmpPlace.getDisplayName().toLowerCase().equals(placename.toLowerCase()))||(tmpPlace.getDisplayName().equals(m_PlaceID))) {
			   		// Only the first watcher that matches is asked to leave.
			   		placeWatched.leavePlace();
			   		placedisplay = placedisplay +"Request submitted successfully";
			   		break;
			   }
		   }
	   }else {
		   if (m_placeCollection == null)
			{
				ITPlaceCollection newPlaceCollection = new ITPlaceCollection(logger);
				m_ITDominoSession.loadPlacesToMonitor(newPlaceCollection);
				m_placeCollection	= newPlaceCollection ;
					
			}

		   // Rebuilds the index and UNID maps exactly as forceToEnter does. Either command's
		   // listing serves both FORCELOGGING and STOPLOGGING.
		   if( m_placeCollection.getCount() > 0 )
			{ 
			   m_hashplace.clear();
			   m_hashplaceID.clear();
				for ( int j = 0; j < m_placeCollection.getCount(); j++) 
				{ 	
					ITPlaceInfo tmpplaceinfo = (ITPlaceInfo)m_placeCollection.getManagedPlaces().get(j);
					String placeName= tmpplaceinfo.getPlaceDisplayName();
					String placeID= tmpplaceinfo.getPlaceUNID();
					System.out.println("placename "+placeName);
					m_hashplace.put(Integer.toString(j+1), placeName);
					m_hashplaceID.put(placeName,placeID);
					placedisplay = placedisplay +Integer.toString(j+1) +"."+ placeName+"("+placeID+")"+"\n";
				
				}
				// An empty collection skips this, so the admin then receives an empty string.
				placedisplay = placedisplay+"\n"+"Specify place index";
			}
	   }
	   //Send to admin
	   sendToAdmin(placedisplay);
   }

}
