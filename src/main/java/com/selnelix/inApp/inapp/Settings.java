/*
 * Reads and writes boolean flags in one private SharedPreferences file named by SETTINGS; each
 * call opens it through prefs, so callers need no setup.
 */
package com.selnelix.inApp.inapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, kept in SharedPreferences.
 */
public class Settings {
	private static final String SETTINGS = "Settings";

	public static boolean load(String key, Context context, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static void save(String key, boolean value, Context context) {
		// commit writes to disk before it returns, unlike apply.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}
}
