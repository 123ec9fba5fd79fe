/*
 * A timer task in a retry chain: it asks a place logger to resend its data and, once the retry
 * count reaches its limit, tells the local user to take over instead. Each run builds a
 * tag-wrapped list of task identifiers prefixed with the logger's name. Below the limit, it adds
 * the logger and requestor names, sends the list to the logger with code 1103, and asks the
 * watcher to schedule the next task with the count raised by one. At or above the limit, it sends
 * code 1106 to the local user and cancels itself.
 */
package sydavex;

import com.lotus.sametime.places.UserInPlace;

import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class ITTaskRequestDataMessage extends TimerTask implements ITArchiveChatDataConstants {

	private Log4JWrapper logger=null;
	
	private static final String className = ITPlaceWatcher.class.getName();
	
	private String[] m_taskIdentifiers;
	private ITPlaceWatcher m_placeWatcher;
	private UserInPlace m_currentUserPlaceLogger;
	private UserInPlace m_myselfUserPlace;
	private int m_loopCnt = 0;
	private ITPlaceWatcher m_schedulerPlaceWatcher;
	private Hashtable m_dataRequestTasks;
	private Timer m_timerTaskRequestDataMessage;
	private int m_loopLimit;
	private int m_taskRequestDataMessageIdentifier;
	private boolean m_isTaskCancelled = false;

	public ITTaskRequestDataMessage(ITPlaceWatcher schedulerPlaceWatcher, UserInPlace currentUserPlaceLogger, UserInPlace myselfUserPlace, int loopCnt, Hashtable dataRequestTasks, Timer timerTaskRequestDataMessage, String[] taskIdentifiers, int loopLimit, int taskRequestDataMessageIdentifier, Log4JWrapper logActivity)
	{
		m_placeWatcher =  schedulerPlaceWatcher;
		logger = logActivity;		
		m_currentUserPlaceLogger = currentUserPlaceLogger;
		m_myselfUserPlace = myselfUserPlace;
		m_loopCnt = loopCnt;
		m_dataRequestTasks = dataRequestTasks;
		m_timerTaskRequestDataMessage = timerTaskRequestDataMessage;
		m_taskIdentifiers = taskIdentifiers;
		m_loopLimit = loopLimit;
		m_taskRequestDataMessageIdentifier = taskRequestDataMessageIdentifier;
	}

	/**
	 * Cancels the timer entry and sets the flag, so a run that has not yet started does nothing.
	 */
	public void cancelTask() {
		this.cancel();		
		m_isTaskCancelled = true;
	}

	/**
	 * Wraps each non-null identifier, prefixed with the logger name and an underscore. For
	 * example, name pl with identifiers {a, null, b} gives
	 * <taskIdentifiers><identifiers>pl_a</identifiers><identifiers>pl_b</identifiers></taskIdentifiers>.
	 * An exception while appending is logged and leaves the buffer partly filled.
	 */
	public void buildTaskIdentifierBuffer(String placeloggername, StringBuffer taskIdentifierBuffer)
	{	
		int arraySize = m_taskIdentifiers.length;

		try{
			taskIdentifierBuffer.append("<taskIdentifiers>");
			for(int i=0; i < arraySize; i++){
				if (m_taskIdentifiers[i] != null){
					taskIdentifierBuffer.append("<identifiers>");
					taskIdentifierBuffer.append(placeloggername + "_" + m_taskIdentifiers[i]);
					taskIdentifierBuffer.append("</identifiers>");	
				}
			}
			taskIdentifierBuffer.append("</taskIdentifiers>");
		}
		catch(Exception ex)
		{
			logger.writeToDebugFile(0, "Debug    ", className,
					"ITTaskRequestDataMessage, buildTaskIdentifierBuffer  arraysize: " + arraySize +
					 " " + ex.toString());			
		}
	}
	
	/**
	 * The logger name comes from the currentUserPlaceLogger argument, while the requestor name is
	 * read from the m_myselfUserPlace field, not from the myselfUserPlace argument.
	 */
	public void addUserInPlaceLookupNamesToBuffer(StringBuffer taskIdentifierBuffer, UserInPlace currentUserPlaceLogger, UserInPlace myselfUserPlace)
	{	
		taskIdentifierBuffer.append("<placeloggername>");
		taskIdentifierBuffer.append(currentUserPlaceLogger.getName());
		taskIdentifierBuffer.append("</placeloggername>");	

		taskIdentifierBuffer.append("<requestorName>");
		taskIdentifierBuffer.append(m_myselfUserPlace.getName());
		taskIdentifierBuffer.append("</requestorName>");	
	}
	
	
	public void run() {
		  		  
		  if (m_isTaskCancelled==false){
			  
			  try 
			  {
					StringBuffer taskIdentifierBuffer = new StringBuffer();
					
					buildTaskIdentifierBuffer(m_currentUserPlaceLogger.getName(), taskIdentifierBuffer);
					
					// With a limit of 3, counts 0, 1 and 2 take the resend branch, and any count
					// of 3 or more takes this one.
					if (m_loopCnt >= m_loopLimit){
							
						StringBuffer serverAndPlaceNameAndPlaceLoggerName = new StringBuffer();
						
						// The 1106 payload is comma-joined: the identifier markup, server name,
						// place name, the watcher's own user name and the current time in epoch
						// milliseconds. It is encoded with the platform default charset.
						serverAndPlaceNameAndPlaceLoggerName.append(taskIdentifierBuffer.toString() + ",");
						serverAndPlaceNameAndPlaceLoggerName.append(m_placeWatcher.getServerName()+ 
								"," +	m_placeWatcher.getPlaceName() + "," + m_placeWatcher.getMyself().getName());
							
						serverAndPlaceNameAndPlaceLoggerName.append(","+new Long(new Date().getTime()).toString());

						if (m_myselfUserPlace != null){
							m_myselfUserPlace.sendData(1106, serverAndPlaceNameAndPlaceLoggerName.toString().getBytes());	
						}
						
						logger.writeToDebugFile(0, "Debug    ", className, "send 1106 sync message to self and to take over logging.");

						this.cancel();
							
					}	
					else{ 
						
						addUserInPlaceLookupNamesToBuffer(taskIdentifierBuffer, m_currentUserPlaceLogger, m_myselfUserPlace);
						if (m_currentUserPlaceLogger != null){
							m_currentUserPlaceLogger.sendData(1103, taskIdentifierBuffer.toString().getBytes());
							logger.writeToDebugFile(0, "Debug    ", className, "requesting 1105 sync message to be resend, try:" + m_loopCnt);
							// The pre-increment also raises this task's own count. The follow-up
							// is requested only after the 1103 send has returned without an
							// exception.
							m_placeWatcher.makeRequestDataMessageTask(m_currentUserPlaceLogger, m_myselfUserPlace,  ++m_loopCnt, m_taskIdentifiers, m_loopLimit );						
						}
						else{
							logger.writeToDebugFile(0, "Debug    ", className, "ITTaskRequestDataMessage, m_currentUserPlaceLogger is null");
						}
							
					}				
				}
				catch (Exception ex)
				{					

					// An exception from any step is logged without its details and cancels this
					// task.
					logger.writeToDebugFile(0, "Debug    ", className,
							"ITTaskRequestDataMessage timer task has thrown an exception");
					this.cancel();						
				}				
		  }

	}
	
	
}
