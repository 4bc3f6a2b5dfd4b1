/*
 * Exercises the application end to end under Robolectric. Each test gets a freshly created
 * RambanAPP, so its onCreate has already stored a user id and scheduled the reminder before the
 * test body runs. The shadow alarm and notification managers record what was scheduled and posted,
 * so the tests read that record back instead of waiting for real time. Notification id 1 is the
 * reading reminder and id 2 is the more-apps suggestion.
 */
package com.david.ramban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.david.ramban.utils.RambanFlurryAgent;
import com.david.ramban.utils.SettingsManager;
import com.david.ramban.utils.UpdateNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

/** The start, the first run, the more-apps notification and the reminder. */
public class AppTest extends AppTestBase
{
    /**
     * Instance fields are built per test, after that test's application exists, so the shadows
     * observe the current app's services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);

    @Test
    public void launcherShowsTheLetterCountsTheOpeningAndOpensSettings() throws Exception
    {
        assertTrue(app instanceof RambanAPP);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IgeretActivity.class.getName(), launch.getComponent().getClassName());

        IgeretActivity main = Robolectric.buildActivity(IgeretActivity.class, launch).setup().get();
        // A fresh app starts the counter at zero, so one launch makes it 1, while the logged event
        // still carries the count from before this opening, 0.
        assertEquals(1, SettingsManager.getPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, 0));
        assertEquals(1, countLogs("RambanFlurryAgent", "application opened {application opened count=0"));

        click(main, R.string.open_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartStoresTheUserIdAndInstallationTimeOnce() throws Exception
    {
        String userId = SettingsManager.getPrefString("user_id", null);
        long installed = SettingsManager.getPrefLong("installation_time", 0);
        assertNotNull(userId);
        assertTrue(installed > 0 && installed <= System.currentTimeMillis());
        // Exactly one first-install event, with zero openings and zero weeks, shows that onCreate
        // logged it before any activity ran.
        assertEquals(1, countLogs("RambanFlurryAgent", RambanFlurryAgent.Events.FIRST_INSTALLATION + " {application opened count=0, weeks_in_service=0}"));

        // Clearing static state and calling onCreate again mimics a second process start on the
        // same stored preferences. The 5 ms sleep makes a rewritten installation time differ from
        // the first one.
        clearProcessState();
        Thread.sleep(5);
        app.onCreate();
        assertEquals(userId, SettingsManager.getPrefString("user_id", null));
        assertEquals(installed, SettingsManager.getPrefLong("installation_time", 0));
        // Still one event: the second start found the stored id, so no first-install event was
        // logged.
        assertEquals(1, countLogs("RambanFlurryAgent", RambanFlurryAgent.Events.FIRST_INSTALLATION));
    }

    @Test
    public void moreAppsNotificationComesOnThe10thThenEvery50thOpeningAndOpensThePublisherSearch()
    {
        // Each counter is preset to one less because the opening itself counts. Openings 10, 60
        // and 110 (10 plus multiples of 50) post the notification; 11, 59 and 61 do not.
        int[] opening = {10, 11, 59, 60, 61, 110};
        boolean[] posted = {true, false, false, true, false, true};
        for (int i = 0; i < opening.length; i++)
        {
            // Cleared first, so a notification found afterwards was posted by this opening, not
            // left over from an earlier one.
            notificationManager.cancelAll();
            SettingsManager.setPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, opening[i] - 1);
            Robolectric.buildActivity(IgeretActivity.class).setup();
            assertEquals("opening " + opening[i], posted[i], notifications.getNotification(2) != null);
        }

        // The last opening, 110, posted, so notification 2 is present here.
        Notification notification = notifications.getNotification(2);
        assertEquals(UpdateNotification.CHANNEL_MORE_APPS_ID, notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://search?q=pub:Sample Apps Studio", tap.getDataString());
    }

    @Test
    public void leavingSettingsSchedulesTheDailyReminderThatOpensTheMainScreen()
    {
        // The start scheduled it already, at the default 12:00.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertAlarmAt(12, 0);

        // Pausing the settings screen is what saves the picker and reschedules; changing the
        // picker alone stores nothing, as SettingsActivityTest checks.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        TimePicker picker = settings.get().findViewById(R.id.timePicker);
        picker.setHour(7);
        picker.setMinute(30);
        settings.pause();
        // Still a single alarm: rescheduling with the matching PendingIntent replaced the 12:00
        // one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertAlarmAt(7, 30);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper delivers the fired broadcast to ReminderReceiver, which posts
        // notification 1.
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = notifications.getNotification(1);
        assertEquals(UpdateNotification.CHANNEL_ID, reminder.getChannelId());
        assertEquals(IgeretActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // Resumed first, so the next pause runs the same save path again with the toggle now off.
        settings.resume();
        settings.get().<ToggleButton>findViewById(R.id.notification_toggleButton).setChecked(false);
        settings.pause();
        // Turning reminders off both cancels the alarm and removes the already posted reminder.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void firstAlarmIsTheNextComingTimeTodayOrTomorrow()
    {
        // 00:00 has always passed today; 23:59 is still ahead but for one minute of the day.
        int[][] times = {{0, 0}, {23, 59}};
        for (int[] time : times)
        {
            SettingsManager.setPrefInt(SettingsActivity.PREF_NOTIFICATION_HOUR, time[0]);
            SettingsManager.setPrefInt(SettingsActivity.PREF_NOTIFICATION_MINUTE, time[1]);
            // Each call replaces the earlier alarm, so assertAlarmAt still finds exactly one.
            RambanAPP.scheduleNotification(app);
            assertAlarmAt(time[0], time[1]);
        }
    }

    @Test
    public void reminderIsSkippedWhenOffOrTodayIsUntickedAndFollowsSoundAndVibration()
    {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, the same 1 to 7 numbers the day preferences use.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        SettingsManager.setPrefBoolean(SettingsActivity.PREF_NOTIFICATION_ON, false);
        UpdateNotification.createNotification();
        assertEquals(0, notifications.size());

        SettingsManager.setPrefBoolean(SettingsActivity.PREF_NOTIFICATION_ON, true);
        SettingsManager.setPrefBoolean(SettingsActivity.PREF_NOTIFICATION_DAY_PREFIX + today, false);
        UpdateNotification.createNotification();
        assertEquals(0, notifications.size());

        SettingsManager.setPrefBoolean(SettingsActivity.PREF_NOTIFICATION_DAY_PREFIX + today, true);
        // today % 7 + 1 is tomorrow with wrap-around (7 gives 1). Unticking tomorrow shows that
        // only today's box decides whether the reminder is posted.
        SettingsManager.setPrefBoolean(SettingsActivity.PREF_NOTIFICATION_DAY_PREFIX + (today % 7 + 1), false);
        SettingsManager.setPrefBoolean(SettingsActivity.PREF_SOUND, false);
        UpdateNotification.createNotification();
        Notification reminder = notifications.getNotification(1);
        // With sound off there is no sound URI, while vibration, still on by default, sets
        // DEFAULT_VIBRATE.
        assertNull(reminder.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, reminder.defaults & Notification.DEFAULT_VIBRATE);

        SettingsManager.setPrefBoolean(SettingsActivity.PREF_SOUND, true);
        SettingsManager.setPrefBoolean(SettingsActivity.PREF_VIBRATION, false);
        UpdateNotification.createNotification();
        reminder = notifications.getNotification(1);
        // With sound on, the app's own raw tone resource is used rather than the default sound.
        assertEquals("android.resource://com.david.ramban/" + R.raw.tone, reminder.sound.toString());
        assertEquals(0, reminder.defaults & Notification.DEFAULT_VIBRATE);
    }

    /** The one alarm is the next hour:minute to come, within a day from now. */
    private void assertAlarmAt(int hour, int minute)
    {
        assertEquals(1, alarms.getScheduledAlarms().size());
        long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        long now = System.currentTimeMillis();
        // Strictly after now and at most a day ahead pins the trigger to the next occurrence, not
        // a later one, whichever day it falls on.
        assertTrue(trigger > now && trigger <= now + AlarmManager.INTERVAL_DAY);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(trigger);
        assertEquals(hour, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, calendar.get(Calendar.MINUTE));
    }
}
