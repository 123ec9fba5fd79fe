/*
 * Starts and stops the application's master controller on a thread of its own. The constructor
 * keeps the parameters and logger in static fields. start() passes both to a new
 * ThreadStartMasterController named "Master Controller" and starts it. stop() locks that thread
 * object, asks its master controller to clean up for shutdown, wakes the thread and then drops the
 * reference. stop() needs a thread that start() created and that no earlier stop() has cleared.
 */
package sydavex;

/**
 * ITPersistentChatApp
 *
 */
public class ITPersistentChatApp {
   // instance variables
	private ITMasterController m_masterController;
	private static final String propertiesFileName = "";
    static String defaultPropertiesFileName = "PersistentChatApplication.properties";
    private static final String logFileName = "";
    static String defaultLogFileName = "PersistentChatApplication.log";
    private static final String rejectMsg = "";
    private static final String defaultRejectMsg = "You have been disconnected from Sametime because your login was not properly validated, please contact someone";
	private static Log4JWrapper logger = null;
	private static final String className = ITPersistentChatApp.class.getName();
    /**
     * These fields are static, so each new instance replaces the parameters and logger that
     * start() and stop() of every instance then use.
     */
    private static ITAppParameters m_AppParameters = null;
    private ThreadStartMasterController masterControllerThread = null;
	/**
	 * ITPersistentChatApp constructor. 
	 */
	public ITPersistentChatApp(ITAppParameters appAlertParameters, String[] args, Log4JWrapper activityLogger) {
        m_AppParameters = appAlertParameters;
        logger = activityLogger;
        logger.writeToDebugFile(6,"Info     ",className,"Entering SametimeAlertNotifierSA constructor application.");
		logger.writeToDebugFile(6,"Debug    ",className,"Exiting SametimeAlertNotifierSA constructor Application.");
	}

	
	public void start() {
		logger.writeToDebugFile(6,"Debug    ",className,"Entering start.");
		logger.writeToDebugFile(6,"Debug    ",className,"start Master Controller thread.");
		// A new thread object is created on every call, and the reference is replaced without
		// checking whether an earlier thread is still running.
		masterControllerThread = new ThreadStartMasterController(m_AppParameters,logger);
        masterControllerThread.setName("Master Controller");
        masterControllerThread.start();
		logger.writeToDebugFile(6,"Debug    ",className,"Exiting start.");		
	}
	public void stop() { 
		logger.writeToDebugFile(6,"Debug    ",className,"Entering stop.");
		logger.writeToDebugFile(6,"Debug    ",className,"stop Master Controller thread.");
        //stop Master Controller thread
        synchronized (masterControllerThread) {
            // This runs while holding the thread object's monitor. If the reference is null,
            // because start() never ran or stop() already ran, the synchronized block throws
            // NullPointerException before this line.
            masterControllerThread.getITMasterController().cleanupForShutdown();
            // tell the thread to wake up from it's wait
            masterControllerThread.notifyThread();
        }

        // Once the reference is cleared, a second stop() fails at the synchronized block until
        // start() creates a new thread.
        masterControllerThread = null;
		logger.writeToDebugFile(6,"Debug    ",className,"Exiting stop.");		
	}	
}
