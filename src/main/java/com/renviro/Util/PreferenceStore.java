/*
 * Wraps the app's private shared preferences, in the file named after the package. Text values go
 * through one save helper, numbers are written directly, and reads fall back to defaults when a
 * key is absent.
 */
package com.renviro.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's saved login and the data version stored on the device, in the preferences named
 * after the package.
 */
public class PreferenceStore {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	private static void save(Context context, String key, String value) {
		// commit writes to disk before returning, so a value is stored once the call ends; its
		// success result is ignored.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void saveEmail(Context context, String email) {
		save(context, "email", email);
	}

	public static void savePassword(Context context, String password) {
		save(context, "password", password);
	}

	public static void saveFirstName(Context context, String firstName) {
		save(context, "firstName", firstName);
	}

	public static void saveLastName(Context context, String lastName) {
		save(context, "lastName", lastName);
	}

	public static void saveAffId(Context context, int affId) {
		prefs(context).edit().putInt("affId", affId).commit();
	}

	public static String getEmail(Context context) {
		// An absent email reads as an empty string, which CommonUtils treats as logged out.
		return prefs(context).getString("email", "");
	}

	public static void saveDataVersion(Context context, int version) {
		prefs(context).edit().putInt("dataVersion", version).commit();
	}

	public static int getDataVersion(Context context) {
		// Returns 0 when no version has been stored yet, so any server version above 0 counts as
		// newer.
		return prefs(context).getInt("dataVersion", 0);
	}
}
