// Stand-in for the Flurry Analytics SDK (not served by any registry): records the init key, whether
// a session is open, the user id and the logged events.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlurryAgent {
    public static boolean logEnabled = true;
    public static String apiKey;
    public static boolean sessionOpen;
    public static String userId;
    public static final List<String> events = new ArrayList<String>();

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context, String key) {
        sessionOpen = true;
    }

    public static void onEndSession(Context context) {
        sessionOpen = false;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void logEvent(String event) {
        events.add(event);
    }
}
