// Stand-in for the Adjust SDK (not served by any registry): records lifecycle calls, tracked event
// tokens and revenue; after each tracked event the finished listener is answered on the main looper.
package com.adjust.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static boolean enabled = true;
    public static boolean resumed;
    public static OnFinishedListener listener;
    /** Tokens of every tracked event, revenue events included. */
    public static final List<String> events = new ArrayList<String>();
    /** Amounts of the revenue events, in order. */
    public static final List<Double> revenues = new ArrayList<Double>();

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setOnFinishedListener(OnFinishedListener l) {
        listener = l;
    }

    public static void trackEvent(String token) {
        events.add(token);
        answer();
    }

    public static void trackRevenue(double amount, String token) {
        revenues.add(amount);
        trackEvent(token);
    }

    private static void answer() {
        final OnFinishedListener l = listener;
        if (l == null) return;
        final ResponseData data = new ResponseData(enabled, null, ReferrerReceiver.referrer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onFinishedTracking(data);
            }
        });
    }
}
