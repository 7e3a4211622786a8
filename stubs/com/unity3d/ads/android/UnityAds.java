// Stand-in for the Unity Ads SDK (not served by any registry): init keeps the listener and fetches,
// answering onFetchCompleted on the main looper; canShow and canShowAds once fetched; show reports
// onShow then onVideoStarted. How the video ends (onVideoCompleted, onHide) is the caller's.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public static String gameId;
    public static IUnityAdsListener listener;
    public static boolean fetched;
    public static String zone;
    public static Activity activity;

    public static void init(Activity activity, String gameId, final IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetched = true;
                listener.onFetchCompleted();
            }
        });
    }

    public static boolean canShow() {
        return fetched;
    }

    public static boolean canShowAds() {
        return fetched;
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    public static void show() {
        if (!fetched) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onShow();
                listener.onVideoStarted();
            }
        });
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
    }
}
