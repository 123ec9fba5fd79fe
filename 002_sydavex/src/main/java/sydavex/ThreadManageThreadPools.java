/*
 * Keeps growing and shrinking pools of archive and retrieve monitor threads that consume the
 * shared archive and retrieve request queues. The constructor starts the configured minimum of
 * each pool. run then loops, popping control strings from the manage-thread-pool queue:
 * "SHUTDOWN_NOW" ends the loop, a null result rebalances both pools, "ARCHIVE" only grows the
 * archive pool, and any other string only grows the retrieve pool. Shrinking pushes an exit
 * request onto the matching request queue and drops the oldest bookkeeping entry. On shutdown, run
 * clears the queues and pushes one exit request per tracked monitor, plus an exit message for the
 * place monitor.
 */
package sydavex;

import com.lotus.sametime.core.comparch.STSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import lotus.domino.NotesThread;

public class ThreadManageThreadPools extends Thread implements ITArchiveChatDataConstants  {

	Vector myWatchedPlaces = null;
	ITSametimeServerSession mySTSession =  null;
	STSession mySession = null;
	ITPlaceInfo myPlaceInfo = null;
	String runWhenTime = null;
	Date runWhenDate = null;
	ITQueue myArchiveRequests = null;
	ITQueue myRetrieveRequests = null;
	ITAppParameters myAppParameters = null;
	
	/**
	 * Pool bounds are read once in the constructor and never refreshed while running.
	 */
	int m_minArchiveThreads, m_maxArchiveThreads, m_minRetrieveThreads, m_maxRetrieveThreads;
		
	long id;
	String threadID;

	private Log4JWrapper logger = null;	
	
	private static final String className = ThreadManageThreadPools.class.getName();
	
	private static final boolean loggerInitialized = false;
    	
    protected boolean m_keepRunning = true;

    /**
     * These fields hold only the most recently created monitor and thread; the lists below track
     * all of them.
     */
    private NotesThread m_threadITArchiveMonitor;
    private Thread m_threadITRetrieveMonitor;
    private NotesThread m_threadSydaVexMonitor;

    private ITArchiveMonitor m_ITArchiveMonitor;
    private ITRetrieveMonitor m_ITRetrieveMonitor;
   
    ITPlaceCollection myPlaceCollection = null;
    
    /**
     * Parallel lists: monitors and their threads are added in pairs and removed together at index
     * 0, so their sizes stay equal and serve as the pool counts.
     */
    ArrayList archiveMonitors = null;
    ArrayList archiveNotesThreads = null;
    
    ArrayList retrieveMonitors = null;
    ArrayList retrieveThreads = null;
    
    ITQueue myManageThreadPoolQueue = null;
    ITQueue myPlaceMonitorQueue = null;
    
    private String m_serverUserName=null;
	private int m_serverLoggingPriority=-1;
    private String m_serverName = null;
    
    /**
     * Incremented on each loop pass that does not end in shutdown or an exception, and used in
     * thread names, so threads started in different passes get distinct names such as
     * ArchiveMonitorThread3_0.
     */
    int runCount = 0;
    
	/**
	 * Both minimum pools are started from inside the constructor, so monitor threads are already
	 * running before run is ever called.
	 */
	public ThreadManageThreadPools(ITQueue placeMonitorQueue, ITQueue manageThreadPoolQueue, long lid, ITQueue archiveRequests, ITQueue retrieveRequests, ITAppParameters appParameters, Vector watchedPlaces, ITSametimeServerSession session, ITPlaceCollection placeCollection, Log4JWrapper logActivity) {

		logger = logActivity;

		logger.writeToDebugFile(0,"Debug    " , className, "Entering constructor ThreadManageThreadPools. "+threadID);

		myArchiveRequests = archiveRequests;
		myRetrieveRequests = retrieveRequests;
		
		myAppParameters = appParameters;
		myWatchedPlaces = watchedPlaces;
		mySTSession = session;
		mySession = mySTSession.getSametimeSession();

		myPlaceCollection = placeCollection;
		
		m_serverName = appParameters.getNotesServerName();
		
		m_serverUserName = appParameters.getShortPlaceWatcherName();
		m_serverLoggingPriority = appParameters.getPlaceWatcherServerLoggingPriority();

		myManageThreadPoolQueue = manageThreadPoolQueue;
		myPlaceMonitorQueue = placeMonitorQueue;
		
		id =lid;
		threadID = Long.toString(lid);

		m_minArchiveThreads = myAppParameters.getMinArchiveThreads();
		m_maxArchiveThreads = myAppParameters.getMaxArchiveThreads();
		
		m_minRetrieveThreads = myAppParameters.getMinRetrieveThreads();
		m_maxRetrieveThreads = myAppParameters.getMaxRetrieveThreads();
		
		archiveMonitors = new ArrayList();
		archiveNotesThreads = new ArrayList();
		
		createArchiveMonitorThread(m_minArchiveThreads);
		
		retrieveMonitors = new ArrayList();
		retrieveThreads = new ArrayList();
		
		createRetrieveMonitorThread(m_minRetrieveThreads);
		logger.writeToDebugFile(0, "Debug    " , className, "Exiting constructor ThreadManageThreadPools. "+threadID);
	}

	/**
	 * Each iteration builds a monitor, points it at the archive queue, registers it, wraps it in a
	 * daemon NotesThread, connects its Domino session and only then starts the thread, so the
	 * monitor has its session when it begins.
	 */
	public void createArchiveMonitorThread(int howManyThreadsToStart) {
		
		for (int i=0;i<howManyThreadsToStart; i++) {
			
			logger.writeToDebugFile(6,"Debug    " , className, "create ITArchiveMonitor.");
			m_ITArchiveMonitor = new ITArchiveMonitor(myAppParameters, myWatchedPlaces, mySTSession, myPlaceCollection.getManagedPlaces(), myManageThreadPoolQueue, logger);
			
			m_ITArchiveMonitor.setLogger(logger);
			
			m_ITArchiveMonitor.setMonitorVector(myArchiveRequests);
			archiveMonitors.add(m_ITArchiveMonitor);
			
			m_threadITArchiveMonitor = new NotesThread(m_ITArchiveMonitor);
			m_threadITArchiveMonitor.setName("ArchiveMonitorThread" + runCount + "_" + i);
			// Daemon threads do not keep the JVM alive on exit.
			m_threadITArchiveMonitor.setDaemon(true);
			
			archiveNotesThreads.add(m_threadITArchiveMonitor);
			
			logger.writeToDebugFile(6,"Debug    " , className, "connect to Domino session for ITArchiveMonitor.");
			m_ITArchiveMonitor.connectDominoSession(myAppParameters, myAppParameters.getNotesServerName(), myAppParameters.getNotesDBName(), myAppParameters.getNotesUserName(), myAppParameters.getNotesPassword());
			m_threadITArchiveMonitor.start();
		}
	}
	
	/**
	 * Same pattern as the archive pool, but on a plain Thread and with no Domino connection step.
	 */
	public void createRetrieveMonitorThread(int howManyThreadsToStart) {
		
		for (int i=0; i<howManyThreadsToStart;i++) {
					
				logger.writeToDebugFile(6,"Debug    " , className, "create ITRetrieveMonitor.");
				m_ITRetrieveMonitor = new ITRetrieveMonitor(myAppParameters, mySTSession, m_serverName, logger);
				
				m_ITRetrieveMonitor.setLogger(logger);
				m_ITRetrieveMonitor.setMonitorVector(myRetrieveRequests);
				retrieveMonitors.add(m_ITRetrieveMonitor);
				
				m_threadITRetrieveMonitor = new Thread(m_ITRetrieveMonitor);
				m_threadITRetrieveMonitor.setName("RetrieveMonitorThread" +runCount + "_" + i);
				m_threadITRetrieveMonitor.setDaemon(true);
				
				retrieveThreads.add(m_threadITRetrieveMonitor);
				
				m_threadITRetrieveMonitor.start();
		}
	}
		
	
	public synchronized void run() {
		
		logger.writeToDebugFile(6,"Debug    " , className, "ThreadManageThreadPools Entering  run."+threadID);
	    
		Enumeration placesToWatch = null;
		int cleanupPeriod = 24;
		int placeCleanupPeriod = 24;
		int iPlaceMonitorType = 0;
		
		boolean waitingForArchiveCachingCompleted = false;
		Date currentDateTime = null;
	
		// These starting values are recomputed before every use inside the loop.
		int archiveRequestLength = myArchiveRequests.length();
		int archiveMonitorLength = archiveMonitors.size();
		
		int retrieveRequestLength = myRetrieveRequests.length();
		int retrieveMonitorLength = retrieveMonitors.size();
		
		String requestType = null;
		
		while (m_keepRunning == true) {
			
			try {
			
				// A null result is handled as an idle pass that rebalances both pools.
				requestType = (String)myManageThreadPoolQueue.pop("ALWAYS_POP_AND_RETURN_TIMEOUT");
				
					// continue skips the runCount increment, and the loop condition then exits.
					if ((requestType != null) && (requestType.compareTo("SHUTDOWN_NOW")==0)) {
						m_keepRunning=false;
						continue;
					} else if (requestType == null) {

						archiveRequestLength = myArchiveRequests.length();
						archiveMonitorLength = archiveMonitors.size();
						
						//Only do this if there are requests in the Archive queue, and the max archive threads has not been reached.
						if (archiveRequestLength > 0 && archiveMonitorLength <= m_maxArchiveThreads) {

							// The pool grows by the smaller of the queue length and the free
							// slots; for example, max 5 with 3 monitors gives 2 free, so a queue
							// of 4 starts 2 threads and a queue of 1 starts 1.
							int howManyAvailableThreads = m_maxArchiveThreads - archiveMonitorLength;
							
							logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools delta between maxArchive Threads and current number of Archive Threads: " + howManyAvailableThreads);
							if (howManyAvailableThreads > 0) {
									if (archiveRequestLength >= howManyAvailableThreads) { 
									logger.writeToDebugFile(0,"Debug    " , className, "	 ThreadManageThreadPools create archive threads : " + archiveRequestLength + " but need:" + archiveRequestLength);
										if (howManyAvailableThreads>0) {
											createArchiveMonitorThread(howManyAvailableThreads);
										}
									} else {
										logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools create archive threads : " + archiveRequestLength);
										createArchiveMonitorThread(archiveRequestLength);
									}
							} else {
								logger.writeToErrorFile(9,"Debug    " , className, "	 ThreadManageThreadPools The archive queue length is greater than the max number of archive threads: Queue length: " + archiveRequestLength);
							}
							
						// clean up unused archive threads:
						} else if (archiveMonitorLength > m_minArchiveThreads) {
							// Monitors above the minimum are retired, at most one per pass.
							logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools archiveMonitorLength: " + archiveMonitorLength + " m_minArchiveThreads:" + m_minArchiveThreads);
							// check the size of the archive queue, if there are fewer jobs than the number of monitors, 
							// it is safe to remove one monitor.
							if (archiveRequestLength < archiveMonitorLength) { 
									logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools we need to remove a archive thread");
									// The sentinel request goes onto the same queue as real work,
									// so whichever monitor pops it is the one that exits.
									ITArchiveRequest exitArchiveRequest = new ITArchiveRequest("EXIT_ARCHIVE_MONITOR_THREAD_NOW", null, null, 0, 0, null, null, null, null, 0, logger);
									myArchiveRequests.push(exitArchiveRequest);
									if (archiveMonitors.size() > 0) {
										// The oldest bookkeeping entry is dropped; it need not be
										// the monitor that actually consumes the exit request,
										// since the lists act only as counts.
										archiveMonitors.remove(0);
									}
									if (archiveNotesThreads.size() > 0) {
										archiveNotesThreads.remove(0);
									}
							}
						}	

						// The retrieve pool is rebalanced with the same grow and shrink rules as
						// the archive pool, independently of it.
						retrieveRequestLength = myRetrieveRequests.length();
						retrieveMonitorLength = retrieveMonitors.size();
						
						if (retrieveRequestLength > 0 && retrieveMonitorLength <= m_maxRetrieveThreads) {
							
							int howManyAvailableThreads = m_maxRetrieveThreads - retrieveMonitorLength;
							
							if (howManyAvailableThreads > 0) {
									if (retrieveRequestLength >= howManyAvailableThreads) { 
									logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools create retreive threads : " + retrieveRequestLength);
										if (howManyAvailableThreads>0) {
											createRetrieveMonitorThread(howManyAvailableThreads); 
										} 
									} else {
										logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools create retrieve threads : " + retrieveRequestLength);
										createRetrieveMonitorThread(retrieveRequestLength); 
									}
							} else {
								logger.writeToErrorFile(9,"Debug    " , className, "	 ThreadManageThreadPools no retreive threads available ");
							}
							
						// remove a retrieve thread if there are fewer requests than monitors:
						} else if ( retrieveMonitorLength > m_minRetrieveThreads ) {
							if  ( retrieveRequestLength < retrieveMonitorLength  ) {
							
								logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools we need to remove a retrieve thread");
								ITRetrieveRequest exitRetrieveRequest = new ITRetrieveRequest("EXIT_RETRIEVE_MONITOR_THREAD_NOW", null, null, 0, null, null, null, null, null, logger);
								myRetrieveRequests.push(exitRetrieveRequest);
								if ( retrieveMonitors.size() > 0 ) {
									retrieveMonitors.remove(0);
								}
								if (retrieveThreads.size() > 0 ) {
									retrieveThreads.remove(0);
								}
							}
						}	
					} else if ((requestType != null) && (requestType.compareTo("ARCHIVE")==0)){
						
						archiveRequestLength = myArchiveRequests.length();
						archiveMonitorLength = archiveMonitors.size();
						
						if (archiveRequestLength > 0 && archiveMonitorLength <= m_maxArchiveThreads) {

							int howManyAvailableThreads = m_maxArchiveThreads - archiveMonitorLength;
							logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools threads available: " + howManyAvailableThreads);
							
							if (howManyAvailableThreads > 0) {
									if (archiveRequestLength >= howManyAvailableThreads) { 
									logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools create archive threads : " + archiveRequestLength + " but need:" + archiveRequestLength);
										if (howManyAvailableThreads>0) {
											createArchiveMonitorThread(howManyAvailableThreads);
										} 

									} else {
										logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools create archive threads : " + archiveRequestLength);
										createArchiveMonitorThread(archiveRequestLength); 
									}
							} else {
								logger.writeToErrorFile(9,"Debug    " , className, "	 ThreadManageThreadPools no archive threads available ");
							}
						}
					} else {
						retrieveRequestLength = myRetrieveRequests.length();
						retrieveMonitorLength = retrieveMonitors.size();
						
						if (retrieveRequestLength > 0 && retrieveMonitorLength <= m_maxRetrieveThreads) {
							
							int howManyAvailableThreads = m_maxRetrieveThreads - retrieveMonitorLength;
							
							if (howManyAvailableThreads > 0) {
									if (retrieveRequestLength >= howManyAvailableThreads) {
									logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools create retreive threads : " + retrieveRequestLength);
										if (howManyAvailableThreads > 0) {
											createRetrieveMonitorThread(howManyAvailableThreads); 
										} 
									} else {
										logger.writeToDebugFile(6,"Debug    " , className, "	 ThreadManageThreadPools create retrieve threads : " + retrieveRequestLength);
										createRetrieveMonitorThread(retrieveRequestLength);
									}
							} else {
								logger.writeToErrorFile(9,"Error    " , className, "	 ThreadManageThreadPools no retreive threads available : " + retrieveRequestLength);
							}
						}
					}
				runCount++;
				
			} catch(Exception ex) {
				// An exception is logged and the loop continues with the next pop; runCount is not
				// incremented for that pass.
				logger.writeToExceptionFile(ex, 10, "Debug    " , className, "ThreadManageThreadPools.run()1 got a propblem! ");
			}
		}
		
		// Pending requests are cleared before the exit sentinels are pushed, so the exits are not
		// queued behind outstanding work.
		try {
			//Shutting down, so let's stop any threads that are active.
			logger.writeToErrorFile(9,"Debug    " , className, "ThreadManageAlertThreadPools  shutdown threads");

			// Exit the place monitor thread
			myPlaceMonitorQueue.clearAll();
			myPlaceMonitorQueue.push("EXIT_PLACE_MONITOR_THREAD_NOW");

			// Exit all the archive monitors
			myArchiveRequests.clearAll();
			// One exit request object is pushed once for each archive monitor still tracked.
			ITArchiveRequest exitArchiveRequest = new ITArchiveRequest("EXIT_ARCHIVE_MONITOR_THREAD_NOW", null, null, 0, 0, null, null, null, null, 0, logger);
			for (int i = 0; i < archiveMonitors.size(); i++)  {
				myArchiveRequests.push(exitArchiveRequest);
			}
				
			// Exit all retrieve monitors		
			myRetrieveRequests.clearAll();
			ITRetrieveRequest exitRetrieveRequest = new ITRetrieveRequest("EXIT_RETRIEVE_MONITOR_THREAD_NOW", null, null, 0, null, null, null, null, null, logger);
			for ( int i = 0; i < retrieveMonitors.size() ; i++ ) {
				myRetrieveRequests.push(exitRetrieveRequest);
			}
			
			// The bookkeeping is cleared and run returns without waiting for the monitor threads
			// to finish.
			archiveMonitors.clear();
			archiveNotesThreads.clear();
		
			retrieveMonitors.clear();
			retrieveThreads.clear();
			
		} catch(Exception ex) {
			logger.writeToExceptionFile(ex, 10, "Exception"  , className, "ThreadManageThreadPools.run()2 got a propblem! ");
		}		
	}
}
