package com.david.ramban.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.david.ramban.IgeretActivity;
import com.david.ramban.R;
import com.david.ramban.SettingsActivity;

import java.util.Calendar;

/**
 * A manager for displaying the reminder notifications.
 */
public class UpdateNotification {
	/**
	 * The two notifications need distinct ids, because posting with an id already shown replaces
	 * that notification.
	 */
	private static final int NOTIFICATION_ID_REMINDER = 1;
	private static final int NOTIFICATION_ID_GET_MORE_APPS = 2;
	public static final String CHANNEL_ID = "Reminders";
	public static final String CHANNEL_MORE_APPS_ID = "Messages";

	/**
	 * Creates the notification channel for the reminders.
	 * Is done only for Android version 26 and above
	 */
	private static void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "Reminders";
			String description = "Reminder for reading";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description);
			// This overrides the DEFAULT importance given to the constructor. Once a channel
			// exists on a device, re-registering it does not change its importance.
			channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
			// Register the channel with the system
			NotificationManager notificationManager = SettingsManager.getApplicationContext().getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Shows the reading reminder notification, unless reminders are turned off
	 * in general or for today.
	 */
	public static void createNotification() {
		// Missing preferences default to true, so reminders are on until the user turns them off.
		boolean isNotificationOn = SettingsManager.getPrefBoolean(SettingsActivity.PREF_NOTIFICATION_ON, true);
		if (!isNotificationOn)
			return;

		/** If today's notification was selected for ignoring - don't do anything **/
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Sunday's key is
		// "pref_notification_day_1".
		boolean daySelected = SettingsManager.getPrefBoolean(SettingsActivity.PREF_NOTIFICATION_DAY_PREFIX + dayOfWeek, true);
		if (!daySelected)
			return;

		// On API 26+ a notification posted to a channel that was never registered is not shown, so
		// the channel is created before notify.
		createNotificationChannel();

		Context context = SettingsManager.getApplicationContext();
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The PendingIntent to launch our activity if the user selects this notification
		Intent notificationIntent = new Intent(context, IgeretActivity.class);
		// These flags bring an existing IgeretActivity to the top instead of stacking a new copy
		// on the task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Both notifications use request code 0. They still get separate PendingIntents because
		// their intents differ in component, action and data.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		//Add the icon and the update text
		Notification notif = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setContentTitle(SettingsManager.getConfString(R.string.notification_title))
				.setContentText(SettingsManager.getConfString(R.string.notification_text))
				.setSmallIcon(R.drawable.ic_stat_notification)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setCategory(NotificationCompat.CATEGORY_REMINDER)
				.setTicker(SettingsManager.getConfString(R.string.notification_ticker))
				.setContentIntent(contentIntent).build();

        //notification extras
		notif.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        // On API 26+ lights, sound and vibration come from the channel, and these per-notification
        // fields are ignored there.
        notif.ledARGB = 0xFF00FFF5;
        notif.ledOnMS = 1500;
        notif.ledOffMS = 900;

        // The sound and vibration preferences only take effect here on devices below API 26.
        boolean isSound = SettingsManager.getPrefBoolean(SettingsActivity.PREF_SOUND, true);
        boolean isVibration = SettingsManager.getPrefBoolean(SettingsActivity.PREF_VIBRATION, true);
        if (isVibration)
            notif.defaults |= Notification.DEFAULT_VIBRATE;
        if (isSound)
            notif.sound = Uri.parse("android.resource://" + SettingsManager.getApplicationContext().
                    getApplicationInfo().packageName + "/" + R.raw.tone);

		// SHOW THE NOTIFICATION
		mNotificationManager.notify(NOTIFICATION_ID_REMINDER, notif);
	}

	/**
	 * Removes the reading reminder (id 1) if it is still displayed.
	 */
	public static void cancelNewResponseNotification() {
		Context context = SettingsManager.getApplicationContext();
		NotificationManager notificationMngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMngr.cancel(NOTIFICATION_ID_REMINDER);
	}

	/**
	 * Called from reportApplicationOpen. It uses its own low-importance channel, whose name is the
	 * same as its id.
	 */
	public static void downloadMoreAppsNotification() {
		Context context = SettingsManager.getApplicationContext();
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(
					CHANNEL_MORE_APPS_ID, CHANNEL_MORE_APPS_ID,
					NotificationManager.IMPORTANCE_LOW);
			mChannel.setDescription("Messages from the app");
			mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);

			// Register the channel
			mNotificationManager.createNotificationChannel(mChannel);
		}

		// The Intent to launch Google Play with the publisher's apps
		final String publisherName = "Sample Apps Studio";
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"
				+ publisherName));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		// Add the icon and the update text
		Notification notif = new NotificationCompat.Builder(context, CHANNEL_MORE_APPS_ID)
				.setContentTitle(SettingsManager.getConfString(R.string.get_more_apps_notification_title))
				.setContentText(SettingsManager.getConfString(R.string.get_more_apps_notification_text))
				.setSmallIcon(R.drawable.ic_stat_notification)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
				.setContentIntent(contentIntent).build();
		// The ticker is set on the built Notification, not through the builder.
		notif.tickerText = SettingsManager.getConfString(R.string.get_more_apps_notification_ticker);

		// SHOW THE NOTIFICATION
		mNotificationManager.notify(NOTIFICATION_ID_GET_MORE_APPS, notif);
	}
}
