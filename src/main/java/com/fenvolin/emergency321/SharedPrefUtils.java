/*
 * Static accessors over three preference files: "key_location" (last location, region names,
 * timestamp, update frequency), "first_run_pref" (first-run and user-count flags) and the app's
 * default preferences (terms, feature toggles, alarm flag, force flags, last barangay, age check).
 * Each file is loaded on first use from the given Context and kept in a static field. Every write
 * uses apply, which updates memory at once and saves to disk in the background.
 */
package com.fenvolin.emergency321;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvolin.emergency321.util.Util;

public class SharedPrefUtils {

	/**
	 * These are cached after the first load, so the Context passed to later calls is not used to
	 * reach the files again.
	 */
	private static SharedPreferences sharedLocationPreferences, sharedFirstRunPreference, sharedSettingsPreferences;

	private SharedPrefUtils() {

	}

	private static SharedPreferences getLocationSharedPreferences(Context context) {
		if (sharedLocationPreferences == null) {
			sharedLocationPreferences = context.getSharedPreferences("key_location", Context.MODE_PRIVATE);
		}

		return sharedLocationPreferences;
	}

	private static SharedPreferences getFirstRunPref(Context context) {
		if (sharedFirstRunPreference == null) {
			sharedFirstRunPreference = context.getSharedPreferences("first_run_pref", Context.MODE_PRIVATE);
		}

		return sharedFirstRunPreference;
	}

	private static SharedPreferences getSettingsSharedPreferences(Context context) {
		if (sharedSettingsPreferences == null) {
			sharedSettingsPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}

		return sharedSettingsPreferences;
	}

	public static boolean getFirstRunPreference(Context context, boolean defValue) {
		return getFirstRunPref(context).getBoolean("first_run", defValue);
	}

	public static void setFirstRunPreference(Context context, boolean status) {
		getFirstRunPref(context).edit().putBoolean("first_run", status).apply();
	}

	public static boolean getUserCountRegistered(Context context, boolean defValue) {
		return getFirstRunPref(context).getBoolean("user_count_registered", defValue);
	}

	public static void setUserCountRegistered(Context context, boolean status) {
		getFirstRunPref(context).edit().putBoolean("user_count_registered", status).apply();
	}

	public static boolean getTermsAndConditionsAccepted(Context context, boolean defValue) {
		return getSettingsSharedPreferences(context).getBoolean("tncAccepted", defValue);
	}

	public static void setTermsAndConditionsAccepted(Context context, boolean status) {
		getSettingsSharedPreferences(context).edit().putBoolean("tncAccepted", status).apply();
	}

	public static boolean get321Enabled(Context context, boolean defValue) {
		return getSettingsSharedPreferences(context).getBoolean("321_enabler", defValue);
	}

	public static void set321Enabled(Context context, boolean status) {
		getSettingsSharedPreferences(context).edit().putBoolean("321_enabler", status).apply();
	}

	public static boolean isFrequencyUpdateSet(Context context, boolean defValue) {
		return getSettingsSharedPreferences(context).getBoolean("set_alarm", defValue);
	}

	public static void setFrequencyUpdateSet(Context context, boolean status) {
		getSettingsSharedPreferences(context).edit().putBoolean("set_alarm", status).apply();
	}

	/**
	 * The update frequency lives in the location file, not the default preferences, so it can only
	 * be read back through getUpdateFrequencyValue.
	 */
	public static void setUpdateFrequencyValue(Context context, int value) {
		getLocationSharedPreferences(context).edit().putInt("update_frequency", value).apply();
	}

	public static int getUpdateFrequencyValue(Context context, int defValue) {
		return getLocationSharedPreferences(context).getInt("update_frequency", defValue);
	}

	/**
	 * Stored as raw long bits because SharedPreferences has no double type. A missing key returns
	 * 0.0, which cannot be told apart from a stored 0.0.
	 */
	public static double getLatitude(Context context) {
		SharedPreferences sharedPreferences = getLocationSharedPreferences(context);
		if (!sharedPreferences.contains("LAST_KNOWN_LAT")) {
			return 0d;
		}

		// longBitsToDouble exactly reverses doubleToRawLongBits, so a stored 14.5 reads back as
		// exactly 14.5.
		return Double.longBitsToDouble(sharedPreferences.getLong("LAST_KNOWN_LAT", 0));
	}

	public static double getLongitude(Context context) {
		SharedPreferences sharedPreferences = getLocationSharedPreferences(context);
		if (!sharedPreferences.contains("LAST_KNOWN_LONG")) {
			return 0d;
		}

		return Double.longBitsToDouble(sharedPreferences.getLong("LAST_KNOWN_LONG", 0));
	}

	/**
	 * An unset region, province or city reads as an empty string.
	 */
	public static String getRegion(Context context) {
		return getLocationSharedPreferences(context).getString("LAST_KNOWN_REGION", "");
	}

	public static String getProvince(Context context) {
		return getLocationSharedPreferences(context).getString("LAST_KNOWN_PROVINCE", "");
	}

	/**
	 * The key must stay spelled exactly as in setLocationSharedPreferences, or the city will never
	 * be found.
	 */
	public static String getCity(Context context) {
		return getLocationSharedPreferences(context).getString("LAST_KNOW_CITY", "");

	}

	public static long getLocationTimestamp(Context context) {
		SharedPreferences sharedPreferences = getLocationSharedPreferences(context);
		// A missing timestamp reads as 0, the same as the getLong default.
		if (!sharedPreferences.contains("timestamp")) {
			return 0;
		}

		return sharedPreferences.getLong("timestamp", 0);
	}

	public static void setLocationSharedPreferences(Context context, double latitude, double longitude,
													String region, String province, String city,
													long timestamp) {
		Util.log("ResultsFragment", "setLocationSharedPreferences " +  latitude + " " + longitude);

		SharedPreferences sharedPreferences = getLocationSharedPreferences(context);
		// Each value is saved with its own edit and apply, so the six keys are not updated as one
		// unit.
		sharedPreferences.edit().putLong("LAST_KNOWN_LAT", Double.doubleToRawLongBits(latitude)).apply();
		sharedPreferences.edit().putLong("LAST_KNOWN_LONG", Double.doubleToRawLongBits(longitude)).apply();
		sharedPreferences.edit().putString("LAST_KNOWN_REGION", region).apply();
		sharedPreferences.edit().putString("LAST_KNOWN_PROVINCE", province).apply();
		sharedPreferences.edit().putString("LAST_KNOW_CITY", city).apply();
		sharedPreferences.edit().putLong("timestamp", timestamp).apply();
	}

	public static void setShouldForceTnc(Context context, boolean status) {
		getSettingsSharedPreferences(context).edit().putBoolean("force_tnc", status).apply();
	}

	public static boolean shouldForceTnc(Context context, boolean defValue) {
		return getSettingsSharedPreferences(context).getBoolean("force_tnc", defValue);
	}
	public static void setLastChosenBarangay(Context context, String barangay) {
		getSettingsSharedPreferences(context).edit().putString("lastBarangay", barangay).apply();
	}

	public static String getLastChosenBarangay(Context context) {
		return getSettingsSharedPreferences(context).getString("lastBarangay", "");
	}


	/**
	 * The "force_update_db_20" key must match the one in shouldForceUpdateDB, which defaults to
	 * true. A forced database update is therefore reported until this stores false.
	 */
	public static void setShouldForceUpdateDB(Context context, boolean status) {
		getSettingsSharedPreferences(context).edit().putBoolean("force_update_db_20", status).apply();
	}

	public static boolean shouldForceUpdateDB(Context context) {
		return getSettingsSharedPreferences(context).getBoolean("force_update_db_20", true);
	}

	public static boolean getAgeVerified(Context context, boolean defValue) {
		return getSettingsSharedPreferences(context).getBoolean("ageVerified", defValue);
	}

	public static void setAgeVerified(Context context, boolean status) {
		getSettingsSharedPreferences(context).edit().putBoolean("ageVerified", status).apply();
	}
}
