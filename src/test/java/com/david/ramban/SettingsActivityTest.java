/*
 * Builds SettingsActivity under Robolectric and checks it against the stored preferences. Values
 * are read into the controls on create and written back only when the screen pauses, apart from
 * the reminder toggle, which stores its state at once. Each test starts from the fresh app's
 * defaults: reminders on at 12:00 and all seven days ticked.
 */
package com.david.ramban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.david.ramban.utils.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The settings screen's controls and buttons. */
public class SettingsActivityTest extends AppTestBase
{
    /**
     * Box at index i maps to the preference PREF_NOTIFICATION_DAY_PREFIX + (i + 1), so checkBox3
     * is day 3.
     */
    private static final int[] DAYS = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6, R.id.checkBox7};

    @Test
    public void restoresAndStoresEachSetting()
    {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // Opening the screen is itself recorded as a stored flag.
        assertTrue(SettingsManager.getPrefBoolean(SettingsActivity.PREF_SETTINGS_SCREEN_OPENED, false));
        TimePicker picker = settings.findViewById(R.id.timePicker);
        assertEquals(12, picker.getHour());
        assertEquals(0, picker.getMinute());
        for (int day : DAYS)
        {
            assertTrue(settings.<CheckBox>findViewById(day).isChecked());
        }

        settings.<ToggleButton>findViewById(R.id.notification_sound_toggleButton).setChecked(false);
        settings.<ToggleButton>findViewById(R.id.notification_vibration_toggleButton).setChecked(false);
        settings.<CheckBox>findViewById(R.id.checkBox3).setChecked(false);
        picker.setHour(6);
        picker.setMinute(45);
        // -1 shows nothing has been stored yet: picker and checkbox changes stay in the views
        // until the pause.
        assertEquals(-1, SettingsManager.getPrefInt(SettingsActivity.PREF_NOTIFICATION_HOUR, -1));
        // pause() saves the values; stop and destroy run the rest of teardown before they are read
        // back.
        controller.pause().stop().destroy();
        assertFalse(SettingsManager.getPrefBoolean(SettingsActivity.PREF_NOTIFICATION_DAY_PREFIX + 3, true));
        // Days 2 and 4 still read true, so unticking box 3 affected no other day.
        assertTrue(SettingsManager.getPrefBoolean(SettingsActivity.PREF_NOTIFICATION_DAY_PREFIX + 2, true));
        assertTrue(SettingsManager.getPrefBoolean(SettingsActivity.PREF_NOTIFICATION_DAY_PREFIX + 4, true));

        // A new activity reads everything back from preferences, which completes the round trip.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(settings.<ToggleButton>findViewById(R.id.notification_sound_toggleButton).isChecked());
        assertFalse(settings.<ToggleButton>findViewById(R.id.notification_vibration_toggleButton).isChecked());
        assertTrue(settings.<ToggleButton>findViewById(R.id.notification_toggleButton).isChecked());
        for (int i = 0; i < DAYS.length; i++)
        {
            // Index 2 is checkBox3, the only box unticked.
            assertEquals("day " + (i + 1), i != 2, settings.<CheckBox>findViewById(DAYS[i]).isChecked());
        }
        picker = settings.findViewById(R.id.timePicker);
        assertEquals(6, picker.getHour());
        assertEquals(45, picker.getMinute());
    }

    @Test
    public void reminderToggleEnablesAndDisablesTheOtherControls()
    {
        // Stored off before create, so the screen starts with its dependent controls disabled.
        SettingsManager.setPrefBoolean(SettingsActivity.PREF_NOTIFICATION_ON, false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ToggleButton toggle = settings.findViewById(R.id.notification_toggleButton);
        assertFalse(toggle.isChecked());
        assertControlsEnabled(settings, false);
        // The toggle itself stays enabled so reminders can be turned back on.
        assertTrue(toggle.isEnabled());

        toggle.setChecked(true);
        // Stored without any pause, unlike the other controls.
        assertTrue(SettingsManager.getPrefBoolean(SettingsActivity.PREF_NOTIFICATION_ON, false));
        assertControlsEnabled(settings, true);

        toggle.setChecked(false);
        assertFalse(SettingsManager.getPrefBoolean(SettingsActivity.PREF_NOTIFICATION_ON, true));
        assertControlsEnabled(settings, false);
    }

    @Test
    public void eachButtonSendsItsIntent()
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // getNextStartedActivity removes the intent it returns, so each later read sees only the
        // next button's intent.
        click(settings, R.string.share_this_app);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser, so the actual send intent sits in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.david.ramban"));

        click(settings, R.string.rate_us);
        assertEquals("market://details?id=com.david.ramban", shadowOf(settings).getNextStartedActivity().getDataString());

        click(settings, R.string.contact_us);
        // Contact also wraps its intent in a chooser; the inner one is a SENDTO with a mailto
        // address.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        click(settings, R.string.more_applications);
        Intent more = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q=pub:Sample Apps Studio", more.getDataString());

        click(settings, R.string.close);
        // Close finishes the screen rather than starting another one.
        assertTrue(settings.isFinishing());
    }

    /**
     * Covers sound, vibration, time and all seven day boxes; the reminder toggle is left out
     * because it never gets disabled.
     */
    private static void assertControlsEnabled(SettingsActivity settings, boolean enabled)
    {
        assertEquals(enabled, settings.findViewById(R.id.notification_sound_toggleButton).isEnabled());
        assertEquals(enabled, settings.findViewById(R.id.notification_vibration_toggleButton).isEnabled());
        assertEquals(enabled, settings.findViewById(R.id.timePicker).isEnabled());
        for (int day : DAYS)
        {
            assertEquals(enabled, settings.findViewById(day).isEnabled());
        }
    }
}
