// Stand-in for the MoPub SDK's banner view (not served by any registry): a FrameLayout that keeps
// its ad unit and listener; loadAd answers onBannerLoaded on the main looper and puts in a plain
// 320x50 dip creative, so getAdHeight (in dips) is 50 once loaded; destroy drops the ad.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.common.util.Dips;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public String adUnitId;
    public BannerAdListener listener;
    public boolean destroyed;
    private int m_adHeight;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                m_adHeight = 50;
                removeAllViews();
                addView(new View(getContext()), new FrameLayout.LayoutParams(
                        Dips.asIntPixels(320, getContext()), Dips.asIntPixels(m_adHeight, getContext())));
                if (listener != null) {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public int getAdHeight() {
        return m_adHeight;
    }

    public void destroy() {
        destroyed = true;
        m_adHeight = 0;
        removeAllViews();
    }
}
