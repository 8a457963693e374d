/*
 * Drives the crash-report store against the real "exceptions" SharedPreferences under Robolectric,
 * checking both its answers and the raw stored keys. The store reads its context from the static
 * Appodeal.context, so each test first calls prefs() to set it. The tests then run adds, reads,
 * trimming, removal, retry times and the active state in sequence, each check relying on the state
 * the steps before it left.
 */
package com.appodeal.ads.utils.crash;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.ExceptionReportState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The crash-report store in the "exceptions" prefs of a real context. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionStoreTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own store
     * object; what it keeps between calls is in the prefs.
     */
    private final ExceptionStore store = new ExceptionStore();

    /**
     * Setting the static context is what lets the store's later calls persist; the returned prefs
     * are the same file the store writes, so tests can read or seed raw keys.
     */
    private SharedPreferences prefs() {
        Appodeal.context = RuntimeEnvironment.getApplication();
        return Appodeal.context.getSharedPreferences("exceptions", 0);
    }

    /**
     * E.g. ex(3, true) gives {"n":3,"fatal":true}; the trim logic reads "fatal", and ns() reads
     * "n" back to see which entries survived.
     */
    private static String ex(int n, boolean fatal) {
        return "{\"n\":" + n + ",\"fatal\":" + fatal + "}";
    }

    private List<Integer> ns() throws Exception {
        List<Integer> ns = new ArrayList<>();
        // An entry not starting with "{" maps to -1, so a leftover non-JSON entry shows in the
        // assertion instead of throwing from the JSON parser.
        for (String e : store.getExceptions(true)) ns.add(e.startsWith("{") ? new JSONObject(e).getInt("n") : -1);
        return ns;
    }

    @Test
    public void addListRemoveClear() {
        // With no context the add is dropped: the store reports empty, allows a retry and is in
        // the DEFAULT state.
        Appodeal.context = null;
        store.addException("lost");
        assertTrue(store.hasNoExceptions() && store.getExceptions(true).isEmpty() && store.canRetry());
        assertEquals(ExceptionReportState.DEFAULT, store.getActiveState());
        SharedPreferences prefs = prefs(); // the context comes later: the store picks it up then
        // null and "" are not stored: the first read after these three adds holds only "a".
        store.addException(null);
        store.addException("");
        store.addException("a");
        assertEquals(Arrays.asList("a"), store.getExceptions(false));
        store.addException("b");
        assertEquals(Arrays.asList("a", "b"), store.getExceptions(false));
        store.addException("c");
        store.addException("b");
        // Storage is one string joined by ":::", in insertion order, duplicates kept.
        assertEquals("a:::b:::c:::b", prefs.getString("exceptions", null));
        // With false only the oldest two of the four entries come back; with true all of them,
        // duplicate included.
        assertEquals(Arrays.asList("a", "b"), store.getExceptions(false));
        assertEquals(Arrays.asList("a", "b", "c", "b"), store.getExceptions(true));
        // A value that contains the separator reads back as two entries.
        store.addException("x:::y");
        assertEquals(Arrays.asList("a", "b", "c", "b", "x", "y"), store.getExceptions(true));
        // Every occurrence of a listed value goes (both "b" entries); "zz", not present, is
        // ignored.
        store.removeExceptions(Arrays.asList("b", "y", "zz"));
        assertEquals(Arrays.asList("a", "c", "x"), store.getExceptions(true));
        store.setActiveState(ExceptionReportState.DISABLED);
        prefs.edit().putLong("retry", 5).apply();
        // Clearing empties the list and resets the state to DEFAULT, but leaves the "retry" key
        // alone.
        store.clearExceptions();
        assertTrue(store.hasNoExceptions() && store.getExceptions(false).isEmpty());
        assertEquals(ExceptionReportState.DEFAULT, store.getActiveState());
        assertEquals(5, prefs.getLong("retry", 0)); // the retry time is kept
    }

    @Test
    public void trimKeepsFatalReports() throws Exception {
        prefs();
        // Ten entries: 0 fatal, 1 non-fatal, 2 to 9 fatal; adding non-fatal 10 makes eleven, so
        // the oldest non-fatal entry, 1, is dropped.
        store.addException(ex(0, true));
        store.addException(ex(1, false));
        for (int n = 2; n < 10; n++) store.addException(ex(n, true));
        store.addException(ex(10, false));
        assertEquals(Arrays.asList(0, 2, 3, 4, 5, 6, 7, 8, 9, 10), ns()); // oldest non-fatal dropped
        store.addException(ex(11, true));
        // Now 10 is the only non-fatal entry, so adding fatal 11 drops it even though it is the
        // newest.
        assertEquals(Arrays.asList(0, 2, 3, 4, 5, 6, 7, 8, 9, 11), ns());
        store.addException(ex(12, true)); // all fatal, new fatal: the oldest goes
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 11, 12), ns());
        // The cap is exceeded here: the list ends eleven long.
        store.addException(ex(13, false)); // all fatal, new non-fatal: nothing goes
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13), ns());
        store.clearExceptions();
        store.addException("garbage");
        // The string "garbage" plus ten non-fatal reports make eleven; the unparsable entry is
        // dropped ahead of the oldest non-fatal, 1.
        for (int n = 1; n < 11; n++) store.addException(ex(n, false));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), ns()); // an unparsable entry goes first
    }

    @Test
    public void retryTime() {
        SharedPreferences prefs = prefs();
        assertTrue(store.canRetry());
        long before = System.currentTimeMillis();
        // A number is a delay in seconds: "120" stores now plus 120000 ms; the bounds taken before
        // and after the call allow for the clock moving.
        store.storeRetryTime("120");
        long retry = prefs.getLong("retry", 0);
        assertTrue(retry >= before + 120000 && retry <= System.currentTimeMillis() + 120000);
        assertFalse(store.canRetry());
        // A date string is stored as its epoch milliseconds; this one is already past, so a retry
        // is allowed again.
        store.storeRetryTime("Tue, 05 Mar 2024 10:00:00 GMT");
        assertEquals(1709632800000L, prefs.getLong("retry", 0));
        assertTrue(store.canRetry());
        store.storeRetryTime("Fri, 01 Jan 2100 12:30:00 GMT");
        assertEquals(4102489800000L, prefs.getLong("retry", 0));
        // This date parses to 0, which is not written, so the far-future value stays and retries
        // stay blocked.
        store.storeRetryTime("Thu, 01 Jan 1970 00:00:00 GMT"); // time 0 is never stored
        assertEquals(4102489800000L, prefs.getLong("retry", 0));
        assertFalse(store.canRetry());
        try {
            // Text that is neither a number nor a date escapes as NumberFormatException.
            store.storeRetryTime("soon");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void activeState() {
        SharedPreferences prefs = prefs();
        // DEFAULT counts as neither non-default nor disabled.
        assertFalse(store.isNonDefaultState() || store.isDisabled());
        store.setActiveState(ExceptionReportState.DISABLED);
        assertTrue(store.isNonDefaultState() && store.isDisabled());
        // Any other string is non-default, but only DISABLED counts as disabled.
        store.setActiveState("other");
        assertTrue(store.isNonDefaultState());
        assertFalse(store.isDisabled());
        store.addException("a");
        // An int under "active" where a string is expected: reading the state gives DEFAULT,
        // empties the stored reports and removes the "active" key.
        prefs.edit().putInt("active", 3).apply(); // a wrong type clears the store
        assertEquals(ExceptionReportState.DEFAULT, store.getActiveState());
        assertTrue(store.hasNoExceptions());
        assertFalse(prefs.contains("active"));
    }
}
