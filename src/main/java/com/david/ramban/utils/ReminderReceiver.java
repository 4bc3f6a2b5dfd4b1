/*
 * Posts the reading reminder whenever the daily alarm's broadcast arrives; UpdateNotification
 * decides whether it is actually shown.
 */
package com.david.ramban.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the daily alarm that RambanAPP.scheduleNotification sets; posts the reading reminder.
 */
public class ReminderReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        UpdateNotification.createNotification();
    }
}
