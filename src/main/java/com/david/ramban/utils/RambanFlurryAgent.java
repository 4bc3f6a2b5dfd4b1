/*
 * Analytics front end whose event, session and error calls each end in a single LogTag debug line.
 * Every public logEvent and logTimedEvent overload funnels into the private logEvent, which first
 * makes sure a persistent random user ID exists. It then adds the app-open count and the weeks
 * since installation to the parameter map. Background events are wrapped between onStartSession
 * and onEndSession with the application context. Shared state is the cached sUserID plus the
 * "user_id" and "installation_time" preferences held by SettingsManager.
 */
package com.david.ramban.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class RambanFlurryAgent
{
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 is computed in int arithmetic, which fits below the int
     * limit, and is then widened to long.
     */
    public static final long    NUM_OF_MILLISECONDS_IN_DAY                                      = 1000 * 60 * 60 * 24;
    /**
     * Preference key under which the generated user ID is persisted across launches.
     */
    private static final String FLURRY_PRAM_UNIQUE_ID                                           = "user_id";
    private static final String FLURRY_PRAM_WEEKS_IN_SERVICE                                    = "weeks_in_service";

    /**
     * In-memory copy of the user ID; null until the first event is logged or setAndGenerateUserId
     * is called.
     */
    private static String sUserID = null;

    /**
     * Only writes a debug line naming the context.
     */
    public static void init(Context context)
    {
        String tag = RambanFlurryAgent.class.getSimpleName();
        LogTag.d(tag, "init", context);
    }

    /**
     * String constants shared by callers as event names and parameter keys or values; they are
     * what appears in the logged lines.
     */
    public static class Events
    {
        public static final String  FIRST_INSTALLATION                                              ="first install";
        /**
         * Used by ReferrerReceiver both as the background event name and as the error id when
         * handling the referrer fails.
         */
        public static final String  REFERRER                                                        ="referrer install";

        public static final String  TUTORIAL_SHOWN                                              = "tutorial shown";
        public static final String  FULL_SCREEN_AD_SHOWN                                        = "full screen ad shown";
        public static final String  SELECTED_PROMO                       = "selected promo";

        public static final String  APP_OPENED                                                      ="application opened";
        public static final String  PARAM_APP_OPENED_DAYS_IN_SERVICE                                ="days in service";
        public static final String  PARAM_APP_OPENED_PATH                                           ="application opened path";
        /**
         * Key that logEvent fills on every event with the stored app-open counter.
         */
        public static final String  PARAM_APP_OPENED_COUNT                                          ="application opened count";
        public static final String VALUE_APP_OPENED_PATH_NOTIFICATION       = "notification";
        public static final String VALUE_APP_OPENED_PATH_LAUNCHER            = "launcher";

        public static final String  PARAM_SELECTED_PROMO_TUTORIAL_BUTTON                           ="show tutorial button";
        public static final String  PARAM_SELECTED_PROMO_RATE_US_BUTTON                            ="rate us button";
        public static final String PARAM_SELECTED_PROMO_RATE_US_POPUP        = "rate us popup";
        public static final String  PARAM_SELECTED_PROMO_DONATION                                  ="donation button";
        public static final String  PARAM_SELECTED_PROMO_NOTHING                                    ="nothing";
        public static final String  PARAM_SELECTED_PROMO_RESTART                                    ="restart button";


        public static final String  REPORT_LIST_ITEM_CLICKED                                        = "report list item clicked";
        public static final String PARAM_REPORT_LIST_ITEM_CLICKED_NEW_USER_APPROVE_STATE     = "new user approve state";
        public static final String REPORT_LIST_ITEM_CLICKED_USER_APPROVE_CHANGED            = "user approve changed";
        public static final String PARAM_REPORT_LIST_ITEM_CLICKED_USER_APPROVE_STATE         = "user approve state";
        public static final String PARAM_REPORT_LIST_ITEM_CLICKED_SMS_APPROVE_STATE          = "sms approve state";
        public static final String PARAM_REPORT_LIST_ITEM_CLICKED_RESPONE_1                  = "response 1";
        public static final String PARAM_REPORT_LIST_ITEM_CLICKED_RESPONE_2                  = "response 2";
        public static final String PARAM_REPORT_LIST_ITEM_CLICKED_RESPONE_3                  = "response 3";
        public static final String PARAM_REPORT_LIST_ITEM_CLICKED_SENT_MESSAGE               = "sent message";

        public static final String ABOUT_US = "about us pressed";
        /**
         * Logged by SettingsActivity.rateUs.
         */
        public static final String RATE_US = "rate us pressed";
        public static final String RATE_US_FROM_ABOUT = "rate us from about popup pressed";
        public static final String GIVE_US_FEEDBACK = "feedback pressed";
        public static final String VISIT_OUR_WEBSITE = "visit website pressed";
        public static final String SHARE_THIS_APP_SETTINGS = "share this app pressed - settings";
        public static final String SHARE_THIS_APP_ACTIONBAR = "share this app pressed - actionbar";
        public static final String CLEAR_GUESTS_LIST = "clear guests list pressed";
        public static final String CLEAR_INVITATIONS_SEND_REPORTS = "clear invitations reports pressed";
        public static final String CLEAR_ALL_EVENT_INFORMATION_PRESSED = "clear all event information pressed";
        public static final String CLEAR_ALL_EVENT_INFORMATION_APPROVED = "clear all event information approved";
        public static final String CLEAR_ALL_EVENT_INFORMATION_AFTER_DATE_PASSED = "clear all event information after date passed";
        public static final String DONATION = "donation pressed";
        public static final String DONATION_RESPONSE = "donation response";



        public static final String UPGRADE                                                          = "upgrade";
        public static final String PARAM_UPGRADE_NUMBER                                             = "upgrads number";
        public static final String PARAM_UPGRADE_FROM                                               = "from";
        public static final String PARAM_UPGRADE_TO                                                 = "to";

        public static final String  PICK_DATE_CLICKED                                         = "pick date clicked";
        public static final String  PICK_TIME_CLICKED                                         = "pick time clicked";

        public static final String  PARAM_FROM                                         = "from where";
        public static final String  PARAM_FROM_VALUE_PROMO                                         = "event promo";
        public static final String  PARAM_FROM_VALUE_SETTINGS                                         = "settings";

        public static final String  MESSAGE_SENT                                        = "message sent";

        public static final String PARAM_RESPONSE_NUMBER                                 = "response number";
        public static final String PARAM_PLEASE_REPLY_TEXT                                 = "please reply text";
        public static final String PARAM_MESSAGES_SEGMENTS_COUNT                         = "messages segments count";
        public static final String PARAM_NUMBER_OF_RECIPIENTS                         = "number of recipients";


        public static final String MESSAGE_DELIVERED                                        = "message delivered";

        public static final String  MESSAGE_SENDING_FAILED                                        = "message sending failed";
        public static final String  ERROR_SENDING_EXCEPTION                                        = "sending exception";
        public static final String  PARAM_ERROR_TYPE                                                = "error type";


        public static final String  INCOMING_RESPONE                                               = "incoming response";
        public static final String  PARAM_RESPONSE_TYPE         = "response type";
        public static final String  PARAM_RESPONSE_TEXT         = "response text";
        public static final String  PARAM_RESPONSE_INVITATION_TEXT         = "invitation text";
        public static final String  PARAM_IS_INITIALIZED                                                = "is initialized successfully";
        public static final String  PARAM_IS_INVITATION_SENT                                            = "is invite sent";
        public static final String  VALUE_NO_TEXT                                                       = "no text";


        public static final String  PARAM_RECIPIENT_NUMBER                                             = "recipient number";

        public static final String  PARAM_MESSAGE_LENGTH                                           = "message length";
        public static final String  PARAM_MESSAGE_TEXT                                           = "message text";



        public static final String  PARAM_IS_SENT_BY_CHECKED        = "is sent by checked";
        public static final String  PARAM_NUMBER_OF_GUESTS          = "number of guests";
        public static final String  PARAM_SORT_BY_CHANGED_FROM      = "change from";
        public static final String  PARAM_SORT_BY_CHANGED_TO        = "change to";
        public static final String  PARAM_DONATION_RESULT           = "donation result";


        public static final String PARAM_SENDING_PATH               = "path";
        public static final String SENDING_INVITATIONS_CONFIRMED    = "sending confirmed";

        public static final String PARAM_PAGE_START_NUMBER          = "page start number";
        public static final String PARAM_PAGE_END_NUMBER            = "page end number";
        public static final String SORT_BY_CHANGED                  = "sort by changed";

        public static final String PARAM_VERSION_NUMBER             = "version";

        public static final String PARAM_PATH                       = "tutorial started from";
        public static final String PARAM_PATH_VALUE_PROMO           = "promo";
        public static final String PARAM_PATH_VALUE_ACTIONBAR       = "actionbar";

    }

    /**
     * Shared path for every logEvent, logTimedEvent and logBackgroundEvent overload.
     */
    private static void logEvent(String eventName, Map<String,String> parameters, boolean isTimedEvent)
    {
        // Lazy initialisation: the first event loads the stored ID, or creates and stores one.
        if(sUserID == null)
        {
            setAndGenerateUserId();
        }

        // The caller's own map receives these two entries, replacing any values it already had
        // under the same keys; the counter reads as "0" when it was never set.
        parameters.put(Events.PARAM_APP_OPENED_COUNT, Integer.toString(SettingsManager.getPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, 0)));
        // Integer division truncates: 20 days in service gives "2", and 6 days gives "0".
        parameters.put(FLURRY_PRAM_WEEKS_IN_SERVICE, Long.toString(getNumOfDaysInService() / 7));
        String tag = RambanFlurryAgent.class.getSimpleName();

        // The line is written only when LogTag.LOG_LEVEL is at or below Log.DEBUG.
        LogTag.d(tag, "Flurry Event: ", eventName, parameters);
    }

    /**
     * Returns true only when a new ID had to be generated; an existing stored ID returns false and
     * is left unchanged.
     */
    public static boolean setAndGenerateUserId()
    {
        sUserID = getUserID();
        // isEmpty treats both a missing (null) value and an empty string as no ID.
        if(TextUtils.isEmpty(sUserID))
        {
            // A random UUID in its 36-character text form is persisted, so later launches reuse it
            // through getUserID.
            sUserID = UUID.randomUUID().toString();
            SettingsManager.setPrefString(FLURRY_PRAM_UNIQUE_ID, sUserID);
            return true;
        }
        return false;
    }


    /**
     * Null when the key has never been stored.
     */
    private static String getUserID()
    {
        return SettingsManager.getPrefString(FLURRY_PRAM_UNIQUE_ID, null);
    }

    /**
     * TreeMap keeps its keys sorted, so the logged parameters appear in key order.
     */
    public static void logBackgroundEvent(String eventName)
    {
        TreeMap<String, String> params = new TreeMap<String, String>();
        logBackgroundEvent(eventName, params);
    }

    /**
     * Static synchronized locks on the class, so concurrent background events do not interleave
     * their start, event and end lines.
     */
    public static synchronized void logBackgroundEvent(String event, TreeMap<String, String> parameters)
    {
        // Uses the application context, since a receiver or background caller may have no
        // activity; false is passed as the second argument.
        onStartSession(SettingsManager.getApplicationContext(), false);

        logEvent(event, parameters, false);

        onEndSession(SettingsManager.getApplicationContext());
    }

    /**
     * Each call gets a fresh map, so the added count and weeks entries never leak between events.
     */
    public static void logEvent(String eventName)
    {
        logEvent(eventName, new TreeMap<String, String>(),false);
    }

    /**
     * Same path as logEvent(String) with isTimedEvent set to true; SettingsActivity calls it from
     * onCreate.
     */
    public static void logTimedEvent(String eventName)
    {
        logEvent(eventName, new TreeMap<String, String>(),true);
    }

    /**
     * Only logs the event name at debug level.
     */
    public static void endTimedEvent(String eventName)
    {
        String tag = RambanFlurryAgent.class.getSimpleName();
        LogTag.d(tag, "endTimedEvent", eventName);
    }


    /**
     * Unlike the single-argument form, this one adds the two standard entries to the map the
     * caller passed in.
     */
    public static void logEvent(String eventName, Map<String,String> parameters)
    {
        logEvent(eventName, parameters,false);
    }

    public static void logTimedEvent(String eventName, Map<String,String> parameters)
    {
        logEvent(eventName, parameters,true);
    }

    public static void endTimedEvent(String eventName, Map<String,String> parameters)
    {
        String tag = RambanFlurryAgent.class.getSimpleName();
        LogTag.d(tag, "endTimedEvent", eventName, parameters);
    }

    /**
     * Only logs the context; activities call it in onStart and logBackgroundEvent calls it before
     * each background event.
     */
    public static void onStartSession(Context context,boolean reportInstalation)
    {
        String tag = RambanFlurryAgent.class.getSimpleName();
        LogTag.d(tag, "onStartSession", context);

    }

    public static void onEndSession(Context context)
    {
        String tag = RambanFlurryAgent.class.getSimpleName();
        LogTag.d(tag, "onEndSession", context);
    }

    /**
     * Both onError overloads log their arguments at debug level; the Exception overload hands the
     * exception object to the logged line.
     */
    public static void onError(String errorId, String message, String errorClass)
    {
        String tag = RambanFlurryAgent.class.getSimpleName();
        LogTag.d(tag, "onError", errorId, message, errorClass);
    }

    public static void onError(String errorId, String message, Exception e)
    {
        String tag = RambanFlurryAgent.class.getSimpleName();
        LogTag.d(tag, "onError", errorId, message, e);
    }

    /**
     * Whole days since the stored installation time. When none is stored, the default 0 makes the
     * result the number of days since the epoch.
     */
    public static long getNumOfDaysInService()
    {
        final long dateNow = System.currentTimeMillis();
        final long dateInstalled = SettingsManager.getPrefLong("installation_time", 0);

        // The clock is now before the stored time: the installation time is reset to now and 0 is
        // returned, so later calls count from that reset.
        if(dateNow < dateInstalled)
        {
            // clock changed
            SettingsManager.setPrefLong("installation_time", dateNow);
            return 0;
        }

        // Truncating division: 10 days and 23 hours gives 10.
        return (dateNow - dateInstalled) / NUM_OF_MILLISECONDS_IN_DAY;
    }
}
