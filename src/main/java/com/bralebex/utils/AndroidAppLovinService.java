/*
 * Wraps one AppLovin rewarded interstitial for the native game code. init must run first, because
 * askRewardVideo and playRewardVideo both use the interstitial it creates. The game asks for a
 * preload and learns the result through askRewardVideoResult, then calls playRewardVideo, which
 * shows the ad only when one is ready. Playback progress then returns through
 * updateRewardVideoStatus, with the integer codes listed beside the native declarations.
 */
package com.bralebex.utils;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Map;

public class AndroidAppLovinService {

    private static final String TAG = AndroidAppLovinService.class.getName();
    private static Activity activity_;
    private static AppLovinIncentivizedInterstitial myIncent;

    public static void init(Activity activity) {
        Log.d(TAG, "init");
        activity_=activity;
        myIncent = AppLovinIncentivizedInterstitial.create(activity);
    }

    /**
     * Returns whether the ad was shown: false when nothing is preloaded or no activity was stored.
     * isAdReadyToDisplay is evaluated first, so myIncent must already exist even when activity_ is
     * null.
     */
    public static boolean playRewardVideo() {

        boolean canPlay = myIncent.isAdReadyToDisplay() && activity_!=null;

        if (canPlay) {
            Log.d(TAG, "playRewardVideo     true");

            // These reward callbacks only log; the result of server-side reward validation never
            // reaches the native code.
            AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {

                @Override
                public void userRewardVerified(final AppLovinAd ad, final Map response) {
                    Log.d(TAG, "AppLovinAdRewardListener\tuserRewardVerified");
                }

                @Override
                public void userOverQuota(final AppLovinAd ad, final Map response) {
                    Log.d(TAG, "AppLovinAdRewardListener\tuserOverQuota");
                }

                @Override
                public void userRewardRejected(final AppLovinAd ad, final Map response) {
                    Log.d(TAG, "AppLovinAdRewardListener\tuserRewardRejected");
                }

                @Override

                public void validationRequestFailed(final AppLovinAd ad, final int responseCode) {
                    Log.d(TAG, "AppLovinAdRewardListener\tvalidationRequestFailed\t\targ1 = " + responseCode);
                }

                @Override
                public void userDeclinedToViewAd(final AppLovinAd ad) {
                    Log.d(TAG, "AppLovinAdRewardListener\tuserDeclinedToViewAd");
                }
            };

            // The native side learns about playback only here: it gets 0 when playback begins,
            // then 1 or 3 when it ends.
            AppLovinAdVideoPlaybackListener videoListener = new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(final AppLovinAd ad) {
                    Log.d(TAG, "AppLovinAdRewardListener\tvideoPlaybackBegan");
                    updateRewardVideoStatus(0);
                }

                @Override
                public void videoPlaybackEnded(final AppLovinAd ad, double percentViewed, boolean
                        fullyWatched) {
                    Log.d(TAG, "AppLovinAdRewardListener\tvideoPlaybackEnded   arg1=" + percentViewed+", arg2="+fullyWatched);
                    // For example, a video closed at 60% has fullyWatched false and reports 3
                    // (quit), while a full view reports 1 (finished).
                    if(fullyWatched){
                        updateRewardVideoStatus(1);
                    }else {
                        updateRewardVideoStatus(3);
                    }

                }
            };

            // The display and click callbacks only log, so the native code is not told when the ad
            // closes.
            AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(final AppLovinAd ad) {
                    Log.d(TAG, "AppLovinAdRewardListener\tadDisplayed");
                }

                @Override
                public void adHidden(final AppLovinAd ad) {
                    Log.d(TAG, "AppLovinAdRewardListener\tadHidden");
                }
            };

            AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
                @Override
                public void adClicked(final AppLovinAd ad) {
                    Log.d(TAG, "AppLovinAdRewardListener\tadClicked");
                }
            };

            // Returns right away; the listeners above fire later, while the ad is showing.
            myIncent.show(activity_, rewardListener, videoListener, displayListener, clickListener);
        } else {
            Log.d(TAG, "playRewardVideo     false");
        }
        return canPlay;
    }

    /**
     * Starts a preload and returns at once; the outcome arrives later as askRewardVideoResult(0)
     * when an ad is received or askRewardVideoResult(1) on failure, with the error code only
     * logged.
     */
    public static void askRewardVideo() {
        Log.d(TAG,"askRewardVideo");
        myIncent.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Log.d(TAG,"AppLovinAdLoadListener\tadReceived");
                askRewardVideoResult(0);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.d(TAG,"AppLovinAdLoadListener\tfailedToReceiveAd\t\targ0 = "+errorCode);
                askRewardVideoResult(1);
            }
        });
    }


    // callbackfunction
    protected static native void updateRewardVideoStatus(int videoPlaybackStatus);
    // 0 Started
    // 1 Finished
    // 3 Quit

    // callback as result from ask videoreward
    protected static native void askRewardVideoResult(int success);
    // 0 success
    // 1 fail

}
