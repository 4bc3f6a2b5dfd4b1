/*
 * Runs once per process start and sets up the app's state. SettingsManager is initialised first,
 * because the version code read just after it and the user-id step depend on it. The install time
 * is recorded and the first-install event logged only when a new user id was generated. The daily
 * reminder is then scheduled if reminders are on, which is the default. The static helpers serve
 * the settings screen: scheduling and cancelling build the same PendingIntent, so a cancel matches
 * what was scheduled, and the others launch the share, rate and store-search screens.
 */
package com.david.ramban;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.david.ramban.utils.LogTag;
import com.david.ramban.utils.RambanFlurryAgent;
import com.david.ramban.utils.ReminderReceiver;
import com.david.ramban.utils.SettingsManager;

import java.util.Calendar;

/**
 * The application: sets up the utilities, records the first run and keeps the daily reminder
 * scheduled while reminders are on.
 */
public class RambanAPP extends Application
{
    private static final String MORE_PUBLISHER_APPS_URL = "market://search?q=pub:Sample Apps Studio";

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must come first: getSharedInstance on the next line and every getPref/setPref call below
        // rely on this init.
        SettingsManager.initWithContext(this);
        LogTag.initLogTag(SettingsManager.getSharedInstance().getVersionCode(), Log.VERBOSE);
        RambanFlurryAgent.init(this);
        if (LogTag.RUN_MEMORY_TRACKER_THREAD)
        {
            LogTag.startMemoTracker();
        }

        // True only when no user id was stored yet, that is on the first start.
        if (RambanFlurryAgent.setAndGenerateUserId())
        {
            // Written only on first start, so later starts keep the time that the day and week
            // counts are measured from; AppTest checks that a second onCreate leaves it unchanged.
            SettingsManager.setPrefLong("installation_time", System.currentTimeMillis());
            RambanFlurryAgent.logBackgroundEvent(RambanFlurryAgent.Events.FIRST_INSTALLATION);
        }

        // The default is true, so a fresh install gets its reminder at the default time without
        // ever opening settings.
        if (SettingsManager.getPrefBoolean(SettingsActivity.PREF_NOTIFICATION_ON, true))
        {
            scheduleNotification(this);
        }
    }

    /**
     * One inexact daily alarm, first at the next coming stored hour and minute: today if that time
     * is still ahead, else tomorrow. Scheduling again replaces the earlier alarm.
     */
    public static void scheduleNotification(Context context)
    {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, SettingsManager.getPrefInt(SettingsActivity.PREF_NOTIFICATION_HOUR, SettingsActivity.PREF_NOTIFICATION_HOUR_DEFAILT));
        calendar.set(Calendar.MINUTE, SettingsManager.getPrefInt(SettingsActivity.PREF_NOTIFICATION_MINUTE, SettingsActivity.PREF_NOTIFICATION_MINUTE_DEFAILT));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: at 14:10 with a stored 12:00, today's 12:00 is not after now, so it moves to
        // tomorrow 12:00. A stored 14:10 at exactly 14:10:00 also moves, since equal counts as
        // passed.
        if (calendar.getTimeInMillis() <= now)
        {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time even while the device sleeps; the inexact form lets
        // the system shift delivery, repeating every INTERVAL_DAY.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getReminderIntent(context));
    }

    public static void cancelNotificationScheduling(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getReminderIntent(context));
    }

    /**
     * Request code 0 and the same receiver intent on every call make each returned PendingIntent
     * match the others, which is what lets cancel and rescheduling act on the alarm set earlier.
     */
    private static PendingIntent getReminderIntent(Context context)
    {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ReminderReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }

    public static void shareThisApp(Context context)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // share_text takes the package name as its format argument; SettingsActivityTest expects
        // the text to end with a store details link for this package.
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, context.getPackageName()));
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_this_app)));
    }

    public static void rateUs(Context context)
    {
        // The URL comes from SettingsManager; the tests expect a market details link for this
        // package.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsManager.getSharedInstance().getRateUrl())));
    }

    public static void getMorePublisherApps(Context context)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_PUBLISHER_APPS_URL)));
    }
}
