/*
 * Gathers the app's fixed values in one holder that cannot be instantiated: preference and intent
 * keys, the settings provider's authority and URI, update-frequency codes, fragment tags, request
 * codes, analytics event and parameter names, and dialog type codes. Callers such as the setup
 * wizard read these instead of literals, so each key's string must match wherever it is written
 * and read.
 */
package com.fenvolin.emergency321;

import android.net.Uri;

public class Constants {
   /**
    * The only constructor is private, which blocks instances; every member is static.
    */
   private Constants() { }

   /**
    * Separate from BuildConfig.DEBUG; both are false here.
    */
   public static final boolean DEBUG = false;

   /**
    * -1 lies outside every zero-based index, so it cannot be confused with a real position stored
    * under POSITION_TAG.
    */
   public static final int DEFAULT_POSITION = -1;
   public static final String POSITION_TAG = "position_tag";

   public static final String APP_TITLE = "Samsung 321";

   // content provider
   public static final String AUTHORITY = "com.fenvolin.emergency321.settings";
   public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
   /**
    * Starts with a slash so it can be appended directly to CONTENT_URI.
    */
   public static final String SETTINGS_TABLE = "/settings";

   public static final String KEY_CITY = "LAST_KNOW_CITY";
   public static final String KEY_PROVINCE = "LAST_KNOWN_PROVINCE";
   public static final String KEY_REGION = "LAST_KNOWN_REGION";
   public static final String KEY_LATITUDE = "LAST_KNOWN_LAT";
   public static final String KEY_LONGITUDE = "LAST_KNOWN_LONG";

   public static final String KEY_LOCATION = "key_location";
   public static final String KEY_TIME_STAMP = "timestamp";

   // industry types
   public static final int INDUSTRY_DFA = 9;
   public static final int INDUSTRY_LGU = 11;

   public static final String KEY_UPDATE_NOW = "update_now";
   public static final String KEY_STOP_SERVICE = "stop_service";
   public static final String KEY_TNC_ACCEPTED = "tncAccepted";
   public static final String KEY_FAQ = "faq";
   public static final String KEY_FORCE_TNC = "force_tnc";

   public static final String KEY_SETTINGS = "settings";

   public static final String KEY_FIRST_RUN_PREF = "first_run_pref";

   public static final String KEY_FORCE_UPDATE_DB_20 = "force_update_db_20";

   public static final String KEY_AGE_VERIFIED = "ageVerified";

   /**
    * Indexed by the frequency codes below: FREQUENCY_VALUE[WEEKLY_VALUE] is FREQUENCY_VALUE[1],
    * which is "Weekly", so the order of the array and the codes must match.
    */
   public static final String[] FREQUENCY_VALUE = { "Daily", "Weekly", "Monthly" };

   // Shared Preference
   public static final String KEY_FIRST_RUN = "first_run";
   public static final String KEY_SCHEDULE_ALARM = "schedule_alarm";
   public static final String KEY_UPDATE_SERVICE = "sync_service";

   public static final String KEY_USER_COUNT_REGISTERED = "user_count_registered";

   public static final String KEY_UPDATE_FREQUENCY = "update_frequency";

   // digits of update frequency settings
   public static final int DAILY_VALUE = 0;
   public static final int WEEKLY_VALUE = 1;
   public static final int MONTHLY_VALUE = 2;

   /**
    * Resolves to 1, weekly; the setup wizard passes it as the fallback when no frequency has been
    * saved.
    */
   public static final int DEFAULT_FREQUENCY_VALUE = WEEKLY_VALUE;

   // Fragment Tags
   public static final String FRAGMENT_TAG_MAIN = "fragment_main";
   public static final String FRAGMENT_TAG_RESULTS = "fragment_results";
   public static final String FRAGMENT_TAG_MAP = "fragment_map";
   public static final String FRAGMENT_TAG_SEARCH = "fragment_search";

   /**
    * Differs from REQUEST_APP_SETTINGS (168), so the two requests can be told apart by their code.
    */
   public static final int REQUEST_SETTINGS = 169;

   /**
    * units
    */
   public static final String UNIT_K = "K";
   public static final String UNIT_N = "N";

   public static final int ANIMATION_DURATION = 300;

   // receivers
   public static final String INTENT_KEY_UPDATE_SERVICE = "key_update_service";
   public static final String KEY_ALARM_SET = "set_alarm";

   // Alarm Time Stamps: hour-hour
   public static final String[] TIME_STAMP = { "0 - 1", "1 - 2", "2 - 3",
      "3 - 4", "4 - 5", "5 - 6", "6 - 7", "7 - 8", "8 - 9", "9 - 10",
      "10 - 11", "11 - 12", "12 - 13", "13 - 14", "14 - 15", "15 - 16",
      "16 - 17", "17 - 18", "18 - 19", "19 - 20", "20 - 21", "21 - 22",
      "22 - 23", "23 - 0" };

   public static final String KEY_321_ENABLER = "321_enabler";

   // Analytics events and parameters
   public static final String EVENT_CONTACTS_CALLED = "contacts_called";
   public static final String EVENT_LOCATION_SELECTED = "location_selected";
   public static final String EVENT_SERVICE_SELECTED = "service_selected";
   public static final String EVENT_SEARCHES_MADE = "search_made";
   public static final String EVENT_CALL_911 = "call_911";
   public static final String EVENT_FAQ_SELECTED = "faq_selected";
   public static final String EVENT_FEEDBACK = "feedback";
   /**
    * Holds the same string, "update_frequency", as KEY_UPDATE_FREQUENCY, so comparing by value
    * cannot tell the two apart.
    */
   public static final String EVENT_UPDATE_FREQUENCY = "update_frequency";
   public static final String EVENT_USER_REGION = "user_region";

   public static final String PARAM_CALLS = "calls_made";
   public static final String PARAM_SEARCH_COUNT = "search_count";
   public static final String PARAM_SEARCH_QUERY = "search_query";
   public static final String PARAM_LOCATION_NAME = "location_name";
   public static final String PARAM_SERVICE_SELECTED = "service_type";
   public static final String PARAM_USER_REGION = "region";
   public static final String PARAM_FEEDBACK = "rating";
   public static final String PARAM_VALUE_NO_FEEDBACK = "No Feedback";
   public static final String PARAM_CONTACT_TIMESTAMP = "contact_timestamp";
   public static final String PARAM_UPDATE_FREQUENCY = "frequency";
   public static final String PARAM_CONTACT_CITY = "contact_city";
   public static final String PARAM_CONTACT_NAME = "contact_name";

   /**
    * Prefixed with the application ID, the usual way to keep a custom intent action unique.
    */
   public static final String ACTION_EMERGENCY_321_START =
           "com.fenvolin.emergency321.START";

   public static final int REQUEST_APP_SETTINGS = 168;

   /**
    * The dialog types are the distinct codes 0 to 3, so a single switch on the type can pick the
    * dialog.
    */
   public static final int DIALOG_TYPE_ENABLE321 = 0;
   public static final int DIALOG_TYPE_TERMS_AND_CONDITIONS = 1;
   public static final int DIALOG_TYPE_NO_CONNECTION = 2;
   public static final int DIALOG_TYPE_NO_LOCATION = 3;
}
