package com.david.ramban.utils;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.util.Timer;

/**
 * LogTag is a replacement for hard coded log (log.i).
 * You can filter by log level and change the log level at runtime with initLogTag.
 * use error/warning/info/debug/verbose instead of log.x
 */
public class LogTag
{
    public static final boolean RUN_MEMORY_TRACKER_THREAD = false;
    /**
     * Minimum level printed, compared with the android.util.Log constants, where VERBOSE is lowest
     * and ERROR highest. It is 0 until initLogTag runs, which lets every level through.
     */
    public static int LOG_LEVEL;
    public static final String TAG_ERROR = "ERROR OCCURED";
    public static final String TAG_FLOW = "APP FLOW";
    public static final String TAG_NET_REQUEST = "NET_REQUEST";
    public static final String TAG_NET_RESPONSE = "NET_RESPONSE";
    private static final String TAG_DEBUG_TIME = "invite_debug";

    /**
     * Printed after "ZLOG:" at the start of every line; replaced by initLogTag.
     */
    private static String VERSION_STR = "000000";

    public static void initLogTag(long appVersion, int LOG_LEVEL)
    {
        VERSION_STR = Long.toString(appVersion);
        LogTag.LOG_LEVEL = LOG_LEVEL;
    }

    /**
     * Runs MemoryTrackerTask now and then once a minute, on a daemon timer thread.
     */
    public static void startMemoTracker()
    {
        new Timer("MemoryTracker", true).schedule(new MemoryTrackerTask(), 0, SettingsManager.MINUTE_IN_MILLISEC);
    }

    /**
     * Joins items as "[a, b, c]"; an empty array gives "[]".
     */
    private static String prettyArray(String[] stringArray)
    {
        if (stringArray.length == 0)
        {
            return "[]";
        }
        StringBuilder str = new StringBuilder("[");
        final int last = stringArray.length - 1;
        for (int i = 0; i < last; ++i)
        {
            str.append(stringArray[i]);
            str.append(", ");
        }
        str.append(stringArray[last]).append("]");
        return str.toString();
    }

    /**
     * String[] arguments are replaced in the args array by their joined form, so they print their
     * items. On success the thread id is prefixed, e.g. "[12] done". If formatting throws, the raw
     * format is returned without the thread id.
     */
    private static String logFormat(String format, Object... args)
    {
        for (int i = 0; i < args.length; i++)
            if (args[i] instanceof String[])
                args[i] = prettyArray((String[]) args[i]);

        String formatString = "";
        try
        {
            formatString = String.format(format, args);
            return "[" + Thread.currentThread().getId() +"] " + formatString;
        }
        catch (Exception e)
        {
            // String format does not definitely have same number of args as
            // placeholders
            formatString = "Format ERROR: " + format + " " + args.toString();
        }

        return formatString;
    }

    public static void verbose(String LogTag, String format, Object... args)
    {
        v(LogTag, logFormat(format, args));
    }

    public static void debug(String LogTag, String format, Object... args)
    {
        d(LogTag, logFormat(format, args));
    }

    public static void info(String LogTag, String format, Object... args)
    {
        i(LogTag, logFormat(format, args));
    }

    public static void warn(String LogTag, String format, Object... args)
    {
        w(LogTag, logFormat(format, args));
    }

    public static void error(String LogTag, String format, Object... args)
    {
        e(LogTag, logFormat(format, args));
    }

    /**
     * Joins with spaces inside brackets, so ("a", 5) gives "ZLOG:000000 [a 5]". An empty array
     * gives just "[]", with no version.
     */
    private static String concatenateArrayToLogString(Object[] messages)
    {
        if (messages.length == 0)
        {
            return "[]";
        }
        StringBuilder str = new StringBuilder("ZLOG:");
        str.append(VERSION_STR);
        str.append(" [");
        final int last = messages.length - 1;
        for (int i = 0; i < last; ++i)
        {
            str.append(messages[i]);
            str.append(" ");
        }
        str.append(messages[last]).append("]");
        return str.toString();
    }

    /**
     * Send a VERBOSE log message.
     * 
     * @param LogTag Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param messages The messages you would like logged.
     */
    public static void v(String LogTag, Object... messages)
    {
        // Each wrapper prints only when LOG_LEVEL is at or below its level, so raising LOG_LEVEL
        // silences the lower ones.
        if (LOG_LEVEL <= Log.VERBOSE)
        {
            Log.v(LogTag, concatenateArrayToLogString(messages));
        }
    }

    /**
     * Send a DEBUG log message.
     * 
     * @param LogTag Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param messages The messages you would like logged.
     */
    public static void d(String LogTag, Object... messages)
    {
        if (LOG_LEVEL <= Log.DEBUG)
        {
            Log.d(LogTag, concatenateArrayToLogString(messages));
        }
    }

    /**
     * Send an INFO log message.
     * 
     * @param LogTag Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param messages The messages you would like logged.
     */
    public static void i(String LogTag, Object... messages)
    {
        if (LOG_LEVEL <= Log.INFO)
        {
            Log.i(LogTag, concatenateArrayToLogString(messages));
        }
    }

    /**
     * Send a WARN log message.
     * 
     * @param LogTag Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param messages The messages you would like logged.
     */
    public static void w(String LogTag, Object... messages)
    {
        if (LOG_LEVEL <= Log.WARN)
        {
            Log.w(LogTag, concatenateArrayToLogString(messages));
        }
    }

    /**
     * Send an ERROR log message.
     * 
     * @param LogTag Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param messages The messages you would like logged.
     */
    public static void e(String LogTag, Object... messages)
    {
        if (LOG_LEVEL <= Log.ERROR)
        {
            Log.e(LogTag, concatenateArrayToLogString(messages));
        }
    }

    /*
     * can be used for checking if a log message is sent when using the Log objects directly and not the wrapper
     */
    public static boolean isLoggable(int logLevel)
    {
        // True when logLevel is at or above the configured threshold, the same test the wrappers
        // apply.
        if (logLevel >= LOG_LEVEL) return true;
        return false;
    }

    private static long sTime = 0L;

    /**
     * The first call records the start time and logs 0; later calls log the milliseconds since
     * that first call.
     */
    public static void printDebugTime(String TAG)
    {
        if(sTime == 0L)
        {
            sTime = System.currentTimeMillis();
        }
        LogTag.i(TAG_DEBUG_TIME, TAG, ",time: ", System.currentTimeMillis() - sTime);
    }

    public static void dumpCursor(Cursor c)
    {
        if (LOG_LEVEL <= Log.VERBOSE)
            DatabaseUtils.dumpCursor(c);
    }
}
