/*
 * Routes the program's messages to log4j loggers configured from an XML file: fixed loggers named
 * ERROR, EXCEPTION, INFO and CONSOLE, plus a logger named after each caller's class. Each write
 * method formats one line with the level text, message, class name and thread name. It then sends
 * that line only where the matching flag, set through the setters, allows, and every flag starts
 * false. Debug and information writes are dropped when their reportLevel is below the level set by
 * setDebug_level. Debug writes pick their log4j level by mapping reportLevel through
 * convertLegacyLevelToLog4j.
 */
package sydavex;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Wrapper class for Log4j.
 */
public class Log4JWrapper {

	private Logger errorLogger = null;
	private Logger exceptionLogger = null;
	private Logger infoLogger = null;
	private Logger consoleLogger = null;
	
	
	private boolean createDebugLog = false;
	private boolean createErrorLog = false;
	private boolean createExceptionLog = false;
	private boolean createInformationLog = false;
	private boolean consoleOutputTurnedOn = false;
	
	/*
	 * Logger of the calling class, looked up by class name on each write.
	 */
	private Logger debugLogger = null;
	private int m_debug_level = 0;

	/**
	 * Constructor. The constructor configures log4j from the
	 * XML configuration file.
	 */
	public Log4JWrapper(String propertiesFilePath) {
		
		// The XML path is resolved through ITAppParameters, and log4j is configured before the
		// four named loggers are fetched, so their appenders and levels come from that file.
		ITAppParameters appParameters = new ITAppParameters();
		String resourceName = appParameters.getLog4jXMLConfigFilePath(propertiesFilePath);
		
		/*
		 * this will configure all the appenders, log pattern and error levels
		 */
		DOMConfigurator.configure(resourceName);

		/*
		 * Configure the different loggers. All the loggers are defined in the configuration file.
		 */
		errorLogger = Logger.getLogger("ERROR");
		exceptionLogger = Logger.getLogger("EXCEPTION");
		infoLogger = Logger.getLogger("INFO");
		consoleLogger = Logger.getLogger("CONSOLE");
		
		new SimpleDateFormat("MMM_dd_yyyy_HH_mm_ss_SS");
		new Date();
		
	}

	/*
	 * Write to the error file. 
	 */
	public void writeToErrorFile(int reportLevel, String msgLevel, String className, String msg){

		// Neither reportLevel nor the debug level filters this method. With the error flag set,
		// the line goes to both the ERROR logger and the caller's class logger.
		debugLogger = Logger.getLogger(className);
		
		StringBuffer completeMsg = new StringBuffer();
		
		completeMsg.append(" ");
		completeMsg.append(msgLevel);
		completeMsg.append(" ");
		completeMsg.append(" - ");
		completeMsg.append(msg);
		completeMsg.append(" ");
		completeMsg.append("[ ");
		completeMsg.append(className);
		completeMsg.append("] ");
		completeMsg.append(" [");
		completeMsg.append(Thread.currentThread().getName());
		completeMsg.append("] ");
		
		
		if (createErrorLog==true){
			errorLogger.error(completeMsg.toString());			
			debugLogger.error(completeMsg.toString());
		}
		
		if (consoleOutputTurnedOn){
			consoleLogger.error(completeMsg);
		}
	}
	
	/*
	 * This appends stack trace to the message.
	 */
	public void writeToExceptionFile(Exception ex,int reportLevel, String msgLevel, String className, String msg){
		// The stack trace text follows the message with no separator. The line always goes to the
		// EXCEPTION logger, and goes to the caller's class logger only when the debug flag is set.
		debugLogger = Logger.getLogger(className);
		
		StringBuffer completeMsg = new StringBuffer();
		completeMsg.append(new Date().toString());
		completeMsg.append(" ");
		completeMsg.append(msgLevel);
		completeMsg.append(" ");
		completeMsg.append(" - ");
		completeMsg.append(msg + convertStackTraceToString(ex));
		completeMsg.append(" ");
		completeMsg.append("[ ");
		completeMsg.append(className);
		completeMsg.append("] ");
		completeMsg.append(" [");
		completeMsg.append(Thread.currentThread().getName());
		completeMsg.append("] ");
		

		exceptionLogger.error(completeMsg.toString());
		
		if (createDebugLog==true){
			debugLogger.error(completeMsg.toString());
		}
		
		if (consoleOutputTurnedOn){
			consoleLogger.error(completeMsg);
		}
		
	}
	
	/**
	 * Uses the same filter as writeToDebugFile, but the line carries a date and goes to the INFO
	 * logger only when the information flag is set.
	 */
	public void writeToInformationFile(int reportLevel, String msgLevel, String className, String msg)
	{
		debugLogger = Logger.getLogger(className);
		
		if (reportLevel < m_debug_level)
			return;
			
		
		StringBuffer completeMsg = new StringBuffer();
		completeMsg.append(new Date().toString());
		completeMsg.append(" ");
		completeMsg.append(msgLevel);
		completeMsg.append(" ");
		completeMsg.append(" - ");
		completeMsg.append(msg);
		completeMsg.append(" ");
		completeMsg.append("[ ");
		completeMsg.append(className);
		completeMsg.append("] ");
		completeMsg.append(" [");
		completeMsg.append(Thread.currentThread().getName());
		completeMsg.append("] ");
		
		
		if (createInformationLog==true){
			infoLogger.info(completeMsg.toString());
		}
		
		if (consoleOutputTurnedOn){
			consoleLogger.info(completeMsg);
		}
	}
	
	public void writeToDebugFile(int reportLevel, String msgLevel, String className, String msg)
	{
		debugLogger = Logger.getLogger(className);
		
		// Drops messages below the configured level. At level 0, reportLevel 0 passes; at level 3,
		// reportLevel 2 is dropped.
		if (reportLevel < m_debug_level)
			return;		
		
		StringBuffer completeMsg = new StringBuffer();
		
		completeMsg.append(" ");
		completeMsg.append(msgLevel);
		completeMsg.append(" ");
		completeMsg.append(" - ");
		completeMsg.append(msg);
		completeMsg.append(" ");
		completeMsg.append("[ ");
		completeMsg.append(className);
		completeMsg.append("] ");
		completeMsg.append(" [");
		completeMsg.append(Thread.currentThread().getName());
		completeMsg.append("] ");
		
		// For example, reportLevel 0 maps to DEBUG, so the line is written through debug(), and
		// log4j's own level for that class logger decides whether it appears.
		String log4jLevel = convertLegacyLevelToLog4j(reportLevel);
		
		if (createDebugLog==true){
			
		if (log4jLevel.equalsIgnoreCase("fatal")){
			debugLogger.fatal(completeMsg.toString());
		}
		if (log4jLevel.equalsIgnoreCase("error")){
			debugLogger.error(completeMsg.toString());
		}
		if (log4jLevel.equalsIgnoreCase("warn")){
			debugLogger.warn(completeMsg.toString());
		}
		if (log4jLevel.equalsIgnoreCase("info")){
			debugLogger.info(completeMsg.toString());
		}
		if (log4jLevel.equalsIgnoreCase("debug")){
			debugLogger.debug(completeMsg.toString());
		}
			
		}
		
		// Console output always goes through error(), whatever level the line was mapped to.
		if (consoleOutputTurnedOn){
			consoleLogger.error(completeMsg);
		}

	}
	
	public int getDebug_level() {
		return m_debug_level;
	}
	
	/**
	 * Clamps to 0..10: 15 becomes 10 and -3 becomes 0. At 10, only reportLevel 10 or higher passes
	 * the filters.
	 */
	public void setDebug_level(int debug_level) {
		
		if (debug_level > 10 )
			debug_level = 10;
		
		if (debug_level < 0 )
			debug_level = 0;
		
		m_debug_level = debug_level;
	
	}
	
	/**
	 * Renders the printStackTrace output, nested causes included, as one string.
	 */
	public String convertStackTraceToString(Throwable aThrowable) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return(result.toString());
	}

  
	/**
	 * Ranges: below 2 is DEBUG, 2-3 INFO, 4-5 WARN, 6-8 ERROR, and 9 or above FATAL. For example,
	 * 5 gives WARN and 9 gives FATAL.
	 */
	public String convertLegacyLevelToLog4j(int reportLevel)
	{
		
		String level = "INFO";
		
		if (reportLevel < 2 )
			level = "DEBUG";
		else if ((reportLevel >= 2 ) && (reportLevel < 4 )) 
			level = "INFO";
		else if ((reportLevel >= 4 ) && (reportLevel < 6 )) 
			level = "WARN";
		else if ((reportLevel >= 6 ) && (reportLevel < 9 )) 
			level = "ERROR";
		else 
			level = "FATAL";
		
		return level;
	}
	
	
	public  void setDebugLogFlag(boolean createDebugLog){
		this.createDebugLog = createDebugLog;
	}
	
	public  void setConsoleOutputTurnedOn(boolean consoleOutputTurnedOn){
		this.consoleOutputTurnedOn = consoleOutputTurnedOn;
	}
	
	public  void setErrorLogFlag(boolean createErrorLog){
		this.createErrorLog = createErrorLog;
	}
	
	public  void setInformationLogFlag(boolean createInformationLog){
		this.createInformationLog = createInformationLog;
	}
	
	public  void setExceptionLogFlag(boolean createExceptionLog){
		this.createExceptionLog = createExceptionLog;
	}
	
	public  boolean isConsoleOutputTurnedOn(){
		return this.consoleOutputTurnedOn;
	}
	
}
