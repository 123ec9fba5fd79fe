/*
 * Enters a chat place on behalf of the place watcher, reusing a watcher already held in the shared
 * watched-places vector when one matches. The constructor only stores the queues, cache, session
 * and settings it is handed, and run does all of the work. When run finds no match, it builds a
 * new ITPlaceWatcher, marks it for archiving, wires it to the archive, retrieve, database and
 * thread-pool queues and the history cache, adds it to the shared vector and then enters the
 * place. Any exception in run is logged and not rethrown.
 */
package sydavex;

import com.lotus.sametime.core.comparch.STSession;

import java.util.Vector;

public class ThreadEnterWatchedPlace {

	/**
	 * Shared vector of ITPlaceWatcher objects, owned by the caller; run both scans it and appends
	 * to it.
	 */
	Vector myWatchedPlaces = null;
	ITSametimeServerSession mySTSession =  null;
	STSession mySession = null;
	ITPlaceInfo myPlaceInfo = null;
	ITQueue myArchiveRequests = null;
	ITQueue myretrieveRequests = null;
	ManageCacheArray myCachedHistory = null;
	ITQueue myDatabaseRequests = null;
	ITQueue myManageThreadPoolQueue = null;
	Vector myManagedPlaces = null;
	
	long id;
	String dbName;
	String threadID;
	
	String myPlaceId = null;
	String myPlaceName = null;
	
	int myPlaceType = 0;
	int myPlaceMonitorType = -1;
  

	String m_serverUserName=null;
	int m_serverLoggingPriority=-1;
	
	private Log4JWrapper logger = null;	
	
	private static final String className = ThreadEnterWatchedPlace.class.getName();
	private static final boolean loggerInitialized = false;

	ITAppParameters m_appParameters = null;

	/**
	 * lid is kept as the numeric id and also as the string threadID that tags every log line.
	 */
	public ThreadEnterWatchedPlace(ITAppParameters appParameters, long lid, Vector watchedPlaces, ITSametimeServerSession session, String placeID, String placeName, int placeType, int placeMonitorType, ITQueue archiveRequests, ManageCacheArray cachedHistoryReference, ITQueue retrieveRequests, ITQueue databaseRequests, Vector managedPlaces, ITQueue manageThreadPoolQueue, Log4JWrapper logActivity) {

		logger = logActivity;
		
		logger.writeToDebugFile(6,"Debug    " , className, "Entering constructor ThreadEnterWatchedPlace. "+threadID);
		
		m_appParameters = appParameters;
		myWatchedPlaces = watchedPlaces;
		mySTSession = session;
		// The Sametime session is read from the wrapper here, so session must not be null.
		mySession = mySTSession.getSametimeSession();
		myPlaceId = placeID;
		myPlaceName = placeName;
		myPlaceType = placeType;
		myPlaceMonitorType = placeMonitorType;
		m_serverUserName = appParameters.getNotesUserName();
		m_serverLoggingPriority = appParameters.getPlaceWatcherServerLoggingPriority();

		myArchiveRequests = archiveRequests;
		myretrieveRequests = retrieveRequests;
		myCachedHistory = cachedHistoryReference;
		myDatabaseRequests = databaseRequests;
		myManagedPlaces = managedPlaces;
		myManageThreadPoolQueue = manageThreadPoolQueue;
		id =lid;
		threadID = Long.toString(lid);
		logger.writeToDebugFile(6,"Debug    " , className, "Exiting constructor ThreadEnterWatchedPlace. "+threadID);
	}

	public synchronized void run() {
		try {
			logger.writeToDebugFile(6,"Debug    " , className, "Entering  run."+threadID);
			
			logger.writeToDebugFile(0,"Debug    " , className, "IThreadEnterWatchedPlace.Run, about to enter ID: " + myPlaceId);
			
			boolean foundPlace = false;
			
			for (int i = 0; i<myWatchedPlaces.size(); i++) {
				//see if the place is already in the collection of places being watched by Place Watcher
				ITPlaceWatcher placeWatched = (ITPlaceWatcher) myWatchedPlaces.get(i);
				// Compares the watcher's m_placeName with the requested place ID; compareTo == 0
				// is an exact, case-sensitive match.
				if (placeWatched.m_placeName.compareTo(myPlaceId) == 0) {
					//the place is already in the collection.
					foundPlace = true;
					logger.writeToDebugFile(6,"Debug    " , className, "ThreadEnterWatchedPlace.Run watch place ["+ placeWatched.m_placeName +"] already exist, just enter");
					// Only the first matching watcher is entered, and the break ends the scan.
					placeWatched.enterPlace();
					break;
				} else {
					foundPlace = false;
				}
			}
			
			if (foundPlace == false) {
				//create a new PlaceWatcher object for handling that place.
				ITPlaceWatcher myPlace = new ITPlaceWatcher(m_appParameters, myWatchedPlaces, mySTSession, myPlaceId, myPlaceType, myPlaceMonitorType, logger);
				//turn on archiving
				myPlace.setPlaceArchiveStatus("BEINGARCHIVED");
				
				if (myCachedHistory == null) {
					if ( !(myPlace.m_placeName.compareTo("ServerInterfacePlace") == 0) ) {
						String tmep = "LLLLL";
					}
				}
				// Queues and cache are attached before the watcher is added and entered, so any
				// later scan of the vector finds it fully configured.
				myPlace.enableStorageLogging(myArchiveRequests, myretrieveRequests, myCachedHistory, myDatabaseRequests, myManagedPlaces, myManageThreadPoolQueue);
				// Added before enterPlace, so if entering throws, the watcher still stays in the
				// vector.
				myWatchedPlaces.add(myPlace);
				logger.writeToDebugFile(6,"Debug    " , className, "ThreadEnterWatchedPlace.Run call enter place for ["+ myPlace.getPlaceName() +"]");
				myPlace.enterPlace();
				
			}
			
			logger.writeToDebugFile(6,"Debug    " , className, "Exiting  run. "+threadID);
 
		} catch(Exception ex) {
			// Errors end this one run call without reaching the caller.
			logger.writeToExceptionFile(ex, 10, "Exception"  , className, "ThreadEnterWatchedPlace.run() got a propblem! ");
			logger.writeToDebugFile(6,"Debug    " , className, "Exiting  run. "+threadID);
		}
	}
}
