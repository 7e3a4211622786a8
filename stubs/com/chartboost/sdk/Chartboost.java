// Stand-in for the Chartboost SDK (not served by any registry): records the app id and signature it
// was started with and each lifecycle call ("onCreate", "onStart", ...); shows no interstitials
// itself, so the back key is left to the activity unless interstitialOnScreen was set.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
    public static String appId;
    public static String appSignature;
    public static final List<String> lifecycle = new ArrayList<String>();
    public static boolean interstitialOnScreen;

    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
        appSignature = signature;
    }

    public static void onCreate(Activity activity) {
        lifecycle.add("onCreate");
    }

    public static void onStart(Activity activity) {
        lifecycle.add("onStart");
    }

    public static void onResume(Activity activity) {
        lifecycle.add("onResume");
    }

    public static void onPause(Activity activity) {
        lifecycle.add("onPause");
    }

    public static void onStop(Activity activity) {
        lifecycle.add("onStop");
    }

    public static void onDestroy(Activity activity) {
        lifecycle.add("onDestroy");
    }

    /** Closes an interstitial on screen and returns true; false when there is none. */
    public static boolean onBackPressed() {
        boolean closed = interstitialOnScreen;
        interstitialOnScreen = false;
        return closed;
    }
}
