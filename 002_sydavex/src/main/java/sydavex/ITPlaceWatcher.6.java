package sydavex;

import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MySectionListener;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceMember;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.PlaceMemberListener;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ITPlaceWatcher implements PlaceMemberListener, SectionListener,
		MyMsgListener, MySectionListener, ITArchiveChatDataConstants
{

	private Log4JWrapper logger = null;
	
	private static final String className = ITPlaceWatcher.class.getName();
	
	protected String m_placeName;

	private Place m_serverInterfacePlace = null;
	
	// this object represents the server itself in the place
	protected MyselfInPlace m_myself = null;
	
	// used to post archive requests (e.g. re-entering the place)
	protected ITQueue m_archiveRequestQueue;
	
	// cached chat history of this ITPlaceWatcher's place
	protected ManageCacheArray m_cachedHistoryVector;
	
	// used to post request to retrieve chat history from an ITPlaceWatcher 
	// class place
	protected ITQueue m_retrieveRequestQueue;
	
	/// used to notify managed thread pool to execute supplied retrieve
	/// or archive request objects 
	protected ITQueue m_manageThreadPoolQueue;  
	
	// information about the managed places
	protected Vector m_managedPlaces = null;
		
	protected int m_placeType = 0;

	private Vector m_refWatchedPlaces = null;
		
	protected String m_placeStatus = null;
	 
	protected String m_serverLoginName = null;
	
	protected String m_placeLoggerPrefix = null;
	
	protected int m_placeMonitorType = -1;
	
	
	// place loggers present in the place
	protected Hashtable placeLoggersInPlace = new Hashtable();

	protected ManageCacheArray transactionsGroup = new ManageCacheArray();
	
	private int m_loopLimit = 2;

	private ITInLineRetrieveMonitor m_myRetrieveMonitor = null;
	
	// sends the data to every place logger except the sender and the server itself
	public void sendToAlmostEveryPlaceLogger(String exceptSenderName,
			boolean isCompressed, byte[] eventData)
	{
		// Name matching is exact and case-sensitive; a null exceptSenderName makes compareTo
		// throw.
		Enumeration walkHash = placeLoggersInPlace.elements();
		while (walkHash.hasMoreElements())
		{
			UserInPlace userInPlace = (UserInPlace) walkHash.nextElement();
			String userInPlaceName = userInPlace.getName();
			if ((userInPlaceName.compareTo(exceptSenderName) == 0)
					|| (userInPlaceName.compareTo(m_myself.getName()) == 0))
			{
			}
			else
			{
				// The message type sent depends only on whether the payload is compressed.
				if (!isCompressed)
				{
					userInPlace.sendData(1260, eventData);
				}
				else
				{
					userInPlace.sendData(1265, eventData);
				}
			}
		}
	}
	
	
	/**
	 * Returns true when userName exactly matches a place logger in the place, false otherwise.
	 */
	public boolean verifyNotPlaceLogger(String userName)
	{
		Enumeration walkHash = placeLoggersInPlace.elements();
		boolean foundUser = false;
		while (walkHash.hasMoreElements())
		{
			UserInPlace userInPlace = (UserInPlace) walkHash.nextElement();
			String userInPlaceName = userInPlace.getName();
			if (userInPlaceName.compareTo(userName) == 0)
				return true;
		}
		return foundUser;
	}


	public boolean determineIfNeedToLogChat(String chatText, String userName,
			Hashtable transactionsData  )
	{
		// True only when chatText maps to exactly this user; a null chatText makes Hashtable.get
		// throw.
		String foundUserName = (String) transactionsData.get(chatText);
		if ((foundUserName != null) && (foundUserName.compareTo(userName) == 0))
			return true;
		else
			return false;
	}

		
	public void displayMemoryCache(String when)
	{
		logger.writeToDebugFile(4, "Debug    ", className,
				"********************************************************************************");
		logger.writeToDebugFile(4, "Debug    ", className,
				"Entrying  displayMemoryCache");

		logger.writeToDebugFile(4, "Debug    ", className,
				"displayMemoryCache() : " + when);

		// Entries are cast to ITCacheArrayEntry, so the cache must hold only that type.
		for (int j = 0; j < m_cachedHistoryVector.m_nSize; j++)
		{
			ITCacheArrayEntry myChat = (ITCacheArrayEntry) m_cachedHistoryVector
					.GetAt(j);
			logger.writeToDebugFile(4, "Debug    ", className,
					"ITPlaceWatcher chat entry  : " + myChat.getServerName()
							+ " " + myChat.getProblemType() + " "
							+ myChat.getChatText() + " "
							+ myChat.getCreatedDate());
		}
		logger.writeToDebugFile(4, "Debug    ", className,
				"Exiting displayMemoryCache");
		logger.writeToDebugFile(4, "Debug    ", className,
				"********************************************************************************");

	}
	// get last number of present vistors
	public int getLastVistors(int howManyVistors, Hashtable enteredUsersInPlace)
	{
		int vectorSz = m_cachedHistoryVector.m_nSize;
		Hashtable lookForDups = new Hashtable();
		int loopCnt = 1;
		// With no backing data the map is left untouched and only the size is returned.
		if (m_cachedHistoryVector.GetDataPtr() == null)
			return vectorSz;
		else
		{
			// Walks the cache newest to oldest, so the most recent distinct visitors are chosen; a
			// failing or null slot is skipped and the walk continues.
			for (int j = vectorSz; j >= 0; j--)
			{
				try
				{
					ITCacheArrayEntry myChat = (ITCacheArrayEntry) m_cachedHistoryVector
							.GetAt(j);
					if (myChat == null)
						continue;

					// get first instance of person name
					String vistorName = myChat.getUserName();
					if (vistorName == null)
					{
						continue;
					}
					if (verifyNotPlaceLogger(vistorName))
					{
						continue;
					}
					StringBuffer chatText = myChat.getChatText();
					if (chatText.toString().startsWith("=== Entered Place ==="))
					{
						continue;
					}
					if (lookForDups.containsKey(vistorName))
					{
						continue;
					}

					lookForDups.put(vistorName, vistorName);
					// With howManyVistors 2 and visitors ann, bob, ann, cy from newest, ann and
					// bob are recorded, the repeat of ann is skipped and the walk stops at cy.
					if (loopCnt > howManyVistors)
					{
						break;
					}
					// Keyed by cache index, so each recorded visitor points at their latest entry.
					enteredUsersInPlace.put(new Integer(j),
							new ITEnteredPersonInformation(vistorName, myChat
									.getUserId(), true));
					loopCnt++;
				}
				catch (Exception ex)
				{
					logger
							.writeToExceptionFile(ex, 10, "Exception",
									className, "Exception thrown "
											+ ex.getMessage());
				}
			}
		}
		// Always returns the cache size, not the number of visitors recorded.
		return vectorSz;

	}

	
	public void createMergeRetrieveRequest(String archiveData,
			PlaceMember sender, String placeName)
	{
		logger.writeToDebugFile(6, "Debug    ",
				className, "Entering  createMergeRetrieveRequest)");
		retrieveRequest("RETRIEVE_MERGELOGGEDHISTORY_CACHED", archiveData,
				sender, placeName);
	}
	

	public void createHistoryRetrieveRequest(String archiveData,
			PlaceMember sender, String placeName)
	{
		logger.writeToDebugFile(6, "Debug    ",
				className, "Entering  createHistoryRetrieveRequest)");
		retrieveRequest("RETRIEVE_LOGGEDHISTORY_CACHED", archiveData, sender,
				placeName);
	}
	
	
	public void createMergeAndDoNotRetrieveRequest(String archiveData,
			PlaceMember sender, String placeName)
	{
		logger.writeToDebugFile(6, "Debug    ",
				className, "Entering  createMergeAndDoNotRetrieveRequest)");
		retrieveRequest("RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED", archiveData,
				sender, placeName);
	}


	// builds a retrieve request of the given type for the requested place
	public void retrieveRequest(String requestType, String archiveData,
			PlaceMember sender, String placeName)
	{
		ITPlaceWatcher placeWatched = null;
		ITRetrieveRequest myRequest = null;
		int retrieveArchiveLimit = -1;
		int j = 0;
		// Only one managed place is ever handled: the first whose id matches placeName, or the
		// very first when placeName is null, because the loop ends with an unconditional break.
		while (j < this.m_managedPlaces.size())
		{
			// get information about place (place display name and place-id)
			ITPlaceInfo placeInfo = (ITPlaceInfo) m_managedPlaces.get(j);
			logger.writeToDebugFile(0, "Debug    ",
					className, "place display name  : "
							+ placeInfo.getPlaceDisplayName());
			logger.writeToDebugFile(0, "Debug    ",
					className, "place id : " + placeInfo.getPlaceUNID());

			//
			// skip places other than the requested one
			//
			if (placeName != null)
			{
				boolean comparedResult = placeInfo.getPlaceUNID().compareTo(
						placeName) == 0;
				if (comparedResult)
				{
				}
				else
				{
					j++;
					continue;
				}
			}

			//
			// extract the cutoff time when chat archive retrieve should stop
			//
			retrieveArchiveLimit = placeInfo.getHoursCacheToReturn();
			// hourly and not daily, 3 days ago
			if (retrieveArchiveLimit <= 0)
			{
				retrieveArchiveLimit = 72;
			}

			logger.writeToDebugFile(0, "Debug    ",
					className, "create ITRetrieveRequest object");

			// collect the place loggers other than the server login
			UserInPlace[] processTheseUsersInPlace = null;
			// When placeName is null no logger list is built and the request gets null.
			if (placeName != null)
			{
				// Snapshot the loggers under the table's lock so the copy is consistent with code
				// that locks the same table.
				synchronized (placeLoggersInPlace)
				{
					Object[] tempArray = placeLoggersInPlace.values().toArray();
					// Sized for all loggers, so each skipped server login leaves a trailing null:
					// three loggers, one the server, gives length 3 with the last slot null.
					processTheseUsersInPlace = new UserInPlace[tempArray.length];

					int z = 0;
					for (int i = 0; i < tempArray.length; i++)
					{
						if (((UserInPlace) tempArray[i]).getName().compareTo(
								m_serverLoginName) != 0)
						{
							processTheseUsersInPlace[z++] = (UserInPlace) tempArray[i];
						}
					}
				}
			}
			displayMemoryCache("retrieveRequest with request type : "
					+ requestType + " from sender ["
					+ ((UserInPlace) sender).getName() + "] " + "in place ["
					+ ((UserInPlace) sender).getPlace().getName() + "] for ["
					+ m_placeName + "] plus archive data [" + archiveData + "]");
			// create a request to retrieve chat information from place
			myRequest = new ITRetrieveRequest(requestType,
					(UserInPlace) sender, m_cachedHistoryVector,
					retrieveArchiveLimit, m_serverInterfacePlace,
					archiveData, processTheseUsersInPlace,
					null, transactionsGroup, logger);
			
			myRequest.setArchiveToBeCompressed(true);
			
			//
			// m_managedPlaces holds list of places that are to be logging
			// m_refWatchedPlaces holds the watchers of those places
			//  
			
			int watchedPlacesSz = m_refWatchedPlaces.size();
			// Find the watcher for this place monitored with type 999; placeWatched ends non-null
			// only when such a place is already in session, and only then is the retrieve request
			// dispatched.
			for (int k = 0; k < watchedPlacesSz; k++)
			{

				placeWatched = (ITPlaceWatcher) m_refWatchedPlaces.get(k);
				
				// only places monitored by SydaVexMonitor (999)
				int iPlaceMonitorType = placeWatched.getWhoWillMonitorFlag();
				if (iPlaceMonitorType == 999)
				{
				}
				else
				{
					placeWatched = null;
					continue;
				}
				
				if (placeWatched.m_placeName.compareTo(placeName) == 0)
				{
				}
				else
				{
					placeWatched = null;
					continue;
				}

				if (placeWatched.m_placeStatus == null)
				{
					logger.writeToDebugFile(0, "Debug    ",
							className, "\t SydaVexMonitor Place has null status " + placeWatched.m_placeName);
					logger.writeToDebugFile(0, "Debug    ",
							className, "\t SydaVexMonitor try to enter and create place " + placeWatched.m_placeName);

					// The service reference is fetched before entering, as the enter attempt runs
					// on that watcher's place.
					placeWatched.getPlaceServiceReference();
					placeWatched.enterPlace();

					// don't know status yet of place enter attempt
					placeWatched = null;
					break;
					// EXIT LOOP
				}
				else
				{
					// A failed enter or a left place needs a re-enter request; any other status
					// means the place is live.
					if ((placeWatched.m_placeStatus.compareTo("ENTERPLACEFAILED") == 0)
							|| (placeWatched.m_placeStatus.compareTo("LEFTPLACE") == 0))
					{
					}
					else
					{
						// place already in session - use place
						break;
						// EXIT LOOP
					}
				}

				String archiveTypeRequest = "ENTERPLACE";
					
					logger
							.writeToDebugFile(0, "Debug    ", className,
									"RequestType:" + archiveTypeRequest + " "
											+ placeWatched.m_placeName);

					// check if this place watched object's place
					// already in the archive request queue
					if (determineIfAlreadyInArchiveRequestQueue(
							placeWatched.m_archiveRequestQueue,
							placeWatched.m_placeName) == false)
					{
					}
					else
					{
						logger.writeToDebugFile(0, "Debug    ",
								className,
								"already in queue, RequestType:"
										+ archiveTypeRequest + " "
										+ placeWatched.m_placeName);
						continue;
					}

					ITArchiveRequest myReEnterRequest = new ITArchiveRequest(
							archiveTypeRequest, placeWatched.m_placeName,
							placeWatched.m_placeName, placeWatched.m_placeType,
							placeWatched.m_placeMonitorType,
							placeWatched.m_archiveRequestQueue, null, null,
							null, 0, logger);
					// Push the request before the "ARCHIVE" notice so the pool finds it in the
					// queue when woken.
					placeWatched.m_archiveRequestQueue.push(myReEnterRequest);

					// notify queue listener thread pool of the queued request
					this.m_manageThreadPoolQueue.push("ARCHIVE");

					// there is back-end processing (asynchronous) going on
					placeWatched = null;
					break;
				}
			

			// When a re-enter was started or no live place was found, the built request is dropped
			// and the sender gets nothing from this call.
			if (placeWatched != null)
			{
				if (m_myRetrieveMonitor != null)
				{
					logger.writeToDebugFile(9, "Debug    ", className,
							"Using InLineRetrieveMonitor class for archive retrieval");
					m_myRetrieveMonitor.processRequest(myRequest);
				}
				else
				{
					logger.writeToDebugFile(0, "Debug    ", className,
							"push onto retrieve request queue");
					// Queue the request before posting "RETRIEVE", for the same reason as the
					// archive notice.
					this.m_retrieveRequestQueue.push(myRequest);
					// notify queue listener thread pool of complete request
					this.m_manageThreadPoolQueue.push("RETRIEVE");
				}
			}

			break;
		}
	}


	/**
	 * Extracts the task identifiers from the given data string.
	 * 
	 * @param dataString the string holding the task identifier tags
	 * @return an array of at most m_loopLimit + 1 task identifiers
	 */
	public String[] parseTaskIdentifier(String dataString)
	{
		// Gather task identifier tags with delimiters
		ITArchiveChatDataRoutinues formatedTaskIdentifiers = new ITArchiveChatDataRoutinues(
				dataString);
		String extractTaskIndentifiers = formatedTaskIdentifiers
				.getStrBetweenTags("<taskIdentifiers>", "</taskIdentifiers>");

		ITArchiveChatDataRoutinues baseTaskIdentifiers = new ITArchiveChatDataRoutinues(
				extractTaskIndentifiers);

		String[] taskIdentifierArray;
		taskIdentifierArray = new String[m_loopLimit+1];
		int taskIdentifierCnt = 0;

		// Gather task identifier data without delimiters
		boolean doneParsing = false;
		while (doneParsing == false)
		{
			String extractTaskIdentifier = baseTaskIdentifiers
					.getNxtStrBetweenTags("<identifiers>", "</identifiers>");
			if (extractTaskIdentifier == null)
			{
				doneParsing = true;
				continue;
			}
			else
			{
				taskIdentifierArray[taskIdentifierCnt++] = new String(extractTaskIdentifier);
				// Checked after storing, so the third identifier fills index 2 and parsing stops
				// before an index past the array could be written.
				if (taskIdentifierCnt > m_loopLimit)
				{
					doneParsing = true;
					continue;
				}
			}
		}

		// Return the fully parsed object
		return taskIdentifierArray;
	}


	/**
	 * Walks the archived chat records of the given history buffer.
	 * 
	 * @param historyBuffer the archived history to parse
	 */

	public void testParsing(StringBuffer historyBuffer)
	{
		// Gather ALL history data with delimiters
		ITArchiveChatDataRoutinues formatedChatStream1 = new ITArchiveChatDataRoutinues(
				historyBuffer);

		String record1 = formatedChatStream1.getStrBetweenTags("< archive>",
				"< /archive>");
		if (record1 == null)
		{
			return;
		}
		else
		{
			// Gather individual chat records

			String holdString1 = null;
			String holdString2 = null;
			boolean notDone1 = true;
			boolean notDone2 = true;

			ITArchiveChatDataRoutinues formatedChatStream2 = null;
			formatedChatStream2 = new ITArchiveChatDataRoutinues(record1);
			String record2 = null;
			ITArchiveChatDataRoutinues formatedChatStream3 = null;
			while (notDone1)
			{
				// Gather chat record from all history with delimiters
				record2 = formatedChatStream2.getNxtStrBetweenTags(
						"<chatrec>", "</chatrec>");
				if (record2 == null)
				{
					notDone1 = false;
				}
				else
				{
					// parse individual record into user name and chat
					formatedChatStream3 = new ITArchiveChatDataRoutinues(record2);
					notDone2 = true;
					// Each record yields at most one username and text pair, so this loop always
					// ends after one pass.
					while (notDone2)
					{
						holdString1 = formatedChatStream3.getNxtStrBetweenTags(
								"<username>", "</username>");
						if (holdString1 == null)
							notDone2 = false;
						else
						{
							holdString2 = formatedChatStream3
									.getNxtStrBetweenTags("<imtext>",
											"</imtext>");
							if (holdString2 == null)
								notDone2 = false;
							else
							{
								notDone2 = false;
							}
						}
					}
				}
			}
		}
	}
	
	public void addAllowedUsersFailed(SectionEvent evt)
	{
	}
	
	public void removeAllowedUsersFailed(SectionEvent evt)
	{
	}
	
	public void removeAttributeFailed(PlaceMemberEvent evt)
	{
	}
	/**
	 * Get a particular Place Member’s Attribute
	 * 
	 * @param   attribute is a String consisting of the
	 * attribute to be processed.  It is the source of data to be normalized.
	 * 
	 * @return true if the attribute was parsed into parsedStrings, <br>
	 * 		   false if there is a problem parsing the attribute. <br>
	 */

	public boolean parseAttribute( String attribute, String[] parsedStrings )
	{
		boolean parsingStatus = false;

		String serverLoginNameAndPriorityAndServerName;
		if ( attribute.startsWith(m_placeLoggerPrefix + "_") )
			{
			}

		// An attribute shorter than the prefix plus underscore makes substring throw, which is
		// caught and reported as a failed parse.
		try
		{
			serverLoginNameAndPriorityAndServerName =
					attribute.substring(
							(m_placeLoggerPrefix + "_").length());
		}
		catch (Exception ex)
		{
			logger.writeToErrorFile(9, "Debug    ", className,
					"parseAttribute: failed to parse attribute: [" +
					attribute + "]");
			return parsingStatus;
		}

		int strServerName = 2;
		int strLoginName = 0;
		int strServerLoggingPriority = 1;
		int strAttributeCreatedTime = 3;
		int strAttributeKey = 4;
		String strServerLoggingPriorityAndServerName = null;
		String strServerNameAndCreatedTime = null;
		int indexOfUnderscore = serverLoginNameAndPriorityAndServerName.indexOf('_');
		if (indexOfUnderscore == -1)					// didn't find underscore
			{
			logger.writeToErrorFile(9, "Debug    ", className,
					"login name not found: " + serverLoginNameAndPriorityAndServerName );
			return parsingStatus;
			}
		
		try
		{
			// Login name and priority end at the first underscore found, so neither may contain
			// one; the created time keeps any later underscores.
			parsedStrings[strLoginName] =  
					serverLoginNameAndPriorityAndServerName.
					substring(0,indexOfUnderscore);
			strServerLoggingPriorityAndServerName = 
					serverLoginNameAndPriorityAndServerName.
					substring(indexOfUnderscore + 1);
			indexOfUnderscore = strServerLoggingPriorityAndServerName.indexOf('_');
			if (indexOfUnderscore == -1)				// didn't find underscore
				{
				logger.writeToDebugFile(0, "Debug    ", className,
						"priority attribute not found: " + strServerLoggingPriorityAndServerName );
				return parsingStatus;
				}
			parsedStrings[strServerLoggingPriority] = 
					strServerLoggingPriorityAndServerName.
					substring(0,indexOfUnderscore);
			strServerNameAndCreatedTime = 
					strServerLoggingPriorityAndServerName.
					substring(indexOfUnderscore + 1);
			
			indexOfUnderscore = strServerNameAndCreatedTime.indexOf('_');
			if (indexOfUnderscore == -1)				// didn't find underscore
				{
				logger.writeToDebugFile(0, "Debug    ", className,
						"priority attribute not found: " + strServerLoggingPriorityAndServerName );
				return parsingStatus;
				}
			
			parsedStrings[strServerName] = 
					strServerNameAndCreatedTime.
					substring(0,indexOfUnderscore);
			parsedStrings[strAttributeCreatedTime] =
					strServerNameAndCreatedTime.
					substring(indexOfUnderscore+1);
			
		}
		catch ( Exception xcpt )
		{
			logger.writeToExceptionFile( xcpt, 10, "Exception", className, "attribute is: " + attribute );
			return parsingStatus;
		}
	    
		parsingStatus = true;
	    if (!parsingStatus)
	    	logger.writeToDebugFile( 0, "Information", className, "attribute is: " + attribute );
	    
	    return parsingStatus;
	}
	

	/**
	 * Get a particular Place Member’s Attribute
	 * 
	 * @param   event is the event to grab and process the attribute.
	 * @return true if the attribute of the event was parsed into parsedStrings, <br>
	 * 		   false otherwise. <br>
	 */

	public boolean parseAttributeFromEvent( PlaceMemberEvent event, String[] parsedStrings  )
	{
		boolean parsingStatus = false;
		
		int strServerName = 2;
		int strLoginName = 0;
		int strServerLoggingPriority = 1;
		int strAttributeCreatedTime = 3;
		int strAttributeKey = 4;

	    try 
	    	{
		    STExtendedAttribute receivedAttr = event.getAttribute();
		    // An event without an attribute is a failed parse, not an error.
		    if ( receivedAttr == null )
		    	{
		    	return parsingStatus;
		    	}
		    String strAttribute = receivedAttr.getString();
		    logger.writeToDebugFile( 0, "Information", className, " step 3 " );	
		    int theKey = receivedAttr.getKey();
	      // The key is stored in slot 4 before parsing, so it is filled even when parseAttribute
	      // fails; parsedStrings needs at least five slots here.
	      parsedStrings[strAttributeKey] = String.valueOf(theKey);
	      logger.writeToDebugFile( 0, "Information", className, " step 4 " );	
	      parsingStatus = parseAttribute(strAttribute,parsedStrings);
	      if (!parsingStatus)
		      {
		    	logger.writeToDebugFile( 0, "Information", className, " step 5 " );	
		    	logger.writeToDebugFile( 0, "Information", className, " numeric key: " + theKey + "attribute is: " + strAttribute );
		      }
		 
	    }	
	    catch (Exception ex) 
			{
	    	// Any exception is logged and the call reports false, since parsingStatus is still
	    	// false when parseAttribute has not returned.
	    	logger.writeToExceptionFile( ex, 10, "Exception",className, " parseAttributeFromEvent exception getting attribute key"+ ex.toString() );
			}
	    return parsingStatus;
	}

}
