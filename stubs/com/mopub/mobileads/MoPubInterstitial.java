// Stand-in for the MoPub SDK's interstitial (not served by any registry): load answers
// onInterstitialLoaded on the main looper and makes it ready; show answers onInterstitialShown.
// The close (onInterstitialDismissed) is the caller's.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads always succeed after a main-looper post in this stub, unlike MoPub, which requests an ad
 * over the network and can call onInterstitialFailed; destroy makes a pending load return without
 * reporting.
 */
public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public final String adUnitId;
    public InterstitialAdListener listener;
    public boolean ready;
    public boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                ready = true;
                if (listener != null) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown(MoPubInterstitial.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
