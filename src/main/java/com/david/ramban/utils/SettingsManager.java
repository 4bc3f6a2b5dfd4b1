/*
 * Keeps one process-wide instance that wraps a Context. initWithContext creates it, and the static
 * accessors then use it to read resource values and to read and write the default shared
 * preferences. All static methods except initWithContext, getSharedInstance and
 * getApplicationContext dereference sSharedInstance directly. So initWithContext must run before
 * them, or they throw a NullPointerException. reportApplicationOpen keeps an open counter in
 * preferences, logs an analytics event and sometimes asks UpdateNotification to post a
 * notification.
 */
package com.david.ramban.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.TreeMap;

/**
 * SettingsManager is a static container interface class, meant to hold app-wide
 * state (context, version infos etc.) Use this class to retrieve
 * Strings, ints, booleans etc. from the resources and to read and write shared preferences.
 */
public class SettingsManager {
	/**
	 * 1000 * 60 = 60,000 milliseconds.
	 */
	public static final int MINUTE_IN_MILLISEC = 1000*60;
	/**
	 * Preference key under which reportApplicationOpen stores the running open count.
	 */
	public final static String PREF_APP_OPEN_COUNTER = "app_open count";
	public final static String PREF_SENT_INVITATION_WITH_REPLY_REQUEST = "pref_sent_invitation_with_reply_request";

	public final static String EVENT_TITLE = "event_title";
	public final static String EVENT_LOCATION = "event_location";
	public final static String EVENT_DATE = "event_date";
	public final static String EVENT_TIME = "event_time";
	public final static String FREE_TEXT = "free_text";
	public final static String REPLY_CHECKED = "reply_checked";
	public final static String RESPONSE_METHOD = "response_method";
	public final static String SENT_BY_CHECKED = "sent_by_checked";

	private static final String TAG = "SettingsManager"; 

	private static SettingsManager sSharedInstance = null;
	private Context mContext;

	/**
	 * Only the first call stores a context; later calls, even with a different context, leave the
	 * instance unchanged.
	 */
	public synchronized static void initWithContext(Context context) {
		if (sSharedInstance == null) {
			sSharedInstance = new SettingsManager(context);
		}
	}

	public static Context getApplicationContext() {
		SettingsManager env = getSharedInstance();
		// Returns null until initWithContext has run, so callers of this method can check before
		// use.
		return (null != env) ? env.mContext : null;
	}

	private SettingsManager(Context context) {
		mContext = context;
	}

	public synchronized static SettingsManager getSharedInstance() {
		return sSharedInstance;
	}

	public static String getConfString(int nResourceId) {
		return sSharedInstance.mContext.getResources().getString(nResourceId);
	}

	public String getRateUrl() {
		return "market://details?id=" + mContext.getPackageName();
	}

	public static int getConfInt(int nResourceId) {
		return sSharedInstance.mContext.getResources().getInteger(nResourceId);
	}

	public static boolean getConfBoolean(int nResourceId) {
		return sSharedInstance.mContext.getResources().getBoolean(nResourceId);
	}

    public static void setPrefString(String key, String val) {
        setPrefString(key, val, true);
    }

    /**
     * With ignoreEmpty true, a null or empty key or value returns without writing, so any stored
     * value is kept; pass false to store an empty string.
     */
    public static void setPrefString(String key, String val, boolean ignoreEmpty) {
        if (ignoreEmpty && (TextUtils.isEmpty(key) || TextUtils.isEmpty(val))) {
            return;
        }

		Context cxt = sSharedInstance.mContext;
		// commit() writes synchronously on the calling thread, so the value is persisted when this
		// returns.
		PreferenceManager.getDefaultSharedPreferences(cxt).edit().putString(key, val).commit();
	}

	public static String getPrefString(String key, String defVal) {
		Context cxt = sSharedInstance.mContext;
		return PreferenceManager.getDefaultSharedPreferences(cxt).getString(key, defVal);
	}

	public static void setPrefInt(String key, int val) {
		Context cxt = sSharedInstance.mContext;
		PreferenceManager.getDefaultSharedPreferences(cxt).edit().putInt(key, val).commit();
	}

	public static int getPrefInt(String key, int defVal) {
		Context cxt = sSharedInstance.mContext;
		return PreferenceManager.getDefaultSharedPreferences(cxt).getInt(key, defVal);
	}

	public static void setPrefBoolean(String key, boolean val) {
		Context cxt = sSharedInstance.mContext;
		PreferenceManager.getDefaultSharedPreferences(cxt).edit().putBoolean(key, val).commit();
	}

	public static boolean getPrefBoolean(String key, boolean defVal) {
		Context cxt = sSharedInstance.mContext;
		return PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean(key, defVal);
	}

	public static void setPrefLong(String key, long val) {
		Context cxt = sSharedInstance.mContext;
		PreferenceManager.getDefaultSharedPreferences(cxt).edit().putLong(key, val).commit();
	}

	public static long getPrefLong(String key, long defVal) {
		Context cxt = sSharedInstance.mContext;
		return PreferenceManager.getDefaultSharedPreferences(cxt).getLong(key, defVal);
	}

	public String getVersionName() {
		try {
			// Looks up this app's own package; if the lookup fails, the method falls through to an
			// empty string.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public int getVersionCode() {
		try {
			// On lookup failure the stack trace is printed and 0 is returned.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static AssetManager getAssets() {
		Context cxt = sSharedInstance.mContext;
		return cxt.getAssets();
	}

	public static void reportApplicationOpen() {
		// Defaults to 0 when the counter was never written, i.e. on the first open.
		int appOpenCount = getPrefInt(PREF_APP_OPEN_COUNTER, 0);

		// Report the count from before this opening
		{
			TreeMap<String, String> eventParams = new TreeMap<String, String>();
			eventParams.put(RambanFlurryAgent.Events.PARAM_APP_OPENED_COUNT, Integer.toString(appOpenCount));
			eventParams.put(RambanFlurryAgent.Events.PARAM_APP_OPENED_DAYS_IN_SERVICE, Long.toString(RambanFlurryAgent.getNumOfDaysInService()));
			RambanFlurryAgent.logBackgroundEvent(RambanFlurryAgent.Events.APP_OPENED, eventParams);
		}

		// Incremented only after the event is logged, so the event carries the count from before
		// this open.
		appOpenCount++;
		setPrefInt(PREF_APP_OPEN_COUNTER, appOpenCount);

		/* Suggests other apps on the 10th open and every 50 opens after that */
		if (appOpenCount % 50 == 10) {
			// Tested on the incremented count: a stored 9 becomes 10 and fires, and so do 60, 110
			// and so on.
			UpdateNotification.downloadMoreAppsNotification();
		}
	}
}
