/*
 * Receives a broadcast carrying a "referrer" extra and reduces it to a single "referrer"
 * parameter, which is then recorded as a background REFERRER event. Any exception along the way is
 * printed and reported through onError under that same event name.
 */
package com.david.ramban.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.TreeMap;

public class ReferrerReceiver extends BroadcastReceiver
{

    private static final String TAG = ReferrerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Stays empty when the intent is null; the action is used only in the log line.
        String action = "";
        if(intent != null)
        {
            action = intent.getAction();
        }
        LogTag.i(TAG, "ReferrerReceiver onReceive:" , action);

        try
        {
            String referrerString = intent.getStringExtra("referrer");

            TreeMap<String, String> params = new TreeMap<String, String>();
            // A missing or empty extra is recorded as a fixed placeholder, so the event is still
            // logged.
            if (TextUtils.isEmpty(referrerString))
            {
                params.put("referrer", "empty parameter");
            }
            else
            {
                // Two known source prefixes collapse to short labels; any other value is stored
                // whole, for example "utm_source=other&utm_medium=x".
                if (referrerString.startsWith("utm_source=google"))
                {
                    params.put("referrer", "google");
                }
                else if (referrerString.startsWith("utm_source=apps.facebook.com"))
                {
                    params.put("referrer", "facebook");
                }
                else
                {
                    params.put("referrer", referrerString);
                }
            }
            RambanFlurryAgent.logBackgroundEvent(RambanFlurryAgent.Events.REFERRER, params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            RambanFlurryAgent.onError(RambanFlurryAgent.Events.REFERRER, "referrer caused error", e);
        }
    }

}
