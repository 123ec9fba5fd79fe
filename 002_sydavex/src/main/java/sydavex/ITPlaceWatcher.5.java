package sydavex;

import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MySectionListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceMember;
import com.lotus.sametime.places.PlaceMemberListener;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class ITPlaceWatcher implements PlaceMemberListener, SectionListener, MyMsgListener, MySectionListener,
        ITArchiveChatDataConstants
{
    private Log4JWrapper logger = null;

    private static final String className = ITPlaceWatcher.class.getName();

    protected String m_placeName;

    private ITSametimeServerSession m_STSession;

    private Place m_place = null;

    private Place m_serverInterfacePlace = null;

    protected MyselfInPlace m_myself = null;

    protected ManageCacheArray m_cachedHistoryVector;

    protected ITQueue m_retrieveRequestQueue;

    protected ITQueue m_databaseRequestQueue;

    protected ITQueue m_manageThreadPoolQueue;

    protected Vector m_managedPlaces = null;

    protected int indexOfUsersInPlace = 0;

    protected Hashtable enteredUsersInPlace = new Hashtable();

    protected String m_placeLoggerPrefix = null;

    protected Hashtable m_knownServerLoggingPriorities = new Hashtable();

    protected String m_iAmPlaceLogger = "FALSE";

    protected String m_iWasPlaceLogger = "TRUE";

    protected boolean m_waitingForTimeSync = true;

    protected String m_serverName = null;

    protected long m_diffenceInCurrentTime = 0;

    protected String m_currentPlaceLoggerName = null;

    protected Hashtable placeLoggersInPlace = new Hashtable();	// contains information on who is the current placelogger

    protected Object m_lockObject = new Object();

    protected ManageCacheArray transactionsGroup = new ManageCacheArray();

    private boolean m_sendDataSynchFlag = false;

    private ITInLineRetrieveMonitor m_myRetrieveMonitor = null;

    private boolean m_IsLoggerEnabled = false;

    public void dataReceived(MyselfEvent event)
    {
        shouldILog();
        logger.writeToDebugFile(5,"Debug    ",className,"Entrying  dataReceived");
        long arrivalTimeInSecond = System.currentTimeMillis()/1000;

        PlaceMember sender = event.getSender();
        if (null == sender) {
            logger.writeToDebugFile(5,"Debug    ",className,".dataReceived sender is null ");
            logger.writeToDebugFile(5, "Debug    ", className,
                    "ITPlaceWatcher.dataReceived sender is null ");             
            sendToAdmin("DataReceived, sender is Null:  " + m_placeName);           
        }       

        if (sender instanceof UserInPlace) { // may be posted by the system
            if (((UserInPlace)sender).getPlace().getName().compareTo(m_placeName) != 0) {
                logger.writeToDebugFile(5,"Debug    ",className,"dataReceived send from wrong place : [" +
                        ((UserInPlace)sender).getPlace().getName() + "] by [" + ((UserInPlace)sender).getDisplayName() + "]");
                return;
            } else {
                logger.writeToDebugFile(5,"Debug    ",className,"dataReceived send from right place : " +
                        ((UserInPlace)sender).getPlace().getName());
            }

            String senderName = ((UserInPlace) sender).getDisplayName();
            logger.writeToDebugFile(5,"Debug    ",className," class of sender object " + ((Object) sender).getClass());
            logger.writeToDebugFile(5, "Debug    ", className,
                    "ITPlaceWatcher.dataReceived: class of sender object " + 
                    ((Object) sender).getClass());
            if (senderName != null) { 
                sendToAdmin("Data Received:  " + m_placeName + " Sender:" + senderName);
            } else {
                sendToAdmin("Data Received:  " + m_placeName + " Sender is null" );
                senderName = "";
            }       

            ITRetrieveRequest myRequest = null;

            int nHoursCached = -1;

            byte[] byteArray = null;		// used to read and unpack compressed data

            int indexOfComma = -1;

            // used in 1105 processing
            String passedPlaceName = null;

            String passedPlaceLoggerName = null;

            String passedPlaceServerName = null;

            String		strPlaceloggerTime = null;
            long		longPlaceLoggerTime = 0;

            // need to use to determine if storing or displaying
            ITPlaceWatcher placeWatched = null;

            // these are for retrieving history when placelogger joins place
            String retrievePlaceName = null;

            // needed in case need to display retrieve history request
            long processTimeInSeconds = 0;

            // used for parsing of data portion of request
            String dataReceivedString = null;

            Hashtable xmlMessage = null;
            boolean parsingSuccessful = false;
            String archiveDataMessage = null;

            logger.writeToDebugFile(6, "Debug    ", className,
                    "ITPlaceWatcher.dataReceived dataType : " + 
                    event.getDataType());                       
            synchronized (m_lockObject) 
            {
                switch (event.getDataType())
                {
                    case 200:

                        nHoursCached = 0;
                        if(!m_IsLoggerEnabled)
                            break;

                        retrievePlaceName = ((UserInPlace) sender).getPlace().getDisplayName();


                        // We need to locate this place in the managedPlaces
                        // We need to return the history cached for this requested place

                        for (int j=0; j < m_managedPlaces.size(); j++)
                        {
                            ITPlaceInfo placeInfo = (ITPlaceInfo) m_managedPlaces.get(j);

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place dislay name  : " + placeInfo.getPlaceDisplayName());                                 

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place id : " + placeInfo.getPlaceUNID());                                  
                            if (placeInfo.getPlaceUNID( ).compareTo(retrievePlaceName) == 0) {                          
                                nHoursCached = placeInfo.getHoursCacheToReturn();
                                break;
                            }
                        }

                        // if still 0, return 3 days worth of data
                        if (nHoursCached <= 0) {
                            nHoursCached = 72;
                        }

                        logger.writeToDebugFile(6, "Debug    ", className,
                                "create ITRetrieveRequest object");
                        displayMemoryCache("200 - RETRIEVE_HISTORY_CACHED for "+ m_placeName);
                        // created object holding user in place to retrieve cache for
                        myRequest = new ITRetrieveRequest("RETRIEVE_HISTORY_CACHED", 
                                (UserInPlace) sender, 
                                m_cachedHistoryVector, 
                                nHoursCached, 
                                m_serverInterfacePlace,
                                null,
                                null,
                                null,
                                transactionsGroup,
                                logger);

                        if (m_myRetrieveMonitor != null)
                        {
                            logger.writeToDebugFile(9, "Debug    ", className,
                                    "Using InLineRetrieveMonitor class for archive retrieval");                                 

                            m_myRetrieveMonitor.processRequest(myRequest);
                        } else
                        {
                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "push onto retrieve request queue");                                    

                            processTimeInSeconds = (System.currentTimeMillis()/1000) - arrivalTimeInSecond;

                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "pushed onto retrieve request queue within :" + processTimeInSeconds + " seconds");

                            m_retrieveRequestQueue.push(myRequest);

                            // Queue the main while loop if required
                            m_manageThreadPoolQueue.push("RETRIEVE");
                        }
                        break;
                    case 205:

                        nHoursCached = 0;
                        if(!m_IsLoggerEnabled)
                            break;

                        retrievePlaceName = ((UserInPlace) sender).getPlace().getDisplayName();


                        // We need to locate this place in the managedPlaces
                        // We need to return the history cached for this requested place

                        for (int j=0; j < m_managedPlaces.size(); j++)
                        {
                            ITPlaceInfo placeInfo = (ITPlaceInfo) m_managedPlaces.get(j);

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place dislay name  : " + placeInfo.getPlaceDisplayName());                                 

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place id : " + placeInfo.getPlaceUNID());                                  
                            if (placeInfo.getPlaceUNID( ).compareTo(retrievePlaceName) == 0) {                          
                                nHoursCached = placeInfo.getHoursCacheToReturn();
                                break;
                            }
                        }

                        // if still 0, return 3 days worth of data
                        if (nHoursCached <= 0) {
                            nHoursCached = 72;
                        }

                        logger.writeToDebugFile(5, "Debug    ", className,
                                "create ITRetrieveRequest object");
                        displayMemoryCache("205 - RETRIEVE_HISTORY_CACHED for "+ m_placeName);
                        // created object holding user in place to retrieve cache for
                        myRequest = new ITRetrieveRequest("RETRIEVE_HISTORY_CACHED", 
                                (UserInPlace) sender, 
                                m_cachedHistoryVector, 
                                nHoursCached, 
                                m_serverInterfacePlace,
                                null,
                                null,
                                null,
                                transactionsGroup,
                                logger);

                        myRequest.setArchiveToBeCompressed(true);

                        if (m_myRetrieveMonitor != null)
                        {
                            logger.writeToDebugFile(9, "Debug    ", className,
                                    "Using InLineRetrieveMonitor class for archive retrieval");                                 

                            m_myRetrieveMonitor.processRequest(myRequest);
                        } else
                        {
                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "push onto retrieve request queue");                                    

                            processTimeInSeconds = (System.currentTimeMillis()/1000) - arrivalTimeInSecond;

                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "pushed onto retrieve request queue within :" + processTimeInSeconds + " seconds");

                            m_retrieveRequestQueue.push(myRequest);

                            // Queue the main while loop if required
                            m_manageThreadPoolQueue.push("RETRIEVE");
                        }
                        break;

                    case 210:
                        nHoursCached = 0;
                        if(!m_IsLoggerEnabled)
                            break;

                        String extractArchiveLimit = null;
                        String extractIfToCompression = null;
                        retrievePlaceName = ((UserInPlace) sender).getPlace().getDisplayName();

                        // strip out the history cached to return
                        dataReceivedString = new String(event.getData());
                        ITArchiveChatDataRoutinues formatedXmlTransacation =
                            new ITArchiveChatDataRoutinues(dataReceivedString);

                        extractArchiveLimit = 
                            formatedXmlTransacation.getStrBetweenTags("<isArchiveAgeLimit>", 
                                    "</isArchiveAgeLimit>");

                        extractIfToCompression = 
                            formatedXmlTransacation.getStrBetweenTags("<compressedArchive>", 
                                    "</compressedArchive>");

                        // Without a passed limit, look up the hours cached for this place
                        if (extractArchiveLimit == null)
                        {
                            for (int j=0; j < m_managedPlaces.size(); j++)
                            {
                                ITPlaceInfo placeInfo = (ITPlaceInfo) m_managedPlaces.get(j);

                                logger.writeToDebugFile(5, "Debug    ", className,
                                        "place dislay name  : " + placeInfo.getPlaceDisplayName());                                 

                                logger.writeToDebugFile(5, "Debug    ", className,
                                        "place id : " + placeInfo.getPlaceUNID());                                  

                                if (placeInfo.getPlaceUNID( ).compareTo(retrievePlaceName) == 0) {                          
                                    nHoursCached = placeInfo.getHoursCacheToReturn();
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // was passed by the caller
                            try
                            {
                                nHoursCached = 
                                    Integer.parseInt(extractArchiveLimit);
                            } // try 
                            catch (Exception exConvertError) 
                            {
                                nHoursCached = 72;
                            } // catch
                        } // if was null


                        // if still 0, return 3 days worth of data
                        if (nHoursCached <= 0) {
                            nHoursCached = 72;
                        }

                        logger.writeToDebugFile(5, "Debug    ", className,
                                "create ITRetrieveRequest object");
                        displayMemoryCache("210 - RETRIEVE_HISTORY_CACHED for "+ m_placeName);
                        // created object holding user in place to retrieve cache for
                        myRequest = new ITRetrieveRequest("RETRIEVE_HISTORY_CACHED", 
                                (UserInPlace) sender, 
                                m_cachedHistoryVector, 
                                nHoursCached, 
                                m_serverInterfacePlace,
                                null,
                                null,
                                null,
                                transactionsGroup,
                                logger);

                        myRequest.setArchiveToBeCompressed(false);

                        if (extractIfToCompression != null)
                        {
                            // allow caller to specify if the archive should be compressed
                            if (extractIfToCompression.toUpperCase().compareTo("YES") == 0)
                            {
                                myRequest.setArchiveToBeCompressed(true);
                            }
                        } // if was not null

                        if (m_myRetrieveMonitor != null)
                        {
                            logger.writeToDebugFile(9, "Debug    ", className,
                                    "Using InLineRetrieveMonitor class for archive retrieval");                                 

                            m_myRetrieveMonitor.processRequest(myRequest);
                        } else
                        {
                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "push onto retrieve request queue");                                    

                            processTimeInSeconds = (System.currentTimeMillis()/1000) - arrivalTimeInSecond;

                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "pushed onto retrieve request queue within :" + processTimeInSeconds + " seconds");

                            m_retrieveRequestQueue.push(myRequest);

                            // Queue the main while loop if required
                            m_manageThreadPoolQueue.push("RETRIEVE");
                        } // if
                        break;

                    case 220:
                    {
                        if(!m_IsLoggerEnabled)
                            break;

                        String extractReturnHowManyUserNames = null;
                        int returnHowManyUserNames = 0;
                        dataReceivedString = new String(event.getData());

                        // strip how many user list to return
                        formatedXmlTransacation =
                            new ITArchiveChatDataRoutinues(dataReceivedString);

                        extractReturnHowManyUserNames = 
                            formatedXmlTransacation.getStrBetweenTags
                            ("<listEnteredUsersLimit>", 
                            "</listEnteredUsersLimit>");
                        if (extractReturnHowManyUserNames == null)
                        {
                            extractReturnHowManyUserNames = "5";
                        }
                        try
                        {
                            returnHowManyUserNames = 
                                Integer.parseInt(extractReturnHowManyUserNames);
                        } // try 
                        catch (Exception exConvertError) 
                        {
                            returnHowManyUserNames = 5;
                        } // catch


                        // construct the message to be sent back like the place returns

                        StringBuffer returnUserNames = new StringBuffer();
                        int startSearchAt = indexOfUsersInPlace;
                        returnUserNames.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                        returnUserNames.append("<enteredUsersList>");
                        ITEnteredPersonInformation enterPersonInformation = null;
                        // prevents the same name from being sent back twice
                        Hashtable trackUsersReturned = new Hashtable();
                        boolean continueSearch = true;
                        Hashtable sendTheseUsers = new Hashtable();

                        for (int i=0; i<returnHowManyUserNames && startSearchAt > 0; i++)
                        {
                            continueSearch = true;
                            while (startSearchAt > 0)
                            {
                                enterPersonInformation = 
                                    (ITEnteredPersonInformation) enteredUsersInPlace.get(new Integer(startSearchAt--));

                                if (enterPersonInformation == null) break;
                                String returnUserName = enterPersonInformation.getUsersDisplayName();
                                // names already seen are skipped
                                if (sendTheseUsers.get( returnUserName) == null)
                                {
                                    sendTheseUsers.put( returnUserName, returnUserName);
                                    if (returnUserName != null)
                                    {
                                        if (trackUsersReturned.get(returnUserName) == null)
                                        {
                                            returnUserNames.append(
                                            "<enteredUserInfo>");

                                            returnUserNames.append(
                                            "<postername>");

                                            returnUserNames.append(returnUserName);

                                            returnUserNames.append(
                                            "</postername>");

                                            returnUserNames.append(
                                            "<stid>");

                                            returnUserNames.append(enterPersonInformation.getUsersSTId());

                                            returnUserNames.append(
                                            "</stid>");

                                            returnUserNames.append(
                                            "</enteredUserInfo>");

                                            trackUsersReturned.put( returnUserName, "");

                                            continueSearch = false;
                                        }
                                    }
                                }
                                if (!continueSearch) break;
                            } // while
                        } // for

                        returnUserNames.append("</enteredUsersList>");

                        int ITPLACE_LASTENTEREDUSERS = 1220;

                        // sendData is additionally sent under the session lock when the flag is set
                        if (m_sendDataSynchFlag)
                        {
                            synchronized (m_STSession.m_sendDatalockObject)
                            {
                                sender.sendData (ITPLACE_LASTENTEREDUSERS, 
                                        returnUserNames.toString ().getBytes ());
                            }// synch
                        } // if
                        sender.sendData (ITPLACE_LASTENTEREDUSERS, 
                                returnUserNames.toString ().getBytes ());
                        sendToAdmin("Returned list of recent visitors to: " + senderName);

                    }
                    break;
                    case 400:
                    {
                        if ((senderName != null) && (m_iAmPlaceLogger != "FALSE"))
                        {
                            sender.sendData(500,
                                    (new java.util.Date()).toString().getBytes());
                            sendToAdmin("Returned current time to: " + senderName);
                        }
                        break;
                    }
                    case 1103:
                    {
                        dataReceivedString = new String(event.getData());
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "request 1103 data string" + dataReceivedString);

                        ITArchiveChatDataRoutinues formattedInformation = new ITArchiveChatDataRoutinues(dataReceivedString);

                        String extractTaskIndentifiers =
                            formattedInformation.getStrBetweenTags
                            ("<taskIdentifiers>", 
                            "</taskIdentifiers>");

                        if (extractTaskIndentifiers == null) 
                        {
                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "request 1103 failed parsing (NO TaskIdentifiers) of data" 
                                    + dataReceivedString);
                            break;

                        }

                        // return the data in the form <taskIdentifiers> followed by ",", server name,
                        // place name, placelogger name, followed by "," and a timestamp

                        StringBuffer bufferFor1105 = new StringBuffer();
                        bufferFor1105.append("<taskIdentifiers>");
                        bufferFor1105.append(extractTaskIndentifiers);
                        bufferFor1105.append("</taskIdentifiers>");
                        bufferFor1105.append(",");
                        bufferFor1105.append(m_serverName + "," + m_placeName + "," + m_myself.getName());
                        bufferFor1105.append("," + new Long((new java.util.Date()).getTime()).toString());

                        sender.sendData(1105,
                                bufferFor1105.toString().getBytes());                                                   

                        // Need to extract also who is the placelogger
                        String extractPlaceLoggerName =
                            formattedInformation.getStrBetweenTags
                            ("<placeloggername>", 
                            "</placeloggername>");

                        if (extractPlaceLoggerName == null) 
                        {
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "request 1103 failed parsing (NO PlaceLogger name) of data" 
                                    + dataReceivedString);
                            break;

                        }

                        // Need to extract also who is the requestor
                        String extractRequestorName =
                            formattedInformation.getStrBetweenTags
                            ("<requestorName>", 
                            "</requestorName>");

                        if (extractRequestorName == null) 
                        {
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "request 1103 failed parsing (NO Requestor name) of data" 
                                    + dataReceivedString);
                            break;

                        }

                        if (extractPlaceLoggerName.compareTo(extractRequestorName) == 0)
                        {
                            // Do not need to fire off a merge event to requestor
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "request 1103 ignore retrieveCacheAndForward"
                                    + dataReceivedString);
                            break;
                        }


                        UserInPlace[] passTheseUsersInPlace = new UserInPlace[1];


                        UserInPlace atTheTimePlaceLogger = (UserInPlace) 
                            placeLoggersInPlace.get(extractPlaceLoggerName);

                        if (atTheTimePlaceLogger == null)
                        {
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "request 1103 lookup failed on PlaceLogger Name of data" 
                                    + dataReceivedString);
                            break;
                        }                   

                        UserInPlace requestorInPlace = (UserInPlace) 
                            placeLoggersInPlace.get(extractRequestorName);

                        if (requestorInPlace == null)
                        {
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "request 1103 lookup failed on Requestor Name of data" 
                                    + dataReceivedString);
                            break;
                        }                   
                        else
                            passTheseUsersInPlace[0] = requestorInPlace;

                        // fire off a retrieveCacheAndForward
                        retrieveCacheAndForward("1103",
                                atTheTimePlaceLogger,
                                passTheseUsersInPlace, 
                                bufferFor1105.toString());

                        break;
                    }
                    case 1105:
                    {
                        m_waitingForTimeSync = false;

                        parsingSuccessful = false;
                        dataReceivedString = new String(event.getData());
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "request 1105 data string" + dataReceivedString);

                        removeRequestDataMessageTask( parseTaskIdentifier( dataReceivedString ) );

                        xmlMessage = new Hashtable();
                        Hashtable transactionsData = new Hashtable();
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "1105 send data : " + new String(event.getData()));                         
                        parsingSuccessful = parseDataReceived(dataReceivedString, 
                                xmlMessage, transactionsData);
                        if (!parsingSuccessful) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1105 parsing of data received as failed");
                            return;
                        }

                        passedPlaceLoggerName = (String) xmlMessage.get("PlaceLoggerName");
                        passedPlaceServerName = (String) xmlMessage.get("ServerName");
                        passedPlaceName = (String) xmlMessage.get("PlaceName");
                        strPlaceloggerTime = (String) xmlMessage.get("LoggerTime");
                        if (strPlaceloggerTime == null) strPlaceloggerTime = new Long((new java.util.Date()).getTime()).toString();
                        longPlaceLoggerTime = 0;
                        try
                        {
                            longPlaceLoggerTime = Long.valueOf(strPlaceloggerTime).longValue();

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place pass current time  : " + (new Date(longPlaceLoggerTime)).toString());                                    

                        } catch (Exception ex)
                        {
                            logger.writeToExceptionFile(ex,
                                    10, "Exception", className, 
                                    "Exception thrown " + ex.getMessage());
                            return;
                        }

                        long currentTime = (new Date()).getTime();
                        m_diffenceInCurrentTime = currentTime - longPlaceLoggerTime;

                        logger.writeToDebugFile(5, "Debug    ", className,
                                "place different current time  : " + m_diffenceInCurrentTime);                                     

                        // try to get index along time of the transactions

                        int position = -1;

                        displayMemoryCache("before");                                           

                        // first replace the timestamp with the current timestamp, because logger timestamp is 
                        // different, then merge it with the cache
                        synchronized (transactionsGroup)
                        {
                            displayTransactionGroups("beforeWAS : " + m_iWasPlaceLogger + "NOW : " + m_iAmPlaceLogger);                                         

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "transactionsGroup size  : " + transactionsGroup.m_nSize);                                  

                            for (int i=0;i<transactionsGroup.m_nSize;i++)
                            {
                                logger.writeToDebugFile(0, "Debug    ", className,
                                        "transactionsGroup name  : " 
                                        + ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName);                                 
                                try
                                {
                                    if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(passedPlaceLoggerName) == 0)
                                    {
                                        // found placeLoggerName
                                        position = i;
                                        break;
                                    }

                                } catch (Exception ex)
                                {
                                    logger.writeToExceptionFile(ex,
                                            10, "Exception", className, 
                                            "Exception thrown " + ex.getMessage());                             
                                }                               
                            } // for

                            ManageCacheArray transactions = null;

                            for (int i=0;i<=position;i++)
                            {
                                try
                                {
                                    transactions = 
                                        ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions;
                                } catch (Exception ex)
                                {
                                    logger.writeToExceptionFile(ex,
                                            6, "Exception", className, 
                                            "Exception thrown " + ex.getMessage());                             

                                    continue;
                                }
                                logger.writeToDebugFile(6, "Debug    ", className,
                                        "transactions size  : " + transactions.m_nSize);                                    
                                for (int j=0;j<transactions.m_nSize;j++)
                                {
                                    ITChatEntry myChat = (ITChatEntry) transactions.GetAt(j);

                                    // first change the timestamp
                                    if (m_diffenceInCurrentTime > 0)
                                        myChat.setCreatedTime(myChat.getCreatedTime() - m_diffenceInCurrentTime);
                                    else if (m_diffenceInCurrentTime < 0)
                                        myChat.setCreatedTime(myChat.getCreatedTime() + m_diffenceInCurrentTime);

                                    if (m_iWasPlaceLogger.compareTo("TRUE") == 0
                                        && m_iAmPlaceLogger.compareTo("TRUE") == 0)
                                    {

                                        myChat.setLogArchiveData("TRUE");
                                        myChat.setProblemType(0);
                                        logger.writeToDebugFile(6, "Debug    ", className,
                                                "LOG chat text1 :" + myChat.getChatText());
                                    } else if 
                                        (m_iWasPlaceLogger.compareTo("FALSE") == 0
                                                && m_iAmPlaceLogger.compareTo("FALSE") == 0)
                                    {
                                        myChat.setLogArchiveData("FALSE");
                                        myChat.setProblemType(0);

                                        logger.writeToDebugFile(6, "Debug    ", className,
                                                "LOG chat text2 :" + myChat.getChatText());
                                    } else 
                                    {
                                        // Default to TRUE here
                                        myChat.setLogArchiveData("TRUE");

                                        if (determineIfNeedToLogChat( myChat.getChatText(),
                                                myChat.getUserName(),
                                                transactionsData) == true)
                                        {
                                            // Chat will still be stored, will just not be logged
                                            myChat.setLogArchiveData("FALSE");
                                        }
                                        myChat.setProblemType(1);
                                        logger.writeToDebugFile(6, "Debug    ", className,
                                                "LOG chat text3 :" + myChat.getChatText());
                                    }

                                    int chatIdentifier = -1;

                                    // write the chat to the database only if its log state is TRUE
                                    if (myChat.getLogArchiveData().compareTo("TRUE") == 0)
                                    {
                                        logger.writeToDebugFile(6, "Debug    ", className,
                                                "LOG chat text :" + myChat.getChatText());                              

                                        if (passedPlaceServerName != null && passedPlaceServerName.compareTo("") != 0)
                                        {
                                            myChat.setServerName(passedPlaceServerName);
                                        } else
                                        {
                                            if (m_serverName == null)
                                            {
                                                int luke = 0;
                                            }
                                            myChat.setServerName(m_serverName);
                                        }

                                        chatIdentifier = nextUniformInt(100000, 200000000);
                                        myChat.setIdentifier(chatIdentifier);

                                        // write to database request
                                        ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITECHATTODATABASE",
                                                chatIdentifier, myChat, m_cachedHistoryVector, logger);

                                        m_databaseRequestQueue.push(dbRequest); 

                                        logger.writeToDebugFile(5, "Debug    ", className,
                                                "push to database request queue");
                                    }

                                    if (passedPlaceServerName != null && passedPlaceServerName.compareTo("") != 0)
                                    {
                                        this.appendToCache(
                                                myChat.getUserName(),		myChat.getUserId(),		myChat.getChatText(), 
                                                myChat.getPlaceName(),		passedPlaceServerName, 	m_iAmPlaceLogger, 
                                                myChat.getCreatedTime(), 	chatIdentifier);
                                    } else
                                    {
                                        if (m_serverName == null)
                                        {
                                            int luke = 0;
                                        }
                                        this.appendToCache(
                                                myChat.getUserName(),		myChat.getUserId(),		myChat.getChatText(), 
                                                myChat.getPlaceName(),		m_serverName, 		m_iAmPlaceLogger, 
                                                myChat.getCreatedTime(), 	chatIdentifier);
                                    }


                                } // for
                            } // for

                            displayMemoryCache("after");                                    

                            for (int i=position;i>-1;i--)
                            {
                                int saveReturnedValue = -1;

                                try
                                {
                                    ManageCacheArray removedTransactions = null;
                                    removedTransactions = 
                                        ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions;

                                    removedTransactions = null;

                                    saveReturnedValue = transactionsGroup.Remove(i);
                                    if (saveReturnedValue == -1)
                                    {
                                        int luke = 0;
                                    }                               

                                    displayTransactionGroups("Index : " + i + " WAS : " + m_iWasPlaceLogger + "NOW : " + m_iAmPlaceLogger);

                                } catch (Exception ex)
                                {
                                    logger.writeToExceptionFile(ex,
                                            10, "Exception", className, 
                                            "transactionsGroup remove Exception thrown while removing transactions " 
                                            + ex.getMessage());                             
                                }                               


                            } // for

                            displayTransactionGroups("afterWAS : " + m_iWasPlaceLogger + "NOW : " + m_iAmPlaceLogger);

                        } // synchronized

                        // fire off a retrieve

                        if ((passedPlaceLoggerName != null)
                                && (passedPlaceName != null)
                                && (passedPlaceLoggerName != null)
                                && (m_myself.getName().compareTo(passedPlaceLoggerName) != 0))
                        {
                            createHistoryRetrieveRequest(null, sender, passedPlaceName);    
                        }
                        break;
                    }
                    case 1106:
                    {
                        dataReceivedString = new String(event.getData());
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "request 1106 data string" + dataReceivedString);

                        removeRequestDataMessageTask( parseTaskIdentifier( dataReceivedString ) );

                        m_waitingForTimeSync = false;

                        parsingSuccessful = false;
                        xmlMessage = new Hashtable();
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "1106 send data : " + new String(event.getData()));                         
                        Hashtable transactionsData = new Hashtable();
                        parsingSuccessful = parseDataReceived(dataReceivedString, 
                                xmlMessage, transactionsData);
                        if (!parsingSuccessful) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1106 parsing of data received as failed");
                            return;
                        }
                        passedPlaceLoggerName = (String) xmlMessage.get("PlaceLoggerName");
                        passedPlaceServerName = (String) xmlMessage.get("ServerName");
                        strPlaceloggerTime = (String) xmlMessage.get("LoggerTime");
                        if (strPlaceloggerTime == null) strPlaceloggerTime = new Long((new java.util.Date()).getTime()).toString();
                        longPlaceLoggerTime = 0;
                        try
                        {
                            longPlaceLoggerTime = Long.valueOf(strPlaceloggerTime).longValue();

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "place pass current time  : " + (new Date(longPlaceLoggerTime)).toString());                                    

                        } catch (Exception ex)
                        {
                            logger.writeToExceptionFile(ex,
                                    10, "Exception", className, 
                                    "Exception thrown " + ex.getMessage());
                            return;
                        }

                        long currentTime = (new Date()).getTime();
                        m_diffenceInCurrentTime = currentTime - longPlaceLoggerTime;

                        logger.writeToDebugFile(6, "Debug    ", className,
                                "place different current time  : " + m_diffenceInCurrentTime);                                     

                        // try to get index along time of the transactions

                        int position = -1;

                        displayMemoryCache("before");                                           

                        // make sure that this watcher is the PlaceLogger
                        forceSelfToBeCurrentPlaceLogger();

                        synchronized (transactionsGroup)
                        {
                            // just need to update the timestamp on old cache, we don't care
                            // if it was delivered or not

                            logger.writeToDebugFile(5, "Debug    ", className,
                                    "transactionsGroup size  : " + transactionsGroup.m_nSize);                                  

                            for (int i=0;i<transactionsGroup.m_nSize;i++)
                            {
                                logger.writeToDebugFile(5, "Debug    ", className,
                                        "transactionsGroup name  : " 
                                        + ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName);                                 

                                try
                                {
                                    if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(passedPlaceLoggerName) == 0)
                                    {
                                        // found placeLoggerName
                                        position = i;
                                    }

                                } catch (Exception ex)
                                {
                                    logger.writeToExceptionFile(ex,
                                            10, "Exception", className, 
                                            "Exception thrown " + ex.getMessage());                             
                                }                               
                            } // for

                            ManageCacheArray transactions = null;

                            for (int i=0;i<=position;i++)
                            {
                                try
                                {
                                    transactions = 
                                        ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions;
                                } catch (Exception ex)
                                {
                                    logger.writeToExceptionFile(ex,
                                            10, "Exception", className, 
                                            "Exception thrown " + ex.getMessage());                             

                                    continue;
                                }
                                logger.writeToDebugFile(5, "Debug    ", className,
                                        "transactions size  : " + transactions.m_nSize);                                    
                                for (int j=0;j<transactions.m_nSize;j++)
                                {
                                    ITChatEntry myChat = (ITChatEntry) transactions.GetAt(j);

                                    // first change the timestamp
                                    if (m_diffenceInCurrentTime > 0)
                                        myChat.setCreatedTime(myChat.getCreatedTime() - m_diffenceInCurrentTime);
                                    else if (m_diffenceInCurrentTime < 0)
                                        myChat.setCreatedTime(myChat.getCreatedTime() + m_diffenceInCurrentTime);

                                    if (m_iAmPlaceLogger.compareTo("TRUE") == 0)
                                    {
                                        myChat.setLogArchiveData("TRUE");
                                        myChat.setProblemType(1);
                                    } else
                                    {
                                        myChat.setLogArchiveData("FALSE");
                                    }

                                    if ((m_iWasPlaceLogger.compareTo("TRUE") == 0)
                                            && (m_iAmPlaceLogger.compareTo("FALSE") == 0))
                                    {
                                        myChat.setLogArchiveData("TRUE");
                                        myChat.setProblemType(1);
                                    } else
                                    {
                                        myChat.setLogArchiveData("FALSE");
                                    }

                                    int chatIdentifier = -1;

                                    // write the chat to the database only if its log state is TRUE
                                    if (myChat.getLogArchiveData().compareTo("TRUE") == 0)
                                    {
                                        logger.writeToDebugFile(5, "Debug    ", className,
                                                "LOG 1105 chat text :" + myChat.getChatText());                             
                                        if (passedPlaceServerName != null && passedPlaceServerName.compareTo("") != 0)
                                        {
                                            myChat.setServerName(passedPlaceServerName);
                                        } else
                                        {
                                            myChat.setServerName(m_serverName);
                                        }

                                        chatIdentifier = nextUniformInt(100000,200000000);
                                        myChat.setIdentifier(chatIdentifier);

                                        // write to database request
                                        ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITECHATTODATABASE",
                                                chatIdentifier,
                                                myChat,
                                                m_cachedHistoryVector,
                                                logger);

                                        m_databaseRequestQueue.push(dbRequest); 

                                        logger.writeToDebugFile(0, "Debug    ", className,
                                                "push to database request queue");
                                    }

                                    if (passedPlaceServerName != null && passedPlaceServerName.compareTo("") != 0)
                                    {
                                        this.appendToCache(
                                                myChat.getUserName(),		myChat.getUserId(),		myChat.getChatText(), 
                                                myChat.getPlaceName(),		passedPlaceServerName, 	m_iAmPlaceLogger, 
                                                myChat.getCreatedTime(), 	chatIdentifier);
                                    } else
                                    {

                                        this.appendToCache(
                                                myChat.getUserName(),		myChat.getUserId(),		myChat.getChatText(), 
                                                myChat.getPlaceName(),		m_serverName, 		m_iAmPlaceLogger, 
                                                myChat.getCreatedTime(), 	chatIdentifier);
                                    }

                                } // for
                            } // for
                        } // synchronized

                        displayMemoryCache("after");                                    

                        for (int i=position;i>-1;i--)
                        {
                            int saveReturnedValue = -1;

                            try
                            {
                                ManageCacheArray transactions = null;
                                transactions = 
                                    ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions;

                                transactions = null;

                                saveReturnedValue = transactionsGroup.Remove(i);
                                if (saveReturnedValue == -1)
                                {
                                    int luke = 0;
                                }                               

                                displayTransactionGroups("Index : " + i + " WAS : " + m_iWasPlaceLogger + "NOW : " + m_iAmPlaceLogger);

                            } catch (Exception ex)
                            {
                                logger.writeToExceptionFile(ex,
                                        10, "Exception", className, 
                                        "transactionsGroup remove Exception thrown while removing transactions " 
                                        + ex.getMessage());                             
                            }                               


                        } // for

                        displayTransactionGroups("afterWAS : " + m_iWasPlaceLogger + "NOW : " + m_iAmPlaceLogger);
                        break;
                    }
                    case 1107:
                        break;
                    case 9999:
                    {
                        break;


                    }
                    case 1110:
                    {
                        // This is an indication that a plogger has updated its seeds
                        parsingSuccessful = false;
                        xmlMessage = new Hashtable();
                        parsingSuccessful = parseDataReceived(new String(event.getData()), 
                                xmlMessage, null);
                        if (!parsingSuccessful) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1110 parsing of data received as failed");
                            return;
                        }
                        placeWatched = null;
                        myRequest = null;
                        passedPlaceName = (String) xmlMessage.get("PlaceName");


                        // fire off a retrieve cache request instead of a merge request
                        if (passedPlaceName != null)
                            createHistoryRetrieveRequest(null,
                                    sender,
                                    passedPlaceName);
                        break;
                    }
                    case 1200:
                    {
                        parsingSuccessful = false;
                        xmlMessage = new Hashtable();

                        parsingSuccessful = parseDataReceived(new String(event.getData()), 
                                xmlMessage, null);
                        if (!parsingSuccessful) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1200 parsing of data received as failed : " + event.getData());

                            return;
                        }
                        archiveDataMessage = (String) xmlMessage.get("ArchiveData");
                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1200 : " + archiveDataMessage);                                  

                        parsingSuccessful = parseDataReceived(new String(event.getData()), 
                                xmlMessage, null);

                        if (archiveDataMessage == null) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "parsing of archive data as failed : " + event.getData());

                            return;
                        }

                        placeWatched = null;
                        myRequest = null;
                        passedPlaceName = (String) xmlMessage.get("PlaceName");


                        if (passedPlaceName != null)
                            createMergeRetrieveRequest(archiveDataMessage, 
                                    sender,                                                                             
                                    passedPlaceName); 
                        else                                                                            
                            createMergeRetrieveRequest(archiveDataMessage, 
                                    sender,                                                             
                                    m_placeName);

                        break;
                    }
                    // The compressed data holds all the params too, so the procedure is the same
                    case 1205:
                    {
                        parsingSuccessful = false;
                        xmlMessage = new Hashtable();

                        parsingSuccessful = parseDataReceived(new String(decompressArchiveData(event.getData())), 
                                xmlMessage, null);
                        if (!parsingSuccessful) 
                        {
                            logger.writeToDebugFile(5, "Information", className,
                                    "1205 parsing of data received as failed : " 
                                    + new String(decompressArchiveData(event.getData())));

                            return;
                        }
                        archiveDataMessage = (String) xmlMessage.get("ArchiveData");
                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1205 : " + archiveDataMessage);  
                        // make sure this archive message is ok 
                        if (archiveDataMessage == null) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "parsing of archive data as failed : " + new String(decompressArchiveData(event.getData())));
                            return;
                        }

                        placeWatched = null;
                        myRequest = null;
                        passedPlaceName = (String) xmlMessage.get("PlaceName");


                        if (passedPlaceName != null)
                            createMergeRetrieveRequest(archiveDataMessage, 
                                    sender,                                                                             
                                    passedPlaceName); 
                        else                                                                            
                            createMergeRetrieveRequest(archiveDataMessage, 
                                    sender,                                                             
                                    null);
                        break;
                    }
                    case 1250:
                    {
                        // First, make sure that archive data is not null
                        archiveDataMessage = new String(event.getData());
                        if (archiveDataMessage == null) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1250 no data received has failed ");
                            return;
                        }
                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1250 : " + archiveDataMessage); 

                        sendToAlmostEveryPlaceLogger(senderName, 
                                false, 
                                event.getData());                   

                        createMergeAndDoNotRetrieveRequest(archiveDataMessage,
                                sender,
                                null);
                        break;
                    }
                    case 1255:
                    {
                        archiveDataMessage = new String(decompressArchiveData(event.getData()));
                        if (	(archiveDataMessage == null)
                                ||	(archiveDataMessage.length() == 0))
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1255 decompressing of data received has failed ");                                 
                            return;
                        }

                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1255 : " + archiveDataMessage); 
                        sendToAlmostEveryPlaceLogger(senderName, 
                                true, 
                                event.getData());                   
                        createMergeAndDoNotRetrieveRequest(archiveDataMessage,
                                sender,
                                null);                          
                        break;
                    }   
                    case 1260:
                    {
                        // First, make sure that archive data is not null
                        archiveDataMessage = new String(event.getData());
                        if (archiveDataMessage == null) 
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1260 no data received has failed ");
                            return;
                        }
                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1260 : " + archiveDataMessage); 


                        createMergeAndDoNotRetrieveRequest(archiveDataMessage,
                                sender,
                                null);
                        break;
                    }
                    case 1265:
                    {
                        archiveDataMessage = new String(decompressArchiveData(event.getData()));
                        if (	(archiveDataMessage == null)
                                ||	(archiveDataMessage.length() == 0))
                        {
                            logger.writeToErrorFile(9, "Information", className,
                                    "1265 decompressing of data received has failed ");                                 
                            return;
                        }

                        logger.writeToErrorFile(9, "Information", className,
                                "data type 1265 : " + archiveDataMessage); 

                        createMergeAndDoNotRetrieveRequest(archiveDataMessage,
                                sender,
                                null);                          
                        break;
                    }   

                    case 1300:
                    {
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "request 1300 from sender : " + senderName);              

                        STExtendedAttribute attributeKey = new STExtendedAttribute(
                                99006,
                                getServerLoginName());

                        String startOfAttributeValue = new String( m_placeLoggerPrefix +
                                "_" + getServerLoginName());
                        char[] chars = getServerLoginName().toCharArray();
                        int charToNumericValue = -1;
                        StringBuffer numericBuffer = new StringBuffer();
                        for (int i=0; i < chars.length;i++) 
                        {
                            charToNumericValue = Character.getNumericValue(chars[i]);
                            if (charToNumericValue < 0)
                                logger.writeToDebugFile(5, 
                                        "Debug    ", 
                                        className,
                                        "not good:      " + chars[i]);
                            else
                                numericBuffer.append(charToNumericValue);
                        }

                        // Truncate down to the last 10 digits
                        int lengthOfBuffer = numericBuffer.length();
                        String truncatedString =
                            numericBuffer.substring( lengthOfBuffer-10);

                        int priorityAttributeKey = Long.valueOf(truncatedString).intValue();

                        logger.writeToDebugFile(5, "Debug    ", className,
                                "converted to int : " + priorityAttributeKey);                                                  

                        StringBuffer concatAttributeString = new StringBuffer();
                        concatAttributeString.append(truncatedString);
                        concatAttributeString.append(",");			// separates the attribute key
                        concatAttributeString.append(startOfAttributeValue);
                        concatAttributeString.append("_" + getServerLoggingPriority());
                        concatAttributeString.append("_" + getServerName());
                        concatAttributeString.append("_" + new Long((new java.util.Date()).getTime()).toString());


                        sender.sendData(1305,
                                concatAttributeString.toString().getBytes());
                        break;
                    }
                    case 1305:
                    {
                        dataReceivedString = new String(event.getData());
                        logger.writeToDebugFile(5, "Debug    ", className,
                                "received 1305 " + dataReceivedString + " from sender : " + senderName);                               

                        indexOfComma = dataReceivedString.indexOf(',');

                        if (indexOfComma == -1) 
                        {
                            logger.writeToErrorFile(9, "Debug    ", className,
                                    "received 1305 but problem parsing" 
                                    + dataReceivedString
                                    + " from sender : " + senderName);                              
                            return;
                        }
                        String stSenderId = dataReceivedString.substring(0, 
                                indexOfComma);
                        String attributeStuff =
                            dataReceivedString.substring(indexOfComma + 1);
                        // What we expect from attribute data:
                        //	   index 0 = login name
                        //	   index 1 = server logging priority
                        //	   index 2 = server name
                        //	   index 3 = attribute creation time
                        //	   index 4 = attribute key
                        final int nNumberofAttributePivots = 5;
                        String[] parsedStrings = new String[nNumberofAttributePivots];

                        int serverLoggingPriority = -1;
                        int priorityAttributeKey = -1;
                        long lCreatedTime = -1;
                        final int strServerName = 2;
                        final int strLoginName = 0;
                        final int strServerLoggingPriority = 1;

                        final int strAttributeCreatedTime = 3;
                        final int strAttributeKey = 4;

                        boolean determineCurrentLogger = false;

                        boolean ableToParseAttribute = parseAttributeFromDataChannel(
                                99006, 
                                attributeStuff,
                                parsedStrings);

                        if (!ableToParseAttribute) break;

                        try
                        {
                            serverLoggingPriority = 
                                Integer.valueOf(parsedStrings[strServerLoggingPriority]).intValue();
                            priorityAttributeKey = 
                                Integer.valueOf(parsedStrings[strAttributeKey]).intValue();
                            lCreatedTime = 
                                Long.valueOf(parsedStrings[strAttributeCreatedTime]).longValue();
                        } catch (Exception ex)
                        {
                            logger.writeToExceptionFile(ex,
                                    6, "Exception", className, 
                                    "received 1305 exception thrown during conversion : " 
                                    + dataReceivedString);  
                            return;
                        }

                        ITPriorityInformation priorityInformation = null;

                        if (m_knownServerLoggingPriorities.containsKey(parsedStrings[strLoginName]) == false)
                        {
                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "create new priority record : " 
                                    + serverLoggingPriority 
                                    + " " 
                                    + parsedStrings[strLoginName]
                                                    + " " + parsedStrings[strServerName]);                                      
                            priorityInformation = new ITPriorityInformation(
                                    parsedStrings[strServerName], // Server name
                                    parsedStrings[strLoginName],  // Login name
                                    serverLoggingPriority,
                                    priorityAttributeKey);                  
                            priorityInformation.setAttributeCreatedTime(lCreatedTime);

                            m_knownServerLoggingPriorities.put(parsedStrings[strLoginName], priorityInformation);

                            if (priorityInformation.getAttributeCount() == 0) priorityInformation.incrementAttributeCount();
                            determineCurrentLogger = true;
                        } else // update the record
                        {
                            logger.writeToDebugFile(6, "Debug    ", className,
                                    "priority record already exists, updating : " 
                                    + serverLoggingPriority 
                                    + " " 
                                    + parsedStrings[strLoginName]
                                                    + " " + parsedStrings[strServerName]);                                      

                            priorityInformation = (ITPriorityInformation) 
                                m_knownServerLoggingPriorities.get(parsedStrings[strLoginName]);                                    

                            priorityInformation.setServerName(parsedStrings[strServerName]);

                            // A priority value of -1 means it has no value yet
                            if (priorityInformation.getPriorityValue() == -1)
                            {

                                determineCurrentLogger = true;

                            }

                            if (priorityInformation.getAttributeCount() == 0) priorityInformation.incrementAttributeCount();
                            if (priorityInformation.getAttributeCreatedTime() == -1)
                            {
                                // means this is the first record
                                priorityInformation.setAttributeCreatedTime(lCreatedTime);
                                priorityInformation.setAttributeKey(priorityAttributeKey);
                                priorityInformation.setPriorityValue(serverLoggingPriority);

                            } else
                            {
                                // check whether to store the new record or keep the current one

                                if (priorityInformation.getAttributeCount() == 0) priorityInformation.incrementAttributeCount();

                                if (priorityInformation.getAttributeCreatedTime() < lCreatedTime)
                                {
                                    // the attribute passed is newer than what we currently have,
                                    // so the old attribute is removed

                                    logger.writeToDebugFile(6, "Debug    ", className,
                                            "priority record is old, need to replace and delete out of date attribute: " 
                                            + priorityInformation.getAttributeCreatedTime()
                                            + " " 
                                            + priorityInformation.getPriorityValue()
                                                                            + " " 
                                                                                            + priorityInformation.getLoginName()
                                                                                                            + " " 
                                                                                                                                            + priorityInformation.getServerName());
                                    m_place.removeAttribute(priorityInformation.getAttributeKey());

                                    priorityInformation.setServerName(parsedStrings[strServerName]);
                                    priorityInformation.setAttributeCreatedTime(lCreatedTime);
                                    priorityInformation.setAttributeKey(priorityAttributeKey);
                                    priorityInformation.setPriorityValue(serverLoggingPriority);

                                    logger.writeToDebugFile(6, "Debug    ", className,
                                            "priority record is updated : " 
                                            + priorityInformation.getAttributeCreatedTime()
                                            + " " 
                                            + priorityInformation.getPriorityValue()
                                                                            + " " 
                                                                                            + priorityInformation.getLoginName()
                                                                                                            + " " 
                                                                                                                                            + priorityInformation.getServerName());
                                } else
                                {
                                    // this attribute is too old, remove it from this place
                                    logger.writeToDebugFile(6, "Debug    ", className,
                                            "attribute is old, : " 
                                            + parsedStrings[strAttributeCreatedTime] + " "
                                            + serverLoggingPriority 
                                            + " " 
                                            + parsedStrings[strLoginName]
                                                    + " " + parsedStrings[strServerName]);                          

                                    m_place.removeAttribute(priorityAttributeKey);
                                } // if

                            } // if

                            m_knownServerLoggingPriorities.put(parsedStrings[strLoginName], priorityInformation);

                        } // if


                        UserInPlace[] processTheseUsersInPlace = null;

                        synchronized (placeLoggersInPlace)
                        {
                            Object[] tempArray = placeLoggersInPlace.values().toArray();
                            processTheseUsersInPlace = new UserInPlace[tempArray.length];
                            for (int i=0; i < tempArray.length; i++)
                            {
                                processTheseUsersInPlace[i] = (UserInPlace) tempArray[i];
                            }
                        }
                        break;
                    }
                    default:
                    {
                        // log unknown data types
                        logger.writeToErrorFile(9, "Debug    ", className,
                                "ITPlaceWatcher.dataReceived datatype is not known: " 
                                + event.getDataType());  
                    }
                } // switch
            } // sync...
        } else
        {
            logger.writeToDebugFile(5, "Debug    ", className,"ITPlaceWatcher.dataReceived user was not in place so don't send data");           
        } // if
        logger.writeToDebugFile(5, "Debug    ", className, "Exiting  dataReceived");  
        logger.writeToDebugFile(5, "Debug    ", className, "ITPlaceWatcher.dataReceived exiting dataReceived");         
    }
}
