package sydavex;

import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.places.Place;

import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import lotus.domino.NotesThread;

	/**
	 * ITMasterController.java
	 *  
	 * This class is in charge of the bringing up and directing the various
	 * server processes that run in my software. There is one instance of this
	 * created for the whole software. It then interacts with the other classes
	 * and controls flow of control within the system that interacts with the
	 * Sametime server. The "Master Controller" starts up the Sametime side, the
	 * Domino side, and also creates all of the queues that are used for
	 * communication between all of the modules.
	 */
	public class ITMasterController
	{

		private Log4JWrapper logger= null;
		
		private  static final String className =ITMasterController.class.getName();

		private ITAppParameters m_ITAppParameters;

		private ITSametimeServerSession m_STSession;

		private STSession m_session;

		private NotesThread m_threadDominoSession;

		private ITDominoSession m_ITDominoSession;

		// Thread for SydaVexMonitor.
		private NotesThread m_threadSydaVexMonitor;

		private SydaVexMonitor m_SydaVexMonitor;

		private ITPlaceCollection m_placeCollection;

		private ITQueue m_archiveRequestQueue;

		private ITQueue m_retrieveRequestQueue;

		private ITVector m_cachedHistoryVector;

		private ITQueue m_databaseRequestQueue;

		/**
		 * Shared with the pool manager and the place monitor; cleanupForShutdown walks it as
		 * ITPlaceWatcher entries.
		 */
		private Vector m_watchedPlaces;

		private ITQueue m_manageThreadPoolQueue;

		private ITQueue m_placeManagerMonitorQueue;

		/*
	 * BEGIN:	set easily reachable values needed by this class.	
	 */
		private String notesServer= null;
		private String notesUsername= null;
		private String notesDatabaseName= null;
		private String notesPassword= null;
		private String stServerName= null;
		/**
		 * Stays 4 until StartServices copies the configured flag.
		 */
		private int myMonitorFlag= 4;
		private String purgeTime= null;
		private String placeWatcherName = null;
		private String placeWatcherPassword = null;
		private String clientID = null;
		private int placeWatcherServerLoggingPriority = -1;
		/*
			 * END: set local "constants".
			 */

		// values for tagging created places.
		private int m_priorityAttributeKey= 0;
		
	    // create random number generator.
		protected Random randomGen = new Random(new java.util.Date().getTime());


		//contructor.
		public ITMasterController( Log4JWrapper logActivity, ITAppParameters appParameters)
		{
			/*
			 * Constructor
			 */
			// setup all values needed for the core services.
			// the master record tag is a random number.
			logger=logActivity;
			m_ITAppParameters= appParameters;
			// The key falls between 100000 and 200000000 and is handed to the app parameters in
			// initCoreServices. Because the generator is seeded with the current time, it normally
			// differs from run to run.
			m_priorityAttributeKey=nextUniformInt(100000, 200000000);
			logger.writeToDebugFile(0, "Debug    ", className, "Entering constructor ITMasterController.");
			initCoreServices();
			logger.writeToDebugFile(0, "Debug    ", className, "Exiting constructor ITMasterController.");

		}

		public ITMasterController()
		{
			/*
			 * Default Constructor
			 */
			// the master record tag is a random number.
			m_priorityAttributeKey=nextUniformInt(100000, 200000);
			logger.writeToDebugFile(0, "Debug    ", className, "Entering default constructor ITMasterController.");
			m_placeCollection= new ITPlaceCollection(logger);
			logger=null;
			initCoreServices();
			logger.writeToDebugFile(0, "Debug    ", className, "Exiting default constructor ITMasterController.");
		}

		/**
		 * Creates every queue before StartServices passes them to the sessions and worker threads.
		 */
		private void initCoreServices()
		{

			/*
			 * initialize the key & variables for the various parts that make the "core server".
			 */
			m_ITAppParameters .setPriorityAttributeKey(m_priorityAttributeKey );

			m_placeCollection= new ITPlaceCollection(logger);
			m_archiveRequestQueue= new ITQueue("archiveRequestQueue",logger);
			m_retrieveRequestQueue= new ITQueue("retrieveRequestQueue", logger);
			m_databaseRequestQueue= new ITQueue("databaseRequestQueue",logger);
			long secondsManageThreadPoolPolling	=getAppParameters().getManageThreadPoolPollingInterval();
			// The long interval is cast to int; values above Integer.MAX_VALUE wrap.
			m_manageThreadPoolQueue= new ITQueue("manageThreadPoolQueue",(int)secondsManageThreadPoolPolling, logger);
			long secondsPlaceManagerPolling	=getAppParameters().getPlaceManagerPollingInterval();
			m_placeManagerMonitorQueue= new ITQueue("placeManagerMonitorQueue",(int)secondsPlaceManagerPolling, logger);

			m_cachedHistoryVector= new ITVector();
			m_watchedPlaces= new Vector();
		}

		/**
		 * Returns an int from low to high, both inclusive; low must not exceed high. Example:
		 * low=100000, high=200000000 scales x by 199900001, and floor gives 100000 up to
		 * 200000000. high - low + 1 is computed in int, so the span must fit in an int.
		 */
		public int nextUniformInt(int low, int high) {  
			double x;  
			while ((x = randomGen.nextDouble()) == 1.0);  
			return (int) Math.floor(x * (high - low + 1) + low);  
		}

		public ITAppParameters getAppParameters()
		{
			return m_ITAppParameters;
		}
	
		public Log4JWrapper getLogger()
		{
			return logger;
		}

		public boolean StartServices()
		{
			/*
			 * Primary module for starting the services rendered by this
			 * internal software.
			 *  
			 */
			logger.writeToDebugFile(6, "Debug    ", className, "Entering StartServices().");

			// create the Sametime session.
			// log into community.
			logger.writeToDebugFile(6, "Debug    ", className, "create ITSametimeSession.");
			// Needs m_placeManagerMonitorQueue, which initCoreServices creates in the constructor.
			m_STSession= new ITSametimeServerSession(m_placeManagerMonitorQueue, m_ITAppParameters, logger);

			// Without app parameters these fields keep their declared values: null strings, flag 4
			// and priority -1.
			if(null!=getAppParameters()){
				notesServer = getAppParameters().getNotesServerName();
				notesUsername = getAppParameters().getNotesUserName();
				notesPassword = getAppParameters().getNotesPassword();
				notesDatabaseName = getAppParameters().getNotesDBName();

				stServerName = getAppParameters().getSametimeServerName();
				myMonitorFlag = getAppParameters().getMonitorPlaceFlag();
				purgeTime = getAppParameters().getCachePurgeTime();
				placeWatcherName = getAppParameters().getPlaceWatcherName();
				placeWatcherPassword = getAppParameters().getPlaceWatcherPassword();
				placeWatcherServerLoggingPriority = getAppParameters().getPlaceWatcherServerLoggingPriority();
				clientID = getAppParameters().getClientID();
			}

			// This fallback host is used only when no Sametime server name is configured.
			if(stServerName ==null) {
				stServerName ="www.foo.com";
			}
			
			logger.writeToDebugFile(6, "Debug    ", className, "login to Sametime Server. "+stServerName+"watcher name "+placeWatcherName);
			m_STSession.logIntoCommunity(stServerName, placeWatcherName, placeWatcherPassword,clientID);
			// wait up to 90 seconds for the login, then give up.
			int countTries=0;
			// Polls once a second; after more than 90 sleeps (about 91 s) the whole JVM exits with
			// status 0, so the caller never sees a false return for a failed login. An interrupted
			// sleep skips the increment, so interrupts do not count toward the limit.
			while(false==m_STSession.getLoginStatus()){
				try{
					Thread.sleep(1000);
					countTries++;
					if(countTries>90){
						logger.writeToErrorFile(9, "Debug    ", className, "no login with in 90 seconds.");
						System.exit(0);
					}
				}
				catch(InterruptedException ie){
				}
			}

			// create connection to Domino & check on database.
			// server & database names are in the Application parameters.
			logger.writeToDebugFile(6, "Debug    ", className, "create ITDominoSession.");
			m_ITDominoSession= new ITDominoSession(logger);
			m_ITDominoSession.setMonitorVector(m_databaseRequestQueue);
			m_threadDominoSession= new NotesThread(m_ITDominoSession);
			logger.writeToDebugFile(6, "Debug    ", className, "connect to Domino session.");
			boolean isConnected= m_ITDominoSession.connectDominoSession(getAppParameters(), notesServer, notesDatabaseName, notesUsername, notesPassword);
			// On failure the Sametime login made above stays in place and no worker thread has
			// been started yet.
			if(false==isConnected){
				logger.writeToErrorFile(9, "Debug    ", className, "Could not create a valid connection to the Domino system");
				return false;
			}

			logger.writeToDebugFile(6, "Debug    ", className, "start Domino session thread.");
			m_threadDominoSession.setName("DominoSessionThread");
			// Daemon threads do not keep the JVM alive once the main thread ends.
			m_threadDominoSession.setDaemon(true);
			m_threadDominoSession.start();

			logger.writeToDebugFile(0, "Debug    ", className, "get reference to Sametime Session.");
			m_session = m_STSession.getSametimeSession();

			// start Thread to manage places being cached & supply logger to it.
			logger.writeToDebugFile(6, "Debug    ", className, "ThreadManageThreadPools create thread ");
			ThreadManageThreadPools managerWorker= new ThreadManageThreadPools(m_placeManagerMonitorQueue,m_manageThreadPoolQueue,888, m_archiveRequestQueue, m_retrieveRequestQueue, getAppParameters(), m_watchedPlaces, m_STSession, m_placeCollection, logger );
			logger.writeToDebugFile(6, "Debug    ", className, "ThreadManageThreadPools create thread ");
			managerWorker.setName("ManageThreadPoolsThread");
			managerWorker.setDaemon(true);
			// The pool manager is started before the loop below pushes "ARCHIVE" signals for it.
			managerWorker.start();

			Enumeration placesToWatch= null;

			// iterate over the managed places and load the archive history
			// of every place whose monitor flag matches this server's flag.
			logger.writeToDebugFile(6, "Debug    ", className, "get Enumeration of managedPlaces.");
			placesToWatch= m_placeCollection.getManagedPlaces().elements();

			logger.writeToDebugFile(6, "Debug    ", className, "loop Enumeration and load archive history.");
			while(placesToWatch.hasMoreElements()){
				ITPlaceInfo aPlaceInfo= (ITPlaceInfo)placesToWatch.nextElement();
				int iPlaceMonitorType= aPlaceInfo.getWhoWillMonitorFlag();
				// A place is loaded when its flag shares any bit with this server's flag. With
				// server flag 4 (binary 100), place flag 6 (110) is loaded and 3 (011) is skipped.
				// The server interface place's 999 also has bit 4 set, but loadArchivedHistory
				// returns early for it.
				if(0!=(myMonitorFlag & iPlaceMonitorType)){
					logger.writeToDebugFile(6, "Debug    ", className, "load archive history for managed place."+aPlaceInfo.getPlaceDisplayName()+" "+aPlaceInfo.getPlaceUNID());
					logger.writeToDebugFile(6, "Debug    ", className, "\t>> ITMasterControll.StartServices place monitor type       "+iPlaceMonitorType);
					logger.writeToDebugFile(6, "Debug    ", className, "\t>> ITMasterControll.StartServices server place monitor type "+myMonitorFlag);
					loadArchivedHistory("ARCHIVEANDENTERPLACE",aPlaceInfo, m_archiveRequestQueue, aPlaceInfo.getCachedPlaceHistory(), m_retrieveRequestQueue, m_databaseRequestQueue);
				}
				else {
					logger.writeToDebugFile(6, "Debug    ", className, "\t>> ITMasterControll.StartServices DO NOT loadArhivedHistory for "+aPlaceInfo.getPlaceUNID()+" "+aPlaceInfo.getPlaceDisplayName());
					logger.writeToDebugFile(6, "Debug    ", className, "\t>> ITMasterControll.StartServices place monitor type       "+iPlaceMonitorType);
					logger.writeToDebugFile(6, "Debug    ", className, "\t>> ITMasterControll.StartServices server place monitor type "+myMonitorFlag);
				}
			}

			// create SydaVexMonitor thread.
			long secondsPlaceManagerPolling	=getAppParameters().getPlaceManagerPollingInterval();
			logger.writeToDebugFile(6, "Debug    ", className, "\t>>ITMasterController.startServices -- create SydaVexMonitor inteval is  "+secondsPlaceManagerPolling);
			m_SydaVexMonitor= new SydaVexMonitor(getAppParameters(),m_STSession, m_ITDominoSession, m_watchedPlaces, m_session, m_placeCollection.getManagedPlaces(), m_manageThreadPoolQueue, m_placeManagerMonitorQueue, (int)getAppParameters().getHoursLimitForArchiving(), logger);
			m_SydaVexMonitor.setThreadIntervalInSeconds(secondsPlaceManagerPolling);
			m_SydaVexMonitor.setMonitorFlag(myMonitorFlag);
			m_SydaVexMonitor.setLogger(logger);
			m_SydaVexMonitor.setMonitorVector(m_archiveRequestQueue);
			m_SydaVexMonitor.setMonitorVector(m_archiveRequestQueue, m_retrieveRequestQueue, m_databaseRequestQueue);
			// The monitor thread is started before its own Domino connection is made below.
			m_threadSydaVexMonitor= new NotesThread(m_SydaVexMonitor);
			m_threadSydaVexMonitor.setName("PlaceManagerMonitorThread");
			m_threadSydaVexMonitor.setDaemon(true);
			m_threadSydaVexMonitor.start();

			logger.writeToDebugFile(6, "Debug    ", className, "connect to Domino session for SydaVexMonitor.");
			m_SydaVexMonitor.connectDominoSession(getAppParameters(), notesServer, notesDatabaseName, notesUsername, notesPassword);


			// Queued only after the Sametime session, the pool manager and the place monitor,
			// which all hold this queue, have been created.
			m_placeManagerMonitorQueue.push("NEWPLACES");

			// run a thread that periodically purges the cached chat history of the places.
			// the purge time comes from the user parameters.
			logger.writeToDebugFile(6, "Debug    ", className, "ThreadPeriodicallyCachedHistoryCleanup create thread ");
			ThreadPeriodicallyCachedHistoryCleanup cleanupWorker= new ThreadPeriodicallyCachedHistoryCleanup(999, m_placeCollection, m_archiveRequestQueue, myMonitorFlag, logger, purgeTime, (int)getAppParameters().getHoursLimitForArchiving());

			logger.writeToDebugFile(6, "Debug    ", className, "ThreadPeriodicallyCachedHistoryCleanup start thread ");
			cleanupWorker.setName("PeriodicallyCachedHistoryCleanupThread");
			cleanupWorker.setDaemon(true);
			cleanupWorker.start();

			// run a thread that, in its daily window, leaves the places where this server is alone.
			ThreadPeriodicallyAgentExit agentExitWorker= new ThreadPeriodicallyAgentExit(m_watchedPlaces, 777, logger, getAppParameters().getAgentExitPlaceStartTime(), getAppParameters().getAgentExitPlaceEndTime(), (int)getAppParameters().getAgentExitPlacesIntervalSeconds());
			agentExitWorker.setName("PeriodicallyAgentExitThread");
			agentExitWorker.setDaemon(true);
			agentExitWorker.start();

			// Listeners are loaded last, after every queue and worker thread they may feed is
			// running.
			m_STSession.loadPlaceAdminAndPlaceServiceListeners();

			logger.writeToDebugFile(6, "Debug    ", className, "\t>>ITMasterController.startServices -- exiting");
			return true;
		}

		public long loadServerInterfacePlace(ITQueue archiveRequestQueue, ITPlaceCollection myPlaceCollection)
		{
			// create the Place object in Memory for the Exchange Information Between Servers place,
			// add it to the place collection and queue it for entering.

			logger.writeToDebugFile(6, "Debug    ", className, "Entrying loadPlacesToMonitor.");		
			// Returns 1 when the place was built and queued, 0 if any exception was caught.
			int lCountPlaces=0;

			int iplaceType= 999;
			int iMonitorFlag=999;

			try{
				ITPlaceInfo myNewPlace= new ITPlaceInfo(logger);
				myNewPlace.setPlaceDisplayName("ServerInterfacePlace");
				myNewPlace.setPlaceUNID("ServerInterfacePlace");
				myNewPlace.setPlaceType(iplaceType);
				myNewPlace.setPlaceDescription("Exchange Information Between Servers");
				myNewPlace.setWhoWillMonitorFlag(iMonitorFlag);
				myNewPlace.setHoursCacheToReturn(0);
				// Type 999 and monitor flag 999 mark this entry as the server interface place for
				// ReEnterWatchedPlaces and loadArchivedHistory.
				myNewPlace.setServerInterfacePlace(false);

				// Lock the collection while adding, because the same collection is handed to the
				// pool manager and cleanup threads.
				synchronized(myPlaceCollection){
					myPlaceCollection.addPlace(myNewPlace);
				}

				// enqueue entry into archive queue.
				ITArchiveRequest archiveRequest= new ITArchiveRequest("ENTERPLACE", myNewPlace.getPlaceUNID(), myNewPlace.getPlaceDisplayName(), myNewPlace.getPlaceType(), myNewPlace.getWhoWillMonitorFlag(), archiveRequestQueue, null, null, null, (int)getAppParameters().getHoursLimitForArchiving(), logger); 
				// Push the request before the "ARCHIVE" signal, so the request is already waiting
				// when the pool manager reacts.
				archiveRequestQueue.push(archiveRequest);
				m_manageThreadPoolQueue.push("ARCHIVE");

				lCountPlaces=lCountPlaces+1;
			}
			catch (Exception e){
				String msgText= "Other Error (Check the log for more information. Error - "+e.toString()+")";
				logger.writeToExceptionFile(e, 10, "Debug    ", className, msgText);
				logger.writeToExceptionFile(e, 10, "Debug    ", className, "Exception ITDominoSession.loadServerInterfacePlace."+msgText);
			}

			logger.writeToDebugFile(6, "Debug    ", className, "Exiting loadServerInterfacePlace.");
			return lCountPlaces;
		}

		public void ReEnterWatchedPlaces()
		{
			/*
			 * loop thru places to watch.
			 * re-enter the places.
			 */
			logger.writeToDebugFile(6, "Debug    ", className, "Entering ReEnterWatchedPlaces.");
			// This local shadows the field and is re-read from the parameters on every call.
			int myMonitorFlag= 1;		
			myMonitorFlag= getAppParameters().getMonitorPlaceFlag();

			Enumeration placesToWatch= null;

			logger.writeToDebugFile(6, "Debug    ", className, "get Enumeration of managedPlaces.");
			placesToWatch= m_placeCollection.getManagedPlaces().elements();

			logger.writeToDebugFile(6, "Debug    ", className, "loop Enumeration and reenter.place");
			while(placesToWatch.hasMoreElements()){
				ITPlaceInfo aPlaceInfo= (ITPlaceInfo)placesToWatch.nextElement();
				int iPlaceMonitorType= aPlaceInfo.getWhoWillMonitorFlag();

				// special handling for the server interface place.
				if(iPlaceMonitorType==999){
					logger.writeToDebugFile(6, "Debug    ", className, "re-enter  Server Interface Place ."+aPlaceInfo.getPlaceDisplayName()+" "+aPlaceInfo.getPlaceUNID());
					// loadArchivedHistory queues only an enter request for flag 999.
					loadArchivedHistory("ENTERPLACE",aPlaceInfo, m_archiveRequestQueue, null, null, null);
				}
				else 
				{
					if(0!=(myMonitorFlag & iPlaceMonitorType)){
						logger.writeToDebugFile(6, "Debug    ", className, "re - enter  Place ."+aPlaceInfo.getPlaceDisplayName()+" "+aPlaceInfo.getPlaceUNID());
						loadArchivedHistory("ENTERPLACE",aPlaceInfo, m_archiveRequestQueue, aPlaceInfo.getCachedPlaceHistory(), m_retrieveRequestQueue, m_databaseRequestQueue);
					}

					logger.writeToDebugFile(6, "Debug    ", className, "Exiting ReEnterWatchedPlaces.");
				}
			}
		}


		/**
		 * For the server interface place (flag 999) this queues an "ENTERPLACE" request when one is
		 * asked for, and otherwise returns with nothing queued. Otherwise it always builds an
		 * "ARCHIVEANDENTERPLACE" request carrying the given cache and queues.
		 */
		public void loadArchivedHistory(String requestType , ITPlaceInfo myPlaceInfo, ITQueue archiveRequest, ManageCacheArray cachedHistory, ITQueue retrieveRequests, ITQueue databaseRequests) 
		{
			logger.writeToDebugFile(6, "Debug    ", className, "Entering loadArchivedHistory.");		
			// the server interface place has no archived history.
			int iPlaceMonitorType= myPlaceInfo.getWhoWillMonitorFlag();
			ITArchiveRequest myArchiveRequest= null;
			if(iPlaceMonitorType==999){
				if(requestType.compareTo("ENTERPLACE")!=0){
					return;
				}
				myArchiveRequest= new ITArchiveRequest("ENTERPLACE", myPlaceInfo.getPlaceUNID(), myPlaceInfo.getPlaceDisplayName(), myPlaceInfo.getPlaceType(), myPlaceInfo.getWhoWillMonitorFlag(), archiveRequest, null, null, null, (int)getAppParameters().getHoursLimitForArchiving(), logger);
			}
			else{
				// Archive & ENTERPLACE in one step.
				myArchiveRequest= new ITArchiveRequest("ARCHIVEANDENTERPLACE", myPlaceInfo.getPlaceUNID(), myPlaceInfo.getPlaceDisplayName(), myPlaceInfo.getPlaceType(), myPlaceInfo.getWhoWillMonitorFlag(), archiveRequest, cachedHistory, retrieveRequests, databaseRequests, (int)getAppParameters().getHoursLimitForArchiving(), logger);
			}
			// add saved history to archive requests.
			// notify the thread pool manager that an archive request is waiting.
			archiveRequest.push(myArchiveRequest);
			// Same order as in loadServerInterfacePlace: request first, then one "ARCHIVE" signal
			// per request.
			m_manageThreadPoolQueue.push("ARCHIVE");
			logger.writeToDebugFile(6, "Debug    ", className, "Exiting loadArchivedHistory.");		

		}

		public void testSavingSampleChats()
		{

			String msgText="This is a chat sample";

			// save sample chat entries through the Domino session.
			for(int count=0; count<2; ++count){
				ITChatEntry myChatEntry= new ITChatEntry("test user", "test user", msgText, "samplePlaceName", notesServer, "FALSE", new Date().getTime(), 0, 0, -1, "unknown", logger );

				m_ITDominoSession.saveChatEntry(myChatEntry, null);
			}
		}

		/**
		 * 
		 * Re-establish connection to Sametime server.
		 * 
		 */
		public void connectToSametime()
		{
			logger.writeToDebugFile(6, "Debug    ", className, "Entrying connectToSametime.");		
			// Replaces the session reference and reuses the server and watcher values copied in
			// StartServices, so StartServices must have run first.
			m_STSession= new ITSametimeServerSession(m_placeManagerMonitorQueue, m_ITAppParameters, logger);
			m_STSession.logIntoCommunity(stServerName, placeWatcherName, placeWatcherPassword,clientID);
			logger.writeToDebugFile(6, "Debug    ", className, "Exiting connectToSametime.");		

		}


		/**
		 * 
		 * 	Stop this process from working in Domino.
		 * 	Attempt to properly dispose of all resources.
		 * 
		 */
		public void cleanupDomino()
		{
			try{
				logger.writeToDebugFile(9, "Debug    ", className, "Entrying cleanupDomino.");		
				// The session loop is stopped before its Domino objects are cleaned up. Each
				// thread termination has its own try, so a failure on the first still lets the
				// second run.
				m_ITDominoSession.stopRunning();
				m_ITDominoSession.cleanupDomino();


				try{
					m_threadDominoSession.stermThread();
				}
				catch(Exception ex){
					logger.writeToExceptionFile(ex, 10, "Exception in cleanupDomino1", className, "Exception thrown "+ex.toString());					
				}
				try{
					m_threadSydaVexMonitor.stermThread();
				}
				catch(Exception ex){
					logger.writeToExceptionFile(ex, 10, "Exception in cleanupDomino2", className, "Exception thrown "+ex.toString());					
				}
			}
			catch(Exception ex){
				logger.writeToExceptionFile(ex, 10, "Exception in cleanupDomino3", className, "Exception thrown "+ex.toString());					
			}
		}

		public void cleanupForShutdown()
		{
			/*
			 * Stop this process from from working in Domino.
			 * 
			 * Recycle the Domino objects I am using.
			 *
			 */
			logger.writeToDebugFile(9, "Debug    ", className, "Entrying cleanupForShutdown.");
			// Domino is shut down before the places are left and the Sametime session is stopped.
			cleanupDomino();

			ITPlaceWatcher placeWatcher= null;
			Iterator theWatchedPlaces= m_watchedPlaces.iterator();
			// stop watcher for place
			logger.writeToDebugFile(9, "Debug    ", className, "\n leave and close all places ");
			while(theWatchedPlaces.hasNext()){
				placeWatcher= (ITPlaceWatcher)theWatchedPlaces.next();
				// A place already left (its left event clears m_myself) needs no leave.
				if(placeWatcher.m_myself==null){
					continue;
				}
				// Each place is left before it is closed. Entries in m_watchedPlaces are cast to
				// ITPlaceWatcher.
				// The place is read once: the left event of this leave may clear m_myself at once.
				Place place= placeWatcher.m_myself.getPlace();
				place.leave(999);

				// delete the place instance from memory.	
				place.close();
			}

			// stop the Sametime Session.
			if(m_STSession!=null){
				m_STSession.cleanupSametimeSession();
			}
			if(m_STSession!=null){
				m_STSession.stopSametimeSession();
			}

			// close all messaging parts.
			m_manageThreadPoolQueue.clearAll();
			// The queue was cleared just above, so this is the only message waiting for the pool
			// manager.
			m_manageThreadPoolQueue.push("SHUTDOWN_NOW");

			// logoff.
			m_STSession.logoutOfCommunity();

			logger.writeToDebugFile(9, "Debug    ", className, "Exiting cleanupForShutdown.");
		} 

		public void connectToDomino()
		{
			logger.writeToDebugFile(6, "Debug    ", className, "Entrying connectToDomino.");		
			// The new session is neither connected nor given a queue or thread here.
			m_ITDominoSession= new ITDominoSession(logger);
			logger.writeToDebugFile(6, "Debug    ", className, "Exiting connectToDomino.");		

		}
		
		public void testFinalize(){
			logger.writeToDebugFile(0, "Debug    ", className, "Entrying ITMasterController testFinalize");		
			// for testing use log4j to prove that finalize is called. 
			logger.writeToDebugFile(0, "Debug    ", className, "testFinalize"+className);		
			logger.writeToDebugFile(0, "Debug    ", className, "Exiting testFinalize");		
		}

		/**
		 * Only logs; super.finalize runs in finally even if logging throws.
		 */
		protected void finalize() throws java.lang.Throwable
		{
			try{
				// call to method to test/see if finalize is called.
				testFinalize();
			}
			finally{
				super.finalize();
			}
		}
}
