package com.david.ramban.utils;

import android.util.Log;

import java.util.TimerTask;

/**
 * Logs free and total heap memory in KB and the used percentage.
 */
class MemoryTrackerTask extends TimerTask
{
    private static final String TAG = "MemoryTracker";

    @Override
    public void run()
    {
        {
            // Divides by 1000, so KB here means thousands of bytes. The last figure is the used
            // share: 3000 free of 12000 total prints 75%.
            long totalMemory = Runtime.getRuntime().totalMemory() / 1000;
            long freeMemory = Runtime.getRuntime().freeMemory() / 1000;

            Log.v(TAG, "Free:" + freeMemory + "KB Total:" + totalMemory + "KB " + (100 - freeMemory * 100 / totalMemory) + "%");
        }
    }
}
