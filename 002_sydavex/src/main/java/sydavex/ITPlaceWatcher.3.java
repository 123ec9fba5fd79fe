package sydavex;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MySectionListener;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.PlaceMemberListener;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @see		com.lotus.sametime.places.PlaceMemberListener
 * @see		com.lotus.sametime.places.SectionListener
 * @see		com.lotus.sametime.places.MyMsgListener
 */
public class ITPlaceWatcher implements PlaceMemberListener,
		SectionListener,
		MyMsgListener,
		MySectionListener,
		ITArchiveChatDataConstants
{
	/** Wrapper for object to write to the daily log file and call back to the debug file
	 */
	private Log4JWrapper logger = null;
	/** the name of this class
	 */
	private static final String className = ITPlaceWatcher.class.getName();
	
	/** m_placeName - placeName being watched
	 */
	protected String m_placeName;
	
    /** m_place - the Sametime place being watched
     */
	private Place m_place = null;
	
	/** m_myself - this is a Lotus Embedded Sametime class that manages MyselfInPlace
     */
	protected MyselfInPlace m_myself = null;
	
    /** this flag is true if logging is turned on
     */
	private boolean m_isLoggingOn = false;
	
	/** m_cachedHistoryVector - manages array lists of chat history
	 */
	protected ManageCacheArray m_cachedHistoryVector;
	
	/** m_databaseRequestQueue - queue of database write requests
	 */
	protected ITQueue m_databaseRequestQueue;
	
	/** m_refWatchedPlaces - collection of watched places holding this object
	 */
	private Vector m_refWatchedPlaces = null;
	
	/** number of members in place
	 */
	protected  int numberOfUsersInPlace = 0;
	
	/** entered person information per user name
	 */
	protected Hashtable enteredUsersInPlace = new Hashtable();
	
	/** user name prefix that identifies a placelogger
	 */
	protected java.lang.String m_placeLoggerPrefix = null;
	
	/** logging priority of this server
	 */
	protected int m_serverLoggingPriority = -1;
	
	/** known server logging priorities per user name
	 */
	protected Hashtable m_knownServerLoggingPriorities = new Hashtable();
	
	/** i am place logger
	 */
	protected java.lang.String m_iAmPlaceLogger = "FALSE";
	
	/** i was place logger
	 */
	protected java.lang.String m_iWasPlaceLogger = "TRUE";
	
	/** true while waiting for the clocks to be synced
	 */
	protected boolean m_waitingForTimeSync = true;
	
	/** my server name
	 * initially not set
	 */
	protected String m_serverName = null;
	
	/** initially not set
	 */
	protected String m_currentLoggerServer = null;
	
	/** initially not set
	 */
	protected String m_currentPlaceLoggerName = null;
	
	/** initially not set
	 */
	protected int m_currentLoggerPriority = -1;
	
	/** initially not set
	 */
	protected int m_previousLoggerPriority = -1;
	
	/** initially not set
	 */
	protected String m_previousLoggerServer = null;
	
	/** initially not set
	 */
	protected String  m_previousPlaceLoggerName = null;
	
	/** Hashtable - placeloggers in current place
	 */
	protected Hashtable placeLoggersInPlace = new Hashtable();
	
	/** Hashtable - collection of attributes in current place
	 */
	protected Hashtable placeLoggersAttributeInPlace = new Hashtable();
	
	/** this is a reference how i know myself
	 */
	protected  UserInPlace myselfPlace = null;
	
	/** synchronized lock
	 */
	protected  Object m_lockObject = new Object();
	
	/** cached array of stored chat transactions per placelogger
	 */
	protected ManageCacheArray transactionsGroup = new ManageCacheArray();
	
	/** determine placelogger tasks per user name
	 */
	protected Hashtable placeUserEnteredTasks = new Hashtable();
	
	/** request data message tasks per task identifier
	 */
	protected Hashtable dataRequestTasks = new Hashtable();
	
	/** if one of the users has been deemed a PLACELOGGER then the userName will always
	 * be prefixed with the PLACELOGGER, else it wont
	 */
	private boolean m_isPlaceLoggerPrefixAvailable = false;
	
	/** true when chat entries are pushed to the database request queue
	 */
	private boolean m_IsLoggerEnabled = false;
	
	/**
	 * Cancels and removes all request data message tasks.
	 */
	public void removeAllRequestDataMessageTask()
	{
		// Cancels every request data message task. The final clear also drops keys that held no
		// task.
		try
		{
			Enumeration theKeys = null;
			//get all hashtables keys
			theKeys = dataRequestTasks.keys();
			//walk throuh the keys
			while (theKeys.hasMoreElements())
			{
				//for each user request get task identifier
				String taskIdentifier = (String) theKeys.nextElement();
				//get the task for the identifier
				ITTaskRequestDataMessage task = (ITTaskRequestDataMessage) dataRequestTasks.get(taskIdentifier);
				//make sure task was found
				if (task != null)
				{
					logger.writeToErrorFile(9,"Debug    ",className, "ITPlaceWatcher, removeAllRequestDataMessageTask - task found: ["+taskIdentifier+"]");
					//call method to cancel timer task
					task.cancel();
					//set local reference to null
					task = null;
					//remove the item from the hashtable
					dataRequestTasks.remove(taskIdentifier);
				}
				else
				{
					logger.writeToErrorFile(9,"Debug    ",className, "ITPlaceWatcher, removeAllRequestDataMessageTask - task not found : ["+taskIdentifier+"]");
				}
			}
			//clear collection
			dataRequestTasks.clear();
		}
		catch (Exception ex)
		{
			logger.writeToExceptionFile(ex,10,"Exception", className, "Exception thrown "+ex.getMessage());
		}
	}
	/**
	 * Cancels and removes every request data message task whose identifier starts with userName.
	 * This is a prefix match, so any longer name that begins with userName also loses its tasks.
	 */
	public void removePlaceloggerRequestDataMessageTasks(String userName)
	{
		try
		{
			try
			{
				Enumeration theKeys = null;
				//get all hashtables keys
				theKeys = dataRequestTasks.keys();
				//walk throuh the keys
				while (theKeys.hasMoreElements())
				{
					//for each user request get task identifier
					String taskIdentifier = (String) theKeys.nextElement();
					//these keys are the same as request identifiers sent to the users
					if (!taskIdentifier.startsWith(userName))
					{
						continue;
					}
					//get the task for the identifier
					ITTaskRequestDataMessage task = (ITTaskRequestDataMessage) dataRequestTasks.get(taskIdentifier);
					//make sure task was found
					if (task != null)
					{
						logger.writeToErrorFile(9,"Debug    ",className, "ITPlaceWatcher, removePlaceloggerRequestDataMessageTasks - task found: ["+taskIdentifier+"]");
						//call method to cancel timer task
						task.cancel();
						//set local reference to null
						task = null;
						//remove the item from the hashtable
						dataRequestTasks.remove(taskIdentifier);
					}
					else
					{
						logger.writeToErrorFile(9,"Debug    ",className, "ITPlaceWatcher, removePlaceloggerRequestDataMessageTasks - task not found : ["+taskIdentifier+"]");
					}
				}//end of while
			}//end of try
			catch (Exception ex)
			{
				logger.writeToExceptionFile(ex,10,"Exception", className, "removePlaceloggerRequestDataMessageTasks - Exception thrown "+ex.getMessage());
			}

		}//end of main try
		catch (Exception ex)
		{
			logger.writeToExceptionFile(ex,10,"Exception", className, "removePlaceloggerRequestDataMessageTasks - Exception thrown "+ex.getMessage());
		}
	}

	/** This method removes and deactivates the request data message held in the hash
	 * table using the identifier from the hash table as the key
	 * This method is public which allows the user to make a request to remove this message
	 */
	public void removeRequestDataMessageTask(String[] taskIndentifiers )
	{
		try
		{
			// A null array throws here and is only logged by the catch below.
			int arraySz = taskIndentifiers.length;
			for (int i = 0 ; i < arraySz ; i++)
			{
				//might have passed in null entries array
				if (taskIndentifiers[i]!=null)
				{
					//get the task for the identifier
					ITTaskRequestDataMessage task = (ITTaskRequestDataMessage) dataRequestTasks.get(taskIndentifiers[i]);

					// For each identifier the timer task is cancelled first, and then its entry is
					// removed.
					logger.writeToDebugFile(6,"Debug    ",className, "look for task identifier "+taskIndentifiers[i]);
					//make sure task was found
					if (task != null)
					{
						//call method to cancel timer task
						task.cancel();
						//if the index is found
						if (dataRequestTasks.containsKey(taskIndentifiers[i]))
						{
							//remove it from the hashtable
							logger.writeToDebugFile(6,"Debug    ",className, "task identifier found"+taskIndentifiers[i]);
							dataRequestTasks.remove(taskIndentifiers[i]);
							if (dataRequestTasks.containsKey(taskIndentifiers[i]))
							{
								logger.writeToDebugFile(6,"Debug    ",className, "task identifier found, should not be found"+taskIndentifiers[i]);

							}
						}
						else
						{
							logger.writeToDebugFile(6,"Debug    ",className, "task identifier not found"+taskIndentifiers[i]);
						}
						//set local reference to null
						task = null;
					}//end of if task was found
					else
					{
						logger.writeToDebugFile(6,"Debug    ",className, "removeRequestDataMessageTask - task null ");
					}
				}//identifier not null
				else
				{
					logger.writeToDebugFile(6,"Debug    ",className, "removeRequestDataMessageTask -look for task identifier array entry is null  - not a problem");
				}
			}//end of adding to array
			//loop through the identifiers again and remove the placelogger tasks of their users
			for (int i = 0 ; i < arraySz ; i++)
			{
				//this is the key to the hashtable 
				if (taskIndentifiers[i]!=null)
				{
					// Identifiers are expected as user name, underscore, then the rest. For
					// example "user1_42" gives "user1"; a name that itself holds an underscore is
					// cut at the first one.
					int index = taskIndentifiers[i].indexOf("_");
					if (index != -1)
					{
						String parsedUserName = taskIndentifiers[i].substring(0, index);
						//dont chat with myself
						if (parsedUserName.compareTo(myselfPlace.getName()) != 0)
						{
							removePlaceloggerRequestDataMessageTasks(parsedUserName);
						}
					}
				}//end of if
			}//end of for
		}
		catch (Exception ex)
		{
			logger.writeToExceptionFile(ex,10,"Exception", className, "Exception thrown "+ex.getMessage());
			//set a break point
			int h = 0;
		}
	}
	
	/**
	 * This method is called to append a member record to a cache object.
	 * The format of each record is as follows:
	 * <chatrec>
	 * <time>created time</time>
	 * <username>chat user name</username>
	 * <imtext>chat text text</imtext>
	 * </chatrec>
	 *
	 * @param userName the user generating the member record
	 */
	public boolean appendToCache(String userName,
		String userId,
		String chatText,
		String placeName,
		String serverName,
		String determinedPlaceLogger,
		long createdTime,
		int chatIdentifier)
	{
		logger.writeToDebugFile(0,"Debug    ", className,"Entrying  appendToCache");
		// These are the fixed characters of the eight tags: 9+10+10+11+8+9+6+7 = 70. The time text
		// is not counted in the starting capacity, so the buffer grows as needed. For example, a 3
		// character name and 5 characters of text give a capacity of 78.
		int totalTagLength = "<chatrec>".length()+
			"</chatrec>".length()+
			"<username>".length()+
			"</username>".length()+
			"<imtext>".length()+
			"</imtext>".length()+
			"<time>".length()+
			"</time>".length();
		try
		{
			// An invalid user name returns false before any record is built or cached.
			if (!validUserName(userName))
			{
				logger.writeToErrorFile(9,"Debug    ",className,"\n ITPlaceWatcher.appendToCache - bad username");
				return false;
			}
			if (chatText==null)
			{
				logger.writeToErrorFile(9,"Debug    ",className,"\n ITPlaceWatcher.appendToCache - null IMText");
				// Null text becomes a single space, so the record still has an imtext element.
				chatText = " ";
			}
			StringBuffer myBuffer = new StringBuffer(totalTagLength + userName.length() + chatText.length());
			ITArchiveChatDataRoutinues formatedChatRecord = new ITArchiveChatDataRoutinues(myBuffer);
			formatedChatRecord.appendTag("<chatrec>");
			//append the time of the chat
			formatedChatRecord.appendTag("<time>");
			// Date.toString formats in the default time zone, so the stored time text depends on
			// the host setting.
			java.lang.String strCreatedTime = new Date(createdTime).toString();
			formatedChatRecord.appendString(strCreatedTime);
			formatedChatRecord.appendTag("</time>");
			//append the user name between the begin/end tags
			formatedChatRecord.appendTag("<username>");
			formatedChatRecord.appendString(userName);
			formatedChatRecord.appendTag("</username>");
			//append the start imtext tag
			formatedChatRecord.appendTag("<imtext>");
			//append the string contents to the buffer
			formatedChatRecord.appendString(chatText);
			//append the end imtext tag
			formatedChatRecord.appendTag("</imtext>");
			//append the end chatrec tag
			formatedChatRecord.appendTag("</chatrec>");
			//see what size the buffer is
			logger.writeToDebugFile(0,"Debug    ", className, "\n buffer length is"+formatedChatRecord.getStringBuffer().length());
			//see what size the buffer is
			logger.writeToDebugFile(0,"Debug    ",className, "\n buffer capacity is"+formatedChatRecord.getStringBuffer().capacity());
			//see what size the buffer is
			logger.writeToDebugFile(0,"Debug    ",className, "\n buffer capacity is"+formatedChatRecord.getStringBuffer().capacity());
			//now create a cach entry object
			ITCacheArrayEntry cacheEntry = new ITCacheArrayEntry(createdTime,
				userName,
				userId,
				formatedChatRecord.getStringBuffer(),
				placeName,
				serverName,
				determinedPlaceLogger,
				0,
				0,
				"-1",
				chatIdentifier,
				m_currentPlaceLoggerName,
				logger);
			//this array might be being processed by another thread doing a send
			synchronized(m_cachedHistoryVector)
			{
				//keep the entries in time order
				m_cachedHistoryVector.InsertByDate(cacheEntry);
			}
		}
		catch (java.lang.NullPointerException ex)
		{
			// Only a NullPointerException is caught and turned into false. Any other exception
			// reaches the caller.
			logger.writeToExceptionFile(ex,10,"Debug    ", className, "null point exception"+ex.toString());
			return false;
		}
		logger.writeToDebugFile(0,"Debug    ",className, "Exiting  appendToCache");
		return true;
	}
	/**
	 * Handles a user leaving the section: records the new user count and, when logging
	 * is on, updates the placelogger state and logs the leave.
	 *
	 * @param event The SectionEvent object for this event.
	 */
	public void userLeft(SectionEvent event) {
		// shouldILog runs before the lock is taken, so it is outside m_lockObject.
		shouldILog();
		logger.writeToDebugFile(6,"Debug    ",className,"********************************************************************************");

		// All state changes for a leave happen under m_lockObject, so they stay ordered with other
		// handlers that use the same lock.
		synchronized( m_lockObject )
		{
			UserInPlace userInPlace = event.getUser();
			logger.writeToDebugFile(6,"Debug    ",className,"user that left : "+userInPlace.getName() +"and why :"+longToHex(event.getReason(), 8));
			sendToAdmin( "User left:  " + m_placeName + " Name:"+ userInPlace.getName());
        	// The user count record is built and queued before the logging checks. It is pushed
        	// even when logging is off or the logger is disabled.
        	ITChatEntry myCount = new ITChatEntry(
                        "Count", "Count",
                        new String(String.valueOf((Collections.list(m_place.getMySection().getUsers())).size())),
                        m_placeName,
                        m_serverName,
                        m_iAmPlaceLogger,
                        new Date().getTime(),
                        0,
                        0,
                        -1,
                        m_currentPlaceLoggerName,
						logger);
        	// Send to Admin Place
        	ITDatabaseRequest dbRequest1 = new ITDatabaseRequest("WRITECHATTODATABASE", -1, myCount, m_cachedHistoryVector,logger);
            m_databaseRequestQueue.push( dbRequest1 );
            // Pending data requests are cancelled for every leaving user, not only placeloggers.
            removePlaceloggerRequestDataMessageTasks(userInPlace.getName());
			event.getSection().isStage();
			boolean isPlaceLogger = false;

			if (m_isLoggingOn)
			{
				try
				{
					if (userInPlace != null)
					{
						java.lang.String userName = userInPlace.getName();
						if (!validUserName(userName))
						{
							logger.writeToDebugFile(6,"Debug    ", className,"Invalid user name encountered in userLeft event : ");
							// Returning here skips the user count decrement and the leave record
							// for this user.
							return;
						}
						java.lang.String mWWServerInterfacePlaceName = userInPlace.getPlace().getName();
						if (mWWServerInterfacePlaceName.compareTo("ServerInterfacePlace")==0)
						{
							logger.writeToDebugFile(6,"Debug    ", className,"Found server interface place ");
							// Leaves seen through ServerInterfacePlace also return early, so they
							// are neither counted nor recorded.
							return;
						}
						//without a placelogger prefix the known placeloggers of this place decide
						if (!m_isPlaceLoggerPrefixAvailable)
						{
							if (placeLoggersInPlace.containsKey(userName))
							{
									isPlaceLogger = true;
							}
						}
						if ( (userName.startsWith(m_placeLoggerPrefix)) ||
							 (isPlaceLogger) )
						{
							logger.writeToDebugFile(6,"Debug    ", className,"User leaving was placelogger : "+userName);
							// Once a placelogger leaves, this watcher stops waiting for the clocks
							// to sync.
							m_waitingForTimeSync = false;
							// This remembers whether this server was the logger before the state
							// below changes.
							m_iWasPlaceLogger = (m_iAmPlaceLogger.compareTo("TRUE") == 0) ? "TRUE" : "FALSE";
							// A server with logging priority 1 keeps its logger role when another
							// placelogger leaves.
							if (m_serverLoggingPriority != 1)
							{
								m_iAmPlaceLogger = "FALSE";
							}
							// The attribute key comes from the priority entry, so the attribute is
							// removed before that entry is dropped.
							ITPriorityInformation holdPriorityInformation = (ITPriorityInformation) m_knownServerLoggingPriorities.get(userName);
							//removed the identifier attribute from the place
							if ((holdPriorityInformation!=null)&&(m_place!=null))
							{
								m_place.removeAttribute(holdPriorityInformation.getAttributeKey());
							}
							//remove from the priorties
							m_knownServerLoggingPriorities.remove(userName);
							//remove from the collection
							placeLoggersInPlace.remove(userInPlace.getName());
							//remove the placelogger attributes from this place
							placeLoggersAttributeInPlace.remove(userInPlace.getName());
							//set the user in place hashtable for the user being processed
							ITEnteredPersonInformation enteredPersonInformation = (ITEnteredPersonInformation) enteredUsersInPlace.get(userName);
							if (enteredPersonInformation == null)
							{
								logger.writeToErrorFile(9,"Debug    ", className, "ITPlaceWatcher.userLeft blnak (null) user name retrieval from enteredUsersInPlace with key: "+userName+". Place is "+m_placeName);
							}
							else
							{
								//set state while user is in place to indicate it left
								enteredPersonInformation.setUserInPlace(false);
								// The person record is kept and marked as not in the place rather
								// than removed.
								enteredUsersInPlace.put(userName, enteredPersonInformation);
							}
							// When the current placelogger leaves, this server takes over. The
							// previous server and name keep the one that left, while both
							// priorities are set to this server's own priority.
							if (userInPlace.getName().compareTo(m_currentPlaceLoggerName)==0)
							{
								logger.writeToDebugFile(9,"Debug    ", className,"User leaving was the current placelogger : "+userName);
								//if the username is the same as the currentLogger then we must
								//set the new current logger
								m_previousLoggerServer = m_currentLoggerServer;
								m_previousPlaceLoggerName = m_currentPlaceLoggerName;
								m_currentPlaceLoggerName = m_myself.getName();
								m_currentLoggerPriority = m_serverLoggingPriority;
								m_previousLoggerPriority = m_serverLoggingPriority;
								m_currentLoggerServer = m_serverName;
							}
							UserInPlace[] processTheseUsersInPlace = null;
							// The placelogger values are copied under the table's own lock.
							synchronized( placeLoggersInPlace )
							{
								Object[] tempArray = placeLoggersInPlace.values().toArray();
								processTheseUsersInPlace = new UserInPlace[tempArray.length];
								for (int i=0; i < tempArray.length; i++)
								{
									processTheseUsersInPlace[i] = (UserInPlace) tempArray[i];
								}
							}
							boolean foundMatch = false;
							int foundPlacePos = -1;
							// The loop has no break, so foundPlacePos ends at the last store whose
							// placelogger name equals the current one.
							int sizePos = transactionsGroup.m_nSize;
							for (int i = 0 ; i < sizePos ; i ++)
							{
								try
								{
									if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(m_currentPlaceLoggerName)==0)
									{
										foundMatch = true;
										foundPlacePos = i;
									}
								}
								catch (Exception ex)
								{
									logger.writeToExceptionFile(ex,6,"Exception", className, "Exception thrown "+ex.getMessage());
								}
							}
							//start a new transaction store unless the current placelogger's store is the last one
							if ((!foundMatch) || (sizePos == 0) || ((foundPlacePos+1)!=sizePos))
							{
								ManageCacheArray transactions = new ManageCacheArray();
								transactionsGroup.AddSequential(new ITStoreChatTransactions(m_currentPlaceLoggerName,transactions));
							}
							//now cancel any request for the user that left (timer thread)
							ITTaskDeterminePlaceLogger task =
							(ITTaskDeterminePlaceLogger)placeUserEnteredTasks.get(userInPlace.getName());
							if (task != null)
							{
								task.cancel();
							}
							placeUserEnteredTasks.remove(userInPlace.getName());

						}//end of place logger check
						int objectIndex = m_refWatchedPlaces.indexOf(this);
						//decrease number of users in place
						numberOfUsersInPlace--;
						// The count is kept at zero or above even if more leaves than entries are
						// seen.
						if (numberOfUsersInPlace < 0)
						{
							numberOfUsersInPlace = 0;
						}
  						if (objectIndex!=-1)
  						{
							m_refWatchedPlaces.setElementAt(this, objectIndex);
						}
						//log the user that left
						STUser newUser = null;
			 			newUser = event.getUser();
			 			userName = newUser.getName();
             		    java.lang.String userId = newUser.getId().getId();
						java.lang.String chatText = "=== Left Place ===";
 						java.lang.String placeName = m_placeName;
						logger.writeToDebugFile(6,"Debug    ", className,
							"ITPlaceWatcher.userLeft name: "+userName+ "from place: " + placeName +" " + longToHex(event.getReason(), 8));
						logger.writeToDebugFile(0,"Debug    ", className, "create ITChatEntry object");
						long currentTime = new Date().getTime();
            			ITChatEntry myChat = new ITChatEntry(userName,
								userId,
								chatText,
								placeName,
								m_serverName,
                                m_iAmPlaceLogger,
                                currentTime,
                                0,
                                0,
								-1,
								m_currentPlaceLoggerName,
								logger);
                        // Only the database push depends on m_IsLoggerEnabled. The leave record is
                        // still cached below whenever logging is on.
                        if (m_IsLoggerEnabled)
                        {
							logger.writeToDebugFile(0,"Debug    ",className, "push to database request queue");
                            ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITECHATTODATABASE", -1, myChat, m_cachedHistoryVector,logger);
                            m_databaseRequestQueue.push( dbRequest );
                        }
						// A chat identifier of -1 marks this generated leave record.
						appendToCache(userName,
								userId,
                        		chatText,
                                placeName,
                                m_serverName,
                                m_iAmPlaceLogger,
                                currentTime,
								-1);
					 }
				}
				catch (Exception ex)
				{
					logger.writeToExceptionFile(ex,10,"Debug    ", className, "Error - ITPlaceWatcher.userLeft "+ex.getMessage());
				}
			 }//end of checkng if we have logging enabled
		}
		logger.writeToDebugFile(6,"Debug    ",className, "Exiting  UsersLeft");
		logger.writeToDebugFile(6,"Debug    ",className, "********************************************************************************");
	}
	/**
	 * Reports a failed send to the error log and to the admin place.
	 *
	 * @param event The PlaceMemberEvent object for this event.
	 */
	public void sendFailed(PlaceMemberEvent event)
	{
		// The reason code is written in hex to both the error file and the admin place.
		logger.writeToErrorFile(9,"Debug    ",className,"Sample: sendFailed"+longToHex(event.getReason(), 8));
		sendToAdmin( "Send Failed:  " + m_placeName + " Reason:" + longToHex(event.getReason(), 8));
	}
}
