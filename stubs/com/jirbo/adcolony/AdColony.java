// Stand-in for the AdColony SDK (not served by any registry): configure makes the given zones
// active and tells the availability listeners on the main looper; keeps the video on screen,
// which cancelVideo marks canceled, and whether the SDK is paused.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {
    public static String options;
    public static String appId;
    public static final Set<String> activeZones = new HashSet<String>();
    public static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<AdColonyAdAvailabilityListener>();
    public static AdColonyVideoAd playing;
    public static boolean paused;

    public static void configure(Activity activity, String options, String appId, final String... zoneIds) {
        AdColony.options = options;
        AdColony.appId = appId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String zone : zoneIds) {
                    activeZones.add(zone);
                    for (AdColonyAdAvailabilityListener l : new ArrayList<AdColonyAdAvailabilityListener>(listeners)) {
                        l.onAdColonyAdAvailabilityChange(true, zone);
                    }
                }
            }
        });
    }

    public static String statusForZone(String zoneId) {
        return activeZones.contains(zoneId) ? "active" : "off";
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.add(listener);
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.remove(listener);
    }

    public static void cancelVideo() {
        if (playing != null) {
            playing.m_canceled = true;
            playing = null;
        }
    }

    public static void resume(Activity activity) {
        paused = false;
    }

    public static void pause() {
        paused = true;
    }
}
