/*
 * Static helpers the game calls to report tutorial completion, level-4 completion and purchases to
 * Adjust; each logs, then sends one fixed event token.
 */
package com.bralebex.utils;

import android.util.Log;

import com.adjust.sdk.Adjust;

public class AdjustService {
    public final static String TAG = AdjustService.class.getName();

    public static void adjustTrackTutorComplete() {
        Log.d(TAG, "adjustTrackTutorComplete ");
        // Track simple event
        Adjust.trackEvent("p54hgq");

    }


    public static void adjustTrackLevel4Complete() {
        Log.d(TAG, "adjustTrackLevel4Complete ");
        // Track simple event
        Adjust.trackEvent("qzsd28");

    }
    /**
     * price is sent unchanged as revenue; no currency or rounding is applied here.
     */
    public static void adjustTrackPurchase(float price ) {
        Log.d(TAG, "adjustTrackPurchase " +price);
        // Track event with revenue
        Adjust.trackRevenue(price, "o21ro8");
    }

}
