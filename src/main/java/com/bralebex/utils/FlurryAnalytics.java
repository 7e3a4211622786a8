/*
 * Static wrapper over FlurryAgent that logs each call and reuses the Context saved by init, so
 * init must run before the session methods. init also turns off Flurry's own logging.
 */
package com.bralebex.utils;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class FlurryAnalytics {

	private static final String TAG = FlurryAnalytics.class.getName();
	/**
	 * Context handed to Flurry when a session starts and ends.
	 */
	private static Context sActivity;

	public static void init(Context ctx, String key) {
		Log.d(TAG, "init");
		sActivity = ctx;
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(sActivity, key);
	}

	public static void startSession(String key) {
		Log.d(TAG, "startSession " + key);
		FlurryAgent.onStartSession(sActivity, key);
	}

	public static void endSession() {
		Log.d(TAG, "endSession");
		FlurryAgent.onEndSession(sActivity);
	}

	public static void setUserId(String userId) {
		Log.d(TAG, "setUserId " + userId);
		FlurryAgent.setUserId(userId);
	}

	public static void logEvent(String event) {
		Log.d(TAG, "logEvent " + event);
		FlurryAgent.logEvent(event);
	}
}
