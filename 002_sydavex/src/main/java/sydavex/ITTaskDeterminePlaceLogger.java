/*
 * For one place logger, a one-shot timer check compares the user-entered and attribute-changed
 * counts in the watcher's shared priority table, then reacts to whichever event is missing. run()
 * reads that table under the table's own lock and picks one of four count cases. When the
 * attribute is missing, it scans the place's attributes for key ATTRIBUTEKEY and re-applies the
 * first one the watcher can parse; if none parses, it asks the logger's UserInPlace to resend.
 * cancelTask() only raises a flag: run() then skips every check but still cancels the task on
 * exit.
 */
package sydavex;

import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.UserInPlace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

public class ITTaskDeterminePlaceLogger extends TimerTask {

	private Log4JWrapper logger=null;
	
	// This task logs under the ITPlaceWatcher logger.
	private static final String className = ITPlaceWatcher.class.getName();
	/**
	 * The parse loop in run() tries only place attributes with this key.
	 */
	private static final int ATTRIBUTEKEY = 99006;
	private ITPlaceWatcher m_placeWatcher;
	private String m_loggerName;
	private String m_taskScheduler;
	/**
	 * Set by cancelTask() and checked once at the start of run(), so a run already past that check
	 * finishes its work.
	 */
	private boolean m_isTaskCancelled = false;
	
	
	public ITTaskDeterminePlaceLogger(ITPlaceWatcher schedulerPlaceWatcher, String loggerName, String taskSchedule, Log4JWrapper logActivity)
	{
		m_placeWatcher =  schedulerPlaceWatcher;
		m_loggerName = loggerName;
		m_taskScheduler = taskSchedule;
		logger = logActivity;		

	}
		
	public void cancelTask() {
		m_isTaskCancelled = true;
	}

	
	public void run() {
		  		  
		if (m_isTaskCancelled == false){
			
			try 
			{
			
				/**
				 *  look up the known place loggers with key = loggername to get their priority information object
				 */
				Hashtable knownServerLoggingPriorities = m_placeWatcher.getKnownServerLoggingPriorities();					
				// Five slots that parseAttribute fills; nothing here reads the parsed values
				// afterwards.
				String[] parsedStrings = new String[5];
				ITPriorityInformation priorityInformation = null;
				Place place=null;

				place = m_placeWatcher.getPlace();
				
				if (place != null){
					// The whole check holds the priority table's monitor. Other code that locks
					// the same table waits until this run ends, including any attribute scan and
					// resend request.
					synchronized(knownServerLoggingPriorities) {
						if (knownServerLoggingPriorities.containsKey(m_loggerName)){
							
							priorityInformation = (ITPriorityInformation) knownServerLoggingPriorities.get(m_loggerName);
							
							// Branches are tried in order. For example, user count 2 with
							// attribute count 0 reaches the fourth branch only when the scheduler
							// string is USERENTERED_SCHEDULER; under any other scheduler that mix
							// matches no branch and nothing is logged.
							if (priorityInformation.getUserCount() > 0 && priorityInformation.getAttributeCount() > 0){
								// all looks ok
								logger.writeToDebugFile(0, "Debug    ", className, "user entered event and changed attribute event looks ok now for place logger " +  m_loggerName);
							}
							else if (priorityInformation.getUserCount() == 0 && priorityInformation.getAttributeCount() == 0){
								logger.writeToDebugFile(0, "Debug    ", className, "user entered event and changed attribute event not received for place logger, should not happen " +  m_loggerName);
							}
							else if ((priorityInformation.getUserCount() == 0) && (m_taskScheduler.compareTo("ATTRIBUTE_SCHEDULER")==0))
							{
								logger.writeToDebugFile(0, "Debug    ", className, "user entered event not received for place logger  " +  m_loggerName);
							}
							else if ((priorityInformation.getAttributeCount() == 0) && (m_taskScheduler.compareTo("USERENTERED_SCHEDULER")==0))
							{
								
								/*
								 * look for the place logger's attribute among the place attributes.
								 * if none of them parses, ask the place logger to send its attribute again.
								 */
								boolean parseOk = false;
								logger.writeToDebugFile(0, "Debug    ", className, "attribute event not received for place logger " + m_loggerName);
								
								STExtendedAttribute placeAttribute = null;
								Enumeration stepAttributes =  place.getAttributes();
								while (stepAttributes.hasMoreElements()){
									placeAttribute = (STExtendedAttribute) stepAttributes.nextElement();
									if (placeAttribute.getKey() != ATTRIBUTEKEY) continue;
									logger.writeToDebugFile(0, "Debug    ", className, "attribute found " + placeAttribute.getString());
									parseOk = m_placeWatcher.parseAttribute(placeAttribute.getString(), parsedStrings);
									if (parseOk == true){
										// Re-applies the first attribute that parses and stops, so
										// later matching attributes are not tried.
										place.changeAttribute(placeAttribute);
										break;
									}
								}
								
								// parseOk is false here when no attribute has the key or none
								// parses. The request goes to the UserInPlace found under the same
								// logger name, with code 1300 and no payload.
								if (parseOk == false){
									// request the attribute from the place logger
									
									Hashtable placeLoggersInPlace = m_placeWatcher.getPlaceLoggersInPlace();			
									UserInPlace placeLoggerUser = (UserInPlace)placeLoggersInPlace.get(m_loggerName);
							
									if (placeLoggerUser != null){
										placeLoggerUser.sendData(1300, null);	
									}
									else{
										logger.writeToDebugFile(0, "Debug    ", className, "Cannot request attribute for place logger : " + m_loggerName);
									}
								}
								else{
									logger.writeToDebugFile(0, "Debug    ", className, 
											"user entered event and changed attribute event problem for place logger " +  m_loggerName);										
								}				
								
							}
						}
						else
						{
							// no priority record for this place logger
							logger.writeToDebugFile(0, "Debug    ", className, 
									 "priority record not found for place logger " + m_loggerName);
						}
					}
				}
				else
				{
					logger.writeToDebugFile(0, "Debug    ", className, 
							"place is null " + m_loggerName);
					// Returning here skips the cancel() at the end of run().
					return;
				}
			}
			catch (Exception e)
			{
				// The exception is logged with the logger name, and control still falls through to
				// cancel().
				logger.writeToDebugFile(0, "Debug    ", className, 
						"ITTaskDeterminePlaceLogger timer task has thrown an exception : " + e.toString() + " " + m_loggerName);
			}
		}
		
		// Stops any further runs, whether the check completed, threw, or was skipped by the cancel
		// flag; only the null-place return bypasses it.
		this.cancel();		
	}
	
	
}
