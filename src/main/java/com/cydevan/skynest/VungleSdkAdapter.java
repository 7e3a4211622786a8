/*
 * Connects the Vungle video ad SDK to the host's ad interface, reporting readiness, shown and
 * hidden states through m_listener. One static GlobalVungleEventListener is registered with the
 * SDK singleton. It sends availability events to every loaded adapter and playback events only to
 * the adapter that claimed the active slot in show. On its first run, load parses the appId and
 * initializes the SDK; after that, each load either reports a cached ad at once or starts a
 * one-minute watchdog that checks the cache. An ad is reported hidden only after both onAdEnd and
 * onVideoView have arrived, in either order.
 */
package com.cydevan.skynest;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cydevan.fusion.Globals;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

class VungleSdkAdapter extends AdsSdkBase implements EventListener {

    private static final String TAG = VungleSdkAdapter.class.getSimpleName();
    private static final int REQUEST_CODE = 1000;
    /**
     * 1000 * 60 = 60000 ms, logged as 60 s.
     */
    private static final int WATCHDOG_TIMEOUT = 1000 * 60; // global watchdog timer timeout (in ms)

    /**
     * Static and shared by every adapter instance; it is created by the first load and never set
     * back to null here, so only that first load parses the config and initializes the SDK.
     */
    private static GlobalVungleEventListener m_globalListener = null;

    /**
     * These two flags record which end callback has arrived; whichever arrives second triggers
     * notifyAdHidden.
     */
    private boolean m_onAdEndCalled = false;
    private boolean m_onVideoViewCalled = false;
    private VunglePub m_vungleSdk = null;
    private String m_appId = null; // the Vungle application id
    private boolean m_isAdVisible = false; // is an ad currently visible on screen for this adapter?
    private boolean m_videoWasFullyWatched = false;

    /**
     * Static because the SDK is a singleton, so several adapters pausing or resuming do not repeat
     * the SDK call.
     */
    private static boolean m_isVunglePaused = false; // has the vungle sdk been paused?

    private class GlobalVungleEventListener implements EventListener {

        /**
         * Every registered adapter; availability events are sent to all of them.
         */
        private HashSet<EventListener> m_listeners = new HashSet<EventListener>();
        /**
         * First come wins: setActiveListener is ignored while one is set, so if two adapters call
         * show, the first keeps the playback events.
         */
        private EventListener m_activeListener = null;
        /**
         * Non-null only while a timeout is pending; the Handler binds to the looper of the thread
         * that calls startTimer.
         */
        private Handler m_watchDog = null;

        public void setActiveListener(EventListener e) {
            if ((e != null) && (m_activeListener == null)) {
                m_activeListener = e;
            }
        }

        public void clearActiveListener(EventListener e) {
            if (e == m_activeListener) {
                m_activeListener = null;
            }
        }

        public void addListener(EventListener e) {
            if (e != null) {
                m_listeners.add(e);
            }
        }

        /**
         * Once the last adapter is removed, the pending check is cancelled and no adapter stays
         * active.
         */
        public void removeListener(EventListener e) {
            if (e != null) {
                m_listeners.remove(e);
            }
            if (m_listeners.isEmpty()) {
                stopTimer();
                m_activeListener = null;
            }
        }

        /**
         * Schedules a single check rather than a repeating one, and does nothing if a check is
         * already pending.
         */
        public void startTimer() {
            if (m_watchDog == null) {
                Log.d(TAG, String.format("Setting up timer (%d s) for checking ad availability", (WATCHDOG_TIMEOUT / 1000)));
                m_watchDog = new Handler();
                m_watchDog.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first, so a later startTimer can schedule again.
                        m_watchDog = null;
                        Log.d(TAG, "Timer expired, checking ad availability");
                        VunglePub sdk = VunglePub.getInstance();
                        if (sdk.isCachedAdAvailable()) {
                            Log.d(TAG, "An ad is cached and ready to be shown");
                            // Dispatched through this listener's own methods, so the result
                            // reaches every registered adapter, and an empty reason is passed when
                            // no ad is cached.
                            onCachedAdAvailable();
                        } else {
                            Log.d(TAG, "No ad is available at this moment");
                            onAdUnavailable("");
                        }
                    }
                }, WATCHDOG_TIMEOUT);
            }
        }

        public void stopTimer() {
            if (m_watchDog != null) {
                // A null token removes every callback and message on this handler.
                m_watchDog.removeCallbacksAndMessages(null);
                m_watchDog = null;
            }
        }

        @Override
        public void onAdEnd(final boolean wasCallToActionClicked) {
            // The active listener is read when the runnable runs on the UI thread, so an event
            // that arrives after the slot was cleared is dropped.
            Globals.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (m_activeListener != null) {
                        m_activeListener.onAdEnd(wasCallToActionClicked);
                    }
                }
            });
        }

        @Override
        public void onAdStart() {
            Globals.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (m_activeListener != null) {
                        m_activeListener.onAdStart();
                    }
                }
            });
        }

        @Override
        public void onAdUnavailable(final String reason) {
            Globals.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    for (EventListener e : m_listeners) {
                        e.onAdUnavailable(reason);
                    }
                    // Releasing the slot lets the next show claim it.
                    m_activeListener = null;
                }
            });
        }

        @Override
        public void onCachedAdAvailable() {
            Globals.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    for (EventListener e : m_listeners) {
                        e.onCachedAdAvailable();
                    }
                }
            });
        }

        @Override
        public void onVideoView(final boolean isCompletedView, final int watchedMillis, final int videoDurationMillis) {
            Globals.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (m_activeListener != null) {
                        m_activeListener.onVideoView(isCompletedView, watchedMillis, videoDurationMillis);
                    }
                }
            });
        }

    }

    private boolean isGooglePlayServicesAvailable() {
        boolean res = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(Globals.getActivity()) == ConnectionResult.SUCCESS);
        if (!res) {
            Log.e(TAG, "Google Play Services is out-of-date or missing");
        }
        return res;
    }

    /**
     * Needs both appId and the global listener. An IllegalStateException is logged and swallowed,
     * and the adapter then relies on the watchdog or SDK events.
     */
    private void initVungleSdk() {
        if ((m_appId == null) || (m_globalListener == null)) {
            Log.w(TAG, "appId or global listener is null");
            return;
        }
        try {
            m_vungleSdk.init(Globals.getActivity(), m_appId);
            m_vungleSdk.setEventListener(m_globalListener);
            Log.d(TAG, "Vungle SDK initialized");
        } catch (IllegalStateException e) {
            Log.w(TAG, String.format("An error has occurred while initializing Vungle SDK. %s", e.getMessage()));
        }
    }

    /**
     * Resets the per-show flags and reports 2 if the video was fully watched, otherwise 0. It then
     * releases the active slot and restarts the watchdog to detect the next cached ad.
     */
    private void notifyAdHidden() {
        m_onAdEndCalled = false;
        m_onVideoViewCalled = false;
        m_isAdVisible = false;

        if (m_videoWasFullyWatched) {
            Log.d(TAG, "The ad was fully watched, calling onAdHidden(COMPLETED)");
            m_listener.onAdHidden(2);
            m_videoWasFullyWatched = false;
        } else {
            Log.d(TAG, "The ad's playback was canceled, calling onAdHidden(CANCELED)");
            m_listener.onAdHidden(0);
        }
        m_globalListener.clearActiveListener(this);
        // create a new watchdog timer
        m_globalListener.stopTimer();
        m_globalListener.startTimer();
    }

    @Override
    void load(String config) {
        // Every load starts from a clean per-show state, whether this is the first adapter or a
        // later one.
        m_onAdEndCalled = false;
        m_onVideoViewCalled = false;
        m_isAdVisible = false;
        m_videoWasFullyWatched = false;
        m_vungleSdk = VunglePub.getInstance();
        if (m_globalListener == null) {
            m_globalListener = new GlobalVungleEventListener();
            // parse required ids from the given config JSON string
            try {
                JSONObject configJson = new JSONObject(config);
                if (configJson.has("appId")) {
                    m_appId = configJson.getString("appId");
                } else {
                    // A missing key ends the same way as malformed JSON.
                    throw new JSONException("configJson does not contain appId");
                }
                if ((m_appId == null) || m_appId.isEmpty()) {
                    throw new JSONException("Invalid configuration. appId is null or empty.");
                }
            } catch (JSONException e) {
                Log.w(TAG, String.format("An error has occurred while parsing JSON data. %s", e.getMessage()));
                // Returns before registering this adapter and before the cache check.
                return;
            }
            m_globalListener.addListener(this);
            if (isGooglePlayServicesAvailable()) {
                initVungleSdk();
            } else {
                // The SDK is not initialized, but control still falls through to the cache check
                // below.
                m_listener.onAdReady(false);
            }
        } else {
            m_globalListener.addListener(this);
        }
        // A cached ad is reported at once; otherwise the watchdog decides within a minute.
        if (m_vungleSdk.isCachedAdAvailable()) {
            m_listener.onAdReady(true);
        } else { // an ad is not available, start the watchdog timer
            m_globalListener.startTimer();
        }
    }

    @Override
    void show() {
        if (m_vungleSdk == null) {
            return;
        }
        // With no cached ad, reports a canceled hide (0), so the host does not wait for playback
        // that never starts.
        if (!m_vungleSdk.isCachedAdAvailable()) {
            if (m_listener != null) {
                m_listener.onAdHidden(0);
            }
            return;
        }
        if (m_globalListener != null) {
            // Claims the active slot so that onAdStart, onVideoView and onAdEnd are routed to this
            // adapter.
            m_globalListener.setActiveListener(this);
        }
        Log.d(TAG, "showing ad");
        m_vungleSdk.playAd();
    }

    @Override
    void hide() {
        // Vungle does not support ad hiding
    }

    @Override
    void destroy() {
        if (m_globalListener != null) {
            // If this was the last adapter, removeListener also stops the watchdog.
            m_globalListener.removeListener(this);
            m_globalListener.clearActiveListener(this);
        }
        m_vungleSdk = null;
    }

    @Override
    void onResume() {
        super.onResume();
        // The SDK is resumed only if it was paused through onPause.
        if (m_isVunglePaused && (m_vungleSdk != null)) {
            Log.d(TAG, "resuming vungle");
            m_vungleSdk.onResume();
            m_isVunglePaused = false;
        }
        // Returning with the ad still marked visible means no end callbacks arrived; the ad is
        // reported as canceled so the host is not stuck. Checked after the UI-thread messages
        // already queued, so end callbacks posted before the resume are handled first.
        new Handler().post(new Runnable() {
            public void run() {
                if (m_isAdVisible && (m_listener != null) && (m_globalListener != null)) {
                    // the ad was still marked visible when returning, treat it as canceled
                    m_videoWasFullyWatched = false;
                    notifyAdHidden();
                }
            }
        });
    }

    @Override
    void onPause() {
        super.onPause();
        // Paired with onResume through the static flag, so the SDK is paused once even if several
        // adapters receive onPause.
        if (!m_isVunglePaused && (m_vungleSdk != null)) {
            m_vungleSdk.onPause();
            m_isVunglePaused = true;
        }
    }

    @Override
    public void onAdEnd(boolean wasCallToActionClicked) {
        Log.d(TAG, "The user exited the ad view");
        // For example, if onVideoView(true, ...) arrived earlier, this call completes the pair and
        // reports hidden with 2.
        m_onAdEndCalled = true;
        if ((m_listener != null) && m_onVideoViewCalled) {
            notifyAdHidden();
        }
    }

    @Override
    public void onAdStart() {
        Log.d(TAG, "An ad is about to be shown");
        // No availability check runs while an ad is playing.
        m_globalListener.stopTimer();
        m_isAdVisible = true;
        if (m_listener != null) {
            m_listener.onAdShown();
        }
    }

    @Override
    public void onAdUnavailable(String reason) {
        // When no ad is on screen, this means no ad is ready; when one is visible, it means
        // playback failed.
        if (!m_isAdVisible) {
            if (m_listener != null) {
                m_listener.onAdReady(false);
            }
        } else {
            // The ad is currently visible, this call is because ad playback failed, call onAdHidden(CANCELED)
            Log.w(TAG, String.format("Ad playback failed. Ad not available! %s", reason));
            // Hidden is reported directly without notifyAdHidden, so the watchdog is not restarted
            // here.
            m_isAdVisible = false;
            if (m_listener != null) {
                m_listener.onAdHidden(0);
            }
        }
    }

    @Override
    public void onCachedAdAvailable() {
        Log.d(TAG, "An ad is cached and ready to be shown.");
        // Does not report readiness while an ad is on screen.
        m_globalListener.stopTimer();
        if (!m_isAdVisible && (m_listener != null)) {
            m_listener.onAdReady(true);
        }
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        Log.d(TAG, String.format("The ad was %s watched", (isCompletedView) ? "fully" : "partially"));
        m_onVideoViewCalled = true;
        // The value from the latest call decides whether notifyAdHidden reports completed or
        // canceled.
        m_videoWasFullyWatched = isCompletedView;
        if ((m_listener != null) && m_onAdEndCalled) {
            notifyAdHidden();
        }
    }

}
