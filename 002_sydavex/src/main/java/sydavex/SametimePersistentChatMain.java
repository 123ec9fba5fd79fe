/*
 * Starts the persistent chat application either directly or under the Java Service Wrapper, after
 * building a logger and loading the application parameters from a properties file. main fills the
 * static logger and parameter fields first. The wrapper callbacks start, stop and controlEvent
 * then reuse those fields, so main must run before any callback. The running application object is
 * kept in a static field that stop and controlEvent shut down.
 */
package sydavex;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

/*
 *  Application entry point.
 *
 *  Command line arguments: properties file, log file name and run mode.
 *  When the run mode is JAVAWRAPPERSERVICE the application is started
 *  through the Java Service Wrapper, otherwise it is started directly.
 */
public class SametimePersistentChatMain  implements WrapperListener
{
	    /**
	     * Shared by main and the wrapper callbacks; these are set only in main.
	     */
	    private static Log4JWrapper logger = null;
		private static final String className = SametimePersistentChatMain.class.getName();
		private static ITAppParameters m_AppParameters = null;
		ThreadStartMasterController	masterControllerThread = null;   
	    private static ITPersistentChatApp m_theApp;
	    private static ITReleaseAndBuildInformation releaseAndBuildInformation;
	    
	/**
	 * Private, so instances are made only inside this class, either as the wrapper listener or as
	 * the direct-run holder.
	 */
	private SametimePersistentChatMain()
	{
	}
	
	public static void main(String[] args) 
	{
		
	    System.out.println("Entrying Main of application");
	    
		String propPathAndFileName;
		String logFileNameWithout;
        String asServiceOrDeveloper;
        // Fewer than three arguments selects a fixed development setup; with three or more, the
        // first three are read.
        if (args.length < 3)
        {
        	logFileNameWithout = "STPersistentChat.log";
        	propPathAndFileName = "D:\\PersistentChatApplication.properties";
        	asServiceOrDeveloper = "DEVELOPMENT";
        }
        else
        {
        	propPathAndFileName = args[0];
        	logFileNameWithout = args[1];
            asServiceOrDeveloper = args[2];
        }
        
		// The logger is built from the properties path; the log filename argument is only printed
		// and logged.
		logger = new Log4JWrapper(propPathAndFileName);      	

		
        m_AppParameters = new ITAppParameters(logger);
        
        System.out.println("Loading properties file " + propPathAndFileName);
        System.out.println("Log filename " + logFileNameWithout);
        
        m_AppParameters.loadFromFile(propPathAndFileName);
        
        // Configured only after loadFromFile, since each setting comes from the loaded properties.
        logger.setConsoleOutputTurnedOn(m_AppParameters.getConsoleOutputTurnedOn());
        logger.setDebug_level(m_AppParameters.getLogDebugLevel());
        logger.setDebugLogFlag(m_AppParameters.getCreateDebug());
        logger.setInformationLogFlag(m_AppParameters.getCreateInformation());
        logger.setErrorLogFlag(m_AppParameters.getCreateError());
        logger.setExceptionLogFlag(m_AppParameters.getCreateException());        
       
        logger.writeToDebugFile(10,"Info     ", className,"Entering Main application.");
        
    	releaseAndBuildInformation = new ITReleaseAndBuildInformation(logger);        
    	releaseAndBuildInformation.displayReleaseAndBuildInformationToLog();
    	if(!logger.isConsoleOutputTurnedOn())
    		ITReleaseAndBuildInformation.displayReleaseAndBuildInformationToSystemOut();
    	
		logger.writeToDebugFile(10,"Debug    ", className, "Properties file name " + propPathAndFileName);
        logger.writeToDebugFile(10,"Debug    ", className, "Log filename " + logFileNameWithout);
        
        // Exact, case-sensitive match; any other mode creates and starts the application directly.
        if(asServiceOrDeveloper.compareTo("JAVAWRAPPERSERVICE") == 0 )
        {
        	System.out.println("Entrying SametimePersistentChatMain start " + asServiceOrDeveloper);
    	    // The wrapper calls start on the new instance with the same arguments.
    	    WrapperManager.start(new SametimePersistentChatMain(), args);
        } 
        else
        {
        	System.out.println("Entrying SametimePersistentChatMain start " + asServiceOrDeveloper);
        	SametimePersistentChatMain myApp = new SametimePersistentChatMain();
        	myApp.m_theApp = new ITPersistentChatApp(m_AppParameters, args, logger);

            myApp.m_theApp.start();
        }

        // Runs after the application has been started, so a negative priority is replaced by 999
        // in the stored parameters only from this point on.
        if (m_AppParameters.getPlaceWatcherServerLoggingPriority() < 0)
        {
        	logger.writeToDebugFile(0,"Debug    ", className, "Changing properties priority value from : " + m_AppParameters.getPlaceWatcherServerLoggingPriority() + " " + "999");
        	m_AppParameters.setPlaceWatcherServerLoggingPriority(999);
        } 
        
    	m_AppParameters.dumpAppParametersToLog(logger);
        
		logger.writeToDebugFile(10,"Debug    ", className, "Exiting Main Application.");

	}
	
    // java wrapper initialization method
    public Integer start(String[] args)
    {
    	

		try
		{
			System.out.println("Entrying SametimePersistentChatMain start");
	    	m_theApp = new ITPersistentChatApp(m_AppParameters, args,logger);
	    	
			m_theApp.start();
		}
	    catch (Exception e)
	    {
	    	// Startup failures are logged with their stack trace, and the return of 1 reports them
	    	// to the wrapper.
	    	logger.writeToExceptionFile(e, 10, "Debug    ", className, "SametimePersistentChatMain start failed " + e.toString());
	    	return Integer.valueOf(1);
	    }
 
    	// A null return tells the wrapper that startup succeeded; a failed start returns 1.
    	return null;

     }

    // java wrapper shutdown method
	public int stop(int exitCode)
	{
		try
		{
			System.out.println("Entrying SametimePersistentChatMain stop: " + exitCode);
			// Any exception here, including one from a never-started application, is ignored, so
			// shutdown always reports 0.
			m_theApp.stop();
			m_theApp = null;
		}
		catch (Exception e)
		{
			
		}
			
	
		// The wrapper will take our return code and use it to set the
		//  exit code for the JVM.
		return 0;
	
	}
	
	public void controlEvent(int event)
	{
		System.out.println("Entrying SametimePersistentChatMain controlEvent");
	
	    // Acts only when no native wrapper controls the JVM; under the native wrapper this method
	    // just prints its entry line.
	    if ( !WrapperManager.isControlledByNativeWrapper() ) 
		{
	        // When running as a java Application this method will be called when
			//  the application is being shutdown; stop the application here.
	       if ( event == WrapperManager.WRAPPER_CTRL_C_EVENT)
		   {
			   System.out.println("Event is CTRL_C");
		   }
	       if ( event == WrapperManager.WRAPPER_CTRL_CLOSE_EVENT)
		   {
			   System.out.println("Event is CLOSE");
		   }
	       if ( event == WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT)
		   {
			   System.out.println("Event is SHUTDOWN");
		   }
		   
	       // Ctrl-C, close and shutdown events stop the application and then the wrapper with exit
	       // code 0; other events are ignored.
	       if ( ( event == WrapperManager.WRAPPER_CTRL_C_EVENT)
            ||   (event == WrapperManager.WRAPPER_CTRL_CLOSE_EVENT)
            ||   (event == WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT) )
		   {

			m_theApp.stop();
 
		       WrapperManager.stop(0);
	       }
	   } 
	}	
}
