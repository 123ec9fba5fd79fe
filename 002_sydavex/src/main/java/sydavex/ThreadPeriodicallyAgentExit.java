/*
 * Runs a background thread that, each day inside a configured time window, makes the agent leave
 * every watched place in which it is the only user left. The run loop turns the window's start and
 * end clock strings into dates with generateDate and sleeps with a timed wait until the start,
 * using generateTimeDifferent. It then calls leaveAllPlaces on a private copy of the watched-place
 * list, retrying after each retry period until every place is left or the window ends. The run
 * method holds the object's monitor throughout and sleeps only through timed wait, so a notify on
 * this object ends a sleep early.
 */
package sydavex;

import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ThreadPeriodicallyAgentExit extends Thread{

  /**
   * Shared list of place watchers; run copies it on each pass and never removes from it directly.
   */
  Vector m_watchedPlaces = null;
  /**
   * Window start and end as "HH:MM" clock strings; run fills in 00:59 and 01:59 when they are
   * null.
   */
  String runWhenTime = null;
  /**
   * Recomputed from the strings on every outer pass, so each holds the next occurrence of its time
   * that has not yet passed, today or tomorrow.
   */
  Date runWhenDate = null;
  String runUntilTime = null;
  Date runUntilDate = null;
  ITQueue myArchiveRequests = null;
  long id;
  String threadID;

  private Log4JWrapper logger = null;
  private static final String className = ThreadPeriodicallyAgentExit.class.getName();;
  private static final boolean loggerInitialized = false;
  protected boolean m_keepRunning = true;
  protected boolean m_firstTime = true;
  /**
   * Set by generateDate as a side effect: one day in milliseconds when the parsed time has already
   * passed today, else zero.
   */
  protected int adjustMillisSeconds = 0;
  /**
   * Retry period in milliseconds; the constructor overwrites this default with its seconds
   * argument times 1000.
   */
  protected int m_placeTryPeriod = 1 * 60 * 1000;

  public ThreadPeriodicallyAgentExit(Vector watchedPlaces,
                                 long lid,
                                 Log4JWrapper logActivity,
                                 String runThreadWhen,
                                 String runThreadUntil,
                                 int retryPeriod) {
    logger = logActivity;
    logger.writeToDebugFile(6, "Debug    ", className,
                            "Entering constructor ThreadPeriodicallyAgentExit. "
                            + threadID);
    runWhenTime = runThreadWhen;
    runUntilTime = runThreadUntil;
    // Converts the seconds argument to milliseconds, so 30 becomes 30000.
    m_placeTryPeriod = retryPeriod * 1000;
    m_watchedPlaces = watchedPlaces;
    id = lid;
    threadID = Long.toString(lid);
    logger.writeToDebugFile(6, "Debug    ", className,
                            "Exiting constructor ThreadPeriodicallyAgentExit. "
                            + ThreadPeriodicallyAgentExit.this.threadID);
  }

 /**
  * Synchronized because wait may only be called while holding this object's monitor; other
  * synchronized code on this object can run only while this thread is waiting.
  */
 public synchronized void run()
 {
   logger.writeToDebugFile(6, "Debug    ", className,
                           "ThreadPeriodicallyAgentExit Entering  run." + threadID);

   Enumeration placesToWatch = null;
   int cleanupPeriod = 24; // default to cleanup period of 1 day
   int startWhen = 24;

   int placeCleanupPeriod = 24;
   int iPlaceMonitorType = 0;
   boolean waitingForArchiveCachingCompleted = false;
   Date currentDateTime = null;
   long timeDifference = 0;

//************************************************************

   if (runWhenTime == null) {
     runWhenTime = "00:59";
   }
   if (runUntilTime == null) {
     runUntilTime = "01:59";
   }

   // A zero period would make wait(0) block until notified, so it is replaced by one minute.
   if (m_placeTryPeriod == 0) {
     m_placeTryPeriod = 60000;
   }
   // loop and sleep until it is time to leave the watched places.

   while (m_keepRunning)
   {
     try {
       currentDateTime = new Date();
       logger.writeToDebugFile(6, "Debug    ", className,
                               "loop and purge archive history.");
       runWhenDate = generateDate(runWhenTime);
       logger.writeToDebugFile(6, "Debug    ", className,
                               "runWhenDate time ["
                               + runWhenDate.toString() + "]");
       runUntilDate = generateDate(runUntilTime);
       logger.writeToDebugFile(6, "Debug    ", className,
                               "runUntilDate time ["
                               + runUntilDate.toString() + "]");

       // Wait until the run window starts; inside the window (its end comes before its next
       // start) the places are tried after one retry period
       timeDifference = m_placeTryPeriod;
       // Example with the default window at 14:00: start is tomorrow 00:59 and end is tomorrow
       // 01:59, so start precedes end and the thread waits about 10h59m. At 01:10 the start has
       // already rolled to tomorrow while the end is today 01:59, so the test fails and only one
       // retry period is waited.
       if (currentDateTime.before(runWhenDate) && runWhenDate.before(runUntilDate)) {
         timeDifference = generateTimeDifferent(runWhenDate);
       }
       else if (currentDateTime.after(runUntilDate)) {
         //+1 day - timeDifference between currentDateTime and runWhenTime
         timeDifference = generateTimeDifferent(runWhenDate);
       }

       try {
         logger.writeToDebugFile(6, "Debug    ", className,
                                 "hours to wait ["
                                 + (timeDifference / 3600000L) +
                                 "]");
         // The timed wait releases this object's monitor; a notify or interrupt ends it early, and
         // the leave loop below runs anyway.
         wait(timeDifference);
         logger.writeToDebugFile(6, "Debug    ", className,
                                 "start leaving places  ["
                                 + new Date().toString() + "]");
       } catch (InterruptedException iex) {
         logger.writeToExceptionFile(iex, 10, "Debug    ", className,
                                     "ThreadPeriodicallyAgentExit Someone rudely awoke me!"
                                    );
       } catch (Exception ex) {
         logger.writeToExceptionFile(ex, 10, "Exception", className,
                                     "Exception thrown " + ex.getMessage());
       }
       // clean up place content using force leave place

       Object[] placeArray = m_watchedPlaces.toArray();
       // Works on a copy so that leaveAllPlaces can drop the places it has left without touching
       // the shared m_watchedPlaces list.
       Vector watchedPlaceVector = new Vector();
       for (int i = 0; i < placeArray.length; i++)
         watchedPlaceVector.add(placeArray[i]);
       // Keeps retrying until every copied place has been left or the end time has passed.
       while (watchedPlaceVector.size() != 0 && new Date().after(runUntilDate)
              != true)
       {
         leaveAllPlaces(watchedPlaceVector);
         timeDifference = m_placeTryPeriod;

         if (new Date().after(runUntilDate))
           break;
         //all places left: wait until the run-until time
         if (watchedPlaceVector.size() == 0 &&
             new Date().before(runUntilDate)) {
           // Sleeping until the end time makes the next outer pass compute tomorrow's window
           // instead of repeating today's.
           timeDifference = generateTimeDifferent(runUntilDate);
           logger.writeToDebugFile(6,
                                   "Debug    ", className,
                                   "mins to wait ["
                                   + (timeDifference /
                                             60000L) +
                                             "]");
         }
         try {
           wait(timeDifference);
         } catch (InterruptedException iex) {
           logger.writeToExceptionFile(iex, 10, "Debug    ", className,
                                       "ThreadPeriodicallyAgentExit Someone rudely awoke me!"
                                      );
         } catch (Exception ex) {
           logger.writeToExceptionFile(ex, 10, "Exception", className,
                                       "Exception thrown " + ex.getMessage());
         }

       }
       // Reached once the end time has passed, either after the retries or after waiting out the
       // window with every place left.
       logger.writeToDebugFile(0, "Debug    ", className,
                               "ThreadPeriodicallyAgentExit Someone rudely awoke me!"
                              );
     } catch (Exception ex) {
       logger.writeToExceptionFile(ex, 10, "Debug    ", className,
                                   "ThreadPeriodicallyAgentExit.run() got a propblem! "
                                   );
       // a pass that keeps failing is tried again only after the retry period
       try {
         // Without this pause, a failure that repeats would spin the outer loop with no delay.
         wait(m_placeTryPeriod);
       } catch (InterruptedException iex) {
       }
     }
   }
   logger.writeToDebugFile(6, "Debug    ", className,
                           "ThreadPeriodicallyAgentExit Exiting  run. " + threadID);
 }


 /**
  * Returns baseDate minus the current time in milliseconds; the result is negative when baseDate
  * is already in the past.
  */
 public long generateTimeDifferent(Date baseDate) {
   java.util.Calendar currectCalendar = new java.util.GregorianCalendar();
   currectCalendar.setTime(new Date());

   java.util.Calendar runWhenCalendar = new java.util.GregorianCalendar();
   runWhenCalendar.setTime(baseDate);
   return (runWhenCalendar.getTimeInMillis() - currectCalendar.getTimeInMillis());
 }



 /**
  * Parses an "HH:MM" string into today's date at that hour and minute, keeping the current
  * seconds, and moves it one day ahead if that moment has already passed. Strings with AM or PM
  * give 01:59 and strings without a colon give 22:59. A non-digit or out-of-range hour becomes 22,
  * a non-digit minute becomes 59, and nothing after the colon gives minute 0. Example: "7:05"
  * evaluated at 08:00 yields tomorrow at 07:05.
  */
 public Date generateDate(String baseTime){
   java.util.Calendar whenCalendar = new java.util.GregorianCalendar();
   java.util.Date runWhenDate = null;
   int colonIndex = 0;
   String hourStr;
   String minStr;
   int iHourStr = 22;
   int iMinStr = 59;

   if ((baseTime.indexOf("AM") != -1) ||
       (baseTime.indexOf("PM") != -1)) {
     whenCalendar.set(java.util.Calendar.HOUR_OF_DAY, 1);
     whenCalendar.set(java.util.Calendar.MINUTE, 59);
   }
   else if ((colonIndex = baseTime.indexOf(':')) != -1) {
     hourStr = baseTime.substring(0, colonIndex);
     if (hourStr == null) hourStr = "22";
     for (int i = 0; i < hourStr.length(); i++) {
       if (!Character.isDigit(hourStr.charAt(i))) {
         hourStr = "22";
         break;
       }
     }
     iHourStr = Integer.valueOf(hourStr).intValue();
     if ((iHourStr > 23) || (iHourStr < 0)) iHourStr = 22;
     if (colonIndex + 1 < baseTime.length()) {
       minStr = baseTime.substring(colonIndex + 1);
       if (minStr == null) minStr = "59";
       for (int i = 0; i < minStr.length(); i++) {
         if (!Character.isDigit(minStr.charAt(i))) {
           minStr = "59";
           break;
         }
       }
       iMinStr = Integer.valueOf(minStr).intValue();
     }
     else {
       iMinStr = 0;
     }
     runWhenDate = new Date(whenCalendar.getTimeInMillis());
     whenCalendar.set(java.util.Calendar.HOUR_OF_DAY, iHourStr);
     logger.writeToDebugFile(0, "Debug    ", className,
                             "get whenCalendar hour  ["
                             + whenCalendar.get(java.util.Calendar.
                                                HOUR_OF_DAY) + "]");
     whenCalendar.set(java.util.Calendar.MINUTE, iMinStr);
     logger.writeToDebugFile(0, "Debug    ", className,
                             "get whenCalendar minute  ["
                             + whenCalendar.get(java.util.Calendar.MINUTE) +
                             "]");
     logger.writeToDebugFile(0, "Debug    ", className,
                             "get whenCalendar day   ["
                             + whenCalendar.get(java.util.Calendar.DAY_OF_MONTH) +
                             "]");
   }
   else {
     // hour_of_day will be changed to 22, and minute will change to 59.
     // the time is set for the current day.
     runWhenDate = new Date(whenCalendar.getTimeInMillis());
     whenCalendar.set(java.util.Calendar.HOUR_OF_DAY, 22);
     whenCalendar.set(java.util.Calendar.MINUTE, 59);
   }
   java.util.Calendar currentCalendar = new java.util.GregorianCalendar();
   // A time already passed today is pushed to the same clock time tomorrow by adding 86,400,000
   // milliseconds.
   if (new Date().after(whenCalendar.getTime())) {
     adjustMillisSeconds = 1000 * 60 * 60 * 24;
   }
   else {
     adjustMillisSeconds = 0;
   }
   runWhenDate = new Date(whenCalendar.getTimeInMillis() + adjustMillisSeconds);
   return runWhenDate;
 }

//**************************************************************
 public void leaveAllPlaces(Vector leaveThesePlaces) {
   // Removing through the iterator lets the Vector shrink while it is walked; places that still
   // hold other users, or whose watcher has no own user entry, stay in the list for the next try.
   ITPlaceWatcher placeWatcher;
   Iterator theWatchedPlaces = leaveThesePlaces.iterator();
   while (theWatchedPlaces.hasNext()) {
     // leave places where only this agent is left.
     placeWatcher = (ITPlaceWatcher) theWatchedPlaces.next();
     if ((placeWatcher.numberOfUsersInPlace == 1) &&
         (placeWatcher.m_myself != null)) {
       // Forces this agent out of the place before dropping it from the list, so a place is
       // removed only after leave returns without throwing.
       placeWatcher.m_myself.getPlace().leave(777);
       theWatchedPlaces.remove();
       logger.writeToDebugFile(6, "Debug    ", className,
                               "\n ThreadPeriodicallyAgentExit.leaveAllPlaces force leaving place name "
                               + placeWatcher.m_placeName);
     }
   }
 }
}
