// Stand-in for the AppLovin SDK (not served by any registry): a rewarded video. preload answers on the main
// looper (failure -1 when the SDK was not initialized); show keeps the listeners it was given and
// tells them the ad is displayed and its video began; how the video ends is up to the caller.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    /** The last one created. */
    public static AppLovinIncentivizedInterstitial last;

    public AppLovinAd ad;
    public AppLovinAd shownAd;
    public AppLovinAdRewardListener rewardListener;
    public AppLovinAdVideoPlaybackListener videoListener;
    public AppLovinAdDisplayListener displayListener;
    public AppLovinAdClickListener clickListener;

    public static AppLovinIncentivizedInterstitial create(Activity activity) {
        last = new AppLovinIncentivizedInterstitial();
        return last;
    }

    /**
     * A null listener throws when the post runs, whereas the AppLovin SDK accepts preload(null).
     */
    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AppLovinSdk.initialized) {
                    ad = new AppLovinAd();
                    listener.adReceived(ad);
                } else {
                    listener.failedToReceiveAd(-1);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Activity activity, AppLovinAdRewardListener reward,
            AppLovinAdVideoPlaybackListener video, AppLovinAdDisplayListener display,
            AppLovinAdClickListener click) {
        if (ad == null) return;
        shownAd = ad;
        ad = null;
        rewardListener = reward;
        videoListener = video;
        displayListener = display;
        clickListener = click;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(shownAd);
                videoListener.videoPlaybackBegan(shownAd);
            }
        });
    }
}
