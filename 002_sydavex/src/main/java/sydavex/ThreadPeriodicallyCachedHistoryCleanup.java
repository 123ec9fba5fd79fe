/*
 * Periodically removes old entries from the cached chat history of each managed place. Each pass
 * of run first sleeps. In interval mode it sleeps for the shortest per-place cache period, in
 * hours and at most 24. Otherwise it sleeps until a daily wall-clock time given as "H:MM". It then
 * waits up to about eleven minutes while archive requests are queued, computes a cutoff date per
 * place, and hands each place's cache to cleanupCachedPlaceHistory. That method asks
 * determineIfCachRemovalNeeded, which reads the timestamp inside each entry's chat record, whether
 * the entry is older than the cutoff. All waits use this object's monitor, held by the
 * synchronized run, so a notify on this object ends any sleep early.
 */
package sydavex;

import com.lotus.sametime.core.comparch.STSession;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

public class ThreadPeriodicallyCachedHistoryCleanup extends Thread implements ITArchiveChatDataConstants {

    //externally set values
    Vector myWatchedPlaces = null;

    STSession mySession = null;  // Sametime session
    ITPlaceInfo myPlaceInfo = null;
    ITPlaceCollection myPlaceCollection = null;
    /**
     * Read at the start of every pass. Null selects interval mode. Otherwise it is "H:MM" in
     * 24-hour form, and any text containing AM or PM falls back to 22:59.
     */
    String runWhenTime = null;
    Date runWhenDate = null;
    /**
     * Only the length of this queue is read, to hold off purging while requests are pending.
     */
    ITQueue myArchiveRequests = null;
    /**
     * Matched by bitwise AND against each place's monitor flag, so a place is handled only when
     * the two share at least one bit.
     */
    int myMonitorFlag = 0;
    long id;
    String threadID;

    //internally maintained objects
    private Log4JWrapper logger = null;
    private static final String className = ThreadPeriodicallyCachedHistoryCleanup.class.getName();
    private static final boolean loggerInitialized = false;

    /**
     * Tested once at the top of each pass of the run loop.
     */
    protected boolean m_keepRunning = true;
    protected boolean m_firstTime = true;
    /**
     * Either 0 or one day (1000 * 60 * 60 * 24 = 86,400,000 ms), added to the target time when
     * today's target has already passed.
     */
    protected int adjustMillisSeconds = 0;
    /**
     * When above zero, this limit replaces each place's own period and skips the monitor-flag
     * check in the purge step, so it applies to every place not flagged 999.
     */
    protected int m_hoursLimitOnCachedArchives = 72;
    /**
     * Kept as a long because hours are multiplied with long literals, so large hour values do not
     * overflow int.
     */
    long purgeInMillieSeconds = 0;

    /**
     * Only stores the settings and derives threadID from lid; no work happens until the thread is
     * started.
     */
    public ThreadPeriodicallyCachedHistoryCleanup(long lid, ITPlaceCollection placeCollection,
            ITQueue archiveRequests, int myMonitorCode, Log4JWrapper logActivity,
            String runThreadWhen, int hoursLimitOnCachedArchives) {
        logger = logActivity;
        logger.writeToDebugFile(6, "Debug    ", className, "Entering constructor ThreadPeriodicallyCachedHistoryCleanup. " + threadID);
        myArchiveRequests = archiveRequests;
        myMonitorFlag = myMonitorCode;
        this.myPlaceCollection = placeCollection;
        this.runWhenTime = runThreadWhen;
        id = lid;
        threadID = Long.toString(id);

        m_hoursLimitOnCachedArchives = hoursLimitOnCachedArchives;

        logger.writeToDebugFile(6, "Debug    ", className, "Exiting constructor ThreadPeriodicallyCachedHistoryCleanup. " + threadID);
    }

    synchronized public void run() {
        logger.writeToDebugFile(6, "Debug    ", className, "ThreadPeriodicallyCachedHistoryCleanup Entering  run." + threadID);
        Enumeration placesToWatch = null;
        // Fallback for any place whose own hours value is below 1.
        int cleanupPeriod = 24;  //Default of one day in hours
        // Inside run this value is only ever lowered, so it stays at or below 24 and carries the
        // smallest value seen into later passes.
        int startWhen = 24;  // will hold the shortest cache cleanup period of all the places.
        int placeCleanupPeriod = 24;
        int iPlaceMonitorType = 0;

        boolean waitingForArchiveCachingCompleted = false;

        Date currentDateTime = null;

        // Each pass sleeps until the next run, then waits for pending archive requests, then
        // purges. Any exception ends the pass and the loop starts the next one a minute later.
        while (m_keepRunning) {
            try {
                currentDateTime = new Date();
                System.out.println("****************************************");
                System.out.println("current time [" + currentDateTime.toGMTString() + "]");
                System.out.println("****************************************");

                // A fresh enumeration is taken each pass, so places added or removed between
                // passes are picked up.
                placesToWatch = myPlaceCollection.getManagedPlaces().elements();

                logger.writeToDebugFile(6, "Debug    ", className, "loop and purge archive history.");
                if (runWhenTime == null) {

                    while (placesToWatch.hasMoreElements()) {
                        ITPlaceInfo aPlaceInfo = (ITPlaceInfo) placesToWatch.nextElement();
                        iPlaceMonitorType = aPlaceInfo.getWhoWillMonitorFlag();
                        // Places flagged 999 are skipped here and again in the purge scan.
                        if (iPlaceMonitorType == 999) {
                            continue;
                        }

                        if ((myMonitorFlag & iPlaceMonitorType) != 0) {   // Process it

                            // A place's hours value below 1 falls back to the 24-hour default.
                            placeCleanupPeriod = aPlaceInfo.getHoursCacheToReturn();
                            if (placeCleanupPeriod < 1) {
                                placeCleanupPeriod = cleanupPeriod;
                            }

                        }
                        if (startWhen > placeCleanupPeriod) {
                            startWhen = placeCleanupPeriod;
                        }
                    }
                    // Floor of one hour, so the sleep below is never wait(0), which would mean
                    // waiting with no timeout.
                    if (startWhen < 1) {
                        startWhen = 1;
                    }

                    try {
                        // Fits in int because startWhen is at most 24: 24 * 3,600,000 = 86,400,000
                        // ms.
                        wait(startWhen * 60 * 60 * (1000)); // run at least every "startWhen" period of time
                    } catch (InterruptedException iex) {
                        logger.writeToExceptionFile(iex, 10, "Debug    ", className, "ThreadPeriodicallyCachedHistoryCleanup Someone rudely awoke me!");
                    } catch (Exception ex) {
                        logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                    }

                } else { // checking if run when specific time
                    // Starts at the current moment; only hour and minute are replaced, so seconds
                    // and milliseconds stay those of now.
                    Calendar whenCalendar = new GregorianCalendar();
                    int colonIndex = 0;
                    int iHourStr = 22;
                    int iMinStr = 59;

                    if ((runWhenTime.indexOf("AM") == -1) && (runWhenTime.indexOf("PM") == -1)) {

                        if ((colonIndex = runWhenTime.indexOf(':')) != -1) {
                            String hourStr = null;
                            hourStr = runWhenTime.substring(0, colonIndex);
                            if (hourStr == null) {
                                hourStr = "22";
                            }

                            // Any non-digit character replaces the whole hour with 22. An empty
                            // hour, as in ":30", passes this check, but Integer.valueOf then
                            // throws, and the outer catch ends the pass.
                            for (int i = 0; i < hourStr.length(); i++) {
                                if (!Character.isDigit(hourStr.charAt(i))) {
                                    hourStr = "22";
                                    break;
                                }
                            }
                            iHourStr = Integer.valueOf(hourStr).intValue();
                            // Hours outside 0..23 fall back to 22, so "25:10" runs at 22:10.
                            if (iHourStr > 23 || iHourStr < 0) {
                                iHourStr = 22;
                            }

                            // With nothing after the colon, as in "6:", the minute is 0. Minutes
                            // are not range-checked, and the lenient calendar rolls "1:75" over to
                            // 02:15.
                            if (colonIndex + 1 < runWhenTime.length()) {
                                String minStr = null;
                                minStr = runWhenTime.substring(colonIndex + 1);
                                if (minStr == null) {
                                    minStr = "59";
                                }

                                for (int i = 0; i < minStr.length(); i++) {
                                    if (!Character.isDigit(minStr.charAt(i))) {
                                        minStr = "59";
                                        break;
                                    }
                                }
                                iMinStr = Integer.valueOf(minStr).intValue();
                            } else {
                                iMinStr = 0;
                            }

                            // This value is replaced at the adjustment step below before it is
                            // ever used.
                            runWhenDate = new Date(whenCalendar.getTimeInMillis());

                            whenCalendar.set(Calendar.HOUR_OF_DAY, iHourStr);
                            System.out.println("get whenCalendar hour  [" + whenCalendar.get(Calendar.HOUR_OF_DAY) + "]");

                            whenCalendar.set(Calendar.MINUTE, iMinStr);
                            System.out.println("get whenCalendar minute  [" + whenCalendar.get(Calendar.MINUTE) + "]");
                            System.out.println("get whenCalendar day   [" + whenCalendar.get(Calendar.DAY_OF_MONTH) + "]");
                        } else {
                            // With no colon at all, the run time is 22:59.
                            runWhenDate = new Date(whenCalendar.getTimeInMillis());
                            whenCalendar.set(Calendar.HOUR_OF_DAY, 22);  // 10 PM
                            whenCalendar.set(Calendar.MINUTE, 59);
                        }

                    } else {
                        // Any value containing AM or PM is not parsed and always runs at 22:59.
                        whenCalendar.set(Calendar.HOUR_OF_DAY, 22);  // 10 PM
                        whenCalendar.set(Calendar.MINUTE, 59);
                    }

                    GregorianCalendar stampCurrentCalendar = new GregorianCalendar();

                    // Example: at 14:00 with "3:30", 03:30 today has already passed, so a day is
                    // added and the next run is tomorrow at 03:30, about 13.5 hours away. At
                    // 02:00, the same setting waits about 1.5 hours.
                    if (currentDateTime.after(whenCalendar.getTime()) == true) {
                        adjustMillisSeconds = 1000 * 60 * 60 * 24;  //lotota milliseconds in a day.
                    } else {
                        adjustMillisSeconds = 0;
                    }

                    runWhenDate = new Date(whenCalendar.getTimeInMillis() + adjustMillisSeconds);

                    // Only a target strictly after now causes a wait; otherwise purging starts at
                    // once.
                    if (currentDateTime.before(runWhenDate)) {
                        Calendar currectCalendar = new GregorianCalendar();
                        currectCalendar.setTime(currentDateTime);
                        Calendar runWhenCalendar = new GregorianCalendar();
                        runWhenCalendar.setTime(runWhenDate);
                        long timeDifference = runWhenCalendar.getTimeInMillis() - currectCalendar.getTimeInMillis();

                        // Integer division truncates, so a 13.5-hour wait prints 13.
                        System.out.println("hours to wait [" + (timeDifference / (1000 * 60 * 60)) + "]");
                        try {
                            wait(timeDifference);
                        } catch (InterruptedException iex) {
                            logger.writeToExceptionFile(iex, 10, "Debug    ", className, "ThreadPeriodicallyCachedHistoryCleanup Someone rudely awoke me!");
                        } catch (Exception ex) {
                            logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                        }
                    }
                }

                //Before cleanup check that no archiving is taking place, if so wait up to 10 minutes and then proceed.
                boolean foundPlace = false;

                int loopCount = 0;
                // The condition is checked before each one-minute wait, and the loop breaks after
                // the eleventh wait. Purging is therefore delayed by at most about eleven minutes,
                // and it goes ahead even if requests are still queued.
                while (waitingForArchiveCachingCompleted != true && myArchiveRequests.length() >= 1) {
                    try {
                        wait(60000);
                    } catch (InterruptedException iex) {
                        logger.writeToExceptionFile(iex, 10, "Debug    ", className, "ThreadPeriodicallyCachedHistoryCleanup Someone rudely awoke me!");
                    } catch (Exception ex) {
                        logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
                    }
                    loopCount++;
                    if (loopCount > 10) {
                        break;
                    }
                }

                // Cutoffs are measured from the time after all waiting is done.
                currentDateTime = new Date();

                placesToWatch = myPlaceCollection.getManagedPlaces().elements();

                logger.writeToDebugFile(0, "Debug    ", className, "loop Enumeration and load archive history.");
                Date purgeDateTime = null;
                while (placesToWatch.hasMoreElements()) {
                    ITPlaceInfo aPlaceInfo = (ITPlaceInfo) placesToWatch.nextElement();
                    iPlaceMonitorType = aPlaceInfo.getWhoWillMonitorFlag();
                    if (iPlaceMonitorType == 999) {
                        continue;
                    }

                    if (m_hoursLimitOnCachedArchives > 0) {

                        // For example, 72 hours gives 259,200,000 ms.
                        purgeInMillieSeconds = (m_hoursLimitOnCachedArchives * 60L * 60 * 1000);

                        // Example: with the limit at 72 hours, a purge at 14:00 on Friday removes
                        // entries stamped before 14:00 on Tuesday.
                        purgeDateTime = new Date(currentDateTime.getTime() - purgeInMillieSeconds);
                        cleanupCachedPlaceHistory(aPlaceInfo.getCachedPlaceHistory(), purgeDateTime);
                    } else {

                        // Without a global limit, only places matching the monitor mask are
                        // purged, each by its own hours value.
                        if ((myMonitorFlag & iPlaceMonitorType) != 0) {   // Process it

                            placeCleanupPeriod = aPlaceInfo.getHoursCacheToReturn();
                            if (placeCleanupPeriod < 1) {
                                placeCleanupPeriod = cleanupPeriod;
                            }

                            // Example: a place returning 12 hours gets a cutoff 43,200,000 ms
                            // before now.
                            purgeInMillieSeconds = placeCleanupPeriod * 60L * 60 * 1000;

                            purgeDateTime = new Date(currentDateTime.getTime() - purgeInMillieSeconds);
                            cleanupCachedPlaceHistory(aPlaceInfo.getCachedPlaceHistory(), purgeDateTime);
                        }
                    }

                }

            } catch (Exception ex) {
                // Any exception in a pass, including a bad run time, lands here and abandons the
                // rest of that pass.
                logger.writeToExceptionFile(ex, 10, "Debug    ", className, "ThreadPeriodicallyCachedHistoryCleanup.run() got a propblem! ");
                // a pass that keeps failing is tried again a minute later
                try {
                    // This wait is on the same monitor, so a notify also cuts this delay short.
                    wait(60000);
                } catch (InterruptedException iex) {
                }
            }
        }

        logger.writeToDebugFile(6, "Debug    ", className, "ThreadPeriodicallyCachedHistoryCleanup Exiting  run. " + threadID);

    }

    /**
     * Purges entries of the array returned by GetDataPtr, locking on that array for the whole
     * scan. A null array does nothing. Null slots are logged and counted but not removed. Each
     * entry is judged by its chat record text. The scan runs from the end, so a removal only
     * shifts entries already judged.
     */
    public void cleanupCachedPlaceHistory(ManageCacheArray cachedPlaceHistory,
            Date purgeDateTime) {
        int numberOfEntries = 0;
        int removedChats = 0;
        int keptedChats = 0;
        Object objTemp = null;
        Object cachedHistory[] = cachedPlaceHistory.GetDataPtr();
        if (cachedHistory == null) {
            return;
        }
        synchronized (cachedHistory) {
            for (int i = cachedHistory.length - 1; i >= 0; i--) {

                numberOfEntries++;
                try {
                    objTemp = cachedHistory[i];
                    if (objTemp == null) {
                        logger.writeToDebugFile(0, "Debug    ", className, "EXCEPTION ITRetrieveMonitor.runNotes() null entry for cachedHistory, at  " + i);
                    } else {
                        String strTemp = null;
                        // The entry's chat text is the string that determineIfCachRemovalNeeded
                        // parses for its record and timestamp.
                        strTemp = ((ITCacheArrayEntry) objTemp).getChatText().toString();
                        if (determineIfCachRemovalNeeded(strTemp, purgeDateTime)) {
                            cachedPlaceHistory.Remove(i);
                            removedChats++;
                        } else {
                            keptedChats++;
                        }
                        objTemp = null;
                        strTemp = null;
                    }

                } catch (ClassCastException ex) {
                    logger.writeToExceptionFile(ex, 10, "Debug    ", className, "EXCEPTION ITRetrieveMonitor.runNotes() ClassCastException ");
                    System.out.println("ITRetrieveMonitor.runNotes() - numOfEntries " + numberOfEntries + ")");
                    System.out.println("ITRetrieveMonitor.runNotes() - " + ex.toString() + ")");
                    System.out.println("ITRetrieveMonitor.runNotes() - temp " + objTemp + ")");
                    ex.printStackTrace(System.out);
                    objTemp = null;
                }
            }
        }
        // Printed once per place. The total also counts null and wrong-typed slots, so it can
        // exceed kept plus removed.
        System.out.println("ITRetrieveMonitor.runNotes() - numberOfEntries: " + numberOfEntries);
        System.out.println("ITRetrieveMonitor.runNotes() - keptChats: " + keptedChats);
        System.out.println("ITRetrieveMonitor.runNotes() - removedChats: " + removedChats);

    }

    /**
     * Judges only the first chat record in the text. It takes the text between the first <chatrec>
     * and </chatrec>, then the text between <time> and </time> inside it, and parses that. A null
     * result for either lookup, or a parse failure, returns false, so such entries are kept.
     */
    public boolean determineIfCachRemovalNeeded(String parseString, Date purgeDateTime) {
        String holdString1 = null;
        String holdDateString = null;
        boolean notDone1 = true;
        boolean notDone2 = true;
        ITArchiveChatDataRoutinues formatedChatStream2 = null;
        formatedChatStream2 = new ITArchiveChatDataRoutinues(parseString);
        String record2 = null;
        ITArchiveChatDataRoutinues formatedChatStream3 = null;
        record2 = formatedChatStream2.getNxtStrBetweenTags("<chatrec>", "</chatrec>");
        if (record2 == null) {
            return false;
        }

        formatedChatStream3 = new ITArchiveChatDataRoutinues(record2);
        holdDateString = formatedChatStream3.getNxtStrBetweenTags("<time>", "</time>");
        if (holdDateString == null) {
            return false;
        }

        // The format is the one of Date.toString(), which every writer of the cache uses, such as
        // "Mon Dec 14 15:15:45 UTC 2026"; its names are always English.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US);
        Date cachedDate = null;

        try {
            // Parsing is done with a new formatter on every call, so no formatter state is shared
            // between calls.
            cachedDate = formatter.parse(holdDateString);
        } catch (Exception ex) {
            logger.writeToExceptionFile(ex, 10, "Exception", className, "Exception thrown " + ex.getMessage());
            return false;
        }

        // The comparison is strict, so an entry stamped exactly at the cutoff is kept.
        if (cachedDate.before(purgeDateTime)) {
            return true;
        } else {
            return false;
        }
    }
}
