// Stand-in for the AdColony SDK's video ad (not served by any registry): ready when its zone is
// active; show puts it on screen and reports started on the main looper. The end of the attempt
// (onAdColonyAdAttemptFinished) is the caller's.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyVideoAd extends AdColonyAd {
    public final String zoneId;
    public AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return "active".equals(AdColony.statusForZone(zoneId));
    }

    public void show() {
        if (!isReady()) return;
        AdColony.playing = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdColonyAdStarted(AdColonyVideoAd.this);
                }
            }
        });
    }
}
