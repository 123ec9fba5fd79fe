/*
 * Writes timestamped log lines for four kinds of log (debug, error, exception, information) to
 * files that share one base path. The constructor derives that base path from the given name. It
 * then renames any log files left from an earlier run by appending a timestamp, and creates fresh
 * files headed by a start marker. The write methods later rebuild each file name from the stored
 * base path. The level threshold, the per-kind write flags and the console echo are shared state
 * set through setters after construction. The write methods are synchronized so lines from
 * different threads do not interleave within one instance, and error and exception entries are
 * also copied into the debug file.
 */
package sydavex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 *
 * This log helper class writes messages to separate log files,
 * named by using the fileNameWithoutExt parameter.
 * 
 * will append .debug_log .error_log .information_log .exception_log
 *  
 * .debug_log        - debug messages
 * .error_log        - error messages
 * .exception_log    - exceptions
 * .information_log  - information messages
 * 
 */
public class LogActivity
{
    /**
     * Base path that the write methods append extensions to; the constructor replaces the caller's
     * name with the derived base path before returning.
     */
    private String  		fileNameWithoutExt = null;
    private String 		defaultFileNameWithoutExt = "STPersistentChat";
    
    /**
     * Flags gating whether message text is written to each file; while a flag is false, a write
     * still opens or creates the file but adds no message line to it.
     */
    private boolean		 	createDebugLog = false;
    private boolean		 	createErrorLog = false;
    private boolean		 	createExceptionLog = false;
    private boolean		 	createInformationLog = false;
    
    /**
     * File names recorded by the constructor through the setters; the write methods do not read
     * them but rebuild names from fileNameWithoutExt.
     */
    private String 	m_debug_log;
    private String 	m_error_log;
    private String 	m_exception_log;
    private String 	m_information_log;
    /**
     * Threshold for debug and information writes: a call whose reportLevel is below it is dropped.
     * It is kept within 0..10 by setDebug_level.
     */
    private int     	m_debug_level = 0;
    private boolean 	consoleOutputTurnedOn = false;
    private String   currentDirectory = null;

    
    /**
     * Checked exception that the constructor and createLogFile throw when a log directory is
     * missing or a log file cannot be created.
     */
    public static class fileLogProblemException extends java.lang.Exception
    { 
        public fileLogProblemException()
        {
            super();
        }
           public fileLogProblemException(String delMeth)
        {
         
            super(delMeth);
        }
    }
    
	/**
	 * Derives the base path, rotates old logs and creates the four log files; fNameNoExt must not
	 * be null, and an empty string selects the default name.
	 */
	public LogActivity(String fNameNoExt) throws IOException, fileLogProblemException
	{
        if (fNameNoExt.equals(""))
        {
        	fNameNoExt = defaultFileNameWithoutExt;
        }
        
		fileNameWithoutExt = fNameNoExt;
        int location = 0;
        String baseFileNameWithoutExt = null;
        String baseTempFileNameWithoutExt = null;
        
        currentDirectory = System.getProperty("user.dir");
        
		// A name starting with ".." is not used as given: the logs go to the default name in the
		// working directory instead.
		if (fileNameWithoutExt.startsWith(".."))
		{
			String currentDir = System.getProperty("user.dir");
			baseFileNameWithoutExt = currentDirectory + File.separatorChar + defaultFileNameWithoutExt;
			baseTempFileNameWithoutExt = baseFileNameWithoutExt + ".temp";
		}
		else
		{
			char findChar = '.';
			// Cuts at the first dot anywhere in the name, including in directory parts:
			// "logs/app.log" gives "logs/app", while "./app.log" cuts at 0 and gives an empty base
			// that is replaced by the default further down.
			location = fNameNoExt.indexOf(findChar, location);
			baseFileNameWithoutExt = null;
			baseTempFileNameWithoutExt = null;
			if (location != -1)
			{
				baseFileNameWithoutExt = fNameNoExt.substring(0, location);
				baseTempFileNameWithoutExt = baseFileNameWithoutExt + ".temp";
			}
			else
			{
				baseFileNameWithoutExt = fNameNoExt;
				baseTempFileNameWithoutExt = baseFileNameWithoutExt + ".temp";
			}
		}

		// The .temp name is used only to find the parent directory; no file is created under it.
		File fileF = new File(baseTempFileNameWithoutExt);
		String pathNameString = fileF.getParent();
		if (pathNameString != null)
		{
			File fileD = new File(pathNameString);
			boolean existsD = fileD.exists();
			// A missing parent directory makes the constructor end in an exception instead of
			// returning a usable logger.
			if (!existsD)
			{
				String logFileName;
				logFileName = baseFileNameWithoutExt + ".debug_log";
				setDebug_log(logFileName);
				createLogFile(logFileName);

				logFileName = baseFileNameWithoutExt + ".error_log";
				setError_log(logFileName);
				createLogFile(logFileName);

				logFileName = baseFileNameWithoutExt + ".exception_log";
				setException_log(logFileName);
				createLogFile(logFileName);

				logFileName = baseFileNameWithoutExt + ".information_log";
				setInformation_log(logFileName);
				createLogFile(logFileName);

				fileNameWithoutExt = baseFileNameWithoutExt;
				// Throw exception
				fileLogProblemException ue = new fileLogProblemException("log directory path [ " + pathNameString + " ]" + " does not exist");
				throw ue;
			}
		}
		
        // One timestamp is taken for all four renames, so the rotated files of one start share a
        // suffix made of month abbreviation, day, year, hours, minutes, seconds and milliseconds
        // joined by underscores.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM_dd_yyyy_HH_mm_ss_SS");
        Date todaysDate = new Date();
        
        String logFileName = null;
        if ((baseFileNameWithoutExt==null) || (baseFileNameWithoutExt.equals("")) || (baseFileNameWithoutExt.startsWith(" ")))
        {
        	baseFileNameWithoutExt = defaultFileNameWithoutExt;
        }
        
        logFileName = baseFileNameWithoutExt + ".debug_log";
        // Renaming first moves a previous run's file aside, e.g. "app.debug_log" becomes
        // "app.debug_log_" plus the timestamp, so createLogFile then finds no file and starts a
        // new one.
        renameLogFile(logFileName,getFormatedFilename(formatter, todaysDate, logFileName));
        setDebug_log(logFileName);
        createLogFile(logFileName);
        
        logFileName = baseFileNameWithoutExt + ".error_log";
        renameLogFile(logFileName,getFormatedFilename(formatter, todaysDate, logFileName));
        setError_log(logFileName);
        createLogFile(logFileName);

        logFileName = baseFileNameWithoutExt + ".exception_log";
        renameLogFile(logFileName,getFormatedFilename(formatter, todaysDate, logFileName));
        setException_log(logFileName);
        createLogFile(logFileName);

        logFileName = baseFileNameWithoutExt + ".information_log";
        renameLogFile(logFileName,getFormatedFilename(formatter, todaysDate, logFileName));
        setInformation_log(logFileName);
        createLogFile(logFileName); 
        
        // Stored last so that the write methods address the same files the constructor just
        // created.
        fileNameWithoutExt = baseFileNameWithoutExt;
	}
	
	public void setDebugLogFlag(boolean  flag)
	{
		createDebugLog = flag;
	}
	
	public void setConsoleOutputTurnedOn(boolean  flag)
	{
		consoleOutputTurnedOn = flag;
	}	
	
	public void setErrorLogFlag(boolean  flag)
	{
		createErrorLog = flag;
	}	
	public void setInformationLogFlag(boolean  flag)
	{
		createInformationLog = flag;
	}	
	public void setExceptionLogFlag(boolean  flag)
	{
		createExceptionLog = flag;
	}	
	
 	/**
 	 * For an existing file, appends an end marker and then a begin marker, both carrying the same
 	 * current time, so separate sessions stay distinguishable. Otherwise it creates the file and
 	 * writes only a begin marker, and a false result from createNewFile becomes
 	 * fileLogProblemException.
 	 */
 	public void createLogFile(String fName) 
		throws IOException,  fileLogProblemException
 	{
		boolean exists = false;
		boolean success = false;
		File file  =new File(fName);
		String dateString = new Date().toString() + " ";
		String beginMsg = "**************************** STARTED LOGGING ON " + dateString + "****************************";
		String endMsg = "****************************  ENDED LOGGING ON " + dateString + "****************************";
		if (exists = file.exists())
		{
            BufferedWriter out = new BufferedWriter(new FileWriter(fName, true));
            out.write('\n');
            out.write(endMsg);
            out.write('\n');
            out.write(beginMsg);
            out.write('\n');
            out.flush();
            out.close();		
		}
		else
		{		
		    System.out.println("creating file:" + fName);
		    success = file.createNewFile();
		
		    if (!success)
		    {
			    fileLogProblemException ue = new fileLogProblemException("Failed creating new log file [ " + fName + " ");
			    throw ue;
		    }
		    else
		    {	
		        BufferedWriter out = new BufferedWriter(new FileWriter(fName, true));
                out.write('\n');
                out.write(beginMsg);
                out.write('\n');			    
	            out.flush();
		        out.close();
	        }
		}
	}	

	/**
	 * Formats one line as date, level, " - ", message, class name in brackets and thread name in
	 * brackets. No level threshold applies to the error file itself, but the copy sent to
	 * writeToDebugFile is filtered by m_debug_level.
	 */
	public synchronized  void writeToErrorFile(int reportLevel,
										  String msgLevel,
   										  String className,
   										  String msg) 
	{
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
        
		boolean exists = false;
		boolean success = false;
		try
		{			
			File file  =new File(fileNameWithoutExt + ".error_log");
			// If the file has vanished since construction, it is recreated with a begin marker
			// carrying a GMT time before the entry.
			if (exists = file.exists())
			{
	            BufferedWriter out = new BufferedWriter(new FileWriter(fileNameWithoutExt + ".error_log", true));
	            if (createErrorLog)
	            {
		            out.write('\n');
		            out.write(completeMsg.toString());
	            }
	            if (consoleOutputTurnedOn)
	            {
	            	System.out.println(completeMsg);
	            }
	            out.close();			
        	}
	  		else
	  		{
			    success = file.createNewFile();
			    if (success)
				{
					String dateString = new Date().toGMTString() + " ";
					String beginMsg = "**************************** STARTED LOGGING ON " + dateString + "****************************";
					String endMsg = "****************************  ENDED LOGGING ON " + dateString + "****************************";
			
	                BufferedWriter out = new BufferedWriter(new FileWriter(fileNameWithoutExt + ".error_log", true));
	                out.write('\n');
	                out.write(beginMsg);
		            if (createErrorLog)
		            {
		                out.write('\n');
		                out.write(completeMsg.toString());
		            }
		            if (consoleOutputTurnedOn)             
		            {
		            	System.out.println(completeMsg);
		            }
	                out.close();
	            }		
	  		}
        	// Reached only if the file work above threw nothing; an IOException skips this debug
        	// copy and is dropped silently.
        	writeToDebugFile(reportLevel, msgLevel, className, msg);
		}
        catch (IOException e) 
        {
        }
	}
	
	/**
	 * Appends the stack trace of ex directly after msg. No flag gates the file text here; the
	 * console echo happens unconditionally when the file exists, but only with
	 * consoleOutputTurnedOn when the file is newly created.
	 */
	public synchronized  void writeToExceptionFile(Exception ex,
													  int reportLevel,
													  String msgLevel,
													  String className,
													  String msg) 
	{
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
        
        String filenameWExt  = currentDirectory + File.separatorChar + defaultFileNameWithoutExt + ".exception_log";   
		
		boolean exists = false;
		boolean success = false;

		try
		{			
			File file  =new File(fileNameWithoutExt + ".exception_log");
			if (exists = file.exists())
			{
	            BufferedWriter out = new BufferedWriter(new FileWriter(fileNameWithoutExt + ".exception_log", true));
	            out.write('\n');
	            out.write(completeMsg.toString());
	            System.out.println(completeMsg);
	            out.close();			
        	}
	  		else
	  		{
			    success = file.createNewFile();
			    if (success)
				{
					String dateString = new Date().toGMTString() + " ";
					String beginMsg = "**************************** STARTED LOGGING ON " + dateString + "****************************";
					String endMsg = "****************************  ENDED LOGGING ON " + dateString + "****************************";
			
	                BufferedWriter out = new BufferedWriter(new FileWriter(fileNameWithoutExt + ".exception_log", true));
	                out.write('\n');
	                out.write(beginMsg);
	                out.write('\n');
	                out.write(completeMsg.toString());
		            if (consoleOutputTurnedOn)  
		            {
		            	System.out.println(completeMsg);
		            }
	                out.close();
	            }		
	  		}
	  		
        	// The debug copy carries the stack trace too and, like every debug write, is subject
        	// to the level threshold.
        	writeToDebugFile(reportLevel, msgLevel, className, msg + convertStackTraceToString(ex));
		}
        catch (IOException e) 
        {
        	
        }		
		
	}
	
	/**
	 * Dropped before any formatting when reportLevel is below m_debug_level; e.g. with the level
	 * at 5, a call at 3 returns at once while a call at 10 is written.
	 */
	public synchronized  void writeToInformationFile(int reportLevel,
  												  String msgLevel,
   												  String className,
   												  String msg) 
	{
		if (reportLevel < m_debug_level)
		{
			return;
		}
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
        
        String filenameWExt  = currentDirectory + File.separatorChar + defaultFileNameWithoutExt + ".information_log";            

		boolean exists = false;
		boolean success = false;

		try
		{			
			File file  =new File(fileNameWithoutExt + ".information_log");
			if (exists = file.exists())
			{
	            BufferedWriter out = new BufferedWriter(new FileWriter(fileNameWithoutExt + ".information_log", true));
	            if (createInformationLog)
	            {
		            out.write('\n');
		            out.write(completeMsg.toString());
	            }
	            out.close();			
        	}
	  		else
	  		{
	  			System.out.println("creating file:" + filenameWExt);
			    success = file.createNewFile();
			    if (success)
				{
					String dateString = new Date().toGMTString() + " ";
					String beginMsg = "**************************** STARTED LOGGING ON " + dateString + "****************************";
					String endMsg = "****************************  ENDED LOGGING ON " + dateString + "****************************";
			
	                BufferedWriter out = new BufferedWriter(new FileWriter(fileNameWithoutExt + ".information_log", true));
	                out.write('\n');
	                out.write(beginMsg);
		            if (createInformationLog)
		            {
		                out.write('\n');
		                out.write(completeMsg.toString());
		            }
	                out.close();
	            }		
	  		}
			
		}
        catch (IOException e) 
        {
        	// Failures are reported to the debug file at level 10, which passes any threshold
        	// because setDebug_level caps the threshold at 10.
        	writeToDebugFile(10, msgLevel, "LogActivity  ", "IOException Error writing to Information File: " + e.toString());
        }
		catch (Exception e) 
		{
			writeToDebugFile(10, msgLevel, "LogActivity  ", "Error writing to Information File: " + e.toString());
		}
	}

	/**
	 * Uses the same line format and file handling as the other writers. With createDebugLog false
	 * the file is still opened or created but gets no entry, while the console echo depends only
	 * on consoleOutputTurnedOn.
	 */
	public synchronized  void writeToDebugFile(int reportLevel,
  											   String msgLevel,
   											   String className,
   											   String msg) 
	{

		if (reportLevel < m_debug_level)
		{
			return;
		}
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

        String filenameWExt  = currentDirectory + File.separatorChar + defaultFileNameWithoutExt + ".debug_log"; 
		
		boolean exists = false;
		boolean success = false;

		// An IOException from file access is swallowed, so a logging failure never reaches the
		// caller.
		try
		{			
			File file  =new File(fileNameWithoutExt + ".debug_log");
			if (exists = file.exists())
			{
	            BufferedWriter out = new BufferedWriter(new FileWriter(fileNameWithoutExt + ".debug_log", true));
	            if (createDebugLog)
	            {
		            out.write('\n');
		            out.write(completeMsg.toString());
	            }
	            if (consoleOutputTurnedOn)
	            {
	            	System.out.println(completeMsg);
	            }
	            out.flush();
	            out.close();			
        	}
	  		else
	  		{
			    success = file.createNewFile();
			    if (success)
				{
					String dateString = new Date().toGMTString() + " ";
					String beginMsg = "**************************** STARTED LOGGING ON " + dateString + "****************************";
					String endMsg = "****************************  ENDED LOGGING ON " + dateString + "****************************";
			
	                BufferedWriter out = new BufferedWriter(new FileWriter(fileNameWithoutExt + ".debug_log", true));
	                out.write('\n');
	                out.write(beginMsg);
		            if (createDebugLog)
		            {
		                out.write('\n');
		                out.write(completeMsg.toString());
		            }
		            if (consoleOutputTurnedOn)
		            {
		            	System.out.println(completeMsg);
		            }
		            out.flush();
	                out.close();
	            }		
	  		}
		}
        catch (IOException e) 
        {
        }
	}	
	/**
	 * Appends an underscore and the formatted timestamp to the full name, extension included.
	 */
	private String getFormatedFilename(SimpleDateFormat formatter, Date todaysDate, String oldFilename)
	{
		return oldFilename + "_" + formatter.format(todaysDate);
	}
	
	private void renameLogFile(String  oldName, String newName)
	{

		File oldFilename = new File(oldName);
		
	    File newFilename = new File(newName);
	    // The boolean from renameTo is ignored; a failed rename leaves any old file where it is,
	    // and createLogFile then appends markers to it instead of starting a new file.
	    oldFilename.renameTo(newFilename);
   	}
	
	public String getDebug_log()
	{
		return m_debug_log;
	}
	public void setDebug_log(String debug_log)
	{
		m_debug_log = debug_log;
	}
	public String getError_log()
	{
		return m_error_log;
	}
	public void setError_log(String error_log)
	{
		m_error_log = error_log;
	}
	
	public String getException_log()
	{
		return m_exception_log;
	}
	public void setException_log(String exception_log)
	{
		m_exception_log = exception_log;
	}
	
	public String getInformation_log()
	{
		return m_information_log;
	}
	public void setInformation_log(String information_log)
	{
		m_information_log = information_log;
	}
	
	public int getDebug_level()
	{
		return m_debug_level;
	}
	/**
	 * Clamps to 0..10: 15 is stored as 10 and -3 as 0.
	 */
	public void setDebug_level(int debug_level)
	{
		if (debug_level > 10)
		{
			debug_level = 10; 
		}
		if (debug_level < 0)
		{
			debug_level = 0; 
		}
		
		m_debug_level = debug_level;
	}
	
	public boolean isConsoleOutputTurnedOn()
	{
		return consoleOutputTurnedOn;
	}
	
	/**
	 * Captures the full printStackTrace output, including causes, as one string; a null argument
	 * throws NullPointerException.
	 */
	public String convertStackTraceToString(Throwable aThrowable) 
	{
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}	
	
}
