package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics library's tracker (the library is not served here): it logs each
 * hit it is sent under the tag "Analytics".
 */
public class Tracker {
	public void send(Map<String, String> params) {
		Log.i("Analytics", "hit " + params);
	}
}
