/*
 * Runs the master controller on its own thread and keeps it alive until shutdown is signalled. run
 * builds the controller from the stored parameters, starts its services, then waits on this
 * object's monitor. notifyThread sets the shutdown flag and notifies, after which run calls
 * cleanupForShutdown and ends. getITMasterController returns null until run has built the
 * controller.
 */
package sydavex;

import org.tanukisoftware.wrapper.WrapperManager;

public class ThreadStartMasterController extends Thread {

    // Maintain our state.
    private WrapperManager m_wrapperMngr = null;

    // log activity of this thread
    private Log4JWrapper logger = null;
    private static final String className = ThreadStartMasterController.class.getName();
    private static final boolean loggerInitialized = false;

    private ITMasterController m_masterController;
    private ITAppParameters m_appParameters;
    /**
     * Only set to true, by notifyThread. Because the wait loop tests this flag, a signal sent
     * before run starts waiting is not lost.
     */
    private boolean m_shutdownSignalled = false;

    public ThreadStartMasterController(ITAppParameters appParameters,
            Log4JWrapper logActivity
    ) {
        logger = logActivity;
        System.out.println("Entrying: ThreadStartMasterController constructor");
        logger.writeToDebugFile(0, "Debug    ", className, "Entering constructor ThreadStartMasterController. ");

        m_appParameters = appParameters;

        System.out.println("Exiting: ThreadStartMasterController constructor");
        logger.writeToDebugFile(0, "Debug    ", className, "Exiting constructor ThreadStartMasterController. ");

    }

    public void notifyThread() {
        System.out.println("entrying notifyThread.");
        // The flag is set before notify, so the woken run sees it and leaves its loop instead of
        // waiting again.
        m_shutdownSignalled = true;
        notify();
    }

    public ITMasterController getITMasterController() {
        return m_masterController;
    }

    synchronized public void run() {
        logger.writeToDebugFile(6, "Debug    ", className, "Entering  ThreadStartMasterController run.");
        // The controller is built on this thread when it starts, not in the constructor.
        m_masterController = new ITMasterController(logger, m_appParameters);
        m_masterController.StartServices(  );

        try {
            logger.writeToDebugFile(6, "Debug    ", className, "ThreadStartMasterController waiting.");
            // This wait has no timeout. It ends only once notifyThread has signalled shutdown,
            // even if that signal came before this point.
            while (!m_shutdownSignalled) {
                wait();
            }
        } catch (InterruptedException iex) {
            logger.writeToExceptionFile(iex, 10, "Debug    ", className, "ITAlertForwardingThread.waitFor() Someone rudely awoke me! ");
        } catch (Exception ex) {}

        logger.writeToDebugFile(6, "Debug    ", className, "ThreadStartMasterController no longer waiting.");
        System.out.println("m_masterController.cleanupForShutdown() cleanupForShutdown");
        // Runs once the wait ends, whether through the shutdown signal or an exception.
        m_masterController.cleanupForShutdown();
        System.out.println("Exiting  ThreadStartMasterController run.");
        logger.writeToDebugFile(6, "Debug    ", className, "Exiting  ThreadStartMasterController run. ");

    }

}
