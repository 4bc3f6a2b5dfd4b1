/*
 * Tests the utility classes through the log lines they write. ShadowLog captures every Log call,
 * and counts or ordered message lists check the analytics wrapper's event text, LogTag's
 * formatting and level filter, and SettingsManager's store. Messages carry a prefix with the
 * version code, 1 here as the app's onCreate sets it. Event parameters appear in key order, which
 * the expected strings depend on.
 */
package com.david.ramban.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.util.Log;

import com.david.ramban.AppTestBase;
import com.david.ramban.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The install referrer, the analytics log, LogTag and SettingsManager. */
public class UtilsTest extends AppTestBase
{
    private static final String AGENT = "RambanFlurryAgent";
    /**
     * The agent's own day length, so the day arithmetic here matches its own.
     */
    private static final long DAY = RambanFlurryAgent.NUM_OF_MILLISECONDS_IN_DAY;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installReferrerIsLoggedAsItsSource()
    {
        // Expected results: the first two referrers are logged by a short source name, an
        // unrecognised one as the whole referrer string, and a missing one as "empty parameter".
        sendReferrer("utm_source=google&utm_medium=cpc");
        sendReferrer("utm_source=apps.facebook.com&utm_campaign=x");
        sendReferrer("utm_source=newsletter");
        sendReferrer(null);
        for (String value : new String[]{"google", "facebook", "utm_source=newsletter", "empty parameter"})
        {
            assertEquals(value, 1, countLogs(AGENT, "Flurry Event:  " + RambanFlurryAgent.Events.REFERRER + " {application opened count=0, referrer=" + value + ","));
        }
    }

    private void sendReferrer(String referrer)
    {
        // Idling the main looper delivers the broadcast to the receiver for that action before the
        // next send.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void analyticsWritesEachCallToTheDebugLog()
    {
        // The app's onCreate already called init, which logged once with the application's
        // toString.
        assertEquals(1, countLogs(AGENT, "init " + app));
        // Cleared so that only this test's calls are in the list and the indexes line up with
        // expected.
        ShadowLog.clear();
        Map<String, String> params = new TreeMap<String, String>();
        params.put("page", "3");
        RambanFlurryAgent.onStartSession(app, true);
        RambanFlurryAgent.logTimedEvent("reading", params);
        RambanFlurryAgent.endTimedEvent("reading", params);
        // The one-argument form logs no parameter map, hence the "]" right after the name in
        // expected.
        RambanFlurryAgent.endTimedEvent("reading");
        RambanFlurryAgent.onError("id", "message", "class");
        RambanFlurryAgent.onEndSession(app);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AGENT);
        String[] expected = {"onStartSession " + app, "Flurry Event:  reading {application opened count=0, page=3, weeks_in_service=0}",
                "endTimedEvent reading {", "endTimedEvent reading]", "onError id message class", "onEndSession " + app};
        assertEquals(expected.length, logs.size());
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals(Log.DEBUG, logs.get(i).type);
            // Every line is at DEBUG level and wrapped as "ZLOG:1 [" plus the message.
            assertTrue(logs.get(i).msg, logs.get(i).msg.startsWith("ZLOG:1 [" + expected[i]));
        }
    }

    @Test
    public void userIdIsMadeOnceThenReused() throws Exception
    {
        String first = SettingsManager.getPrefString("user_id", null);
        // False because the app's start already generated and stored an id.
        assertFalse(RambanFlurryAgent.setAndGenerateUserId());
        assertEquals(first, SettingsManager.getPrefString("user_id", null));

        // The false argument makes setPrefString store the null it would otherwise skip; clearing
        // the static too leaves no id anywhere.
        SettingsManager.setPrefString("user_id", null, false);
        setStatic(RambanFlurryAgent.class, "sUserID", null);
        // Logging any event makes a new id when none is held, so setAndGenerateUserId afterwards
        // finds one and returns false.
        RambanFlurryAgent.logEvent("any");
        String made = SettingsManager.getPrefString("user_id", null);
        assertNotNull(made);
        assertNotEquals(first, made);
        assertFalse(RambanFlurryAgent.setAndGenerateUserId());
    }

    @Test
    public void eventsGetOpenCountAndWholeWeeksAndDaysInService()
    {
        SettingsManager.setPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, 5);
        // 20.5 days ago gives 20 whole days and 20 / 7 = 2 whole weeks; the half day is dropped.
        SettingsManager.setPrefLong("installation_time", System.currentTimeMillis() - 20 * DAY - DAY / 2);
        Map<String, String> params = new HashMap<String, String>();
        RambanFlurryAgent.logEvent("e", params);
        assertEquals("5", params.get(RambanFlurryAgent.Events.PARAM_APP_OPENED_COUNT));
        assertEquals("2", params.get("weeks_in_service"));
        assertEquals(20, RambanFlurryAgent.getNumOfDaysInService());

        // An install time a day in the future yields 0 days and is rewritten to an earlier stored
        // value.
        long later = System.currentTimeMillis() + DAY;
        SettingsManager.setPrefLong("installation_time", later);
        assertEquals(0, RambanFlurryAgent.getNumOfDaysInService());
        assertTrue(SettingsManager.getPrefLong("installation_time", 0) < later);
    }

    @Test
    public void logTagPrefixesVersionAndThreadAndJoinsArrays()
    {
        // Cast to Object so the array fills the single %s instead of being spread as varargs; it
        // prints as [a, b], after the thread id.
        LogTag.info("T", "%s done", (Object) new String[]{"a", "b"});
        assertEquals("ZLOG:1 [[" + Thread.currentThread().getId() + "] [a, b] done]", ShadowLog.getLogsForTag("T").get(0).msg);
    }

    @Test
    public void logTagFiltersByLevelAndReportsBadFormats() throws Exception
    {
        // Version 7 with INFO as the minimum, so the debug and verbose calls below write nothing.
        LogTag.initLogTag(7, Log.INFO);
        LogTag.debug("T", "hidden");
        LogTag.v("T", "hidden");
        // An argument with no placeholder still appears, giving "shown 1".
        LogTag.i("T", "shown", 1);
        // %d given a string cannot format; instead of throwing, the call writes a "Format ERROR"
        // line at ERROR level.
        LogTag.error("T", "%d", "x");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(2, logs.size());
        assertEquals("ZLOG:7 [shown 1]", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(1).msg.startsWith("ZLOG:7 [Format ERROR: %d "));
        assertTrue(LogTag.isLoggable(Log.INFO));
        assertTrue(LogTag.isLoggable(Log.ERROR));
        assertFalse(LogTag.isLoggable(Log.DEBUG));

        PrintStream out = System.out;
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        MatrixCursor cursor = new MatrixCursor(new String[]{"name"});
        cursor.addRow(new Object[]{"row"});
        // System.out is redirected to capture dumpCursor and restored in finally so later tests
        // print normally.
        System.setOut(new PrintStream(dump, true));
        try
        {
            LogTag.dumpCursor(cursor);
            // Nothing is printed at INFO; after switching to VERBOSE the row is printed.
            assertEquals("", dump.toString());
            LogTag.initLogTag(7, Log.VERBOSE);
            LogTag.dumpCursor(cursor);
        }
        finally
        {
            System.setOut(out);
            cursor.close();
        }
        assertTrue(dump.toString().contains("name=row"));
    }

    @Test
    public void printDebugTimeCountsFromItsFirstCall() throws Exception
    {
        // The first call starts the clock (sTime, reset by AppTestBase), so it reports a
        // single-digit time.
        LogTag.printDebugTime("start");
        Thread.sleep(50);
        LogTag.printDebugTime("later");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("invite_debug");
        assertTrue(logs.get(0).msg.matches("ZLOG:1 \\[start ,time:  [0-9]\\]"));
        long elapsed = Long.parseLong(logs.get(1).msg.replaceAll(".*time:  (\\d+)\\]", "$1"));
        // At least the 50 ms slept; the upper bound only catches a wrong starting time.
        assertTrue(elapsed >= 50 && elapsed < 10000);
    }

    @Test
    public void memoTrackerLogsTheHeap() throws Exception
    {
        // The tracker logs from another thread, so this polls for up to 100 × 50 ms = 5 s for its
        // first line.
        LogTag.startMemoTracker();
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MemoryTracker").isEmpty(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("MemoryTracker").get(0).msg.matches("Free:\\d+KB Total:\\d+KB \\d+%"));
    }

    @Test
    public void settingsManagerReadsAndWritesPreferencesAndResources()
    {
        SettingsManager.setPrefInt("i", 3);
        SettingsManager.setPrefBoolean("b", true);
        SettingsManager.setPrefLong("l", 1L << 40);
        SettingsManager.setPrefString("s", "v");
        assertEquals(3, SettingsManager.getPrefInt("i", 0));
        assertTrue(SettingsManager.getPrefBoolean("b", false));
        assertEquals(1L << 40, SettingsManager.getPrefLong("l", 0));
        assertEquals("v", SettingsManager.getPrefString("s", null));
        assertEquals(app.getString(R.string.app_name), SettingsManager.getConfString(R.string.app_name));
        // AppCompat's abc_ resources give known integer and boolean values to compare the getters
        // against.
        assertEquals(app.getResources().getInteger(R.integer.abc_config_activityDefaultDur), SettingsManager.getConfInt(R.integer.abc_config_activityDefaultDur));
        assertEquals(app.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs), SettingsManager.getConfBoolean(R.bool.abc_action_bar_embed_tabs));
        // The test build's version is 1.0 with code 1, the same number as the ZLOG prefix.
        assertEquals("1.0", SettingsManager.getSharedInstance().getVersionName());
        assertEquals(1, SettingsManager.getSharedInstance().getVersionCode());
    }

    @Test
    public void setPrefStringSkipsEmptyKeyOrValueUnlessToldNot()
    {
        SettingsManager.setPrefString("s", "v");
        SettingsManager.setPrefString("s", "");
        SettingsManager.setPrefString("s", null);
        // The two-argument form ignores an empty value, a null value and an empty key, so "v"
        // survives and the empty key stays unset.
        SettingsManager.setPrefString("", "x");
        assertEquals("v", SettingsManager.getPrefString("s", null));
        assertEquals("none", SettingsManager.getPrefString("", "none"));

        // With false these checks are off: an empty value and an empty key are both stored as
        // given.
        SettingsManager.setPrefString("s", "", false);
        assertEquals("", SettingsManager.getPrefString("s", null));
        SettingsManager.setPrefString("", "x", false);
        assertEquals("x", SettingsManager.getPrefString("", null));
    }
}
