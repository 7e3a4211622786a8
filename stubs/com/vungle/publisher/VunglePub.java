// Stand-in for the Vungle SDK (not served by any registry): one instance; init caches an ad and
// answers onCachedAdAvailable on the main looper; playAd reports onAdStart. How the ad ends
// (onVideoView, onAdEnd) is the caller's. Keeps the app id, the listener and whether it is paused.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    public static VunglePub instance;

    public String appId;
    public EventListener listener;
    public boolean cached;
    public boolean paused;

    public static VunglePub getInstance() {
        if (instance == null) {
            instance = new VunglePub();
        }
        return instance;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cached = true;
                if (listener != null) {
                    listener.onCachedAdAvailable();
                }
            }
        });
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public boolean isCachedAdAvailable() {
        return cached;
    }

    public void playAd() {
        if (!cached) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdStart();
                }
            }
        });
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }
}
