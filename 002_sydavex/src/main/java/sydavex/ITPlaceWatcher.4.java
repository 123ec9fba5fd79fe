package sydavex;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MySectionListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.PlaceMember;
import com.lotus.sametime.places.PlaceMemberListener;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import java.util.Date;
import java.util.Hashtable;

/**
 * A class that has the responsibility of watching a place. It is interested in knowing what events are going on within the place. This includes
 * who has entered or exited the room and what chats have been sent. These reported events must be digested and certain actions taken, specifically
 * writing into the appropriate history and log objects.
 */
public class ITPlaceWatcher implements PlaceMemberListener, SectionListener, MyMsgListener, MySectionListener, ITArchiveChatDataConstants {

    private Log4JWrapper logger = null;
    private static final String className = ITPlaceWatcher.class.getName();
    protected String m_placeName;
    private ITSametimeServerSession m_STSession;
    protected ManageCacheArray m_cachedHistoryVector;
    protected ITQueue m_databaseRequestQueue;
    protected String m_iAmPlaceLogger = "FALSE";
    protected boolean m_waitingForTimeSync = true;
    protected String m_serverName = null;
    protected long m_diffenceInCurrentTime = 0;
    protected String m_currentLoggerServer = null;
    protected String m_currentPlaceLoggerName = null;
    protected Object m_lockObject = new Object();
    protected ManageCacheArray transactionsGroup = new ManageCacheArray();
    private boolean m_sendDataSynchFlag = false;
    private boolean m_IsLoggerEnabled = false;

    public void textReceived(MyselfEvent event) {

        shouldILog();
        logger.writeToDebugFile(0, "Debug    ", className, "Entering  textReceived");
        logger.writeToDebugFile(0, "Debug    ", className, "ITPlaceWatcher.textReceived");
        sendToAdmin("TextReceived:  " + m_placeName);

        // All chat handling for this watcher runs under m_lockObject, so two received texts are
        // never cached or queued at the same time.
        synchronized (this.m_lockObject) {

            PlaceMember sender = event.getSender();


            // Senders that are not a UserInPlace are ignored, and nothing is logged, cached or
            // queued for them.
            if (sender instanceof UserInPlace) {
                String senderName = ((UserInPlace) sender).getDisplayName();
                String senderId = ((UserInPlace) sender).getId().getId();

                String scope = null;
                // Scope 3 is labelled Place, 2 is labelled Section, and any other value is
                // labelled User.
                if (event.getScope() == 3) {
                    scope = "Place    ";
                } else if (event.getScope() == 2) {
                    scope = "Section ";
                } else {
                    scope = "User     ";
                }

                String placeName = m_placeName;
                String chatText = event.getText();
                long createdTime = new Date().getTime();
                logger.writeToDebugFile(5, "Debug    ", className, "2 textReceived : " + chatText + " " + createdTime + " " + m_diffenceInCurrentTime);
                //
                // adjust the creation time by the known difference in current time
                //
                if (m_waitingForTimeSync == true) {
                    if (m_diffenceInCurrentTime > 0) {
                        createdTime -= m_diffenceInCurrentTime;
                    } else if (m_diffenceInCurrentTime < 0) {
                        createdTime += m_diffenceInCurrentTime;
                    }
                }
                ITChatEntry myChat = null;
                // The same identifier goes into the chat entry and into the cache or database
                // request, so all records of this chat can be matched to each other.
                int chatIdentifier = nextUniformInt(100000, 200000000);
                myChat = new ITChatEntry(senderName, senderId, chatText, placeName, "", m_iAmPlaceLogger, createdTime, 0, 0, chatIdentifier, m_currentPlaceLoggerName, logger);

                //
                // if logging is not enabled
                //
                if (m_IsLoggerEnabled == false) {

                    // The current logger server is recorded when it is known. Otherwise this
                    // watcher's own server name is used. The enabled branch below follows the same
                    // rule.
                    if (m_currentLoggerServer == null) {
                        logger.writeToDebugFile(5, "Debug    ", className, "3A textReceived : " + myChat.getChatText());
                        appendToCache(senderName, senderId, chatText, placeName, m_serverName, m_iAmPlaceLogger, createdTime, chatIdentifier);
                    } else {
                        logger.writeToDebugFile(5, "Debug    ", className, "3B textReceived : " + myChat.getChatText());
                        appendToCache(senderName, senderId, chatText, placeName, m_currentLoggerServer, m_iAmPlaceLogger, createdTime, chatIdentifier);
                    }
                    logger.writeToDebugFile(5, "Debug    ", className, "4 textReceived : " + myChat.getChatText());
                    //
                    //
                    // loop over all keys for chat transactions and pick the chat transactions for the particular place
                    //
                    int i = 0;
                    int nEntriesposition = -1;
                    // transactionsGroup is locked in addition to m_lockObject, so code that holds
                    // only its monitor never sees it half built while an entry is being appended.
                    synchronized (transactionsGroup) {
                        for (i = 0; i < transactionsGroup.m_nSize; i++) {
                            logger.writeToDebugFile(5, "Debug    ", className, "display : " + ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName + " "
                                    + this.m_currentPlaceLoggerName);
                            try {
                                // A null m_currentPlaceLoggerName makes every compareTo throw.
                                // Each throw is logged and skipped, so nEntriesposition stays -1
                                // and the chat ends up in no transaction list.
                                if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(this.m_currentPlaceLoggerName) == 0) {
                                    logger.writeToDebugFile(5, "Debug    ", className, "selected display : " + ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName + " "
                                            + this.m_currentPlaceLoggerName);
                                    nEntriesposition = i;
                                }
                            } catch (Exception ex) {
                                logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                            }
                        }
                        if (nEntriesposition == -1) {
                            //
                            // insert name into vector before it can be used.
                            //
                            boolean found = false;
                            int position = -1;
                            int nSize = transactionsGroup.m_nSize;
                            for (i = 0; i < nSize; i++) {
                                try {
                                    if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(this.m_currentPlaceLoggerName) == 0) {
                                        found = true;
                                        position = i;
                                    }
                                } catch (Exception ex) {
                                    logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                                }
                            }
                            // Reached only when the first scan found no entry for this logger
                            // name, so a new ITStoreChatTransactions with an empty list is
                            // appended and the rescan below points nEntriesposition at it.
                            if ((found != true) || ((position + 1) != nSize) || nSize == 0) {
                                ManageCacheArray transactions = new ManageCacheArray();
                                ITStoreChatTransactions desiredTransactions = new ITStoreChatTransactions(m_currentPlaceLoggerName, transactions);
                                transactionsGroup.AddSequential(desiredTransactions);
                            }
                            for (i = 0; i < transactionsGroup.m_nSize; i++) {
                                logger.writeToDebugFile(5, "Debug    ", className, "display : " + ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName + " "
                                        + this.m_currentPlaceLoggerName);
                                try {
                                    if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(this.m_currentPlaceLoggerName) == 0) {
                                        nEntriesposition = i;
                                    }
                                } catch (Exception ex) {
                                    logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                                }
                            }
                        }
                        // The chat is added to one transaction list only, the one at
                        // nEntriesposition. If several entries share the logger name, the scans
                        // leave nEntriesposition on the last match.
                        for (i = 0; i < transactionsGroup.m_nSize; i++) {
                            if (nEntriesposition != i) {
                                logger.writeToDebugFile(5, "Debug    ", className, "6A textReceived : " + myChat.getChatText() + " " + nEntriesposition + " " + i);
                            }
                            if (nEntriesposition == i) {
                                logger.writeToDebugFile(5, "Debug    ", className, "5 textReceived : " + myChat.getChatText());
                                try {
                                    ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions.AddSequential(myChat);
                                } catch (Exception ex) {
                                    logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                                }
                                break;
                            }
                        }
                    }
                //
                //
                // logging is enabled
                //
                //
                } else {
                    if (m_currentLoggerServer == null) {
                        myChat.setServerName(m_serverName);
                    } else {
                        myChat.setServerName(m_currentLoggerServer);
                    }
                    logger.writeToDebugFile(5, "Debug    ", className, "3 textReceived : " + myChat.getChatText());
                    //
                    // creation of the database request record
                    //
                    ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITECHATTODATABASE", chatIdentifier, myChat, m_cachedHistoryVector, logger);
                    // The request is queued before the chat is cached locally, and it carries
                    // m_cachedHistoryVector with it.
                    m_databaseRequestQueue.push(dbRequest);

                    logger.writeToDebugFile(5, "Debug    ", className, "push to database request queue");
                    //
                    // append to my own cached history
                    //
                    if (m_currentLoggerServer == null) {
                        logger.writeToDebugFile(5, "Debug    ", className, "3A textReceived : " + myChat.getChatText());
                        appendToCache(senderName, senderId, chatText, placeName, m_serverName, m_iAmPlaceLogger, createdTime, chatIdentifier);
                    } else {
                        logger.writeToDebugFile(5, "Debug    ", className, "3B textReceived : " + myChat.getChatText());
                        appendToCache(senderName, senderId, chatText, placeName, m_currentLoggerServer, m_iAmPlaceLogger, createdTime, chatIdentifier);
                    }
                }
                logger.writeToDebugFile(5, "Debug    ", className, "add formated chat text to chached history");
                try {
                    // A null sender name is only reported here, after the chat has already been
                    // cached or queued.
                    if (senderName == null) {
                        logger.writeToErrorFile(9, "Debug    ", className, "\n null poster");
                    }
                } catch (java.lang.NullPointerException ex) {
                    logger.writeToExceptionFile(ex, 10, "Debug    ", className, "Exception - ITPlaceWatcher.usersEntered " + ex.getMessage());
                } // end of try
            }

        }
        logger.writeToDebugFile(0, "Debug    ", className, "Exiting  textReceived");
    } // end of textReceived method

    /*
     * Sends a dummy data message to the user so that the connection to the user is set up in advance.
     */
    public void preEstablishUserConnection(UserInPlace userEnteredInfo) {

        logger.writeToDebugFile(0, "Debug    ", className, "Entrying  preEstablishUserConnection");
        String dummyMessage = new String("Pre Establish User Connection, please ignore");
        byte[] myByteArray = dummyMessage.getBytes();
        // The dummy message is sent with data type 999.
        int ITPLACE_ARCHIVEDATA = 999;
        logger.writeToDebugFile(0, "Debug    ", className, "ITPlaceWatcher.preEstablishUserConnection about to send data ");
        logger.writeToDebugFile(0, "Debug    ", className, "ITPlaceWatcher.preEstablishUserConnection about to send data");


        // When the flag is set, sends are serialized on the session's shared send lock, so this
        // message cannot interleave with other sendData calls made under that lock.
        if (m_sendDataSynchFlag == true) {
            synchronized (this.m_STSession.m_sendDatalockObject) {
                userEnteredInfo.sendData(ITPLACE_ARCHIVEDATA, myByteArray);
            }
        } else {
            userEnteredInfo.sendData(ITPLACE_ARCHIVEDATA, myByteArray);
        }

        logger.writeToDebugFile(0, "Debug    ", className, "ITPlaceWatcher.preEstablishUserConnection data sent ");
        logger.writeToDebugFile(0, "Debug    ", className, "Exiting  preEstablishUserConnection");
    } // end of prestablishconnection

    /**
     * Expects "task,server,place,placeLogger,loggerTime[,archiveData]". For example,
     * "T1,srvA,room1,logA,12345" stores ServerName srvA, PlaceName room1, PlaceLoggerName logA and
     * LoggerTime 12345, then returns true. The task identifier is not stored.
     */
    public boolean parseDataReceived(String dataReceived, Hashtable parsedStrings, java.util.Hashtable transactionData) {

        boolean     parsingStatus  = false;
        int         indexOfComma   = -1;
        String      taskIdentifierAndServerNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime = new String(dataReceived);


        indexOfComma   = taskIdentifierAndServerNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.indexOf(',');

        // Without any comma, only an XML archive document with the expected prefix is accepted. It
        // is stored whole as ArchiveData.
        if (indexOfComma == -1) {
            //
            // is this transactional data??
            //
            if(dataReceived.startsWith ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>< archive><archivesize>")) {
                parsedStrings.put("ArchiveData", dataReceived);
                return true;
            }

            return parsingStatus;
        }

        taskIdentifierAndServerNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.substring(0,indexOfComma);
        String serverNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime = taskIdentifierAndServerNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.substring(indexOfComma+1);

        indexOfComma   = serverNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.indexOf(',');
        // Fields found before a missing comma stay in parsedStrings even though false is returned,
        // so callers must check the result rather than the map.
        if (indexOfComma == -1) {
            return parsingStatus;
        }
        String serverName          = serverNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.substring(0, indexOfComma);
        parsedStrings.put("ServerName", serverName);
        String placeNameAndPlaceLoggerNameAndLoggerTime = serverNameAndPlaceNameAndPlaceLoggerNameAndLoggerTime.substring(indexOfComma+1);
        indexOfComma   = placeNameAndPlaceLoggerNameAndLoggerTime.indexOf(',');
        if (indexOfComma == -1) {
            return parsingStatus;
        }
        String placeName           = placeNameAndPlaceLoggerNameAndLoggerTime.substring(0, indexOfComma);
        parsedStrings.put("PlaceName", placeName);
        String placeLoggerNameAndLoggerTime = placeNameAndPlaceLoggerNameAndLoggerTime.substring(indexOfComma+1);

        indexOfComma   = placeLoggerNameAndLoggerTime.indexOf(',');
        if (indexOfComma == -1) {
            return parsingStatus;
        }
        String placeLoggerName     = placeLoggerNameAndLoggerTime.substring(0, indexOfComma);
        parsedStrings.put("PlaceLoggerName", placeLoggerName);
        String loggerTimerAndMaybeArchiveData = placeLoggerNameAndLoggerTime.substring(indexOfComma+1);

        indexOfComma   = loggerTimerAndMaybeArchiveData.indexOf(',');
        String loggerTime              = null;
        String archiveData = null;
        // With no comma after the logger time, the rest of the string is the time and no
        // ArchiveData is stored.
        if (indexOfComma == -1) {
            loggerTime              = loggerTimerAndMaybeArchiveData;
            parsedStrings.put("LoggerTime", loggerTime);
        }
        else {

            loggerTime  = loggerTimerAndMaybeArchiveData.substring(0, indexOfComma);
            parsedStrings.put("LoggerTime", loggerTime);

            //
            // now get archive data
            //
            if (transactionData != null) {
                // Everything after the fifth comma is kept intact as ArchiveData, including any
                // further commas inside it.
                archiveData = loggerTimerAndMaybeArchiveData.substring(indexOfComma+1);
                parsedStrings.put("ArchiveData", archiveData);
                parseTransactionsData(archiveData,transactionData);
            }
            else {
                 archiveData = loggerTimerAndMaybeArchiveData.substring(indexOfComma+1);
                 parsedStrings.put("ArchiveData", archiveData);
            }
        }

        parsingStatus = true;
        return parsingStatus;
    }

    /**
     * Reads chattxt and postername pairs from inside the taskIdentifiers element into
     * transactionsData, keyed by chat text.
     */
    public void parseTransactionsData(String archiveData, java.util.Hashtable transactionsData) {


        ITArchiveChatDataRoutinues archiveFormattedInformation = new ITArchiveChatDataRoutinues(archiveData);
        String archiveInformation = archiveFormattedInformation.getStrBetweenTags("<taskIdentifiers>", "</taskIdentifiers>");

        // If there is no taskIdentifiers element, transactionsData is left unchanged.
        if (archiveInformation == null) {
            logger.writeToDebugFile(6, "Debug    ", className, "No archive information");
            return;
        }

        ITArchiveChatDataRoutinues formattedInformation = new ITArchiveChatDataRoutinues(archiveInformation);
        boolean doneParsing    = false;
        while (doneParsing == false) {

            String chatText  = formattedInformation.getNxtStrBetweenTags("<chattxt>", "</chattxt>");
            //
            // chat text is null then process done,
            //
            if (chatText == null) {
                doneParsing    = true;
                continue;
            }

            String userName = formattedInformation.getNxtStrBetweenTags("<postername>", "</postername>");

            //
            // user name is null then process done,
            //
            if (userName == null) {
                doneParsing = true;
                continue;
            }

            // Keys are the chat text, so a repeated text keeps only the poster name read last.
            transactionsData.put(chatText, userName);
        }

        return;
    }

} //end of placewatcher class
