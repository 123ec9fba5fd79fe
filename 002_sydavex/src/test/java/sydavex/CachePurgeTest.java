/*
 * Tests ThreadPeriodicallyCachedHistoryCleanup on one place's cache, filled with four entries aged
 * 96, 84, 24 and 0 hours. It runs once directly with a cutoff 72 hours back, and once by starting
 * the thread with its time set to the next minute and polling the cache. Both runs expect the two
 * older entries gone and the two newer ones kept in order.
 */
package sydavex;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The cache cleanup: cached chats older than the limit are removed, the newer stay. */
public class CachePurgeTest {
	private static final long HOUR = 3600000L;

	private final Log4JWrapper logger = new Log4JWrapper("config/PersistentChatApplication.properties");

	/** A cache entry as the writers make it: a chat record whose time is Date.toString(). */
	private ITCacheArrayEntry entry(String text, long ageMillis) {
		// created serves both as the entry's time value and as the date written into the record,
		// so the two agree.
		long created = System.currentTimeMillis() - ageMillis;
		StringBuffer record = new StringBuffer("<chatrec><time>" + new Date(created) + "</time><username>pat</username><imtext>" + text
				+ "</imtext></chatrec>");
		return new ITCacheArrayEntry(created, "pat", "pat", record, "OperationsRoom", "localhost", "TRUE", 0, 0, "-1", -1, "PlaceLogger1", logger);
	}

	private ITPlaceInfo placeWithCache() {
		ITPlaceInfo place = new ITPlaceInfo("OperationsRoom", "OperationsRoom", 10000, logger);
		place.setWhoWillMonitorFlag(1);
		ManageCacheArray cache = place.getCachedPlaceHistory();
		cache.AddSequential(entry("four days old", 96 * HOUR));
		cache.AddSequential(entry("three and a half days old", 84 * HOUR));
		cache.AddSequential(entry("a day old", 24 * HOUR));
		cache.AddSequential(entry("new", 0));
		return place;
	}

	private static String texts(ManageCacheArray cache) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < cache.GetSize(); i++) {
			String record = ((ITCacheArrayEntry) cache.GetAt(i)).getChatText().toString();
			// 8 is the length of "<imtext>", so the slice is the text between the tags; the
			// results are joined with ";", e.g. "a day old;new;".
			b.append(record, record.indexOf("<imtext>") + 8, record.indexOf("</imtext>")).append(';');
		}
		return b.toString();
	}

	@Test
	public void everyEntryOlderThanTheCutoffIsRemovedAndTheNewerStay() {
		ITPlaceInfo place = placeWithCache();
		ThreadPeriodicallyCachedHistoryCleanup cleanup = new ThreadPeriodicallyCachedHistoryCleanup(999, new ITPlaceCollection(logger),
				new ITQueue("archive", logger), 1, logger, "22:59", 72);
		// The cutoff is 72 hours before now: the 96- and 84-hour entries are older and go, while
		// the 24- and 0-hour entries are newer and stay.
		cleanup.cleanupCachedPlaceHistory(place.getCachedPlaceHistory(), new Date(System.currentTimeMillis() - 72 * HOUR));
		assertEquals("a day old;new;", texts(place.getCachedPlaceHistory()));
	}

	@Test
	public void theCleanupThreadPurgesAtItsTime() throws Exception {
		ITPlaceInfo place = placeWithCache();
		ITPlaceCollection places = new ITPlaceCollection(logger);
		places.addPlace(place);
		// the thread reads its time just after this; both must fall in one minute
		if (System.currentTimeMillis() % 60000 > 58000) {
			Thread.sleep(61000 - System.currentTimeMillis() % 60000);
		}
		// H:mm gives the next minute without a leading zero on the hour, e.g. 9:05.
		String nextMinute = new SimpleDateFormat("H:mm").format(new Date(System.currentTimeMillis() + 60000));
		ThreadPeriodicallyCachedHistoryCleanup cleanup = new ThreadPeriodicallyCachedHistoryCleanup(999, places,
				new ITQueue("archive", logger), 1, logger, nextMinute, 72);
		// As a daemon, the thread does not keep the JVM alive after the test ends.
		cleanup.setDaemon(true);
		cleanup.start();
		long end = System.currentTimeMillis() + 75000;
		// Polls every 500 ms until two entries remain or 75 s pass; the assertion then shows which
		// ones are left.
		while (place.getCachedPlaceHistory().GetSize() > 2 && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		assertEquals("a day old;new;", texts(place.getCachedPlaceHistory()));
	}
}
