package com.vs2.wechateasyshare.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the app's default shared preferences. An unset flag reads false and an unset
 * number 0.
 */
public class PreferenceData {

	public static boolean getBoolPref(String key, Context context) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void setBoolPref(String key, Context context, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static int getIntPref(String key, Context context) {
		return getPreferences(context).getInt(key, 0);
	}

	public static void setIntPref(String key, Context context, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}

	/**
	 * Removes every stored setting, not only the cleaner's.
	 */
	public static void clearPreference(Context context) {
		getPreferences(context).edit().clear().apply();
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
