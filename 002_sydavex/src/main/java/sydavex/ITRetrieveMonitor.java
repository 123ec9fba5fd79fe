package sydavex;

import com.lotus.sametime.im.Im;
import com.lotus.sametime.places.UserInPlace;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.Deflater;

/**
 * The ITRetrieveMonitor class is a thread that executes to retrieve archive
 *  data for a place that has been logged and for specific request to retrieve
 * archive data on the fly.  When an ITRetrieveRequest is submitted to the
 * m_vectorQueue object the ITRetrieveMonitor thread picks it up and
 * processes the request.
*/
public class ITRetrieveMonitor extends Thread implements ITArchiveChatDataConstants
{
    // Logger for logging messages
    private Log4JWrapper logger = null;
    /**
     * Fully qualified class name, passed as the category argument of every log call in this class.
     */
    private static final String className = ITRetrieveMonitor.class.getName();
    private ITAppParameters m_appParameters = null;
    
    String   m_serverName = null;
    
    
    /**
     * Session that supplies m_sendDatalockObject, which guards sends when m_sendDataSynchFlag is
     * set, and the admin IM reference that sendToAdmin uses; it is assigned only by the
     * four-argument constructor.
     */
    ITSametimeServerSession m_STSession = null;

    /**
     * Loop flag for run. Within this class it is cleared only when an exit request is popped, and
     * the while test sees the new value on the very next check.
     */
    boolean m_keepRunning = true;
    /**
     * Copied once from the application parameters by the constructor. When true, every sendData
     * call in run is made while holding m_STSession.m_sendDatalockObject, so sends from this
     * thread never overlap with any other code that locks the same object.
     */
    boolean m_sendDataSynchFlag = false;
    
    /**
     * Request queue shared with the producers of requests. It is assigned by setMonitorVector,
     * which has to happen before the thread starts, because run calls length and pop on it in
     * every pass and casts each popped element to ITRetrieveRequest.
     */
    protected ITQueue     m_vectorQueue;
    private String  m_placeLoggerPrefix = null;
    /**
     * Counts the passes of the run loop, including passes that end in an exception; only this
     * thread writes it.
     */
    public long m_iCounter = 0;
	
	/**
	 * Leaves the logger, session, parameters and queue null. setLogger and setMonitorVector can
	 * supply the logger and the queue afterwards, but m_STSession and m_appParameters are assigned
	 * only by the other constructor.
	 */
	public ITRetrieveMonitor()
	{
	}
	
    /**
     * Constructs an ITRetrieveMonitor thread.
     * @param appParameters -- The application parameters.
     * @param session -- The Sametime server session used for sending data.
     * @param serverName -- The full abbreviated name of the server.
     * @param logActivity -- Logger object for writting trace and error log information.
     */
	public ITRetrieveMonitor(ITAppParameters appParameters, ITSametimeServerSession session, String serverName, Log4JWrapper logActivity)
	{
		// The logger is stored first because the next statement already logs through it, so a null
		// logActivity fails right here.
		this.logger = logActivity;
		this.logger.writeToDebugFile(6, "Debug    ", className,
                "Entering  constructor ITRetrieveMonitor(LogActivity logActivity).");
			
        m_STSession = session;
        m_appParameters = appParameters;
		m_serverName = serverName;
        
        // Both settings are read once at construction, so later changes made to appParameters are
        // not seen by this thread.
        m_placeLoggerPrefix = m_appParameters.getPlaceLoggerPrefix();
        m_sendDataSynchFlag = m_appParameters.getSynchronizeSendData();
		
        this.logger.writeToDebugFile(6, "Debug    ", className, "Exiting  constructor.");
	}

    /**
     * Main loop. Each pass pops one request and dispatches on m_requestType: every type except
     * RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED first builds and sends an archive, and the two merge
     * types then run the merge step. An exception thrown anywhere in a pass is logged by the outer
     * catch and the loop goes on with the next request, so one bad request does not end the
     * thread.
     */
    public void run()
    {
        this.logger.writeToDebugFile(6, "Debug    ", className, "Entrying runNotes.");
        this.logger.writeToDebugFile(6, "Debug    ", className, "ITRetrieveMonitor.runNotes() is starting.");
        
        int  tempCount = 0;
        // Per-request statistics: entries rejected as too old, entries accepted into the payload,
        // and entries without a date. They are reset at the start of each pass and written to the
        // log once the send stage is over.
        long toOldToReturnChats = 0;
        long okToReturnChats = 0;
        long nullToReturnChats = 0;
        Date createdDate  = null;
        
        while (m_keepRunning)
        {
            try
            {
                m_iCounter++;
                toOldToReturnChats = 0;
                okToReturnChats = 0;
                nullToReturnChats = 0;
                this.logger.writeToDebugFile(6, "Debug    ", className,
                        "ITRetrieveMonitor.runNotes() is running." + m_iCounter);
                
                 this.logger.writeToDebugFile(6, "Debug    ", className, "ITRetrieveMonitor.runNotes() look for  request .");
                 this.logger.writeToDebugFile(6, "Debug    ", className,
                         "ITRetrieveRequest number of request in queue: " + m_vectorQueue.length());
                 
                // Each queued element must be an ITRetrieveRequest; any other type raises
                // ClassCastException, which the outer catch logs before the next pass. The next
                // statement dereferences the result, so a null element ends in that same catch.
                ITRetrieveRequest myRequest = 
                        (ITRetrieveRequest) m_vectorQueue.pop();
                
                this.logger.writeToDebugFile(6, "Debug    ", className,
                        "ITRetrieveRequest request type current in queue: " + myRequest.m_requestType);
                
                // compareTo(...) == 0 is an exact, case-sensitive string match. The exit request
                // only clears m_keepRunning, and continue goes back to the while test, which ends
                // the loop without touching the queue again.
                if (myRequest.m_requestType.compareTo("EXIT_RETRIEVE_MONITOR_THREAD_NOW") == 0)
                {
                    m_keepRunning = false;
                    continue;
                }
                else if (myRequest.m_requestType.compareTo("RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED") != 0)
                {
                
                    // The archive is built and sent for every request type except
                    // RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED, which goes straight to the merge
                    // step further down.
                    toOldToReturnChats = 0;
                    okToReturnChats = 0;
                    nullToReturnChats = 0;
                    long arrivalTimeInSecond   = System.currentTimeMillis()/1000;

                    this.logger.writeToDebugFile(6, "Debug    ", className, "ITRetrieveMonitor.runNotes() found a  request .");
                    
                    int  excludeOlderThenHours       = myRequest.m_hoursLimitOnReturnedArchives;
                    // Converts the hour limit into a millisecond window; a limit of 24 hours gives
                    // 24 × 60 × 60 × 1000 = 86,400,000 ms. The 60L literal turns the product into
                    // long arithmetic, so large hour values do not overflow int.
                    long excludeInMillieSeconds      = excludeOlderThenHours * 60L*60*1000;
                    Date currentDate                 = new Date();
                    // Cutoff is now minus the window; entries created strictly before it are left
                    // out of the payload. With a limit of 0 the cutoff is the current instant, so
                    // only entries stamped at or after that moment pass.
                    Date oldestChatDateAllowed       = new Date(currentDate.getTime()-excludeInMillieSeconds);
                    this.logger.writeToDebugFile(6, "Debug    ", className,
                              "do not return chats before this date [" +oldestChatDateAllowed.toString() + "]");

                    UserInPlace myUserInPlace = myRequest.m_userInPlace;
                    // A request without a usable requester is dropped at this point. continue
                    // returns to the top of the loop, so for merge requests the merge step below
                    // is skipped as well.
                    if (myUserInPlace == null || myUserInPlace.getName() == null || myUserInPlace.getName().equals("")) 
                    {
                        this.logger.writeToDebugFile(6, "Debug    ", className,
                                "Invalid myUserInPlace data in ITRetrieveRequest");
                        continue;
                    }
                    
                    // The request carries a reference to the place's live cache. A null reference
                    // fails on the next statement and the outer catch drops the request.
                    ManageCacheArray cachedHistory = 
                        myRequest.getcachedHistoryReference();

                    this.logger.writeToDebugFile(6, "Debug    ", className,
                            "cache history ref size in ITRetrieveRequest" + cachedHistory.GetSize());

                    // Four buffers are used so the archive size, which is known only after the
                    // body has been built, can still be placed ahead of the body in the final
                    // payload.
                    StringBuffer placeHistory = new StringBuffer();
                    StringBuffer placeHistoryHeader = new StringBuffer();
                    StringBuffer placeHistoryBody   = new StringBuffer();
                    StringBuffer placeHistorySize   = new StringBuffer();
                    
                    // Only logged-history requests that carry a server/place/time value get it,
                    // followed by a comma, ahead of the XML declaration, so that value becomes the
                    // leading field of the payload.
                    if(myRequest.m_requestType.compareTo("RETRIEVE_LOGGEDHISTORY_CACHED") == 0  && 
                           myRequest.m_serverAndPlaceNameAndCurrentTime != null)
                    {    
                        placeHistoryHeader.append(myRequest.m_serverAndPlaceNameAndCurrentTime+",");
                    }    
                    // Payload layout once assembled: the optional prefix, the XML declaration, the
                    // opening '< archive>' tag with its inner space, <archivesize>N</archivesize>,
                    // one entry per accepted chat, then '< /archive>'. testParsing searches for
                    // these exact spaced tags.
                    placeHistoryHeader.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                    placeHistoryHeader.append("< archive>");
                    
                    // Counts every array slot visited, including slots rejected by the cast and
                    // entries left out as too old, so it can exceed the archive size written to
                    // the payload.
                    int  numberOfEntries = 0;
                    ITCacheArrayEntry objTemp = null;
                    Object cachedObjHistory[] = null;
                    String strTemp;
                    String strCreatedDate = null;
                    // The cache is copied into a plain array while its monitor is held, so the
                    // filtering and formatting below run without the lock and do not see entries
                    // added meanwhile; the array length is fixed by m_nSize at the moment of the
                    // copy.
                    synchronized(cachedHistory)
                    {
                        cachedObjHistory = new Object[cachedHistory.m_nSize];
                        cachedHistory.loadCurrentCachedData(cachedObjHistory);
                    }

                    for (int i = 0; i < cachedObjHistory.length; i++)
                    {
                        numberOfEntries++;
                        try
                        {
                                // A slot that is not an ITCacheArrayEntry throws
                                // ClassCastException here; the catch below logs it and the loop
                                // continues with the next slot, so that slot adds nothing to the
                                // payload.
                                objTemp = (ITCacheArrayEntry)cachedObjHistory[i];
                                strTemp = objTemp.getChatText().toString();

                                // getCreatedDate gives epoch milliseconds. The numeric string, not
                                // a formatted date, is what goes into <createtime>, and
                                // parseArchiveData reads it back with new Long(...).
                                createdDate = new Date(objTemp.getCreatedDate());
                                strCreatedDate = String.valueOf(objTemp.getCreatedDate());
                                
                            if (createdDate == null)
                            {
                                nullToReturnChats++;
                            }
                            else if (createdDate.before(oldestChatDateAllowed))
                            {
                                // Entries older than the cutoff are skipped entirely: continue
                                // bypasses both the header and the chat text append that follows.
                                toOldToReturnChats++;
                                continue;
                            }
                            else
                            {
                                // An accepted entry gets a <chatheader> with nine child elements
                                // in a fixed order; parseArchiveData reads them back in that same
                                // order and stops parsing at the first one it cannot find.
                                okToReturnChats++;
                                
                                placeHistoryBody.append("<chatheader>");
                                placeHistoryBody.append("<createtime>");
                                placeHistoryBody.append(strCreatedDate);
                                placeHistoryBody.append("</createtime>");
                                placeHistoryBody.append("<postername>");
                                placeHistoryBody.append(objTemp.getUserName());
                                placeHistoryBody.append("</postername>");
                                placeHistoryBody.append("<placename>");
                                placeHistoryBody.append(objTemp.getPlaceName());
                                placeHistoryBody.append("</placename>");
                                placeHistoryBody.append("<servername>");
                                placeHistoryBody.append(objTemp.getServerName());
                                placeHistoryBody.append("</servername>");
                                placeHistoryBody.append("<islogged>");
                                placeHistoryBody.append(objTemp.getIslogged());
                                placeHistoryBody.append("</islogged>");
                                placeHistoryBody.append("<recordtype>");
                                placeHistoryBody.append(objTemp.getRecordType());
                                placeHistoryBody.append("</recordtype>");
                                placeHistoryBody.append("<problemtype>");
                                placeHistoryBody.append(objTemp.getProblemType());
                                placeHistoryBody.append("</problemtype>");
                                placeHistoryBody.append("<notesuniqueid>");
                                placeHistoryBody.append(objTemp.getNotesUniqueId());
                                placeHistoryBody.append("</notesuniqueid>");
                                placeHistoryBody.append("<placeloggername>");
                                placeHistoryBody.append(objTemp.getPlaceLoggerName());
                                placeHistoryBody.append("</placeloggername>");
                                placeHistoryBody.append("</chatheader>");
                             }   
                            
                         // add chat text as required by place timestamp snapshot request
                                placeHistoryBody.append(strTemp);

                         // free up unused references
                                objTemp = null;
                                strTemp = null;
                          }
                          catch (ClassCastException ex)
                          {
                                // Logs the rejected slot together with its running position;
                                // numberOfEntries has already counted it.
                                this.logger.writeToExceptionFile(ex, 10, "Debug    ", 
                                        className, "EXCEPTION ITRetrieveMonitor.runNotes() ClassCastException ");
                                
                                this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "ITRetrieveMonitor.runNotes() - numOfEntries " + numberOfEntries + ")");
                                this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "ITRetrieveMonitor.runNotes() - " + ex.toString() + ")");
                                this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "ITRetrieveMonitor.runNotes() - temp " + objTemp + ")");
                        }
                    }

                   // update the header chat count for the body
                   long[] countChats = new long[1];
                   countChats[0] = okToReturnChats;
                   okToReturnChats = countChats[0];
            
                    // The closing tag carries the same inner space as the opening '< archive>' tag
                    // written into the header.
                    placeHistoryBody.append("< /archive>");
                    
                    placeHistorySize.append("<archivesize>");
                    placeHistorySize.append(String.valueOf(okToReturnChats));
                    placeHistorySize.append("</archivesize>");
                    
                    // The nested appends put the pieces in order: the size tag is prepended to the
                    // body, that result is appended after the header, and the whole is copied into
                    // placeHistory. With 3 accepted chats the text reads prefix, declaration, '<
                    // archive>', '<archivesize>3</archivesize>', the three entries, then '<
                    // /archive>'. The size counts only accepted entries, matching the number of
                    // headers written.
                    placeHistory.append(placeHistoryHeader.append(placeHistorySize.append(placeHistoryBody)));
                    
                    // Writes the full payload text to the debug log at level 6, so for large
                    // caches this single line can be very long.
                    this.logger.writeToDebugFile(6, "Debug    ", className,
                            "extracted archiveData " + placeHistory.toString());
                    
                    this.logger.writeToDebugFile(6, "Debug    ", className,
                            "ITRetrieveMonitor.runNotes() place history entries " + numberOfEntries);

                    if (tempCount == 0) 
                    {
                        tempCount++;
                    }       

                    // Message type numbers passed as the first argument of sendData. Which one is
                    // used depends on whether the request is a logged-history request or a direct
                    // retrieval, and on whether compressed bytes are available.
                    final int ITPLACE_ARCHIVEDATA                 = 100;
                    final int ITPLACE_ARCHIVEDATACOMPRESSED       = 1205;
                    final int ITPLACE_LOGGEDARCHIVEDATA           = 1200;
                    final int ITPLACE_LOGGEDARCHIVEDATACOMPRESSED = 1205;
                    final int ITPLACE_RETRIEVEDARCHIVEDATA           = 1250;
                    final int ITPLACE_RETRIEVEDARCHIVEDATACOMPRESSED = 1255;
                    
                    this.logger.writeToDebugFile(6, "Debug    ", className,
                            "ITRetrieveMonitor.runNotes() calling send data ");
                    
                    // Send stage. Exceptions escaping it, such as UnsupportedEncodingException
                    // from getBytes("UTF8") or a failure while sending to the requester, are
                    // caught by the matching catch, logged, and do not prevent the statistics
                    // logging or the merge step that follow.
                    try
                    {
                            // request for logged history of a place: forward the archive
                            // data to the users in the forward list
                       if (myRequest.m_requestType.compareTo("RETRIEVE_LOGGEDHISTORY_CACHED") == 0)
                       {   
                        // A null result from CompressArchiveData means compression failed. The
                        // same recipients then get the uncompressed text under
                        // ITPLACE_LOGGEDARCHIVEDATA.
                        if (myRequest.isArchiveToBeCompressed())
                        {
                            
                            // The payload is encoded as UTF-8 and deflated once, and the same byte
                            // array is then sent to every recipient in the forward list.
                            byte[] compressedData = CompressArchiveData(placeHistory.toString().getBytes("UTF8"));
                            
                            if (compressedData == null)
                            {
                                    this.logger.writeToDebugFile(0, "Debug    ", className,
                                        "ITRetrieveMonitor.runNotes() problem compressing the archive data ");

                                    // Forward-list delivery: a null list sends nothing and null
                                    // slots are skipped. Each recipient has its own try/catch, so
                                    // a failed send is logged and the remaining recipients are
                                    // still served.
                                    UserInPlace users[] = myRequest.m_forwardToUsers;
                                    if (users != null)
                                    {
                                        String requestor = myRequest.m_userInPlace.getName();
                                        
                                        for (int i = 0 ; i < users.length; i++)
                                        {
                                                if (users[i] != null)
                                                {
                                                    try
                                                    {
                                                    this.logger.writeToDebugFile(0, "Debug    ", className,
                                                    "ITRetrieveMonitor.runNotes() step 5 NOT COMPRESSED");

                                                    // Recipients whose place is named
                                                    // ServerInterfacePlace are skipped; they receive
                                                    // neither the payload nor an admin echo.
                                                    if (users[i].getPlace().getName().compareTo("ServerInterfacePlace") != 0)
                                                    {
                                                    this.logger.writeToDebugFile(0, "Debug    ", className,
                                                    "ITRetrieveMonitor.runNotes() step 6 NOT COMPRESSED");

                                                    this.logger.writeToDebugFile(0, "Debug    ", className,
                                                    "ITRetrieveMonitor.runNotes() step 7 NOT COMPRESSED and send to [ "+
                                                    users[i].getName() +"] ["+
                                                    users[i].getPlace().getName()+"]");

                                                    this.logger.writeToDebugFile(0, "Debug    ", className,
                                                        "send type : " + ITPLACE_LOGGEDARCHIVEDATA);
                                                        
                                                    // With the synchronization flag set, the send
                                                    // happens inside the session's shared lock;
                                                    // otherwise this thread calls sendData directly.
                                                    if (m_sendDataSynchFlag)
                                                    {
                                                        synchronized(m_STSession.m_sendDatalockObject)
                                                        {
                                                            users[i].sendData(ITPLACE_LOGGEDARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                                        }
                                                    }     
                                                    else
                                                    {
                                                        users[i].sendData(ITPLACE_LOGGEDARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                                    }     
                                                    // The admin echo is sent only after sendData has
                                                    // returned without throwing for this recipient.
                                                    sendToAdmin("Sent ITPLACE_LOGGEDARCHIVEDDATA response to: "+users[i].getName());
                                                }
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                        this.logger.writeToExceptionFile(ex, 10, "Exception", 
                                                            className, "Exception thrown "+ex.getMessage());
                                                        int h = 0;

                                                    }
                                                }    
                                            }
                                    }        
                                    else
                                    {
                                        int hhh  = 0;

                                    }        
                            }
                            else
                            {
                                // Compression succeeded: every eligible forward recipient gets the
                                // same compressed byte array under the compressed logged-data
                                // type.
                                UserInPlace users[] = myRequest.m_forwardToUsers;
                                if (users != null)
                                {
                                    String requestor = myRequest.m_userInPlace.getName();
                                    
                                    for (int i = 0 ; i < users.length; i++)
                                    {
                                            if (users[i] != null)
                                            {
                                                try
                                                {
                                                this.logger.writeToDebugFile(0, "Debug    ", className,
                                                "ITRetrieveMonitor.runNotes() step 5 COMPRESSED");

                                                if (users[i].getPlace().getName().compareTo("ServerInterfacePlace") != 0)
                                                {
                                                this.logger.writeToDebugFile(0, "Debug    ", className,
                                                "ITRetrieveMonitor.runNotes() step 6 COMPRESSED");
                                                    this.logger.writeToDebugFile(0, "Debug    ", className,
                                                    "ITRetrieveMonitor.runNotes() step 7 COMPRESSED send to"+
                                                    users[i].getName());
                                                    this.logger.writeToDebugFile(0, "Debug    ", className,
                                                        "send type : " + ITPLACE_LOGGEDARCHIVEDATACOMPRESSED);
                                                    if (m_sendDataSynchFlag)
                                                    {
                                                        synchronized(m_STSession.m_sendDatalockObject)
                                                        {
                                                            users[i].sendData(ITPLACE_LOGGEDARCHIVEDATACOMPRESSED,compressedData);
                                                        }
                                                    }   
                                                    else
                                                    {   
                                                        users[i].sendData(ITPLACE_LOGGEDARCHIVEDATACOMPRESSED,compressedData);
                                                    }   
                                                    sendToAdmin("Sent ITPLACE_LOGGEDARCHIVEDATACOMPRESSED response to: "+users[i].getName());

                                                }
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                        this.logger.writeToExceptionFile(ex, 10, "Exception", 
                                                            className, "Exception thrown "+ex.getMessage());
                                                        int h = 0;

                                                    }
                                                }    
                                            }
                                }        
                                else
                                {
                                    int hhh  = 0;

                                }        

                            }
                                    
                         }
                        else
                        {
                            // Logged-history request without compression: the same forward-list
                            // rules apply, and the uncompressed UTF-8 payload is sent with
                            // ITPLACE_ARCHIVEDATA.
                            UserInPlace users[] = myRequest.m_forwardToUsers;
                            if (users != null)
                            {
                                String requestor = myRequest.m_userInPlace.getName();

                                for (int i = 0 ; i < users.length; i++)
                                {
                                        if (users[i] != null)
                                        {
                                            try
                                            {
                                            this.logger.writeToDebugFile(0, "Debug    ", className,
                                            "ITRetrieveMonitor.runNotes() step 5 NOT COMPRESSED");

                                            if (users[i].getPlace().getName().compareTo("ServerInterfacePlace") != 0)
                                            {
                                            this.logger.writeToDebugFile(0, "Debug    ", className,
                                            "ITRetrieveMonitor.runNotes() step 6 NOT COMPRESSED");

                                            this.logger.writeToDebugFile(0, "Debug    ", className,
                                            "ITRetrieveMonitor.runNotes() step 7 NOT COMPRESSED and send to [ "+
                                            users[i].getName() +"] ["+
                                            users[i].getPlace().getName()+"]");

                                            this.logger.writeToDebugFile(0, "Debug    ", className,
                                            "send type : " + ITPLACE_ARCHIVEDATA);

                                                if (m_sendDataSynchFlag)
                                                {
                                                    synchronized(m_STSession.m_sendDatalockObject)
                                                    {
                                                        users[i].sendData(ITPLACE_ARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                                    }
                                                }   
                                                else
                                                {
                                                    users[i].sendData(ITPLACE_ARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                                }  
                                                sendToAdmin("Sent ITPLACE_ARCHIVEDATA response to: "+users[i].getName());

                                        }
                                            }
                                            catch (Exception ex)
                                            {
                                                this.logger.writeToExceptionFile(ex, 10, "Exception", 
                                                className, "Exception thrown "+ex.getMessage());
                                                int h = 0;

                                            }
                                        }
                                    }
                            }        
                            else
                            {
                                int hhh  = 0;

                            }        

                        }
                        }  // RETRIEVE_LOGGEDHISTORY_CACHED
                        else
                        if (myRequest.m_requestType.compareTo("RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED") == 0)
                       {   
                            // do nothing as handled above
                       }
                       else
                        {
                            // Direct retrieval: the payload goes back to the requesting user only,
                            // not to the forward list. This path also serves
                            // RETRIEVE_MERGELOGGEDHISTORY_CACHED, whose requester receives the
                            // archive before the merge step below runs. RETRIEVE_HISTORY_CACHED is
                            // answered with the logged-data type numbers, every other type
                            // arriving here with the retrieved-data numbers.
                            this.logger.writeToDebugFile(6, "Debug    ", className,
                            "ITRetrieveMonitor.runNotes() step 9 ");

                            if (myRequest.isArchiveToBeCompressed())
                        {
                            
                            // The requester path compresses on its own; the result is used only
                            // for this single recipient.
                            byte[] compressedData = CompressArchiveData(placeHistory.toString().getBytes("UTF8"));
                            
                            if (compressedData == null)
                            {
                                    this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "ITRetrieveMonitor.runNotes() step 10 NOT COMPRESSED");

                                    this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "ITRetrieveMonitor.runNotes() problem compressing the archive data send to and send to [ "+
                                    myUserInPlace.getName() +"] ["+
                                    myUserInPlace.getPlace().getName()+"]");
                                    
                                    // When compression gave no bytes, the requester gets the
                                    // uncompressed UTF-8 payload, with the type number chosen by
                                    // request type as described above.
                                    if (myRequest.m_requestType.compareTo("RETRIEVE_HISTORY_CACHED") != 0)
                                    {
                                        this.logger.writeToDebugFile(6, "Debug    ", className,
                                            "send type : " + ITPLACE_RETRIEVEDARCHIVEDATA);
                                            if (m_sendDataSynchFlag)
                                            {    
                                                synchronized(m_STSession.m_sendDatalockObject)
                                                {
                                                    // sent as UTF-8, like the LOGGED branch
                                                    myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                                }
                                            }     
                                            else
                                            {
                                                myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                            }     
                                            // The admin echo names the requester and follows the
                                            // send, so a sendData exception skips it and reaches
                                            // the send-stage catch.
                                            sendToAdmin("Sent ITPLACE_RETRIEVEDARCHIVEDATA response to: "+ myUserInPlace.getName());
                                    }
                                    else
                                    {
                                        this.logger.writeToDebugFile(6, "Debug    ", className,
                                            "send type : " + ITPLACE_LOGGEDARCHIVEDATA);
                                        if (m_sendDataSynchFlag)
                                        {    
                                            synchronized(m_STSession.m_sendDatalockObject)
                                            {   
                                                myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                            }
                                        }     
                                        else
                                        {
                                            myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                        }
                                        sendToAdmin("Sent ITPLACE_LOGGEDARCHIVEDATA response to: "+ myUserInPlace.getName());
                                    }
                            }
                            else
                            {
                                    // compressedData is non-null on this path and is sent
                                    // unchanged to the requester.
                                    this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "ITRetrieveMonitor.runNotes() step 11 COMPRESSED "+
                                    myUserInPlace.getName());

                                    this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "ITRetrieveMonitor.runNotes() problem compressing the archive data send to and send to [ "+
                                    myUserInPlace.getName() +"] ["+
                                    myUserInPlace.getPlace().getName()+"]");
                                    
                                    if (myRequest.m_requestType.compareTo("RETRIEVE_HISTORY_CACHED") != 0)
                                    {
                                        this.logger.writeToDebugFile(6, "Debug    ", className,
                                            "send type : " + ITPLACE_RETRIEVEDARCHIVEDATACOMPRESSED);
                                            if (m_sendDataSynchFlag)
                                            {
                                                synchronized(m_STSession.m_sendDatalockObject)
                                                {
                                                myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATACOMPRESSED,compressedData);
                                                }
                                            }     
                                            else
                                            { 
                                                myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATACOMPRESSED,compressedData);
                                            }    
                                            sendToAdmin("Sent ITPLACE_RETRIEVEDARCHIVEDATA response to: "+ myUserInPlace.getName());
                                    }
                                    else
                                    {
                                        this.logger.writeToDebugFile(6, "Debug    ", className,
                                            "send type : " + ITPLACE_LOGGEDARCHIVEDATACOMPRESSED);

                                        if (m_sendDataSynchFlag)
                                        {    
                                            synchronized(m_STSession.m_sendDatalockObject)
                                            {
                                                myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATACOMPRESSED,compressedData);
                                            }
                                        }     
                                        else
                                        {
                                            myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATACOMPRESSED,compressedData);
                                        }     
                                        sendToAdmin("Sent ITPLACE_LOGGEDARCHIVEDATA response to: "+ myUserInPlace.getName());
                                    }
                                    
                            }        
                        }
                        else
                        {
                            // Compression was not requested: the uncompressed UTF-8 payload goes
                            // to the requester, with the same choice of type number as in the
                            // compressed case.
                            this.logger.writeToDebugFile(6, "Debug    ", className,
                            "ITRetrieveMonitor.runNotes() step 12 NOT COMPRESSED "+
                            myUserInPlace.getName());

                            this.logger.writeToDebugFile(6, "Debug    ", className,
                            "ITRetrieveMonitor.runNotes() problem compressing the archive data send to and send to [ "+
                            myUserInPlace.getName() +"] ["+
                            myUserInPlace.getPlace().getName()+"]");

                            if (myRequest.m_requestType.compareTo("RETRIEVE_HISTORY_CACHED") != 0)
                            {
                                this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "send type : " + ITPLACE_RETRIEVEDARCHIVEDATA);
                                if (m_sendDataSynchFlag)
                                {    
                                    synchronized(m_STSession.m_sendDatalockObject)
                                    {    
                                        myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                    }
                                }     
                                else
                                {
                                    myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                }     
                                sendToAdmin("Sent ITPLACE_RETRIEVEDARCHIVEDATA response to: "+ myUserInPlace.getName());
                            }
                            else
                            {
                                this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "send type : " + ITPLACE_LOGGEDARCHIVEDATA);
                                if (m_sendDataSynchFlag)
                                {    
                                    synchronized(m_STSession.m_sendDatalockObject)
                                    {   
                                    myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                    }
                                }     
                                else
                                {
                                    myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATA,placeHistory.toString().getBytes("UTF8"));
                                }  
                                sendToAdmin("Sent ITPLACE_LOGGEDARCHIVEDATA response to: "+ myUserInPlace.getName());
                        }
                        }      
                    }
                     
                }
                catch(Exception ex)
                {
                    // catch an exceptions and ignored the failed attempt to send a chat message
					this.logger.writeToExceptionFile(ex, 
							10,
							"Debug    ", className, 
							"EXCEPTION ITRetrieveMonitor.runNotes() got exception during send data " + ex.toString());

                }
                
                // These statistics are logged whether or not the send stage threw, because its
                // catch ends before this point.
                this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "\t place id  = "+myRequest.getPlaceID());
                this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "\t retrievd # chats = "+numberOfEntries);
                this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "\t refused as to old # chats = "+toOldToReturnChats);
                this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "\t accepted # chats = "+okToReturnChats);
                this.logger.writeToDebugFile(6, "Debug    ", className,
                                    "\t null # chats = "+nullToReturnChats);

                placeHistory = null;
                
                this.logger.writeToDebugFile(6, "Debug    ", className,
                            "ITRetrieveMonitor.runNotes() returned send data ");
                
                }
                  
                // Runs for RETRIEVE_MERGELOGGEDHISTORY_CACHED after the archive built above has
                // already been sent, and for RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED, which sends nothing.
                if((myRequest.m_requestType.compareTo("RETRIEVE_MERGELOGGEDHISTORY_CACHED") == 0)
                    || (myRequest.m_requestType.compareTo("RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED") == 0))
                {
                    // get a snapshot of the current archive data and processing
                    // individually
                    ManageCacheArray currentArchiveData = myRequest.m_cachedHistoryReference;

                    // The live cache stays locked while the received archive is parsed, the
                    // snapshot is built and sorted, entries are matched and the new ones are
                    // inserted, so other code that synchronizes on this cache object waits until
                    // the merge is complete. An exception in here releases the lock and reaches
                    // the outer catch.
                    synchronized (currentArchiveData)
                    {
                        // extract list of chats to merge with current archive list                    
                        ManageCacheArray sendArchiveData = new ManageCacheArray();
                        // Rebuilds cache entries from the archive text carried in the request. A
                        // missing or out-of-range archivesize leaves sendArchiveData empty, in
                        // which case nothing is merged.
                        parseArchiveData(sendArchiveData,myRequest.m_archiveData);


                        this.logger.writeToDebugFile(4, "Debug    ", className, "****************************************");
                        // Debug dump of the parsed entries in the order they were parsed, before
                        // sorting.
                        proveSortDone1(sendArchiveData,"sendArchive");
                        this.logger.writeToDebugFile(4, "Debug    ", className, "****************************************");

                        // now sort this new list for comparison by merge routinue.
                        int[] indirectSend = new int[sendArchiveData.m_nSize];
                        // Identity permutation 0..n-1. The sort reorders these indexes rather than
                        // the entries, and the matching step walks the entries through them.
                        for (int k = 0; k < indirectSend.length; k++ ) indirectSend[k] = k;

                        sendArchiveData.SortIndexByPlaceUserNameChatDate(indirectSend, 1);

                        this.logger.writeToDebugFile(4, "Debug    ", className, "****************************************");
                        proveSortDone2(sendArchiveData,"sendArchive",indirectSend);
                        this.logger.writeToDebugFile(4, "Debug    ", className, "****************************************");


                        // place to hold merge data that does not conflict
                        ManageCacheArray mergeArchive = new ManageCacheArray();

                        // create a snapshot of array list
                        ManageCacheArray snapshotArchiveData;

                        // A cache without backing storage is matched against an empty collection,
                        // so every received entry becomes a merge candidate.
                        if (currentArchiveData.GetDataPtr() == null)
                        {
                            // empty collection used for merge purposities
                            snapshotArchiveData = new ManageCacheArray();
                        }
                        else
                        {
                            // create a copy of collection used for merge
                            snapshotArchiveData = 
                                new ManageCacheArray(currentArchiveData.GetDataPtr(), currentArchiveData.m_nSize);
                        }
        
       
                        this.logger.writeToDebugFile(4, "Debug    ", className, 
                            "RETRIEVE_MERGELOGGEDHISTORY_CACHED ****************************************");

                        // Debug dump of the snapshot in stored order, followed by the same dump in
                        // sorted order once the index array has been sorted.
                        proveSortDone1(snapshotArchiveData,"snapshotArchive");
                        this.logger.writeToDebugFile(4, "Debug    ", className, "****************************************");

                        // now sort this new list for comparison by merge routinue.
                        int[] indirectSnapshot = new int[snapshotArchiveData.m_nSize];
                        for (int k = 0; k < indirectSnapshot.length; k++ ) indirectSnapshot[k] = k;

                        // get sorted indirectsnapshot
                        snapshotArchiveData.SortIndexByPlaceUserNameChatDate(indirectSnapshot, 1);


                        this.logger.writeToDebugFile(4, "Debug    ", className, "****************************************");
                       proveSortDone2(snapshotArchiveData,"snapshotArchive",indirectSnapshot);
                        this.logger.writeToDebugFile(4, "Debug    ", className, "****************************************");
                        
                        // get merged archive 
                        determineArchiveDataToMerge(mergeArchive,indirectSend,sendArchiveData, indirectSnapshot,snapshotArchiveData);

                        // now sort the merge data
                        int[] indirectMergeData = new int[mergeArchive.m_nSize];
                        // The candidates are index-sorted like the other two lists, but
                        // mergeArchiveData walks mergeArchive in stored order and places each
                        // entry by date, so this index array feeds only the debug dump that
                        // follows.
                        for (int k = 0; k < indirectMergeData.length; k++ ) indirectMergeData[k] = k;
                        mergeArchive.SortIndexByPlaceUserNameChatDate(indirectMergeData, 1);

                        this.logger.writeToDebugFile(6, "Debug    ", className, "****************************************");
                        proveSortDone2(mergeArchive,"mergeArchive",indirectMergeData);
                        this.logger.writeToDebugFile(6, "Debug    ", className, "****************************************");


                        this.logger.writeToDebugFile(6, "Debug    ", className, 
                            "RETRIEVE_MERGELOGGEDHISTORY_CACHED ****************************************");

                        // merge [merge cache] data into [main cache]
                        mergeArchiveData(mergeArchive,currentArchiveData);

                    }

                    // get list of users to send data to; only checked for null
                    UserInPlace users[] = myRequest.m_forwardToUsers;
                    if (users == null)
                    {
                       this.logger.writeToDebugFile(0, "Debug    ", className, "No users in forward list");
                       // The merge above has already been applied; the next queued request is taken.
                       continue;
                    }

                }
                
            }
            catch(Exception ex)
            {
                // catch an exceptions and ignored the failed attempt to send a chat message
                this.logger.writeToExceptionFile(ex, 
                        10,
                        "Debug    ", className, 
                        "EXCEPTION ITRetrieveMonitor.runNotes() Exception " + ex.toString());

            }
            
        }
           
       // Reached only after an exit request has cleared m_keepRunning.
       this.logger.writeToDebugFile(9,
                "Debug    ", className, "ITRetrieveMonitor.runNotes() is ending ");
          
        this.logger.writeToDebugFile(9, "Debug    ", className,
                "Exiting runNotes.");
         
    }

    /**
     * Formats chat transactions held by the request into an archive body using the same
     * header-plus-chatrec layout run produces, adding one to countChats[0] for each chat the loop
     * body handles; the one-element array lets the caller read the updated count back. Returns at
     * once when the request has no transaction group, and holds that group's lock while reading
     * it.
     */
    public void appendAnyTransactionChats(StringBuffer placeHistoryBody, 
        ITRetrieveRequest myRequest, long[] countChats)
    {
        if (myRequest.m_transactionsGroup == null)
        {
            return;
        }

        // Locking the group keeps other code that synchronizes on it from changing the group while
        // its transactions are read here.
        synchronized(myRequest.m_transactionsGroup)
        {
            int transactionGrpSz = 
                myRequest.m_transactionsGroup.m_nSize;

            ManageCacheArray transactions = null;
            ITChatEntry myChat = null;
            String strCreatedTime = null; 

            transactionGrpSz = 0;

            for(int i = 0; i < transactionGrpSz; i++)
            {
                try
                {
                    // A group element that is not an ITStoreChatTransactions, or any other failure
                    // while reading it, is logged and that element is skipped.
                    transactions = 
                        ((ITStoreChatTransactions)(myRequest.m_transactionsGroup.GetAt(i))).m_chatTransactions;
                }
                catch(Exception ex)
                {
                    this.logger.writeToExceptionFile(ex,
                            10, "Exception", className,
                            "Exception thrown " + ex.getMessage());
                    continue;
                }
                this.logger.writeToDebugFile(4, "Debug    ", className,
                            "transactions size  : " + transactions.m_nSize);

                for(int j = 0; j < transactions.m_nSize; j++)
                {
                    countChats[0]++;
                    myChat = (ITChatEntry)transactions.GetAt(j);

                    // The chat objects are modified in place before formatting: each is marked not
                    // logged, with problem type 0 and unique id "-1", so the header carries those
                    // values and the shared chat entries keep them afterwards.
                    myChat.setLogArchiveData("FALSE");
                    myChat.setProblemType(0);
                    myChat.setNotesUniqueId("-1");

                    //       chatheader;

                    placeHistoryBody.append("<chatheader>");
                    strCreatedTime = null;
                    try
                    {
                        // The header time here is Date.toString text rather than the epoch
                        // milliseconds that run writes; if the conversion throws, the current time
                        // is used instead.
                        strCreatedTime= new Date(myChat.getCreatedTime()).toString();
                    }
                    catch(Exception ex1)
                    {                        
                   this.logger.writeToExceptionFile(ex1, 10, 
                        "Exception", className, "convering createdTime: ");
                    }

                    if (strCreatedTime == null)
                    {
                        strCreatedTime = new Date().toString(); 
                    }

                    placeHistoryBody.append("<createtime>");
                    placeHistoryBody.append(strCreatedTime);
                    placeHistoryBody.append("</createtime>");
                    placeHistoryBody.append("<postername>");
                    placeHistoryBody.append(myChat.getUserName());
                    placeHistoryBody.append("</postername>");
                    placeHistoryBody.append("<placename>");
                    placeHistoryBody.append(myChat.getPlaceName());
                    placeHistoryBody.append("</placename>");
                    placeHistoryBody.append("<servername>");
                    placeHistoryBody.append(myChat.getServerName());
                    placeHistoryBody.append("</servername>");
                    placeHistoryBody.append("<islogged>");
                    placeHistoryBody.append("FALSE");
                    placeHistoryBody.append("</islogged>");
                    placeHistoryBody.append("<recordtype>");
                    placeHistoryBody.append(myChat.getRecordType());
                    placeHistoryBody.append("</recordtype>");
                    placeHistoryBody.append("<problemtype>");
                    placeHistoryBody.append(myChat.getProblemType());
                    placeHistoryBody.append("</problemtype>");
                    placeHistoryBody.append("<notesuniqueid>");
                    placeHistoryBody.append(myChat.getNotesUniqueId());
                    placeHistoryBody.append("</notesuniqueid>");
                    placeHistoryBody.append("<placeloggername>");
                    placeHistoryBody.append(myChat.getPlaceLoggerName());
                    placeHistoryBody.append("</placeloggername>");
                    placeHistoryBody.append("</chatheader>");

                    //         <chatrec>
                    StringBuffer myBuffer = new StringBuffer();
                    // The <chatrec> element is built on its own buffer through
                    // ITArchiveChatDataRoutinues and copied in right after its header, giving the
                    // header-then-chatrec pairing that parseArchiveData reads.
                    ITArchiveChatDataRoutinues formatedChatRecord =
                    new ITArchiveChatDataRoutinues(myBuffer);
                    formatedChatRecord.appendTag("<chatrec>");

                    strCreatedTime = null;
                    try
                    {
                        // Same conversion and current-time fallback as for the header, applied to
                        // the <time> element of the chat record.
                        strCreatedTime= new Date(myChat.getCreatedTime()).toString();
                    }
                    catch(Exception ex2)
                    {
                   this.logger.writeToExceptionFile(ex2, 10, 
                        "Exception", className, "convering createdTime: ");
                    }

                    if (strCreatedTime == null)
                    {
                        strCreatedTime = new Date().toString(); 
                    }

                    formatedChatRecord.appendTag("<time>");
                    formatedChatRecord.appendString(strCreatedTime);
                    formatedChatRecord.appendTag("</time>");

                    formatedChatRecord.appendTag("<username>");
                    formatedChatRecord.appendString(myChat.getUserName());
                    formatedChatRecord.appendTag("</username>");

                    formatedChatRecord.appendTag("<imtext>");
                    formatedChatRecord.appendString(myChat.getChatText());
                    formatedChatRecord.appendTag("</imtext>");

                    //          </chatrec>
                    formatedChatRecord.appendTag("</chatrec>");

                    // add formated text to place data being sent to client
                    placeHistoryBody.append(formatedChatRecord.getStringBuffer().toString());
                                             
                }

            }

        }

    }

   /**
    * Debug dump of a cache in stored order: one level-4 line per entry with server name, problem
    * type and raw chat text. An element that is not an ITCacheArrayEntry ends the dump with a
    * ClassCastException that this method does not catch.
    */
   public void displayMemoryCache(ManageCacheArray passedInformation, String when)

    {

   this.logger.writeToDebugFile(0, "Debug    ", className, 
           "displayMemoryCache() : " + when);

   for(int j = 0; j < passedInformation.m_nSize; j++)
   {
      ITCacheArrayEntry myChat = (ITCacheArrayEntry)passedInformation.GetAt(j);
      this.logger.writeToDebugFile(4, "Debug    ", className,
            "ITRetrieveMonitor displayMemoryCache chat entry  : " + myChat.getServerName() + " " +
            myChat.getProblemType() + " " + myChat.getChatText());                                         

   }

    }

    /**
     * Logs every entry of a cache in stored order with place logger name, the text between the
     * <imtext> tags, user name, unique id and created time. It stops at the first null slot, while
     * a failure while formatting a single entry is logged and the next entry is tried.
     */
    public void proveSortDone1(ManageCacheArray sortedData,String whichCache)
    {
        this.logger.writeToDebugFile(4, "Debug    ", className, 
                "********************************************************************************");
        
        this.logger.writeToDebugFile(4, "Debug    ", className, "Entrying proveSortDone1 : " + 
                whichCache + " " + 
                sortedData.m_nSize);

        
        this.logger.writeToDebugFile(4, "Debug    ", className,
        "proveSortDone1 : " + whichCache + " " + sortedData.m_nSize);

        String userName;
        String holdChatText;
        for(int i = 0; i < sortedData.m_nSize; i++)
        {
            ITCacheArrayEntry arrayEntry = (ITCacheArrayEntry)sortedData.GetAt(i);

            if (arrayEntry == null)
            {
                this.logger.writeToDebugFile(4, "Debug    ", className, 
                "proveSortDone1 : " + whichCache + " " + "found null");
                break;
            }

            try
            {
            
            userName = arrayEntry.getUserName();
            if (userName == null) userName = "";
            if (arrayEntry.getChatText() == null) userName = "";

                // Extracts only the text inside <imtext> so the log line shows the chat message
                // without its surrounding record markup.
                ITArchiveChatDataRoutinues getChatText = new ITArchiveChatDataRoutinues(arrayEntry.getChatText());

                holdChatText  = 
                    getChatText.getStrBetweenTags("<imtext>","</imtext>");

            this.logger.writeToDebugFile(4, "Debug    ", className,
            "ITRetrieveMonitor new chat entry  : " + arrayEntry.getPlaceLoggerName() + 
            " [" + holdChatText + 
            "] [" + userName + 
            "] [" + arrayEntry.getNotesUniqueId() + " ]" + arrayEntry.getCreatedDate());
            }
            catch(Exception ex)
            {
                this.logger.writeToExceptionFile(ex, 4, 
                        "Debug    ", className, "sorted entry display exception " + 
                        i + " " + ex.toString());
            }


        }


    }


    
    /**
     * Same dump as proveSortDone1, but entries are visited through sortedReferences, so the log
     * shows the sorted order; every value in sortedReferences has to be a valid position in
     * sortedData.
     */
    public void proveSortDone2(ManageCacheArray sortedData, String whichCache, int[] sortedReferences)
    {
        this.logger.writeToDebugFile(4, "Debug    ", className, 
                "********************************************************************************");
        this.logger.writeToDebugFile(4, "Debug    ", className, "Entrying proveSortDone2 : " + 
                whichCache + " " + 
                sortedData.m_nSize + " " +
                sortedReferences.length);

        String userName;
        String holdChatText;
        for(int i = 0; i < sortedReferences.length; i++)
        {
            ITCacheArrayEntry arrayEntry = (ITCacheArrayEntry)sortedData.GetAt(sortedReferences[i]);

            if (arrayEntry == null)
            {
                this.logger.writeToDebugFile(4, "Debug    ", className, 
                "proveSortDone()2 : " + whichCache + " " + "found null");
                break;
            }

            try
            {

            userName = arrayEntry.getUserName();
            if (userName == null) userName = "";
            if (arrayEntry.getChatText() == null) userName = "";

                ITArchiveChatDataRoutinues getChatText = new ITArchiveChatDataRoutinues(arrayEntry.getChatText());

                holdChatText  = 
                    getChatText.getStrBetweenTags("<imtext>","</imtext>");

            this.logger.writeToDebugFile(4, "Debug    ", className,
            "ITRetrieveMonitor proveSortDone chat entry  : " + arrayEntry.getPlaceLoggerName() + 
            " [" + holdChatText + 
            "] [" + userName + 
            "] [" + arrayEntry.getNotesUniqueId() + " ]" + arrayEntry.getCreatedDate());
            }
            catch(Exception ex)
            {
                this.logger.writeToExceptionFile(ex, 4, 
                        "Debug    ", className, "sorted entry display exception " + 
                        i + " " + ex.toString());
            }

        }

        this.logger.writeToDebugFile(4, "Debug    ", className, "Exiting proveSortDone2");
        this.logger.writeToDebugFile(4, "Debug    ", className, 
                "********************************************************************************");

    }

    
    /**
     * Deflates input at BEST_COMPRESSION into the zlib format that java.util.zip.Inflater reads by
     * default, and returns the compressed bytes. It returns null only when closing the output
     * stream throws, which run treats as a signal to send the uncompressed payload. A null input
     * fails with NullPointerException.
     */
    public byte[] CompressArchiveData(byte[] input) 
    {

    Deflater compressor = new Deflater();
    compressor.setLevel(Deflater.BEST_COMPRESSION);
    // Give the compressor the data to compress
    compressor.setInput(input);
            // finish() marks the end of the input so deflate can flush everything and finished()
            // eventually turns true; without it the loop below would keep asking for output that
            // never completes.
            compressor.finish();

    // Create an expandable byte array to hold the compressed data.
    // You cannot use an array that's the same size as the orginal because
    // there is no guarantee that the compressed data will be smaller than
    // the uncompressed data.
    ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);

    // Compress the data
    byte[] buf = new byte[1024];
    // Drains the output 1024 bytes at a time; a 5,000-byte result takes five deflate calls, four
    // full buffers of 1024 bytes plus one of 904.
    while (!compressor.finished()) 
    {
        int count = compressor.deflate(buf);
        bos.write(buf, 0, count);
    }
    // end() releases the native zlib memory straight away instead of leaving it until the Deflater
    // is garbage collected.
    compressor.end();
    try 
    {
        bos.close();
    }
    catch(Exception ex)
    {
        this.logger.writeToExceptionFile(ex,
                10, "Exception", className,
                "Exception thrown " + ex.getMessage());
        return null;
    }


    // Get the compressed data
    byte[] compressedData = bos.toByteArray();

    // The result length is independent of input.length; the stream was only presized to it and
    // grows as needed.
    return compressedData; 

    }

    /**
     * Reads the next <time> value from a chat record and parses it with the pattern 'd MMM yyyy
     * HH:mm:ss z': day, abbreviated month name, four-digit year, 24-hour time and zone name.
     * Returns null when the tag is missing or the text does not fit the pattern, logging the parse
     * failure in the second case.
     */
    public Date parseOutChatCreateTime(String chatInformation)
    {
        String holdCreatedChatDate = null;
        Date cachedDate        = null;

        ITArchiveChatDataRoutinues formatedChatStream = null;

         formatedChatStream =
        new ITArchiveChatDataRoutinues(chatInformation);

         holdCreatedChatDate =
             formatedChatStream.getNxtStrBetweenTags("<time>","</time>");

         if (holdCreatedChatDate == null)
         {
            return null;
         }

         // SimpleDateFormat uses the default locale here, so month and zone names are matched in
         // that locale's language.
         SimpleDateFormat formatter = new SimpleDateFormat ("d MMM yyyy HH:mm:ss z");

         cachedDate = null;
        try
        {
         cachedDate = formatter.parse(holdCreatedChatDate);
        }
        catch(Exception ex)
        {
            this.logger.writeToExceptionFile(ex,
                    10, "Exception", className,
                    "Exception thrown " + ex.getMessage());
            return null;
        }

        return cachedDate;

    }
    /**
     * Determines which entries of the new archive data are not yet in the
     * snapshot archive data and adds them to the merge archive.
     * @param mergeArchive receives the entries to merge
     * @param indirectNew sorted indexes into newArchiveData
     * @param newArchiveData the received archive data
     * @param indirectSnapshot sorted indexes into snapshotArchiveData
     * @param snapshotArchiveData snapshot of the current archive data
     */
    public void determineArchiveDataToMerge(ManageCacheArray mergeArchive,
        int[] indirectNew,ManageCacheArray newArchiveData,int[] indirectSnapshot,ManageCacheArray snapshotArchiveData)
    {
        // Merge-join over two index-sorted lists. saveJ is the snapshot position where the next
        // received entry starts its scan, so scans resume instead of restarting at 0. For each
        // received entry the scan compares place logger name, then the text inside <imtext>, then
        // user name: a smaller received key means the entry is treated as absent and added, a
        // larger one moves on to the next snapshot entry, and equal keys go on to the id and time
        // checks.
        int i = 0;
        int j = 0;
        int saveJ = 0;
        int compareResults = 0;

        ITCacheArrayEntry newArrayEntry = null;
        ITCacheArrayEntry currentArrayEntry = null;

        long nLongCreatedTime;
        long cLongCreatedTime;

        String nName;
        String cName;
        String nChatText;
        String cChatText;

        String nUniqueId;
        String cUniqueId;
        String nServerName;
        String cServerName;

        String nUserName;
        String cUserName;

        String chatInformation;

        // Set once the scan reaches a decision, either a match or an add; when the scan runs off
        // the end of the snapshot without one, the entry is added after the loop.
        boolean foundMatchOrAdded = false;

        nName = null;
        cName = null;
        nChatText = null;
        nUniqueId = null;
        nLongCreatedTime = -1;
        nServerName = null;
        nUserName = null;

        cName = null;
        cChatText = null;
        cUniqueId = null;
        cLongCreatedTime = -1;
        cServerName = null;
        cUserName = null;

        newArrayEntry = null;
        currentArrayEntry= null;

        int indirectNewLen = indirectNew.length;
        for(i = 0; i < indirectNewLen; i++)
        {
            // if we arrive at match of chat createdDate entry then do not save else save
            // entry and continueon
            foundMatchOrAdded = false;
            
            // create a copy of the new entry in order to compare and merge
            // with current archive data
            newArrayEntry = (ITCacheArrayEntry)newArchiveData.GetAt(indirectNew[i]);

            // Raw chat record of the received entry, used only in the debug line below.
            chatInformation  = newArrayEntry.getChatText().toString();

                this.logger.writeToDebugFile(0, "Debug    ", className,
                    "ITRetrieveMonitor determineArchiveDataToMerge new chat entry  : " + 
                    newArrayEntry.getNotesUniqueId() + " " +
                    newArrayEntry.getPlaceLoggerName()  + " "  +
                    newArrayEntry.getCreatedDate() + " " + chatInformation + " " +
                    newArrayEntry.getServerName() + " " + 
                    newArrayEntry.getProblemType());
                    
            // continue to look for match within snapshot of known archive data
            nName = newArrayEntry.getPlaceLoggerName();

            // determine if you are at end of archive data
            // stop processing since iff(new archive data) 
            // not in snapShot then add to merge and save recod
            // data to be added to archive current collection

                int indirectSnapshotLen = indirectSnapshot.length;
                // When earlier received entries have already carried saveJ to the end of the
                // snapshot, the else branch adds this entry without comparing.
                if (saveJ < indirectSnapshotLen)
                {

                    for(j = saveJ; j < indirectSnapshotLen; j++)
                    {
                        currentArrayEntry =
                            (ITCacheArrayEntry)snapshotArchiveData.GetAt(indirectSnapshot[j]);

                        // A null snapshot slot is only logged; the scan moves on to the next index
                        // without any comparison.
                        if (currentArrayEntry  == null)
                        {
                        this.logger.writeToDebugFile(0, "Debug    ", className,
                            "current chat entry  : is null and index is " + j);
                        }
                        else
                        {
                        try
                        {
                        this.logger.writeToDebugFile(0, "Debug    ", className,
                            "ITRetrieveMonitor current chat entry  : " + 
                            currentArrayEntry.getNotesUniqueId() + " " + 
                            currentArrayEntry.getPlaceLoggerName() + " " +
                            currentArrayEntry.getCreatedDate() + " " + 
                            currentArrayEntry.getChatText() + " " +
                            currentArrayEntry.getServerName() + " " + 
                            currentArrayEntry.getProblemType());
                                                            
                        }
                        catch(Exception ex)
                        {
                        this.logger.writeToExceptionFile(ex, 10, "Debug    ", className,
                            "current chat entry  : is null");
                        }

                        try
                        {
                        cName =
                        currentArrayEntry.getPlaceLoggerName();
                        }
                        catch(Exception xx)
                        {
                        this.logger.writeToExceptionFile(xx, 10, "Debug    ", className,
                            "current chat entry  : is null");
                        }

                        // Example: a received name 'logA' against a snapshot name 'logB' gives a
                        // negative result, so the received entry is added and the scan stops;
                        // against 'log0' the result is positive and the scan moves to the next
                        // snapshot entry.
                        compareResults =  nName.compareTo(cName);
                        if (compareResults < 0)
                        {
                            // no match in either cache
                            foundMatchOrAdded = true;                                    
                            mergeArchive.AddSequential(newArrayEntry);
                            this.logger.writeToDebugFile(0, "Debug    ", className, 
                            "no match 2 ****************************************");
                            // saveJ stays on the current snapshot entry because it was not matched
                            // and may still match a later received entry.
                            saveJ = j;
                            break;
                        }

                        if (compareResults > 0)
                        {
                            // keep comparing at next index of snapshot, perhaps
                            // message will appear in future data within snapshot
                            continue;
                        }

                        // compareResults == 0
                        // assume that the name of a placelogger on a zone
                        // will NOT be the same as a placelogger name on another
                        // zone, so chat will always occur within the same placename on
                        // a given zone.
                        // server name can be different if 2 people are chatting in
                        // same log place but on 2 different place loggers
                            nChatText = parseForChatText(newArrayEntry.getChatText().toString());
                           this.logger.writeToDebugFile(0, "Debug    ", className, "nChat[" + nChatText + "]");

                            // Only the text between the <imtext> tags is compared, so differences
                            // in the <time> or <username> parts of the two records do not matter
                            // at this stage.
                            cChatText = parseForChatText(currentArrayEntry.getChatText().toString());
                           this.logger.writeToDebugFile(0, "Debug    ", className, "cChat[" + cChatText + "]");

                        compareResults = nChatText.compareTo(cChatText);
                        if (compareResults <  0)
                        {
                           // no match in either cache
                            foundMatchOrAdded = true;                                    
                            mergeArchive.AddSequential(newArrayEntry);
                           this.logger.writeToDebugFile(0, "Debug    ", className, 
                           "no match 3 ****************************************");
                            saveJ = j;
                           break;
                        }

                        if (compareResults > 0)
                        {
                            // keep comparing at next index of snapshot, perhaps
                            // message will appear in future data within snapshot
                            continue;
                        }

                        // compareResults == 0
                         nUserName = newArrayEntry.getUserName();
                         cUserName = currentArrayEntry.getUserName();
                         // User names decide with the same rule: smaller adds the entry, larger
                         // advances the scan, equal goes on to the id and time checks.
                         compareResults = nUserName.compareTo(cUserName);
                         if (compareResults <  0)
                         {
                           // no match in either cache
                            foundMatchOrAdded = true;                                    
                            mergeArchive.AddSequential(newArrayEntry);
                           this.logger.writeToDebugFile(0, "Debug    ", className, 
                           "no match 2 1 ****************************************");
                            saveJ = j;
                           break;
                       }

                       if (compareResults > 0)
                       {
                            // keep comparing at next index of snapshot, perhaps
                            // message will appear in future data within snapshot
                            continue;
                       }

                       nUniqueId = newArrayEntry.getNotesUniqueId();
                       cUniqueId = currentArrayEntry.getNotesUniqueId();

                       // Unique ids count only when both are non-empty. Equal ids are a match and
                       // move saveJ past this snapshot entry so it cannot be matched a second
                       // time; unequal or empty ids fall through to the time checks.
                       if ((!nUniqueId.equals("") && !cUniqueId.equals("")))
                       {
                           compareResults = nUniqueId.compareTo(cUniqueId);
                           if ( compareResults ==  0)
                           {
                              foundMatchOrAdded = true;                                    

                               // the entry has a match in the current snapshot archive data,
                               // prepare for next comparison
                               j++;
                               saveJ = j;

                               this.logger.writeToDebugFile(0, "Debug    ", className, 
                               "matched A0 ****************************************");

                               break;
                           }
                       }

                       // Created times are epoch milliseconds; the server names are read here for
                       // the conflict checks in both time tests.
                       nLongCreatedTime = newArrayEntry.getCreatedDate();
                       cLongCreatedTime = currentArrayEntry.getCreatedDate();
                       nServerName = newArrayEntry.getServerName();
                       cServerName = currentArrayEntry.getServerName();

                // exact creation time match
                if (nLongCreatedTime == cLongCreatedTime)
                {
                     // Exact time match. If both server names are non-empty and differ, the
                     // conflict is logged and the scan stops with saveJ left as it was and nothing
                     // added; otherwise the snapshot entry is consumed by advancing saveJ to j +
                     // 1.
                     foundMatchOrAdded = true;                                    

                    try
                    {

                        if (!nServerName.equals("") 
                            && !cServerName.equals("")
                            && nServerName.compareTo(cServerName) != 0)
                        {
                           this.logger.writeToDebugFile(0, "Debug    ", className,
                            "new conflict0 : " +  newArrayEntry.getNotesUniqueId() + " " +                    
                            newArrayEntry.getNotesUniqueId() + " " +                    
                            newArrayEntry.getPlaceLoggerName() + " " + 
                            newArrayEntry.getUserName() + " " +                    
                            newArrayEntry.getChatText() + " " + 
                            newArrayEntry.getCreatedDate() + " " +    
                            newArrayEntry.getServerName() + " " +    
                            newArrayEntry.getProblemType());

                           this.logger.writeToDebugFile(0, "Debug    ", className,
                            "current conflict0 : " +  newArrayEntry.getNotesUniqueId() + " " +                    
                            currentArrayEntry.getNotesUniqueId() + " " +                    
                            currentArrayEntry.getPlaceLoggerName() + " " + 
                            currentArrayEntry.getUserName() + " " +                    
                            currentArrayEntry.getChatText() + " " + 
                            currentArrayEntry.getCreatedDate() + " " + 
                            currentArrayEntry.getServerName() + " " +    
                            currentArrayEntry.getProblemType());

                            break;
                        }
                    }
                       catch(Exception ex2)
                       {
                    this.logger.writeToExceptionFile(ex2, 10, 
                        "Exception", className, 
                        "Exception thrown " + ex2.getMessage());
                           int mm = 0;

                       }

                    this.logger.writeToDebugFile(0, "Debug    ", className, 
                        "matched A1 ****************************************");
                    j++;
                    saveJ = j;

                    break;
                }

                       // fuzzy B1 highest
                       // set the value to the range able to detect difference
                       long criteria = 20000;
                        // criteria is a tolerance in milliseconds: 20000 accepts created times up
                        // to 20 seconds apart in either direction.
                        boolean foundMatch = false;

                        foundMatch = fuzzyDateMatch(nLongCreatedTime, cLongCreatedTime, criteria);

                       if (foundMatch == true)
                       {
                            try
                            {
                                // Unlike the exact-time case, a server-name conflict here is only
                                // logged; the snapshot entry is still consumed and the received
                                // entry is not added.
                                foundMatchOrAdded = true;                                    

                            if (!nServerName.equals("") && 
                                !cServerName.equals("") &&
                                nServerName.compareTo(cServerName) != 0)
                            {
                           this.logger.writeToDebugFile(0, "Debug    ", className,
                            "new conflict1 : " +  newArrayEntry.getNotesUniqueId() + " " +                    
                            newArrayEntry.getNotesUniqueId() + " " +                    
                            newArrayEntry.getPlaceLoggerName() + " " + 
                            newArrayEntry.getUserName() + " " +                    
                            newArrayEntry.getChatText() + " " + 
                            newArrayEntry.getCreatedDate() + " " +    
                            newArrayEntry.getServerName() + " " +    
                            newArrayEntry.getProblemType());

                           this.logger.writeToDebugFile(0, "Debug    ", className,
                            "current conflict1 : " +  newArrayEntry.getNotesUniqueId() + " " +                    
                            currentArrayEntry.getNotesUniqueId() + " " +                    
                            currentArrayEntry.getPlaceLoggerName() + " " + 
                            currentArrayEntry.getUserName() + " " +                    
                            currentArrayEntry.getChatText() + " " + 
                            currentArrayEntry.getCreatedDate() + " " + 
                            currentArrayEntry.getServerName() + " " +    
                            currentArrayEntry.getProblemType());
                            }
                            }
                         catch(Exception ex)
                        {
                            this.logger.writeToExceptionFile(ex, 
                                    10, "Exception", className, 
                                    "Exception thrown " + ex.getMessage());
                            int luke = 0;

                        }

                           // The fuzzy match consumes this snapshot entry the same way an exact
                           // match does.
                           j++;
                           saveJ = j;
                           this.logger.writeToDebugFile(0, "Debug    ", className, 
                               "matched  B ****************************************");

                           break;
                       }

                        // fuzzy B1 2nd highest
                        foundMatch = checkForFuzzyDateMatch(indirectSnapshot, snapshotArchiveData, 
                            nLongCreatedTime, newArrayEntry, j, criteria);

                      // A close match further ahead in the snapshot also counts as present: the
                      // received entry is not added, and saveJ stays at j because the current
                      // snapshot entry itself was not matched.
                      if (foundMatch == true)
                      {
                                foundMatchOrAdded = true;                                    
                            if (!nServerName.equals("") && 
                                !cServerName.equals("") &&
                                nServerName.compareTo(cServerName) != 0)
                            {
                           this.logger.writeToDebugFile(0, "Debug    ", className,
                            "new conflict2 : " +  newArrayEntry.getNotesUniqueId() + " " +                    
                            newArrayEntry.getNotesUniqueId() + " " +                    
                            newArrayEntry.getPlaceLoggerName() + " " + 
                            newArrayEntry.getUserName() + " " +                    
                            newArrayEntry.getChatText() + " " + 
                            newArrayEntry.getCreatedDate() + " " +    
                            newArrayEntry.getServerName() + " " +    
                            newArrayEntry.getProblemType());

                           this.logger.writeToDebugFile(0, "Debug    ", className,
                            "current conflict2 : " +  newArrayEntry.getNotesUniqueId() + " " +                    
                            currentArrayEntry.getNotesUniqueId() + " " +                    
                            currentArrayEntry.getPlaceLoggerName() + " " + 
                            currentArrayEntry.getUserName() + " " +                    
                            currentArrayEntry.getChatText() + " " + 
                            currentArrayEntry.getCreatedDate() + " " + 
                            currentArrayEntry.getServerName() + " " +    
                            currentArrayEntry.getProblemType());
                            }

                            // do nothing, message is probably in a different area of snapshot but does exist

                          this.logger.writeToDebugFile(0, "Debug    ", className, 
                          "matched C ****************************************");

                           saveJ = j;
                           break;
                       }

                        // arriving here means that the chat is unique and must be added to the merge data
 
                            foundMatchOrAdded = true;                                    
                           // Keys matched but neither the id, an exact time nor a close time did,
                           // so the entry counts as new and is added; saveJ stays at j for the
                           // next received entry.
                           mergeArchive.AddSequential(newArrayEntry);
                           this.logger.writeToDebugFile(0, "Debug    ", className, 
               "no match 4 ****************************************");

                           saveJ = j;
                           break;

                    }  

                }

                    if (foundMatchOrAdded == false)
                     {
                         // update the save index in order for the newarchive data
                         // be compared next snapshot position knowning that current position was
                         // no-match, but we got to the end of snapshot data
                         saveJ = j;
                         // Reached when every remaining snapshot entry compared smaller or was
                         // null. j equals the snapshot length at this point, so later received
                         // entries go straight to the add-without-compare branch.
                         mergeArchive.AddSequential(newArrayEntry);
                this.logger.writeToDebugFile(0, "Debug    ", className, 
                         "no match 5 ****************************************");


                     }

                }
                else
                {

                    // The snapshot has no positions left to compare against, so the received entry
                    // is added as it is.
                    foundMatchOrAdded = true;                                    

                    mergeArchive.AddSequential(newArrayEntry);

                    this.logger.writeToDebugFile(0, "Debug    ", className, 
                   "no match 1 ****************************************");


                }
 
            
        }
            
        }


   /**
    * Searches the snapshot from currentIdxJ + 1 to the end for an entry with the same user name,
    * the same full chat record text and a created time equal to, or within criteria milliseconds
    * of, nLongCreatedTime, and returns true at the first such entry. Place logger name is not
    * checked, and the text comparison covers the whole record, not just the part inside <imtext>.
    */
   public boolean checkForFuzzyDateMatch(int[] indirectSnapShot, ManageCacheArray snapshotArchiveData, 
       long nLongCreatedTime, ITCacheArrayEntry newArrayEntry, int currentIdxJ, long criteria)
   {
        String nName = null;
        String cName = null;
        String nChatText = null;
        String cChatText = null;

       long cLongCreatedTime;

        ITCacheArrayEntry snapshotArrayEntry = null;

        boolean foundMatch = false;

//      search forward for an entry within criteria milliseconds
        for(int idxJ = currentIdxJ + 1; idxJ < indirectSnapShot.length; idxJ++)
        {
           // do { } while(false) gives a block that break can leave, so a failed test skips only
           // the remaining checks for this snapshot entry and the for loop goes on to the next
           // one.
           do
           {
               snapshotArrayEntry =
                   (ITCacheArrayEntry)snapshotArchiveData.GetAt(indirectSnapShot[idxJ]);

               if (newArrayEntry.getUserName().compareTo(snapshotArrayEntry.getUserName()) != 0) break;

               nChatText = newArrayEntry.getChatText().toString();
               cChatText = snapshotArrayEntry.getChatText().toString();
               if (nChatText.compareTo(cChatText) != 0) break;

              cLongCreatedTime = snapshotArrayEntry.getCreatedDate();

              if (nLongCreatedTime == cLongCreatedTime)
              {
                foundMatch = true;
                break;
              }

                // When the user name and text match but the time is too far off, this sets
                // foundMatch to false and the search continues.
                foundMatch = fuzzyDateMatch(nLongCreatedTime, cLongCreatedTime, criteria);

           }
           while(false);

           if (foundMatch == true)
           {
            return foundMatch;
           }

        }

        return foundMatch;
   }

   /**
    * True when nLongCreatedTime lies in the closed interval from cLongCreatedTime − criteria to
    * cLongCreatedTime + criteria. Example: c = 1,000,000,000 and criteria = 20,000 give
    * 999,980,000 to 1,000,020,000, so n = 1,000,015,000 matches and n = 1,000,020,001 does not.
    */
   public boolean fuzzyDateMatch(long nLongCreatedTime, long cLongCreatedTime, long criteria)
   {
        long lowerCreatedTime = 0;
        long higherCreatedTime = 0;

        lowerCreatedTime = cLongCreatedTime - criteria;
        higherCreatedTime = cLongCreatedTime + criteria;

        boolean foundMatch = false;

                    this.logger.writeToDebugFile(0, "Debug    ", className, 
                    "" + nLongCreatedTime + ">=" + lowerCreatedTime + " " +
                    nLongCreatedTime + "<=" + higherCreatedTime +" ");

        // Both bounds are inclusive, so a difference of exactly criteria still counts as a match.
        if ((nLongCreatedTime >= lowerCreatedTime && 
        nLongCreatedTime <= higherCreatedTime
        ))
            {
                foundMatch = true;
            }

            return foundMatch;
   }
    /**
     * Inserts every entry of mergeArchive into currentArchive through InsertByDate, in
     * mergeArchive's stored order, and dumps the target cache before and after. The caller in run
     * holds currentArchive's lock for the whole call.
     */
    public void mergeArchiveData(ManageCacheArray mergeArchive, ManageCacheArray currentArchive)
    {
                    this.logger.writeToDebugFile(0, "Debug    ", className, 
                "mergeArchiveData ****************************************");

this.logger.writeToDebugFile(0, "Debug    ", className, 
"****************************************");


this.logger.writeToDebugFile(0, "Debug    ", className, 
"merge cache size" + mergeArchive.m_nSize );


this.logger.writeToDebugFile(0, "Debug    ", className, 
                "****************************************");


proveSortDone1(currentArchive,"currentArchiveBeforeMerge");

          ITCacheArrayEntry arrayEntry;

          for(int i = 0; i < mergeArchive.m_nSize; i++)
          {
            // Each element is cast to ITCacheArrayEntry; another type would throw
            // ClassCastException here and stop the remaining insertions.
            arrayEntry = (ITCacheArrayEntry)mergeArchive.GetAt(i);
            // place each entry in correct order in array based upon createDateOrder
            currentArchive.InsertByDate(arrayEntry);
          }        


this.logger.writeToDebugFile(0, "Debug    ", className, 
"****************************************");


proveSortDone1(currentArchive,"currentArchiveAfterMerge");


this.logger.writeToDebugFile(0, "Debug    ", className, 
                "****************************************");


this.logger.writeToDebugFile(0, "Debug    ", className, 
                "mergeArchiveData ****************************************");


    }


    /**
        fetch clean chat text without the surrounding xml tags
     @param chatRecord the formatted chat record
     @return the text between the imtext tags
    */
    public String parseForChatText(String chatRecord)
    {

            // Returns whatever getStrBetweenTags yields for the <imtext> pair;
            // determineArchiveDataToMerge calls compareTo on these results directly.
            ITArchiveChatDataRoutinues lookChatTxt =
                 new ITArchiveChatDataRoutinues(chatRecord);

        String chatText =
        lookChatTxt.getStrBetweenTags("<imtext>","</imtext>");


        return chatText;

    }


    /**
     * Parses the archive data into cache entries.
     * @param sendArchiveHistory receives the parsed entries
     * @param archiveData the archive data to parse
     */
    public void parseArchiveData(ManageCacheArray sendArchiveHistory, String archiveData)
    {
        long arrivalTimeInSecond   = System.currentTimeMillis()/1000;

       // The declared entry count is read first; it is used only to size sendArchiveHistory, while
       // the entries themselves are found by scanning for their tags.
       ITArchiveChatDataRoutinues lookForArchiveSize =
           new ITArchiveChatDataRoutinues(archiveData);
   
        String archiveSizeData =
        lookForArchiveSize.getStrBetweenTags("<archivesize>","</archivesize>");

        this.logger.writeToDebugFile(0, "Debug    ", className, 
                "****************************************");

this.logger.writeToDebugFile(0, "Debug    ", className, 
                "archive Size " + archiveSizeData);

        this.logger.writeToDebugFile(0, "Debug    ", className, 
                "****************************************");


      int archiveSize = -1;

    // Without an archivesize tag nothing is parsed and the target collection stays as it was.
    if (archiveSizeData == null)
    {
        return;
    }

    // Integer.valueOf throws NumberFormatException for non-numeric text; nothing in this method
    // catches it, so it reaches run's outer catch and the merge for that request is abandoned.
    archiveSize = Integer.valueOf(archiveSizeData);

    // every archive entry takes up several characters of the archive data,
    // so a valid size can never exceed the length of that data
    if (archiveSize < 0 || archiveSize > archiveData.length())
    {
        this.logger.writeToDebugFile(0, "Debug    ", className, 
                "archive Size out of range " + archiveSize);
        return;
    }

    // set size equal to number of archive entries
    sendArchiveHistory.SetSize(sendArchiveHistory.m_nSize,archiveSize);


       // A second reader over the same text walks the entries, separate from the one used for
       // archivesize.
       ITArchiveChatDataRoutinues lookForArchiveData =
           new ITArchiveChatDataRoutinues(archiveData);



        String archiveChatRecord = null;
        String archiveChatHeaderRecord = null;

        // process for data information within archiveRecord

        boolean archiveParsingHeaderDataDone = true;
        boolean archiveParsingChatDataDone   = true;

        boolean archiveParsingDone = true;
        long longCreatedTime = -1;

        String createdTime    = null;
        String placeName      = null;
        String serverName     = null;
        String userName       = null;
        String userId         = null;
        String isLogged       = null;
        String recordType     = null;
        String problemType    = null;
        String notesUniqueId  = null;
        String placeLoggerName = null;
        StringBuffer chatRecordBuffer = null;

        // Each pass reads one <chatheader> and then the next <chatrec> from the same reader,
        // pairing them in document order. The first missing tag anywhere ends the whole parse, and
        // entries already added are kept.
        while(archiveParsingDone)
      {

            archiveChatHeaderRecord =
                 lookForArchiveData.getNxtStrBetweenTags("<chatheader>","</chatheader>");

            if (archiveChatHeaderRecord == null)
            {
                archiveParsingDone = false;
                continue;
            }

            // parse the header information
            ITArchiveChatDataRoutinues lookForHeaderData =
                 new ITArchiveChatDataRoutinues(archiveChatHeaderRecord);
            // while(exitDo) with an unconditional break at its end runs once; each break on a
            // missing field leaves it with archiveParsingHeaderDataDone false, which then ends all
            // parsing.
            boolean exitDo = true;
            while(exitDo)
            {
            createdTime    =
             lookForHeaderData.getNxtStrBetweenTags("<createtime>","</createtime>");

            if (createdTime == null)
            {
                archiveParsingHeaderDataDone = false;
                break;
            }

            try
            {
                // createtime is expected as decimal epoch milliseconds, as run writes it; any
                // other text is logged and replaced by the current time.
                longCreatedTime = new Long(createdTime).longValue();
            }
            catch(Exception ex)
            {
                this.logger.writeToExceptionFile(ex,
                        10, "Exception", className,
                        "Exception thrown " + ex.getMessage());
                int luke = 0;
                  longCreatedTime = new Date().getTime();
            }

            userName =
            lookForHeaderData.getNxtStrBetweenTags("<postername>","</postername>");

            if (userName == null)
            {
               archiveParsingHeaderDataDone = false;
               break;
            }

            placeName =
            lookForHeaderData.getNxtStrBetweenTags("<placename>","</placename>");

            if (placeName == null)
            {
               archiveParsingHeaderDataDone = false;
               break;
            }


            serverName =
            lookForHeaderData.getNxtStrBetweenTags("<servername>","</servername>");

            if (serverName == null)
            {
               archiveParsingHeaderDataDone = false;
               break;
            }

            isLogged =
            lookForHeaderData.getNxtStrBetweenTags("<islogged>","</islogged>");

            if (isLogged == null)
            {
               archiveParsingHeaderDataDone = false;
               break;
            }

            recordType =
            lookForHeaderData.getNxtStrBetweenTags("<recordtype>","</recordtype>");

            if (recordType == null)
            {
               archiveParsingHeaderDataDone = false;
               break;
            }

            problemType =
            lookForHeaderData.getNxtStrBetweenTags("<problemtype>","</problemtype>");

            if (problemType == null)
            {
               archiveParsingHeaderDataDone = false;
               break;
            }

            notesUniqueId =
            lookForHeaderData.getNxtStrBetweenTags("<notesuniqueid>","</notesuniqueid>");

            if (notesUniqueId == null)
            {
               archiveParsingHeaderDataDone = false;
               break;
            }

            placeLoggerName =
            lookForHeaderData.getNxtStrBetweenTags("<placeloggername>","</placeloggername>");

            if (placeLoggerName == null)
            {
               archiveParsingHeaderDataDone = false;
               break;
            }


            if (exitDo)

            break;
           }

            if (archiveParsingHeaderDataDone == false)
            {
               archiveParsingDone = false;
               continue;

            }

            // grab chat text information
            archiveChatRecord =
                 lookForArchiveData.getNxtStrBetweenTags("<chatrec>","</chatrec>");

            // A header without a following chat record ends parsing, and that header is discarded.
            if (archiveChatRecord == null)
            {
                archiveParsingDone = false;
                continue;
            }  

             // put the chat text store inside the array cache entry
            chatRecordBuffer = new StringBuffer();
            // The extracted record text is wrapped back in <chatrec> tags, so the stored chat text
            // keeps its record element for later <imtext> lookups.
            ITArchiveChatDataRoutinues formatedChatRecord =
                 new ITArchiveChatDataRoutinues(chatRecordBuffer);
            formatedChatRecord.appendTag("<chatrec>");
            formatedChatRecord.appendString(archiveChatRecord);
            formatedChatRecord.appendTag("</chatrec>");


            if (!(archiveParsingHeaderDataDone && archiveParsingChatDataDone))
            {
                archiveParsingDone = false;
                continue;
            }

            // save the data for preparing place history request            
            archiveParsingDone = true;
                        // recordType and problemType are converted with new Integer(...);
                        // non-numeric text throws NumberFormatException out of this method before
                        // the entry is added.
                        ITCacheArrayEntry arrayEntry =
            new ITCacheArrayEntry(longCreatedTime,userName,
                    "NOT SPECIFIED", chatRecordBuffer,
                    placeName, serverName, isLogged,
                    new Integer(recordType).intValue(), new Integer(problemType).intValue(),
                    notesUniqueId,-1,placeLoggerName,this.logger);
                sendArchiveHistory.AddSequential(arrayEntry);

       }

    }


    /**
     * Echoes a status line to the admin IM connection held by the session; when there is none,
     * nothing is sent. An exception from sendText reaches the caller's catch after the data has
     * already been sent.
     */
    private void sendToAdmin(String textToSend)
    {
        Im myAdminReference = m_STSession.getRetrieveMonitorAdminReference();
        if (myAdminReference != null)
        {
           myAdminReference.sendText(false, textToSend);

        }

    }

    /**
     * Debug check of a built payload: extracts the text between the spaced '< archive>' and '<
     * /archive>' tags, logs the <username> and <imtext> values of each <chatrec>, and finally logs
     * the elapsed time in whole seconds. Returns without logging anything when the archive tags
     * are absent.
     */
    public void testParsing(StringBuffer historyBuffer)
    {
        long arrivalTimeInSecond   = System.currentTimeMillis()/1000;

       ITArchiveChatDataRoutinues formatedChatStream =
           new ITArchiveChatDataRoutinues(historyBuffer.toString());

        String record1 =
        formatedChatStream.getStrBetweenTags("< archive>","< /archive>");

        if (record1 == null)
        {
            return;
        }

        String holdString1 = null;
        String holdString2 = null;

        boolean notDone1 = true;
        boolean notDone2 = true;

        ITArchiveChatDataRoutinues formatedChatStream1 = null;
        formatedChatStream1 = new ITArchiveChatDataRoutinues(record1);

        String record2 = null;
        ITArchiveChatDataRoutinues formatedChatStream2 = null;

        while(notDone1)
        {
            // Walks the chat records in order until no further <chatrec> is found.
            record2 =
            formatedChatStream1.getNxtStrBetweenTags("<chatrec>","</chatrec>");

            if (record2 == null)
            {
               notDone1 = false;
               continue;
            }
            
            formatedChatStream2 = new ITArchiveChatDataRoutinues(record2);

            notDone2 = true;
            // One-pass block: it logs a record's user name and text, and leaves early, skipping
            // the rest of that record, when either tag is missing.
            while(notDone2)
            {


                    holdString1  =  formatedChatStream2.getNxtStrBetweenTags("<username>","</username>");

                       if (holdString1 == null)
                        {  
                            notDone2 = false;
                            continue;
                        }


                  this.logger.writeToDebugFile(0, "Debug    ", className,
                  "ITRetrieveMonitor" + "string poster" +  holdString1);

                 holdString2  =
                  formatedChatStream2.getNxtStrBetweenTags("<imtext>","</imtext>");

                    if (holdString2 == null)
                    {
                            notDone2 = false;
                            continue;
                    }
                
                  this.logger.writeToDebugFile(0, "Debug    ", className,
                  "ITRetrieveMonitor" + "string chat text" +  holdString2);

                  notDone2 = false;

            } 

        }

        // Both timestamps are truncated to whole seconds before subtracting, so a run shorter than
        // a second usually reports 0.
        long processTimeInSeconds  = (System.currentTimeMillis()/1000) - arrivalTimeInSecond;
            this.logger.writeToDebugFile(0, "Debug    ", className,
            "testing parsing of archive data send done within :" +  processTimeInSeconds + " seconds");

    }


	/**
	 * Replaces the logger used by every method in this class; with the no-argument constructor it
	 * has to be called before anything else, since the other methods log unconditionally.
	 */
	public void setLogger( Log4JWrapper logActivity )
	{	
		this.logger = logActivity;
	}
  
	public void setMonitorVector( ITQueue myChatVector )
	{	
        // Logs before assigning, so the logger has to be set already; call this before start() so
        // run finds the queue.
        this.logger.writeToDebugFile(0, "Debug    ", className,
                "Entering setMonitorVector.");
		m_vectorQueue = myChatVector;
        this.logger.writeToDebugFile(0, "Debug    ", className,
                "Exitng setMonitorVector.");
	}
	
}
