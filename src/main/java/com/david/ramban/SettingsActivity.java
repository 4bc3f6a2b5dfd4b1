/*
 * Shows and edits the notification settings: a master on/off toggle, sound and vibration toggles,
 * a 24-hour time picker and seven day checkboxes, all loaded from SettingsManager in onCreate.
 * onCheckedChanged is the one listener for all ten buttons; it routes by view id and writes each
 * change to preferences at once, while the picked time is written only in onPause. The master
 * toggle enables or disables every other control through onNotificationToggled. Leaving the screen
 * then reschedules or cancels the notification according to the stored on/off flag, and
 * onStart/onStop open and close an analytics session.
 */
package com.david.ramban;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.david.ramban.utils.RambanFlurryAgent;
import com.david.ramban.utils.SettingsManager;
import com.david.ramban.utils.UpdateNotification;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Preference keys for the boolean settings; every read in this class passes true as the
     * default, so a fresh install starts with notifications, sound and vibration on.
     */
    public static final String      PREF_NOTIFICATION_ON                  = "pref_notification_on";
    public static final String      PREF_SOUND                            = "pref_notification_sound";
    public static final String      PREF_VIBRATION                        = "pref_notification_vibration";
    public static final String      PREF_SETTINGS_SCREEN_OPENED           = "pref_settings_screen_opened";

    public static final String      PREF_NOTIFICATION_HOUR                = "pref_notification_hour";
    /**
     * Together with the minute default of 0, the picker shows 12:00 when no time has been stored
     * yet.
     */
    public static final int         PREF_NOTIFICATION_HOUR_DEFAILT        = 12;
    public static final String      PREF_NOTIFICATION_MINUTE              = "pref_notification_minute";
    public static final int         PREF_NOTIFICATION_MINUTE_DEFAILT      = 0;
    /**
     * A day key is this prefix plus a 1-based index: the checkbox at array index 0 uses
     * "pref_notification_day_1" and index 6 uses "pref_notification_day_7".
     */
    public static final String      PREF_NOTIFICATION_DAY_PREFIX          = "pref_notification_day_";


    /**
     * The position of each id here is the day index used in the preference key, and the array
     * length sizes mNotificationDaysCheckBoxes and bounds every loop over the days.
     */
    private static final int[] checkboxIds = new int[]{R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6, R.id.checkBox7};
    private ToggleButton mNotificationToggleButton;
    private ToggleButton mNotificationSoundToggleButton;
    private ToggleButton mNotificationVibrationToggleButton;
    private TimePicker mTimePicker;
    /**
     * Slots stay null until initCheckbox fills them in onCreate, and onNotificationToggled walks
     * all of them.
     */
    private CheckBox[] mNotificationDaysCheckBoxes = new CheckBox[checkboxIds.length];


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SettingsManager.setPrefBoolean(SettingsActivity.PREF_SETTINGS_SCREEN_OPENED, true);

        mNotificationToggleButton           = findViewById(R.id.notification_toggleButton);
        // Kept in a local so the same value can be handed to onNotificationToggled once all
        // controls exist.
        boolean isNotificationOn            = SettingsManager.getPrefBoolean(PREF_NOTIFICATION_ON, true);
        mNotificationToggleButton.setChecked(isNotificationOn);
        // The listener is attached after setChecked, so restoring the stored state does not fire
        // onCheckedChanged and write the preference back.
        mNotificationToggleButton.setOnCheckedChangeListener(this);

        mNotificationSoundToggleButton      = findViewById(R.id.notification_sound_toggleButton);
        mNotificationSoundToggleButton.setChecked(SettingsManager.getPrefBoolean(PREF_SOUND, true));
        mNotificationSoundToggleButton.setOnCheckedChangeListener(this);

        mNotificationVibrationToggleButton  = findViewById(R.id.notification_vibration_toggleButton);
        mNotificationVibrationToggleButton.setChecked(SettingsManager.getPrefBoolean(PREF_VIBRATION, true));
        mNotificationVibrationToggleButton.setOnCheckedChangeListener(this);

        mTimePicker = findViewById(R.id.timePicker);
        // 24-hour view keeps the shown hour in 0–23, the same range that onPause stores.
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(SettingsManager.getPrefInt(PREF_NOTIFICATION_HOUR, PREF_NOTIFICATION_HOUR_DEFAILT));
        mTimePicker.setCurrentMinute(SettingsManager.getPrefInt(PREF_NOTIFICATION_MINUTE, PREF_NOTIFICATION_MINUTE_DEFAILT));

        // Must finish before onNotificationToggled runs below, because that method dereferences
        // every checkbox slot.
        for(int checkboxNum = 0; checkboxNum < checkboxIds.length; checkboxNum++)
        {
            initCheckbox(checkboxNum);
        }

        ScaleAnimation fade_in = new ScaleAnimation(0.95f, 1.02f, 0.95f, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fade_in.setDuration(500);
        fade_in.setRepeatMode(Animation.REVERSE);
        fade_in.setRepeatCount(Animation.INFINITE);

        // Applies the restored on/off state to the dependent controls, so they open disabled when
        // notifications are off.
        onNotificationToggled(isNotificationOn);
        RambanFlurryAgent.logTimedEvent("SettingsActivity onCreate");
    }

    private void initCheckbox(int checkboxNum)
    {
        CheckBox checkBox = findViewById(checkboxIds[checkboxNum]);
        mNotificationDaysCheckBoxes[checkboxNum] = checkBox;
        // Default true means every day is selected until the user clears one.
        checkBox.setChecked(SettingsManager.getPrefBoolean(PREF_NOTIFICATION_DAY_PREFIX + (checkboxNum + 1), true));
        // As with the toggles, the listener comes after the initial setChecked to avoid writing
        // the value straight back.
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int id = buttonView.getId();

        if (id == R.id.notification_toggleButton)
        {
            SettingsManager.setPrefBoolean(PREF_NOTIFICATION_ON, isChecked);

            onNotificationToggled(isChecked);

            RambanFlurryAgent.logEvent("notification button toggled " + (isChecked ? "on" : "off"));
        }
        else if (id == R.id.notification_sound_toggleButton)
        {
            SettingsManager.setPrefBoolean(PREF_SOUND, isChecked);
        }
        else if (id == R.id.notification_vibration_toggleButton)
        {
            SettingsManager.setPrefBoolean(PREF_VIBRATION, isChecked);
        }
        else
        {
            // A day checkbox: the linear search finds its index among the seven ids, and index + 1
            // forms the key. An id that matches nothing stores nothing.
            for(int checkboxNum = 0; checkboxNum < checkboxIds.length; checkboxNum++)
            {
                if(checkboxIds[checkboxNum] == id)
                {
                    SettingsManager.setPrefBoolean(PREF_NOTIFICATION_DAY_PREFIX + (checkboxNum + 1), isChecked);
                    break;
                }
            }
        }
    }

    /**
     * Changes only the enabled state; the dependents keep their checked values and stored
     * preferences while disabled.
     */
    private void onNotificationToggled(boolean isEnabled)
    {
        // Any exception thrown while updating the controls is swallowed, so callers in onCreate
        // and onCheckedChanged carry on.
        try
        {
            mNotificationSoundToggleButton.setEnabled(isEnabled);
            mNotificationVibrationToggleButton.setEnabled(isEnabled);
            mTimePicker.setEnabled(isEnabled);
            for(int checkboxNum = 0; checkboxNum < checkboxIds.length; checkboxNum++)
            {
                mNotificationDaysCheckBoxes[checkboxNum].setEnabled(isEnabled);
            }
        }
        catch(Exception e){}
    }

    @Override
    protected void onStart()
    {
        // Passes true as the second argument, unlike logBackgroundEvent, which passes false.
        RambanFlurryAgent.onStartSession(this, true);
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The time is saved only here rather than on each picker change, and it is written before
        // scheduling runs below.
        SettingsManager.setPrefInt(PREF_NOTIFICATION_HOUR, mTimePicker.getCurrentHour());
        SettingsManager.setPrefInt(PREF_NOTIFICATION_MINUTE, mTimePicker.getCurrentMinute());

        // Reads the stored flag, which onCheckedChanged has already written, rather than the
        // toggle itself; it is true when nothing is stored.
        if(SettingsManager.getPrefBoolean(PREF_NOTIFICATION_ON, true))
        {
            RambanAPP.scheduleNotification(this);
        }
        else
        {
            // With notifications off, both the schedule and any shown new-response notification
            // are cleared.
            RambanAPP.cancelNotificationScheduling(this);
            UpdateNotification.cancelNewResponseNotification();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        RambanFlurryAgent.onEndSession(this);
    }

    /**
     * Takes a View so it can act as a click handler; the View argument is not read.
     */
    public void shareThisApp(View view)
    {
        RambanFlurryAgent.logEvent("share this app pressed");
        RambanAPP.shareThisApp(this);
    }

    public void rateUs(View view)
    {
        RambanFlurryAgent.logEvent(RambanFlurryAgent.Events.RATE_US);
        RambanAPP.rateUs(this);
    }

    public void contactUs(View view)
    {
        RambanFlurryAgent.logEvent("contact us pressed");
        // ACTION_SENDTO with a mailto Uri narrows the chooser to email apps, and the subject is
        // the app name.
        Intent sentTo = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
        sentTo.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(sentTo, getString(R.string.feedback_title)));
    }

    public void close(View view)
    {
        // Finishing still passes through onPause, so the picked time is saved and scheduling is
        // updated.
        finish();
    }

    public void moreApplications(View view)
    {
        RambanFlurryAgent.logEvent("moreApplications pressed");
        RambanAPP.getMorePublisherApps(this);
    }
}
