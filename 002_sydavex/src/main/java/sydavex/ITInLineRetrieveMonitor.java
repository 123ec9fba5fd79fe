/*
 * Answers archive retrieve requests from an in-memory chat cache and, for merge request types,
 * folds archive text received from elsewhere back into that cache. processRequest copies the
 * cached entries and drops those older than the request's hour limit. It builds one tagged text
 * document with a header, an <archivesize> count and a <chatheader> plus chat text for each entry.
 * The document goes out as raw UTF-8 or Deflater output through UserInPlace.sendData, to the
 * requester or to the forward list depending on request type, and each send is reported through
 * sendToAdmin. Merging runs parseArchiveData, the index sorts, determineArchiveDataToMerge and
 * mergeArchiveData in that order, all under the cache's lock.
 */
package sydavex;

import com.lotus.sametime.im.Im;
import com.lotus.sametime.places.UserInPlace;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.Deflater;

/**
 * Each instance is bound at construction to one session, one parameter set and one logger.
 * processRequest keeps every per-request value in locals, so the only field it changes is
 * m_iCounter, and one instance can serve request after request.
 */
public class ITInLineRetrieveMonitor implements ITArchiveChatDataConstants
{
  //	Setup Log4J.
  private Log4JWrapper                          logger             = null;
  /**
   * Fully qualified class name, passed as the source tag to every logger call in this class.
   */
  private static final String                   className          = ITInLineRetrieveMonitor.class.getName();
  // parameters for the places associated to this server
  private ITAppParameters                       m_appParameters    = null;
  String                                        m_serverName       = null;
  /**
   * Session supplying both the lock object that guards sends and the admin Im reference used by
   * sendToAdmin.
   */
  ITSametimeServerSession                       m_STSession        = null;
  boolean                                       m_keepRunning      = true;
  /**
   * Copied once from getSynchronizeSendData at construction. When true, every sendData call in
   * processRequest runs inside synchronized on m_STSession.m_sendDatalockObject, so sends made
   * through that lock cannot overlap. When false, sends happen with no lock held.
   */
  boolean                                       m_sendDataSynchFlag = false;
  protected ITQueue                             m_vectorQueue                                      ;
  private String                                m_placeLoggerPrefix = null                         ;
  /**
   * Counts processRequest calls. It is incremented at the start of each call and printed in the
   * level 9 debug line, so log lines from one call can be grouped together.
   */
  public long                                   m_iCounter         = 0;

  /**
   * Leaves logger, m_STSession and m_appParameters null. setLogger must be called before any
   * method that logs, and processRequest and sendToAdmin also read m_STSession, which the other
   * constructor sets.
   */
  public ITInLineRetrieveMonitor()
  {
  }

  /**
   * logActivity must be non-null because it is used before anything else, and appParameters must
   * be non-null because it is read at once. The prefix and the send-lock flag are copied here as
   * values, so later changes to the parameters object do not reach this instance.
   */
  public ITInLineRetrieveMonitor(ITAppParameters appParameters, ITSametimeServerSession STSession, String serverName, Log4JWrapper logActivity)
  {
    logger = logActivity;
    logger.writeToDebugFile(6, "Debug    ", className, "Entering  constructor ITInLineRetrieveMonitor(LogActivity logActivity).");
    m_STSession = STSession;
    m_appParameters = appParameters;
    m_serverName = serverName;
    m_placeLoggerPrefix = m_appParameters.getPlaceLoggerPrefix();
    m_sendDataSynchFlag = m_appParameters.getSynchronizeSendData();
    logger.writeToDebugFile(6, "Debug    ", className, "Exiting  constructor.");
  }

  // handle a retrieve request
  public void processRequest(ITRetrieveRequest myRequest)
  {
    // The request type picks the path. RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED builds and sends
    // nothing and only merges m_archiveData into the cache.
    // RETRIEVE_LOGGEDHISTORY_CACHED sends to m_forwardToUsers. Every other type,
    // RETRIEVE_MERGELOGGEDHISTORY_CACHED included, sends to the requester. The merge types then
    // also merge m_archiveData into the cache. Exceptions are logged, never thrown to the caller.
    logger.writeToDebugFile(6, "Debug    ", className, "Entrying processRequest.");
    logger.writeToDebugFile(6, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() is starting.");
    int tempCount = 0;
    long toOldToReturnChats = 0;
    long okToReturnChats = 0;
    long nullToReturnChats = 0;
    Date createdDate = null;
    int nodeIdx = 0;
    try
    {
      m_iCounter++;
      toOldToReturnChats = 0;
      okToReturnChats = 0;
      nullToReturnChats = 0;
      logger.writeToDebugFile(9, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() is running." + m_iCounter);
      logger.writeToDebugFile(9, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() look for  request .");
      logger.writeToDebugFile(9, "Debug    ", className, "ITRetrieveRequest request type: " + myRequest.m_requestType);
      // Merge-only requests skip validation, building and sending entirely and drop straight
      // through to the merge block further down. For that reason the requester check below does
      // not apply to them.
      if (myRequest.m_requestType.compareTo("RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED") == 0)
      {
      }
      else
      {
        toOldToReturnChats = 0;
        okToReturnChats = 0;
        nullToReturnChats = 0;
        long arrivalTimeInSecond = System.currentTimeMillis() / 1000;
        logger.writeToDebugFile(6, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() found a  request .");

        // handle case where dates to old will be ignored
        int excludeOlderThenHours = myRequest.m_hoursLimitOnReturnedArchives;
        // Hours are converted to milliseconds in long arithmetic. For example, 24 hours gives 24 *
        // 3,600,000 = 86,400,000.
        long excludeInMillieSeconds = excludeOlderThenHours * 60L * 60 * 1000;
        // determine date to use for old chat dates
        Date currentDate = new Date();
        // A limit of zero puts the cutoff at the current instant, so every entry created before
        // now is dropped. A negative limit puts the cutoff in the future and drops those entries
        // as well.
        Date oldestChatDateAllowed = new Date(currentDate.getTime() - excludeInMillieSeconds);
        logger.writeToDebugFile(6, "Debug    ", className, "do not return chats before this date [" + oldestChatDateAllowed.toString() + "]");

        // determine who requested the data
        UserInPlace myUserInPlace = myRequest.m_userInPlace;
        // A missing requester or an empty name ends the whole call here, before any building,
        // sending or merging. A RETRIEVE_MERGELOGGEDHISTORY_CACHED request with a bad requester
        // therefore also leaves the cache unmerged.
        if (myUserInPlace == null || myUserInPlace.getName() == null || myUserInPlace.getName().equals(""))
        {
          logger.writeToDebugFile(9, "Debug    ", className, "Invalid myUserInPlace data in ITRetrieveRequest");
          return;
        }

        // This reference must be non-null. GetSize on null throws, the outer catch logs it, and
        // nothing is sent or merged.
        ManageCacheArray cachedHistory = myRequest.getcachedHistoryReference();
        logger.writeToDebugFile(9, "Debug    ", className, "cache history ref size in ITRetrieveRequest"
            + cachedHistory.GetSize() );
        StringBuffer placeHistory = new StringBuffer();
        StringBuffer placeHistoryHeader = new StringBuffer();
        StringBuffer placeHistoryBody = new StringBuffer();
        StringBuffer placeHistorySize = new StringBuffer();
        // This applies only to RETRIEVE_LOGGEDHISTORY_CACHED, and only when the field is set. The
        // text of m_serverAndPlaceNameAndCurrentTime, followed by a comma, is placed in front of
        // the XML declaration, so those recipients receive one leading comma-terminated field
        // before the markup.
        if (myRequest.m_requestType.compareTo("RETRIEVE_LOGGEDHISTORY_CACHED") == 0)
        {
          if (myRequest.m_serverAndPlaceNameAndCurrentTime != null)
          {
            placeHistoryHeader.append(myRequest.m_serverAndPlaceNameAndCurrentTime + ",");
          }
        }
        placeHistoryHeader.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // The archive opening and closing markers carry a space after the bracket. testParsing
        // searches for exactly these two spellings, so they have to change together.
        placeHistoryHeader.append("< archive>");
        int numberOfEntries = 0;
        ITCacheArrayEntry objTemp = null;
        Object[] cachedObjHistory = null;
        String strCreatedDate = null;

        // The array is sized from m_nSize and handed to loadCurrentCachedData while the cache is
        // locked, so size and contents are taken under one lock. The loop below formats that array
        // without holding the lock, which leaves the cache free for other lockers during the
        // string work.
        synchronized (cachedHistory)
        {
          cachedObjHistory = new Object[cachedHistory.m_nSize];
          cachedHistory.loadCurrentCachedData(cachedObjHistory);
        }
        for (int i = 0; i < cachedObjHistory.length; i++)
        {
          // Every slot is counted here before any filtering. numberOfEntries in the summary log
          // therefore includes too-old entries and ones that fail the cast; only okToReturnChats
          // reaches <archivesize>.
          numberOfEntries++;
          try
          {
            // A slot holding another type throws ClassCastException, which the catch below logs
            // before moving to the next slot. A null slot instead throws NullPointerException at
            // getChatText. That catch does not take it, so the outer catch ends the whole request
            // with nothing sent.
            objTemp = (ITCacheArrayEntry) cachedObjHistory[i];
            String strTemp = objTemp.getChatText().toString();
            createdDate = new Date(objTemp.getCreatedDate());
            strCreatedDate = String.valueOf(objTemp.getCreatedDate());
            if (createdDate != null)
            {
              // The test is strictly before, so an entry stamped exactly at the cutoff is kept.
              // With a 24 hour limit and a current time of 1,000,000,000 ms, the cutoff is
              // 913,600,000. An entry at 913,599,999 is counted as too old and skipped with no
              // header and no text; one at 913,600,000 is sent.
              if (createdDate.before(oldestChatDateAllowed))
              {
                toOldToReturnChats++;
                continue;
              }
              else
              {
                // The nine header fields are written in the same order in which parseArchiveData
                // reads them back with successive getNxtStrBetweenTags calls. Adding or reordering
                // a field here must be matched there.
                placeHistoryBody.append("<chatheader>");
                placeHistoryBody.append("<createtime>");
                // createtime is the raw millisecond value as decimal digits. parseArchiveData
                // turns it back into a long with new Long, and the merge compares those longs
                // directly.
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
                okToReturnChats++;
              }
            }
            else
            {
              nullToReturnChats++;
            }

            // The stored chat text follows its header unchanged and unescaped. parseArchiveData
            // expects a <chatrec> record after each header, so that record has to come from this
            // text.
            placeHistoryBody.append(strTemp);
            objTemp = null;
            strTemp = null;

          } // end of the try - catch block
          catch (ClassCastException ex)
          {
            // The failed slot is logged and skipped; building continues with the next slot.
            logger.writeToExceptionFile(ex, 10, "Debug    ", className, "EXCEPTION ITInLineRetrieveMonitor.processRequest() ClassCastException ");
            logger.writeToDebugFile(6, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() - numOfEntries " + numberOfEntries + ")");
            logger.writeToDebugFile(6, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() - " + ex.toString() + ")");
            logger.writeToDebugFile(6, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() - temp " + objTemp + ")");
          }
        }
        long[] countChats = new long[1];
        countChats[0] = okToReturnChats;
        okToReturnChats = countChats[0];
        placeHistoryBody.append("< /archive>");
        placeHistorySize.append("<archivesize>");
        placeHistorySize.append(String.valueOf(okToReturnChats));
        placeHistorySize.append("</archivesize>");
        // append returns the buffer it was called on, so these nested calls change
        // placeHistorySize and placeHistoryHeader in place and give header, then size, then body.
        // With five cached entries of which two are too old, the result is the optional prefix,
        // the XML declaration, the opening marker, <archivesize>3</archivesize>, three header and
        // text pairs, and the closing marker.
        placeHistory.append(placeHistoryHeader.append(placeHistorySize.append(placeHistoryBody)));
        logger.writeToDebugFile(6, "Debug    ", className, "extracted archiveData " + placeHistory.toString() );

        //return the results
        logger.writeToDebugFile(6, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() place history entries " + numberOfEntries);

        if (tempCount == 0)
        {
          tempCount++;
        }

        // These local codes are the type argument passed with each sendData call. The compressed
        // names accompany Deflater output and the others accompany UTF-8 text.
        int ITPLACE_ARCHIVEDATA = 100;
        int ITPLACE_ARCHIVEDATACOMPRESSED = 1205;
        int ITPLACE_LOGGEDARCHIVEDATA = 1200;
        int ITPLACE_LOGGEDARCHIVEDATACOMPRESSED = 1205;
        int ITPLACE_RETRIEVEDARCHIVEDATA = 1250;
        int ITPLACE_RETRIEVEDARCHIVEDATACOMPRESSED = 1255;

        logger.writeToDebugFile(6, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() calling send data ");
        // Failures in this send phase that escape the per-user catches are logged here and do not
        // stop the method. A merge request therefore still reaches the merge block after a failed
        // send.
        try
        {
          // send retrived archive data to all users that requested the data.
          if (myRequest.m_requestType.compareTo("RETRIEVE_LOGGEDHISTORY_CACHED") == 0)
          {
            if (myRequest.isArchiveToBeCompressed())
            {
              // step 5 compress archive data.
              byte[] compressedData = CompressArchiveData(placeHistory.toString().getBytes("UTF8"));
              if (compressedData == null)
              {
                logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() problem compressing the archive data ");
                // failed to compress so send entire array in no compression mode.
                UserInPlace[] usersInPlace = myRequest.m_forwardToUsers;
                // A null forward list means nothing is sent for this request type; the requester
                // is not used as a fallback.
                if (usersInPlace != null)
                {
                  String retriveName = myRequest.m_userInPlace.getName();
                  // send the data to users in list.
                  for (int i = 0; i < usersInPlace.length; i++)
                  {
                    // Null slots in the forward list are skipped.
                    if (usersInPlace[i] != null)
                    {
                      // Each recipient has its own try. A failing user, including one whose
                      // getPlace returns null, is logged, and the loop goes on to the next user.
                      try
                      {
                        logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() step 5 NOT COMPRESSED");

                        // Recipients whose place is named exactly ServerInterfacePlace are skipped
                        // with no send and no admin notice. The comparison is case-sensitive.
                        if (usersInPlace[i].getPlace().getName().compareTo("ServerInterfacePlace") != 0)
                        {
                          logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() step 6 NOT COMPRESSED");
                          logger.writeToDebugFile(0, "Debug    ", className,
                              "ITInLineRetrieveMonitor.processRequest() step 7 NOT COMPRESSED and send to [ " + usersInPlace[i].getName() + "] ["
                                  + usersInPlace[i].getPlace().getName() + "]");

                          logger.writeToDebugFile(0, "Debug    ", className, "send type : " + ITPLACE_LOGGEDARCHIVEDATA);
                          if (m_sendDataSynchFlag)
                          {
                            synchronized (m_STSession.m_sendDatalockObject)
                            {
                              // The archive string is encoded to UTF-8 again for each recipient.
                              // When the flag is set this happens inside the lock, so the lock is
                              // held for the encoding as well as the send.
                              usersInPlace[i].sendData(ITPLACE_LOGGEDARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                            }
                          }
                          else
                          {
                            usersInPlace[i].sendData(ITPLACE_LOGGEDARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                          }
                          // The admin notice follows only a send that returned without throwing. A
                          // throwing send jumps to the catch and skips it.
                          sendToAdmin("Sent ITPLACE_LOGGEDARCHIVEDDATA response to: "+usersInPlace[i].getName());
                        }
                      }
                      catch (Exception ex)
                      {
                        logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                        int h = 0;
                      }
                    }
                  }
                }
                else
                {
                  int hhh = 0;
                }
              }
              else
              {
                // send compressed archive data to the users in the forward list
                UserInPlace[] usersInPlace = myRequest.m_forwardToUsers;
                if (usersInPlace != null)
                {
                  String retriveName = myRequest.m_userInPlace.getName();
                  // send the data to users in list.
                  for (int i = 0; i < usersInPlace.length; i++)
                  {
                    if (usersInPlace[i] != null)
                    {
                      try
                      {
                        logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() step 5 COMPRESSED");

                        if (usersInPlace[i].getPlace().getName().compareTo("ServerInterfacePlace") != 0)
                        {
                          logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() step 6 COMPRESSED");
                          logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() step 7 COMPRESSED send to" + usersInPlace[i].getName());
                          logger.writeToDebugFile(0, "Debug    ", className, "send type : " + ITPLACE_LOGGEDARCHIVEDATACOMPRESSED);

                          if (m_sendDataSynchFlag)
                          {
                            synchronized (m_STSession.m_sendDatalockObject)
                            {
                              // One compressed array, built once, goes to every recipient in the
                              // list.
                              usersInPlace[i].sendData(ITPLACE_LOGGEDARCHIVEDATACOMPRESSED, compressedData);
                            }
                          }
                          else
                          {
                            usersInPlace[i].sendData(ITPLACE_LOGGEDARCHIVEDATACOMPRESSED, compressedData);
                          }
                          sendToAdmin("Sent ITPLACE_LOGGEDARCHIVEDATACOMPRESSED response to: "+usersInPlace[i].getName());
                        }
                      }
                      catch (Exception ex)
                      {
                        logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                        int h = 0;
                      }
                    }
                  }
                }
                else
                {
                  int hhh = 0;
                }
              }
            }
            else
            {
              // send the entire array in no compression mode.
              UserInPlace[] usersInPlace = myRequest.m_forwardToUsers;
              if (usersInPlace != null)
              {
                String retriveName = myRequest.m_userInPlace.getName();
                // send the data to users in list.
                for (int i = 0; i < usersInPlace.length; i++)
                {
                  if (usersInPlace[i] != null)
                  {
                    try
                    {
                      logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() step 5 NOT COMPRESSED");

                      if (usersInPlace[i].getPlace().getName().compareTo("ServerInterfacePlace") != 0)
                      {
                        logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() step 6 NOT COMPRESSED");
                        logger.writeToDebugFile(0, "Debug    ", className,
                            "ITInLineRetrieveMonitor.processRequest() step 7 NOT COMPRESSED and send to [ " + usersInPlace[i].getName() + "] [" + usersInPlace[i].getPlace().getName()
                                + "]");
                        logger.writeToDebugFile(0, "Debug    ", className, "send type : " + ITPLACE_ARCHIVEDATA);
                        if (m_sendDataSynchFlag)
                        {
                          synchronized (m_STSession.m_sendDatalockObject)
                          {
                            usersInPlace[i].sendData(ITPLACE_ARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                          }
                        }
                        else
                        {
                          usersInPlace[i].sendData(ITPLACE_ARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                        }
                        sendToAdmin("Sent ITPLACE_ARCHIVEDATA response to: "+usersInPlace[i].getName());
                      }
                    }
                    catch (Exception ex)
                    {
                      logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                      int h = 0;
                    }
                  }
                }
              }
              else
              {
                int hhh = 0;
              }
            }
          }
          else if (myRequest.m_requestType.compareTo("RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED") == 0)
          {
          }
          else
          {
            // All remaining request types reply only to the requester. Among them, only
            // RETRIEVE_HISTORY_CACHED gets the logged codes, and every other type gets the
            // retrieved codes. For example, a compressed RETRIEVE_MERGELOGGEDHISTORY_CACHED reply
            // goes out as ITPLACE_RETRIEVEDARCHIVEDATACOMPRESSED.
            logger.writeToDebugFile(6, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() step 9 ");
            // send the history data to the user that requested it.
            if (myRequest.isArchiveToBeCompressed())
            {
              // step 5 compress archive data.
              byte[] compressedData = CompressArchiveData(placeHistory.toString().getBytes("UTF8"));
              if (compressedData == null)
              {
                logger.writeToDebugFile(6, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() step 10 NOT COMPRESSED");
                // failed to compress so send entire array in no compression mode.
                logger.writeToDebugFile(6, "Debug    ", className,
                    "ITInLineRetrieveMonitor.processRequest() problem compressing the archive data send to and send to [ " + myUserInPlace.getName() + "] [" + myUserInPlace.getPlace().getName()
                        + "]");
                // As in the forwarded case, a null compression result falls back to plain UTF-8
                // bytes. The same split between RETRIEVE_HISTORY_CACHED and the other types is
                // kept.
                if (myRequest.m_requestType.compareTo("RETRIEVE_HISTORY_CACHED") != 0)
                {
                  logger.writeToDebugFile(6, "Debug    ", className, "send type : " + ITPLACE_RETRIEVEDARCHIVEDATA);
                  if (m_sendDataSynchFlag)
                  {
                    synchronized (m_STSession.m_sendDatalockObject)
                    {
                      myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                    }
                  }
                  else
                  {
                    myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                  }
                  sendToAdmin("Sent ITPLACE_RETRIEVEDARCHIVEDATA response to: "+myUserInPlace.getName());
                }
                else
                {
                  logger.writeToDebugFile(6, "Debug    ", className, "send type : " + ITPLACE_LOGGEDARCHIVEDATA);
                  if (m_sendDataSynchFlag)
                  {
                    synchronized (m_STSession.m_sendDatalockObject)
                    {
                      myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                    }
                  }
                  else
                  {
                    myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                  }
                  sendToAdmin("Sent ITPLACE_LOGGEDARCHIVEDATA response to: "+myUserInPlace.getName());
                }
              }
              else
              {
                logger.writeToDebugFile(6, "Debug    ", className,
                    "ITInLineRetrieveMonitor.processRequest() step 11 COMPRESSED " + myUserInPlace.getName());
                logger.writeToDebugFile(6, "Debug    ", className,
                    "ITInLineRetrieveMonitor.processRequest() problem compressing the archive data send to and send to [ " + myUserInPlace.getName() + "] [" + myUserInPlace.getPlace().getName()
                        + "]");
                if (myRequest.m_requestType.compareTo("RETRIEVE_HISTORY_CACHED") != 0)
                {
                  logger.writeToDebugFile(6, "Debug    ", className, "send type : " + ITPLACE_RETRIEVEDARCHIVEDATACOMPRESSED);
                  if (m_sendDataSynchFlag)
                  {
                    synchronized (m_STSession.m_sendDatalockObject)
                    {
                      // Here the shared lock, when enabled, covers only the send, because the
                      // bytes were compressed beforehand.
                      myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATACOMPRESSED, compressedData);
                    }
                  }
                  else
                  {
                    myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATACOMPRESSED, compressedData);
                  }
                  sendToAdmin("Sent ITPLACE_RETRIEVEDARCHIVEDATA response to: "+myUserInPlace.getName());
                }
                else
                {
                  logger.writeToDebugFile(6, "Debug    ", className, "send type : " + ITPLACE_LOGGEDARCHIVEDATACOMPRESSED);
                  if (m_sendDataSynchFlag)
                  {
                    synchronized (m_STSession.m_sendDatalockObject)
                    {
                      myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATACOMPRESSED, compressedData);
                    }
                  }
                  else
                  {
                    myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATACOMPRESSED, compressedData);
                  }
                  sendToAdmin("Sent ITPLACE_LOGGEDARCHIVEDATA response to: "+myUserInPlace.getName());
                }
              }
            }
            else
            {
              logger.writeToDebugFile(6, "Debug    ", className,
                  "ITInLineRetrieveMonitor.processRequest() step 12 NOT COMPRESSED " + myUserInPlace.getName());
              logger.writeToDebugFile(6, "Debug    ", className,
                  "ITInLineRetrieveMonitor.processRequest() problem compressing the archive data send to and send to [ " + myUserInPlace.getName() + "] [" + myUserInPlace.getPlace().getName()
                      + "]");
              if (myRequest.m_requestType.compareTo("RETRIEVE_HISTORY_CACHED") != 0)
              {
                logger.writeToDebugFile(6, "Debug    ", className, "send type : " + ITPLACE_RETRIEVEDARCHIVEDATA);
                if (m_sendDataSynchFlag)
                {
                  synchronized (m_STSession.m_sendDatalockObject)
                  {
                    myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                  }
                }
                else
                {
                  myUserInPlace.sendData(ITPLACE_RETRIEVEDARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                }
                sendToAdmin("Sent ITPLACE_RETRIEVEDARCHIVEDATA response to: "+myUserInPlace.getName());
              }
              else
              {
                logger.writeToDebugFile(6, "Debug    ", className, "send type : " + ITPLACE_LOGGEDARCHIVEDATA);
                if (m_sendDataSynchFlag)
                {
                  synchronized (m_STSession.m_sendDatalockObject)
                  {
                    myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                  }
                }
                else
                {
                  myUserInPlace.sendData(ITPLACE_LOGGEDARCHIVEDATA, placeHistory.toString().getBytes("UTF8"));
                }
                sendToAdmin("Sent ITPLACE_LOGGEDARCHIVEDATA response to: "+myUserInPlace.getName());
              }
            }
          }
        }
        catch (Exception ex)
        {
          logger.writeToExceptionFile(ex, 10, "Debug    ", className, "EXCEPTION ITInLineRetrieveMonitor.processRequest() got exception during send data " + ex.toString());
        }

        logger.writeToDebugFile(6, "Debug    ", className, "\t place id  = " + myRequest.getPlaceID());
        logger.writeToDebugFile(6, "Debug    ", className, "\t retrievd # chats = " + numberOfEntries);
        logger.writeToDebugFile(6, "Debug    ", className, "\t refused as to old # chats = " + toOldToReturnChats);
        logger.writeToDebugFile(6, "Debug    ", className, "\t accepted # chats = " + okToReturnChats);
        logger.writeToDebugFile(6, "Debug    ", className, "\t null # chats = " + nullToReturnChats);
        // Dropping the reference lets the archive text be collected before the merge work below.
        placeHistory = null;
        logger.writeToDebugFile(6, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() returned send data ");
      }
      // The merge runs after any send, so recipients get the cache contents as they were before
      // this request's data is merged in. Merge-only requests arrive here directly.
      if ((myRequest.m_requestType.compareTo("RETRIEVE_MERGELOGGEDHISTORY_CACHED") == 0)
          || (myRequest.m_requestType.compareTo("RETRIEVE_MERGEONLYLOGGEDHISTORY_CACHED") == 0))
      {
        // Here the field is read directly rather than through getcachedHistoryReference. The lock
        // is held for parsing, all three sorts, the comparison and the insert, so other code
        // locking this cache waits for the whole merge. A null reference throws at the
        // synchronized statement, and the outer catch logs it.
        ManageCacheArray currentArchiveData = myRequest.m_cachedHistoryReference;
        synchronized (currentArchiveData)
        {
          // extract send data into cache array.
          ManageCacheArray sendArchiveData = new ManageCacheArray();
          // Parses m_archiveData into a fresh array in document order. A bad number in the text
          // throws out before the cache is touched.
          parseArchiveData(sendArchiveData, myRequest.m_archiveData);
          logger.writeToDebugFile(4, "Debug    ", className, "****************************************");
          proveSortDone1(sendArchiveData, "sendArchive");
          logger.writeToDebugFile(4, "Debug    ", className, "****************************************");
          // create an indirectIndex to cross compare the two lists
          int[] indirectSend = new int[sendArchiveData.m_nSize];
          // Each index array starts as the identity permutation, 0 to size minus one. The sort
          // reorders these indices and leaves the entries where they are. The later comparison
          // walks both lists through their index arrays.
          for (nodeIdx = 0; nodeIdx < indirectSend.length; nodeIdx++)
          {
            indirectSend[nodeIdx] = nodeIdx;
          }

          sendArchiveData.SortIndexByPlaceUserNameChatDate(indirectSend, 1);

          logger.writeToDebugFile(4, "Debug    ", className, "****************************************");
          proveSortDone2(sendArchiveData, "sendArchive", indirectSend );
          logger.writeToDebugFile(4, "Debug    ", className, "****************************************");

          ManageCacheArray mergeArchive = new ManageCacheArray();

          ManageCacheArray snapshotArchiveData;
          if (currentArchiveData.GetDataPtr() == null) {
            snapshotArchiveData = new ManageCacheArray();
          } else {
            // The snapshot is built from the cache's data pointer and current size. An empty cache
            // gives an empty snapshot, so every incoming entry takes the past-the-end path and is
            // merged.
            snapshotArchiveData = new ManageCacheArray(currentArchiveData.GetDataPtr(), currentArchiveData.m_nSize);
          }
          logger.writeToDebugFile(4, "Debug    ", className, "RETRIEVE_MERGELOGGEDHISTORY_CACHED ****************************************");
          proveSortDone1(snapshotArchiveData, "snapshotArchive");
          logger.writeToDebugFile(4, "Debug    ", className, "****************************************");
          // create an indirectIndex to cross compare the two lists
          int[] indirectSnapshot = new int[snapshotArchiveData.m_nSize];
          for (nodeIdx = 0; nodeIdx < indirectSnapshot.length; nodeIdx++)
          {
            indirectSnapshot[nodeIdx] = nodeIdx;
          }

          snapshotArchiveData.SortIndexByPlaceUserNameChatDate(indirectSnapshot, 1);

          logger.writeToDebugFile(4, "Debug    ", className, "****************************************");
          proveSortDone2(snapshotArchiveData, "snapshotArchive", indirectSnapshot );
          logger.writeToDebugFile(4, "Debug    ", className, "****************************************");
          // check archive data against internal cache for any dups
          determineArchiveDataToMerge(mergeArchive, indirectSend, sendArchiveData, indirectSnapshot, snapshotArchiveData);

          // mergeArchiveData reads mergeArchive by storage position. This sorted index therefore
          // only orders the debug listing below, and the cache receives entries in the order
          // determineArchiveDataToMerge added them.
          int[] indirectMergeData = new int[mergeArchive.m_nSize];
          for (nodeIdx = 0; nodeIdx < indirectMergeData.length; nodeIdx++)
          {
            indirectMergeData[nodeIdx] = nodeIdx;
          }

          mergeArchive.SortIndexByPlaceUserNameChatDate(indirectMergeData, 1);

          logger.writeToDebugFile(6, "Debug    ", className, "****************************************");
          proveSortDone2(mergeArchive, "mergeArchive", indirectMergeData );
          logger.writeToDebugFile(6, "Debug    ", className, "****************************************");
          logger.writeToDebugFile(6, "Debug    ", className, "RETRIEVE_MERGELOGGEDHISTORY_CACHED ****************************************");
          // copy all non dup data into the cache array.
          mergeArchiveData(mergeArchive, currentArchiveData);

          // The merge has finished by this point; returning only skips the two closing debug
          // lines.
          if (myRequest.m_forwardToUsers == null)
          {
            logger.writeToDebugFile(0, "Debug    ", className, "No users in forward list");
            return;
          }
        }
      }
    }
    catch (Exception ex)
    {
      logger.writeToExceptionFile(ex, 10, "Debug    ", className, "EXCEPTION ITInLineRetrieveMonitor.processRequest() Exception " + ex.toString());
    }
    logger.writeToDebugFile(9, "Debug    ", className, "ITInLineRetrieveMonitor.processRequest() is ending ");
    logger.writeToDebugFile(9, "Debug    ", className, "Exiting processRequest.");
  }


  /* append transaction entries if any to the xml data */
  public void appendAnyTransactionChats(StringBuffer placeHistoryBody, ITRetrieveRequest myRequest, long[] countChats)
  {
    // make sure there is a transaction data available.
    if (myRequest.m_transactionsGroup == null)
    {
      // Without a transaction group there is nothing to lock or append.
      return;
    }

    // The group is locked for the whole method, so other code that locks the same group waits
    // while its size is read and its elements are formatted.
    synchronized (myRequest.m_transactionsGroup)
    {
      int transactionGrpSz = myRequest.m_transactionsGroup.m_nSize;
      ManageCacheArray transactions = null;
      ITChatEntry myChat = null;
      String strCreatedTime = null;
      // transaction groups are not appended
      transactionGrpSz = 0;
      for (int i = 0; i < transactionGrpSz; i++)
      {
        try
        {
          // A group element of the wrong type is logged and skipped rather than ending the loop.
          transactions = ((ITStoreChatTransactions) myRequest.m_transactionsGroup.GetAt(i)).m_chatTransactions;
        }
        catch (Exception ex)
        {
          logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
          continue;
        }

        logger.writeToDebugFile(4, "Debug    ", className, "transactions size  : " + transactions.m_nSize);
        for (int j = 0; j < transactions.m_nSize; j++)
        {
          // countChats is a one-element array, so the caller sees the incremented count. It goes
          // up once per transaction chat, before any formatting.
          countChats[0]++;
          myChat = (ITChatEntry) transactions.GetAt(j);
          // force the values that are sent
          myChat.setLogArchiveData("FALSE");
          myChat.setProblemType(0);
          myChat.setNotesUniqueId("-1");
          // append chat header data
          placeHistoryBody.append("<chatheader>");
          strCreatedTime = null;
          try
          {
            // processRequest writes the millisecond count, but here createtime holds Date.toString
            // text. parseArchiveData's new Long on such text throws, and that method then
            // substitutes the time of parsing.
            strCreatedTime = new Date(myChat.getCreatedTime()).toString();
          }
          catch (Exception ex)
          {
            logger.writeToExceptionFile(ex, 10, "Exception", className, "convering createdTime: ");
          }
          // If formatting failed, the current time stands in, so every header still has a
          // createtime.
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
          // islogged is written as FALSE directly, matching the value forced into the chat above.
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
          // append chat data
          StringBuffer myBuffer = new StringBuffer();
          // The chat record is built in its own buffer, using appendTag for markup and
          // appendString for values, and copied into the body once complete. This gives the
          // <chatrec> layout of <time>, <username> and <imtext> that parseForChatText and
          // testParsing read.
          ITArchiveChatDataRoutinues formatedChatRecord = new ITArchiveChatDataRoutinues(myBuffer);

          formatedChatRecord.appendTag("<chatrec>");
          strCreatedTime = null;
          try
          {
            strCreatedTime = new Date(myChat.getCreatedTime()).toString();
          }
          catch (Exception ex)
          {
            logger.writeToExceptionFile(ex, 10, "Exception", className, "convering createdTime: ");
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
          formatedChatRecord.appendTag("</chatrec>");

          placeHistoryBody.append(formatedChatRecord.getStringBuffer().toString());
        }
      }
    }
  }



  // for debugging displays entire memory cache
  public void displayMemoryCache(ManageCacheArray passedInformation, String when)
  {
    // Logs a heading at level 0 and one line per entry at level 4. There is no catch here, so a
    // null slot or a non-ITCacheArrayEntry slot throws to the caller.
    logger.writeToDebugFile(0, "Debug    ", className, "displayMemoryCache() : " + when);
    for (int j = 0; j < passedInformation.m_nSize; j++)
    {
      ITCacheArrayEntry myChat =  (ITCacheArrayEntry) passedInformation.GetAt(j);
      logger.writeToDebugFile(4, "Debug    ", className, "ITInLineRetrieveMonitor displayMemoryCache chat entry  : " + myChat.getServerName() + " " + myChat.getProblemType()
          + " " + myChat.getChatText());
    }
  }




  /**
   * Logs every entry in storage order, showing place logger name, the text between <imtext> tags,
   * user name, unique id and created time. It stops at the first null slot. An entry whose field
   * access throws is logged as an exception, and the walk then moves on.
   */
  public void proveSortDone1(ManageCacheArray sortedData, String whichCache)
  {
    logger.writeToDebugFile(4, "Debug    ", className, "********************************************************************************");

    logger.writeToDebugFile(4, "Debug    ", className, "Entrying proveSortDone1 : " + whichCache + " " + sortedData.m_nSize);
    logger.writeToDebugFile(4, "Debug    ", className, "proveSortDone1 : " + whichCache + " " + sortedData.m_nSize);
    for (int i = 0; i < sortedData.m_nSize; i++)
    {
      ITCacheArrayEntry arrayEntry = (ITCacheArrayEntry) sortedData.GetAt(i);
      if (arrayEntry == null)
      {
        logger.writeToDebugFile(4, "Debug    ", className, "proveSortDone1 : " + whichCache + " " + "found null" );
        break;
      }
      try
      {
        String userName = arrayEntry.getUserName();
        if (userName == null)
        {
          userName = "";
        }
        if (arrayEntry.getChatText() == null)
        {
          userName = "";
        }

        ITArchiveChatDataRoutinues getChatText = new ITArchiveChatDataRoutinues(arrayEntry.getChatText());
        String holdChatText = getChatText.getStrBetweenTags("<imtext>", "</imtext>");
        logger.writeToDebugFile(4, "Debug    ", className, "ITInLineRetrieveMonitor new chat entry  : " + arrayEntry.getPlaceLoggerName() + " [" + holdChatText + "] [" + userName + "] ["
            + arrayEntry.getNotesUniqueId() + " ]" + arrayEntry.getCreatedDate() );
      }
      catch (Exception ex)
      {
        logger.writeToExceptionFile(ex, 4, "Debug    ", className, "sorted entry display exception " + i + " " + ex.toString());
      }

    }
  }



  /**
   * Gives the same listing as proveSortDone1, but it visits entries in the order of
   * sortedReferences and so shows the order a sort produced. The number of entries walked is the
   * index array's length, not m_nSize.
   */
  public void proveSortDone2(ManageCacheArray sortedData, String whichCache, int[] sortedReferences)
  {
    logger.writeToDebugFile(4, "Debug    ", className, "********************************************************************************");
    logger.writeToDebugFile(4, "Debug    ", className, "Entrying proveSortDone2 : " + whichCache + " " + sortedData.m_nSize + " " + sortedReferences.length);
    ITCacheArrayEntry arrayEntry;

    for (int i = 0; i < sortedReferences.length; i++)
    {
      arrayEntry = (ITCacheArrayEntry) sortedData.GetAt(sortedReferences[i]);
      if (arrayEntry == null)
      {
        logger.writeToDebugFile(4, "Debug    ", className, "proveSortDone()2 : " + whichCache + " " + "found null" );
        break;
      }
      try
      {
        String userName = arrayEntry.getUserName();
        if (userName == null)
        {
          userName = "";
        }
        if (arrayEntry.getChatText() == null)
        {
          userName = "";
        }

        ITArchiveChatDataRoutinues getChatText = new ITArchiveChatDataRoutinues(arrayEntry.getChatText());
        String holdChatText = getChatText.getStrBetweenTags("<imtext>", "</imtext>");
        logger.writeToDebugFile(4, "Debug    ", className, "ITInLineRetrieveMonitor proveSortDone chat entry  : " + arrayEntry.getPlaceLoggerName() + " [" + holdChatText + "] [" + userName + "] ["
            + arrayEntry.getNotesUniqueId() + " ]" + arrayEntry.getCreatedDate() );
      }
      catch (Exception ex)
      {
        logger.writeToExceptionFile(ex, 4, "Debug    ", className, "sorted entry display exception " + i + " " + ex.toString());
      }
    }
    logger.writeToDebugFile(4, "Debug    ", className, "Exiting proveSortDone2");
    logger.writeToDebugFile(4, "Debug    ", className, "********************************************************************************");
  }

  /**
   * A Deflater built with its default constructor writes the zlib format, header and checksum
   * included, so receivers need a matching zlib inflater rather than raw deflate or gzip. An empty
   * input still yields a short non-empty stream.
   */
  public byte[] CompressArchiveData(byte[] input)
  {
    // Compressor with highest level of compression
    Deflater compressor = new Deflater();
    compressor.setLevel(Deflater.BEST_COMPRESSION);

    // Give the compressor the data to compress
    compressor.setInput(input);
    compressor.finish();

    // Create an expandable byte array to hold the compressed data.
    // You cannot use an array that's the same size as the orginal because
    // there is no guarantee that the compressed data will be smaller than
    // the uncompressed data.
    ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);

    // Compress the data
    byte[] buf = new byte[1024];
    // Each deflate call fills at most 1024 bytes. The loop copies only the count it reports and
    // stops once finished is true, which the finish call above allows after all input is consumed.
    while (!compressor.finished()) {
        int count = compressor.deflate(buf);
        bos.write(buf, 0, count);
    }
    // end frees the compressor's native memory. It must come after the loop, because no deflate is
    // possible afterwards.
    compressor.end();
    try {
        // close is declared to throw. A thrown exception here is logged and reported as null,
        // which callers treat as a compression failure and answer with uncompressed data.
        bos.close();
    } catch (Exception e) {
        logger.writeToExceptionFile(e, 10, "Exception", className, "Exception thrown " + e.getMessage());
        return null;
    }

    // Get the compressed data
    byte[] compressedData = bos.toByteArray();
    return compressedData;
  }

  /**
   * Reads the first <time> value of a chat record and parses it with a pattern of day, abbreviated
   * month, four-digit year, 24-hour time and zone, using the default locale. Returns null when the
   * tag is missing, or when the text does not parse, in which case the error is logged.
   */
  public Date parseOutChatCreateTime(String chatInformation)
  {
    /*create time */
    String holdCreatedChatDate = null;
    Date cachedDate = null;
    ITArchiveChatDataRoutinues formatedChatStream = null;

    formatedChatStream = new ITArchiveChatDataRoutinues(chatInformation);
    holdCreatedChatDate = formatedChatStream.getNxtStrBetweenTags("<time>", "</time>");
    if (holdCreatedChatDate == null)
    {
        return null;
    }
    SimpleDateFormat formatter = new SimpleDateFormat ("d MMM yyyy HH:mm:ss z");
    cachedDate = null;
    try
    {
      cachedDate = formatter.parse(holdCreatedChatDate);
    }
    catch (Exception ex)
    {
      logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
      return null;
    }

    return cachedDate;
  }


  // determine which entries in the newArchiveData need to be placed into the merge array bases on cross compare to existing data in snapshotArchiveDate
  // all data needs to be sorted by the place logger name followed by the user name.
  public void determineArchiveDataToMerge(ManageCacheArray mergeArchive, int[] indirectNew, ManageCacheArray newArchiveData, int[] indirectSnapshot, ManageCacheArray snapshotArchiveData)
  {
    // Both lists are walked in sorted order like a merge. saveJ holds the snapshot position where
    // the previous incoming entry stopped, so each new entry resumes there instead of scanning
    // from the start. The decisions hold only when both index arrays are sorted by the same keys
    // this method compares.
    int i = 0;
    int compareResults = 0;
    boolean foundMatchOrAdded = false;
    String nUniqueId = null;
    String nName = null;
    String nChatText = null;
    long nLongCreatedTime = -1;
    String nServerName = null;
    String nUserName = null;
    ITCacheArrayEntry newArrayEntry = null;
    int j = 0;
    int saveJ = 0;
    String cUniqueId = null;
    String cName = null;
    String cChatText = null;
    long cLongCreatedTime = -1;
    String cServerName = null;
    String cUserName = null;
    ITCacheArrayEntry currentArrayEntry = null;

    int indirectNewLen = indirectNew.length;
    for (i = 0; i < indirectNewLen ; i++)
    {
      foundMatchOrAdded = false;
      // A new entry with null chat text throws here. The exception leaves this method and, in
      // processRequest, skips mergeArchiveData, so nothing from this archive is inserted.
      newArrayEntry = (ITCacheArrayEntry) newArchiveData.GetAt(indirectNew[i]);
      String chatInformation = newArrayEntry.getChatText().toString();
      logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor determineArchiveDataToMerge new chat entry  : " + newArrayEntry.getNotesUniqueId() + " " + newArrayEntry.getPlaceLoggerName()
          + " " + newArrayEntry.getCreatedDate() + " " + chatInformation + " " + newArrayEntry.getServerName() + " " + newArrayEntry.getProblemType());
      nName = newArrayEntry.getPlaceLoggerName();

      // index index for previous match
      int indirectSnapshotLen = indirectSnapshot.length;
      // Once saveJ has reached the end of the snapshot, every remaining new entry goes straight to
      // the merge list.
      if (saveJ < indirectSnapshotLen )
      {
        // now loop after the last saved place and owner
        for (j = saveJ; j < indirectSnapshotLen ; j++)
        {
          currentArrayEntry = (ITCacheArrayEntry) snapshotArchiveData.GetAt(indirectSnapshot[j]);
          // Null snapshot slots are stepped over without changing saveJ.
          if (currentArrayEntry == null)
          {
            logger.writeToDebugFile(0, "Debug    ", className, "current chat entry  : is null and index is " + j);
            continue;
          }
          try
          {
            logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor current chat entry  : " + currentArrayEntry.getNotesUniqueId() + " "
                + currentArrayEntry.getPlaceLoggerName() + " " + currentArrayEntry.getCreatedDate() + " " + currentArrayEntry.getChatText() + " " + currentArrayEntry.getServerName() + " "
                + currentArrayEntry.getProblemType());
          }
          catch (Exception ex)
          {
            logger.writeToExceptionFile(ex, 10, "Debug    ", className, "current chat entry  : is null");
          }

          try
          {
            cName = currentArrayEntry.getPlaceLoggerName();
          }
          catch (Exception xx)
          {
            logger.writeToExceptionFile(xx, 10, "Debug    ", className, "current chat entry  : is null");
          }

          // Keys are compared in the order place logger name, chat text, user name. A lower new
          // key means the new entry would have appeared before this point and so is not cached: it
          // is added, and saveJ stays at j so the next new entry compares against the same cached
          // one. A higher key moves on. For example, new place A against cached B adds A; new C
          // against cached B advances.
          compareResults = nName.compareTo(cName);
          if (compareResults < 0)
          {
            foundMatchOrAdded = true;
            mergeArchive.AddSequential(newArrayEntry);
            // not a match save new item for push to other users so continue list search.
            logger.writeToDebugFile(0, "Debug    ", className, "no match 2 ****************************************");
            saveJ = j;
            break;
          }
          if (compareResults > 0)
          {
            continue;
          }

          // place names are equal compare chat text
          nChatText = parseForChatText(newArrayEntry.getChatText().toString());
          logger.writeToDebugFile(0, "Debug    ", className, "nChat[" + nChatText + "]");
          cChatText = parseForChatText(currentArrayEntry.getChatText().toString());
          logger.writeToDebugFile(0, "Debug    ", className, "cChat[" + cChatText + "]");
          compareResults = nChatText.compareTo(cChatText);
          if (compareResults < 0)
          {
            foundMatchOrAdded = true;
            mergeArchive.AddSequential(newArrayEntry);
            // not a match save new item for push to other users so continue list search.
            logger.writeToDebugFile(0, "Debug    ", className, "no match 3 ****************************************");
            saveJ = j;
            break;
          }
          if (compareResults > 0)
          {
            continue;
          }
          // User names are the last of the three keys. A null user name on either side throws out
          // of this method and ends the merge.
          nUserName = newArrayEntry.getUserName();
          cUserName = currentArrayEntry.getUserName();
          compareResults = nUserName.compareTo(cUserName);
          if (compareResults < 0)
          {
            foundMatchOrAdded = true;
            mergeArchive.AddSequential(newArrayEntry);
            // not a match save new item for push to other users so continue list search.
            logger.writeToDebugFile(0, "Debug    ", className, "no match 2 1 ****************************************");
            saveJ = j;
            break;
          }
          if (compareResults > 0)
          {
            continue;
          }
          nUniqueId     = newArrayEntry.getNotesUniqueId();
          cUniqueId     = currentArrayEntry.getNotesUniqueId();
          // Unique ids decide only when both are non-empty. Equal ids mark a duplicate, and j is
          // advanced past the matched cached entry. Differing ids fall through to the time checks,
          // and so does an empty id on either side.
          if ( (nUniqueId.compareTo("") != 0) && (cUniqueId.compareTo("") != 0) )
          {
            compareResults = nUniqueId.compareTo(cUniqueId);
            if (compareResults == 0)
            {
              /* this record already exists in the cached archive. The location the new item falls at for the owner is found and set for the next search.
              // A merge is not required and continue to next item in the merge list. */
              foundMatchOrAdded = true;
              j++;
              saveJ = j;
              logger.writeToDebugFile(0, "Debug    ", className, "matched A0 ****************************************");
              break;
            }
          }

          nLongCreatedTime = newArrayEntry.getCreatedDate();
          cLongCreatedTime = currentArrayEntry.getCreatedDate();

          nServerName   = newArrayEntry.getServerName();
          cServerName   = currentArrayEntry.getServerName();

          // Equal creation times with equal keys count as a duplicate. If both server names are
          // set and differ, a conflict is logged and the loop breaks without updating saveJ,
          // leaving it where the previous entry stopped. Otherwise saveJ moves past this cached
          // entry.
          if (nLongCreatedTime == cLongCreatedTime)
          {
            foundMatchOrAdded = true;
            try
            {
              if ( (nServerName.compareTo("") != 0) && (cServerName.compareTo("") != 0) )
              {
                if (nServerName.compareTo(cServerName) != 0)
                {
                  logger.writeToDebugFile(0, "Debug    ", className, "new conflict0 : " + newArrayEntry.getNotesUniqueId() + " "
                                            + newArrayEntry.getNotesUniqueId() + " " + newArrayEntry.getPlaceLoggerName() + " " + newArrayEntry.getUserName() + " " + newArrayEntry.getChatText() + " "+ newArrayEntry.getCreatedDate()
                                            + " " + newArrayEntry.getServerName() + " " + newArrayEntry.getProblemType());
                  logger.writeToDebugFile(0, "Debug    ", className, "current conflict0 : " + newArrayEntry.getNotesUniqueId() + " "
                                            + currentArrayEntry.getNotesUniqueId() + " " + currentArrayEntry.getPlaceLoggerName() + " " + currentArrayEntry.getUserName() + " " + currentArrayEntry.getChatText() + " " + currentArrayEntry.getCreatedDate()
                                            + " " + currentArrayEntry.getServerName() + " " + currentArrayEntry.getProblemType());
                  break;
                }
              }
            }
            catch (Exception ex)
            {
              logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
              int mm = 0;
            }
            logger.writeToDebugFile(0, "Debug    ", className, "matched A1 ****************************************");
            j++;
            saveJ = j;
            break;
          }
          // criteria is a window of 20,000 ms either side of the cached time, passed to
          // fuzzyDateMatch. With a cached time of 100,000 ms, any new time from 80,000 to 120,000
          // counts as near.
          long criteria = 20000;
          boolean foundMatch = false;
          foundMatch = fuzzyDateMatch(nLongCreatedTime, cLongCreatedTime, criteria);
          // the fuzzy date result is overridden, the entry is always treated as matched
          foundMatch = true;
          // A match here logs a conflict when both server names are set and differ. Unlike the
          // exact-time case, it still moves saveJ past the cached entry.
          if (foundMatch)
          {
            // treated as already in the cached archive. The location the new item falls at for the owner is found and set for the next search.
            // A merge is not required and continue to next item in the merge list.
            foundMatchOrAdded = true;
            try
            {
              if ( (nServerName.compareTo("") != 0) && (cServerName.compareTo("") != 0) )
              {
                if (nServerName.compareTo(cServerName) != 0)
                {
                  logger.writeToDebugFile(0, "Debug    ", className, "new conflict1 : " + newArrayEntry.getNotesUniqueId() + " " +
                              newArrayEntry.getNotesUniqueId() + " " + newArrayEntry.getPlaceLoggerName() + " " + newArrayEntry.getUserName() + " " + newArrayEntry.getChatText() + " " +
                              newArrayEntry.getCreatedDate() + " " + newArrayEntry.getServerName() + " " + newArrayEntry.getProblemType());
                  logger.writeToDebugFile(0, "Debug    ", className, "current conflict1 : " + newArrayEntry.getNotesUniqueId() + " "
                              + currentArrayEntry.getNotesUniqueId() + " " + currentArrayEntry.getPlaceLoggerName() + " " + currentArrayEntry.getUserName() + " " + currentArrayEntry.getChatText()
                              + " " + currentArrayEntry.getCreatedDate() + " " + currentArrayEntry.getServerName() + " " + currentArrayEntry.getProblemType());
                }
              }
            }
            catch (Exception ex)
            {
              logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
              int luke = 0;
            }
            j++;
            saveJ = j;
            logger.writeToDebugFile(0, "Debug    ", className, "matched  B ****************************************");
            break;
          }

          checkForFuzzyDateMatch(indirectSnapshot, snapshotArchiveData, nLongCreatedTime, newArrayEntry, j, criteria);
          if (foundMatch)
          {
            // a merge is not required and continue to next item in the merge list.
            foundMatchOrAdded = true;
            if ( (nServerName.compareTo("") != 0) && (cServerName.compareTo("") != 0) )
            {
              if (nServerName.compareTo(cServerName) != 0)
              {
                logger.writeToDebugFile(0, "Debug    ", className, "new conflict2 : " + newArrayEntry.getNotesUniqueId() + " "
                                    + newArrayEntry.getNotesUniqueId() + " " + newArrayEntry.getPlaceLoggerName() + " " + newArrayEntry.getUserName() + " " + newArrayEntry.getChatText() + " " + newArrayEntry.getCreatedDate()
                                    + " " + newArrayEntry.getServerName() + " " + newArrayEntry.getProblemType());
                logger.writeToDebugFile(0, "Debug    ", className, "current conflict2 : " + newArrayEntry.getNotesUniqueId() + " "
                                    + currentArrayEntry.getNotesUniqueId() + " " + currentArrayEntry.getPlaceLoggerName() + " " + currentArrayEntry.getUserName() + " " + currentArrayEntry.getChatText() + " " + currentArrayEntry.getCreatedDate()
                                    + " " + currentArrayEntry.getServerName() + " " + currentArrayEntry.getProblemType());
              }
            }
            logger.writeToDebugFile(0, "Debug    ", className, "matched C ****************************************");

            saveJ = j;

            break;
          }
          // cannot find match for match for this entry so added to return list
          foundMatchOrAdded = true;
          mergeArchive.AddSequential(newArrayEntry);
          logger.writeToDebugFile(0, "Debug    ", className, "no match 4 ****************************************");
          saveJ = j;
          break;
        }
        // cannot find match for this entry so add to return list
        if (!foundMatchOrAdded)
        {
          saveJ = j;
          mergeArchive.AddSequential(newArrayEntry);
          logger.writeToDebugFile(0, "Debug    ", className, "no match 5 ****************************************");
        }
      }
      else
      // went past last entry in merge list save next chat
      {
        foundMatchOrAdded = true;
        mergeArchive.AddSequential(newArrayEntry);
        logger.writeToDebugFile(0, "Debug    ", className, "no match 1 ****************************************");
      }
    }
  }

  /**
   * Looks ahead in the sorted snapshot for an entry with the same user name and identical full
   * chat text whose time is equal or within criteria ms. It returns true at the first such entry
   * and false otherwise. The scan runs from currentIdxJ+1 up to, but not including, length minus
   * currentIdxJ minus 1. With 10 entries and currentIdxJ 2 it checks positions 3 to 6; with
   * currentIdxJ 5 it checks none.
   */
  public boolean checkForFuzzyDateMatch(int[] indirectSnapShot, ManageCacheArray snapshotArchiveData, long nLongCreatedTime, ITCacheArrayEntry newArrayEntry, int currentIdxJ, long criteria)
  {
    String nName = null;
    String cName = null;
    String nChatText = null;
    String cChatText = null;
    ITCacheArrayEntry snapshotArrayEntry = null;
    long cLongCreatedTime;
    boolean foundMatch = false;

    for (int idxJ = currentIdxJ+1; idxJ < indirectSnapShot.length -  currentIdxJ - 1; idxJ++)
    {
      snapshotArrayEntry = (ITCacheArrayEntry) snapshotArchiveData.GetAt(indirectSnapShot[idxJ]);
      // The whole stored chat strings are compared here, tags included, unlike the <imtext>-only
      // comparison in determineArchiveDataToMerge.
      if ( (newArrayEntry.getUserName().compareTo(snapshotArrayEntry.getUserName()) != 0 ) ||  (newArrayEntry.getChatText().toString().compareTo(snapshotArrayEntry.getChatText().toString()) != 0 ) )
      {
        continue;
      }
      cLongCreatedTime = snapshotArrayEntry.getCreatedDate();
      // An exact time match returns at once without calling fuzzyDateMatch.
      if (nLongCreatedTime == cLongCreatedTime)
      {
        foundMatch = true;
        break;
      }
      foundMatch = fuzzyDateMatch(nLongCreatedTime, cLongCreatedTime, criteria);
      if (foundMatch)
      {
        break;
      }
    }
    return foundMatch;
  }

  /**
   * Returns true when nLongCreatedTime lies within criteria of cLongCreatedTime, both ends
   * inclusive. With a cached time of 100,000 and criteria of 20,000, a new time of 120,000
   * matches, while 120,001 and 79,999 do not. The window is symmetric, so swapping the two times
   * gives the same answer.
   */
  public boolean fuzzyDateMatch(long nLongCreatedTime, long cLongCreatedTime, long criteria)
  {
    long lowerCreatedTime = cLongCreatedTime - criteria;
    long higherCreatedTime = cLongCreatedTime + criteria;
    boolean foundMatch = false;
    logger.writeToDebugFile(0, "Debug    ", className, nLongCreatedTime + ">=" +  lowerCreatedTime + " "
                                          + nLongCreatedTime + "<=" + higherCreatedTime + " ");
    if ( (nLongCreatedTime >= lowerCreatedTime) && (nLongCreatedTime <= higherCreatedTime))
    {
      foundMatch = true;
    }
    return foundMatch;
  }

  // copies data into list
  public void mergeArchiveData(ManageCacheArray mergeArchive, ManageCacheArray currentArchive)
  {
    // Entries go into the live cache one at a time through InsertByDate, in mergeArchive's storage
    // order. The cache contents are listed through proveSortDone1 before and after the inserts.
    ITCacheArrayEntry arrayEntry = null;
    logger.writeToDebugFile(0, "Debug    ", className, "mergeArchiveData ****************************************");
    logger.writeToDebugFile(0, "Debug    ", className, "****************************************");
    logger.writeToDebugFile(0, "Debug    ", className, "merge cache size" + mergeArchive.m_nSize);
    logger.writeToDebugFile(0, "Debug    ", className, "****************************************");
    proveSortDone1(currentArchive, "currentArchiveBeforeMerge");
    for (int i = 0; i < mergeArchive.m_nSize; i++)
    {
      arrayEntry = (ITCacheArrayEntry) mergeArchive.GetAt(i);
      // The caller holds the cache's lock for this whole loop.
      currentArchive.InsertByDate(arrayEntry);
    }
    logger.writeToDebugFile(0, "Debug    ", className, "****************************************");
    proveSortDone1(currentArchive, "currentArchiveAfterMerge");
    logger.writeToDebugFile(0, "Debug    ", className, "****************************************");
    logger.writeToDebugFile(0, "Debug    ", className, "mergeArchiveData ****************************************");
  }

  /**
   * Returns the text between the first <imtext> and </imtext> of a chat record. Other parts of the
   * record, such as <time> and <username>, stay out of the comparison this result feeds.
   */
  public String parseForChatText(String chatRecord)
  {
    ITArchiveChatDataRoutinues lookChatTxt = new ITArchiveChatDataRoutinues(chatRecord);
    String chatText = lookChatTxt.getStrBetweenTags("<imtext>", "</imtext>");
    return chatText;
  }

  public void parseArchiveData(ManageCacheArray sendArchiveHistory, String archiveData)
  {
    long arrivalTimeInSecond = System.currentTimeMillis() / 1000;

    ITArchiveChatDataRoutinues lookForArchiveSize = new ITArchiveChatDataRoutinues(archiveData);
    // Without an <archivesize> tag the method returns with the target list unchanged, so a merge
    // request carrying such text merges nothing.
    String archiveSizeData = lookForArchiveSize.getStrBetweenTags("<archivesize>", "</archivesize>");
    logger.writeToDebugFile(0, "Debug    ", className, "****************************************");
    logger.writeToDebugFile(0, "Debug    ", className, "archive Size " + archiveSizeData);
    logger.writeToDebugFile(0, "Debug    ", className, "****************************************");
    int archiveSize = -1;

    if (archiveSizeData == null)
    {
      return;
    }
    // A non-numeric size throws NumberFormatException out of this method, ending the merge in
    // processRequest before any comparison.
    archiveSize = Integer.valueOf(archiveSizeData).intValue();
    int headerCount = 0;
    for (int idx = archiveData.indexOf("<chatheader>"); idx >= 0; idx = archiveData.indexOf("<chatheader>", idx + 1))
    {
      headerCount++;
    }
    // The declared size is clamped to the number of <chatheader> openings actually present. A
    // declared 5 with 3 headers becomes 3, and a negative value becomes the header count. The
    // clamped value is passed to SetSize together with the list's current size.
    if (archiveSize < 0 || archiveSize > headerCount)
    {
      archiveSize = headerCount;
    }
    sendArchiveHistory.SetSize(sendArchiveHistory.m_nSize, archiveSize);

    ITArchiveChatDataRoutinues lookForArchiveData = new ITArchiveChatDataRoutinues(archiveData);
    String archiveChatRecord = null;
    String archiveChatHeaderRecord = null;

    boolean archiveParsingHeaderDataDone = true;
    boolean archiveParsingChatDataDone = true;
    boolean archiveParsingDone = true;


    long longCreatedTime = -1;
    String createdTime = null;
    String placeName = null;
    String serverName = null;
    String userName = null;
    String userId = null;
    String isLogged = null;
    String recordType = null;
    String problemType = null;
    String notesUniqueId = null;
    String placeLoggerName = null;
    StringBuffer chatRecordBuffer = null;

    // Each pass reads the next header from the whole-archive scanner, then the next <chatrec> from
    // the same scanner, so headers and records pair up in document order. The first missing header
    // or record ends parsing, and entries already added are kept.
    while (archiveParsingDone)
    {
      archiveChatHeaderRecord = lookForArchiveData.getNxtStrBetweenTags("<chatheader>", "</chatheader>");
      if (archiveChatHeaderRecord == null)
      {
        archiveParsingDone = false;
        continue;
      }
      ITArchiveChatDataRoutinues lookForHeaderData = new ITArchiveChatDataRoutinues(archiveChatHeaderRecord);
      // Each of these do-while blocks runs its body exactly once. A missing tag breaks out of the
      // innermost block with archiveParsingHeaderDataDone set to false. The unconditional breaks
      // after each block then leave the rest, bringing control to the flag check.
      do
      {
      do
      {
        do
        {
          do
          {
            do
            {
              do
              {
                do
                {
                  do
                  {
                    do
                    {
                      createdTime = lookForHeaderData.getNxtStrBetweenTags("<createtime>", "</createtime>");
                      if (createdTime == null)
                      {
                        archiveParsingHeaderDataDone = false;

                        break;
                      }
                      try
                      {
                        // createtime must be a decimal millisecond count. Anything else is logged
                        // and replaced with the current time, so the entry is kept but dated at
                        // parse time.
                        longCreatedTime = new Long(createdTime).longValue();
                      }
                      catch (Exception ex)
                      {
                        logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                        int luke = 0;
                        longCreatedTime = new Date().getTime();
                      }
                      userName = lookForHeaderData.getNxtStrBetweenTags("<postername>", "</postername>");
                      if (userName == null)
                      {
                        archiveParsingHeaderDataDone = false;

                        break;
                      }
                      placeName = lookForHeaderData.getNxtStrBetweenTags("<placename>", "</placename>");
                      if (placeName == null)
                      {
                        archiveParsingHeaderDataDone = false;

                        break;
                      }
                      serverName = lookForHeaderData.getNxtStrBetweenTags("<servername>", "</servername>");
                      if (serverName == null)
                      {
                        archiveParsingHeaderDataDone = false;

                        break;
                      }
                      isLogged = lookForHeaderData.getNxtStrBetweenTags("<islogged>", "</islogged>");
                      if (isLogged == null)
                      {
                        archiveParsingHeaderDataDone = false;

                        break;
                      }
                      recordType = lookForHeaderData.getNxtStrBetweenTags("<recordtype>", "</recordtype>");
                      if (recordType == null)
                      {
                        archiveParsingHeaderDataDone = false;

                        break;
                      }

                      problemType = lookForHeaderData.getNxtStrBetweenTags("<problemtype>", "</problemtype>");
                      if (problemType == null)
                      {
                        archiveParsingHeaderDataDone = false;

                        break;
                      }
                      notesUniqueId = lookForHeaderData.getNxtStrBetweenTags("<notesuniqueid>", "</notesuniqueid>");
                      if (notesUniqueId == null)
                      {
                        archiveParsingHeaderDataDone = false;

                        break;
                      }
                      placeLoggerName = lookForHeaderData.getNxtStrBetweenTags("<placeloggername>", "</placeloggername>");
                      if (placeLoggerName == null)
                      {
                        archiveParsingHeaderDataDone = false;

                        break;
                      }
                    } while (1 == 0);
                  } while (1 == 0);
                  break;
                } while (1 == 0);
                break;
              } while (1 == 0);
              break;
            } while (1 == 0);
            break;
          } while (1 == 0);
          break;
        } while (1 == 0);

      } while (1 == 0);
      break;
      } while (1 == 0);

      // One incomplete header ends parsing for the rest of the archive, not just for that entry.
      // Entries already added stay.
      if (archiveParsingHeaderDataDone == false)
      {
        archiveParsingDone = false;
        continue;
      }
      // we have the chat header data continue with the chat data.
      archiveChatRecord = lookForArchiveData.getNxtStrBetweenTags("<chatrec>", "</chatrec>");
      if (archiveChatRecord == null)
      {
        archiveParsingDone = false;
        continue;
      }

      // The record body is wrapped back in <chatrec> tags, so parseForChatText can find <imtext>
      // inside the stored text.
      chatRecordBuffer = new StringBuffer();
      ITArchiveChatDataRoutinues formatedChatRecord = new ITArchiveChatDataRoutinues(chatRecordBuffer);
      formatedChatRecord.appendTag("<chatrec>");
      formatedChatRecord.appendString(archiveChatRecord);
      formatedChatRecord.appendTag("</chatrec>");
      if (! (archiveParsingChatDataDone && archiveParsingChatDataDone) )
      {
        archiveParsingDone = false;
        continue;
      }

      archiveParsingDone = true;

      // recordType and problemType must be decimal integers, or Integer.valueOf throws and the
      // merge ends. The third argument is the fixed text NOT SPECIFIED and the eleventh is -1 for
      // every parsed entry.
      ITCacheArrayEntry arrayEntry =
        new ITCacheArrayEntry(longCreatedTime, userName, "NOT SPECIFIED", chatRecordBuffer, placeName, serverName, isLogged, Integer.valueOf(recordType).intValue(), Integer.valueOf(problemType).intValue(), notesUniqueId,
            -1, placeLoggerName, logger);
      // Entries are appended in document order. Sorting happens later through index arrays, not by
      // moving entries.
      sendArchiveHistory.AddSequential(arrayEntry);

    }
  }

  /**
   * Fetches the admin Im reference from the session on every call, so notices follow whatever the
   * session currently holds. With no reference, the notice is dropped without any log line.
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
   * Walks the archive body between the spaced markers and, for each <chatrec>, logs the first
   * <username> and the <imtext> after it, then reports elapsed time. Times are whole seconds by
   * integer division. A start at 1,000,999 ms and an end at 1,001,100 ms report 1 second for 101
   * ms of work, while 1,000,000 to 1,000,999 reports 0.
   */
  public void testParsing(StringBuffer historyBuffer)
  {
    long processTimeInSeconds = 0;
    long arrivalTimeInSecond = System.currentTimeMillis() / 1000;


    ITArchiveChatDataRoutinues formatedChatStream1 = new ITArchiveChatDataRoutinues(historyBuffer.toString());
    String record1 = formatedChatStream1.getStrBetweenTags("< archive>", "< /archive>");
    if (record1 == null)
    {
      return;
    }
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
      record2 = formatedChatStream2.getNxtStrBetweenTags("<chatrec>", "</chatrec>");
      if (record2 == null)
      {
        notDone1 = false;
        continue;
      }
      formatedChatStream3 = new ITArchiveChatDataRoutinues(record2);
      notDone2 = true;
      // The inner loop handles at most one username and text pair per record. It clears notDone2
      // after logging the text, or as soon as either tag is missing.
      while (notDone2)
      {
        holdString1 = formatedChatStream3.getNxtStrBetweenTags("<username>", "</username>");
        if (holdString1 == null)
        {
          notDone2 = false;
          continue;
        }
        logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitorstring poster" + holdString1);
        holdString2 = formatedChatStream3.getNxtStrBetweenTags("<imtext>", "</imtext>");
        if (holdString2 == null)
        {
          notDone2 = false;
          continue;
        }

        logger.writeToDebugFile(0, "Debug    ", className, "ITInLineRetrieveMonitor string chat text" + holdString2);
        notDone2 = false;
        continue;
      }
    }

    processTimeInSeconds = (System.currentTimeMillis() / 1000) - arrivalTimeInSecond;
    logger.writeToDebugFile(0, "Debug    ", className, "testing parsing of archive data send done within :" + processTimeInSeconds + " seconds");
    return;

  }



  // Method to set the logger object's reference.
  public void setLogger(Log4JWrapper logActivity)
  {
    // Must be called before any logging method when the no-argument constructor was used. It
    // replaces the logger for all later calls.
    logger = logActivity;
  }


  // Method to set which vector to monitor for data
  public void setMonitorVector(ITQueue myChatVector)
  {
    // The logger is used before the queue is stored, so it has to be set first.
    logger.writeToDebugFile(0, "Debug    ", className, "Entering setMonitorVector.");
    m_vectorQueue = myChatVector;
    logger.writeToDebugFile(0, "Debug    ", className, "Exitng setMonitorVector.");
  }

}
