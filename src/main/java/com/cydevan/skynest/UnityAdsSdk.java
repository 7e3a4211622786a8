/*
 * Connects the game's generic ad interface to the Unity Ads SDK, which is initialized once per
 * process. Each instance reads its app and zone ids in load and registers with one static
 * SdkListener. It reports readiness through m_listener when the shared fetch answers or a watchdog
 * expires. show makes the instance the current listener, so the SDK's show, hide and video
 * callbacks reach only it, while fetch results go to every registered instance.
 */
package com.cydevan.skynest;

import android.os.Handler;
import android.util.Log;

import com.cydevan.fusion.Globals;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class UnityAdsSdk extends AdsSdkBase implements IUnityAdsListener {
    private final static String TAG = "UnityAdsSdk";
    private final static int WATCHDOG_TIMEOUT = 60000;

    /**
     * Static so every instance shares one SDK registration: the first valid load creates it and
     * calls UnityAds.init, and later loads only join it.
     */
    private static SdkListener m_sdkListener = null;

    /**
     * Set in onShow and cleared by whichever of onVideoCompleted or onHide reports first, so the
     * hidden event reaches m_listener at most once per show.
     */
    private boolean m_adVisible;
    // Starts as the game's own orientation, so a resume before any ad was shown keeps it.
    private int m_orientation = Globals.getActivity().getRequestedOrientation();
    private String m_zoneId;
    private Handler m_configureWatchdog;

    @Override void load(String jsonConfig) {
        String appId = null;
        try {
            JSONObject config = new JSONObject(jsonConfig);
            if (config.has("appId")) {
                appId = config.getString("appId");
            }

            if (config.has("zoneId")) {
                m_zoneId = config.getString("zoneId");
            }
        }
        catch (JSONException e) {}

        // Malformed JSON and a missing key both end here, because the swallowed parse error leaves
        // a field null, and no readiness is reported.
        if (appId == null || m_zoneId == null) {
            Log.e(TAG, "Invalid configuration");
            return;
        }

        if (m_sdkListener == null) {
            m_sdkListener = new SdkListener();
            m_sdkListener.addListener(this);
            UnityAds.init(Globals.getActivity(), appId, m_sdkListener);
        }
        else {
            m_sdkListener.addListener(this);
            // Ads already fetched for an earlier instance will not raise a new fetch callback, so
            // readiness is reported straight away.
            if (UnityAds.canShow() && UnityAds.canShowAds()) {
                onFetchCompleted();
            }
            else {
                // If ads are not ready yet, wait up to 60 seconds (WATCHDOG_TIMEOUT) for the shared
                // fetch to answer, else report ready or failed once from the SDK's state then.
                m_configureWatchdog = new Handler();
                m_configureWatchdog.postDelayed(new Runnable() {
                    public void run() {
                        if (UnityAds.canShow() && UnityAds.canShowAds()) {
                            onFetchCompleted();
                        }
                        else {
                            onFetchFailed();
                        }
                    }
                }, WATCHDOG_TIMEOUT);
            }
        }
    }

    @Override void show() {
        if (UnityAds.canShow() && UnityAds.canShowAds()) {
            // If the SDK is not ready, nothing is shown and no callback follows. Routing must be
            // set before show so the SDK's onShow reaches this instance.
            m_sdkListener.setCurrentListener(this);
            UnityAds.setZone(m_zoneId);
            UnityAds.show();
        }
    }

    @Override void hide() {}

    /**
     * Removing this instance also clears it as the current listener if it was showing, and cancels
     * a pending watchdog so it cannot report after destruction.
     */
    @Override void destroy() {
        if (m_sdkListener != null) {
            m_sdkListener.removeListener(this);
        }

        if (m_configureWatchdog != null) {
            m_configureWatchdog.removeCallbacksAndMessages(null);
        }
    }

    public void onFetchCompleted() {
        // The shared fetch's own answer stands for the watchdog's, so it is reported once.
        if (m_configureWatchdog != null)
            m_configureWatchdog.removeCallbacksAndMessages(null);
        if (m_listener != null)
            m_listener.onAdReady(true);
    }

    public void onFetchFailed() {
        if (m_configureWatchdog != null)
            m_configureWatchdog.removeCallbacksAndMessages(null);
        if (m_listener != null)
            m_listener.onAdReady(false);
    }

    public void onShow() {
        m_adVisible = true;
        if (m_listener != null)
            m_listener.onAdShown();

        m_orientation = Globals.getActivity().getRequestedOrientation();
    }

    public void onHide() {
        if (m_listener != null && m_adVisible)
            m_listener.onAdHidden(2);
        m_adVisible = false;

        // if the ad cannot be shown anymore, report a fetch failure to the other listeners
        if (!UnityAds.canShow() || !UnityAds.canShowAds()) {
            // Runs before the current listener is cleared, so the instance that just showed is
            // skipped: with A showing and B waiting, only B gets onFetchFailed.
            m_sdkListener.onFetchFailed();
        }

        m_sdkListener.setCurrentListener(null);
        // Restores the orientation saved in onShow, or the game's own orientation if no show was
        // recorded.
        Globals.getActivity().setRequestedOrientation(m_orientation);
    }

    public void onVideoStarted() {}
    public void onVideoCompleted(String itemKey, boolean skipped) {
        if (m_listener != null && m_adVisible)
            m_listener.onAdHidden(skipped ? 0 : 2);
        m_adVisible = false;
        Globals.getActivity().setRequestedOrientation(m_orientation);
    }
    public void onResume() {
        UnityAds.changeActivity(Globals.getActivity());
        Globals.getActivity().setRequestedOrientation(m_orientation);
    }
    public void onPause() {}

    /**
     * Shares the single SDK callback among instances: fetch results go to all registered
     * instances, while per-ad events go only to the one set by setCurrentListener and are dropped
     * when none is set.
     */
    class SdkListener implements IUnityAdsListener {
        private ArrayList<IUnityAdsListener> m_listeners = new ArrayList<IUnityAdsListener>();
        private IUnityAdsListener m_currentListener;

        void addListener(IUnityAdsListener l) {
            m_listeners.add(l);
        }

        void removeListener(IUnityAdsListener l) {
            m_listeners.remove(l);
            if (m_currentListener == l) {
                m_currentListener = null;
            }
        }

        void setCurrentListener(IUnityAdsListener l) {
            m_currentListener = l;
        }

        public void onFetchCompleted() {
            for (IUnityAdsListener l : m_listeners) {
                l.onFetchCompleted();
            }
        }

        /**
         * The current listener is excluded, so an instance that is showing does not receive a
         * failure for its own ad.
         */
        public void onFetchFailed() {
            for (IUnityAdsListener l : m_listeners) {
                if (l != m_currentListener) {
                    l.onFetchFailed();
                }
            }
        }

        public void onShow() {
            if (m_currentListener != null) {
                m_currentListener.onShow();
            }
        }

        public void onHide() {
            if (m_currentListener != null) {
                m_currentListener.onHide();
            }
        }

        public void onVideoStarted() {
            if (m_currentListener != null) {
                m_currentListener.onVideoStarted();
            }
        }

        public void onVideoCompleted(String itemKey, boolean skipped) {
            if (m_currentListener != null) {
                m_currentListener.onVideoCompleted(itemKey, skipped);
            }
        }
    }
}
