/*
 * Connects an ad library's rewarded video zone to the shared ad listener. load reads a JSON config
 * and configures the library once per process. It then registers for availability changes and
 * starts a 60-second watchdog that reports "not ready" unless the zone turns active. Availability
 * callbacks cancel the watchdog and forward readiness, and show plays a video for the first
 * configured zone. Start and finish callbacks track visibility and report shown and hidden
 * results, and onResume reports an ad that never finished as canceled.
 */
package com.cydevan.skynest;

import android.os.Handler;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.cydevan.fusion.Globals;

import org.json.JSONException;
import org.json.JSONObject;

class AdColonySdk extends AdsSdkBase implements AdColonyAdListener, AdColonyAdAvailabilityListener
{

    private static final String TAG = "AdColonySdk";
    private static final int WATCHDOG_TIMEOUT = 60000; // milliseconds
    /**
     * Static, so the flag is shared by every instance: configure runs at most once per process,
     * and later loads only query the zone status.
     */
    private static boolean m_isConfigured = false;
    private Handler m_configureWatchdog;
    private String m_zoneId;
    private boolean m_adVisible;
    
    @Override
    void load(String adConfig)
    {
        String appId = null;
        String allZoneIds = null;
        String store = null;
        
        // A parse failure is swallowed and leaves the values null, so the check below logs
        // "Invalid configuration" and returns.
        try {
            JSONObject json = new JSONObject(adConfig);
            if (json.has("appId"))
                appId = json.getString("appId");
            if (json.has("zoneId"))
                allZoneIds = json.getString("zoneId");
            if (json.has("store"))
                store = json.getString("store");
        } catch (JSONException e) {
        }

        // Splits on runs of whitespace or commas, for example "z1, z2 z3" gives [z1, z2, z3]. All
        // of them go to configure, but only the first is shown and watched.
        String[] zoneIds = allZoneIds != null ? allZoneIds.split("[\\s,]+") : new String[0];
        if (appId == null || zoneIds.length == 0) {
            Log.e(TAG, "Invalid configuration");
            return;
        }
        
        m_zoneId = zoneIds[0];
        // Cleared only when the library is already configured and the zone is already active; then
        // readiness is reported at once and no watchdog is needed.
        boolean setupTimer = true;
        
        // Configure AdColony only once
        if (!m_isConfigured) {
            m_isConfigured = true;
            // A store of "amazon" yields "version:1.0,store:amazon"; any other or missing store
            // yields "version:1.0,store:google".
            String options = "version:1.0,store:";
            if (store != null && store.equals("amazon")) {
                options += store;
            } else {
                options += "google";
            }
            
            AdColony.configure(Globals.getActivity(), options, appId, zoneIds);
        } else {
            // Already configured, check current zone status:
            if ("active".equals(AdColony.statusForZone(m_zoneId))) {
                setupTimer = false;
                if (m_listener != null)
                    m_listener.onAdReady(true);
            }
        }
        
        AdColony.addAdAvailabilityListener(this);
        
        // Start watchdog timer
        // This will call onAdReady(false) after a certain timeout if no ad becomes available
        if (setupTimer) {
            // The no-argument Handler binds to the calling thread's Looper, so load must run on a
            // thread that has one.
            m_configureWatchdog = new Handler();
            m_configureWatchdog.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecks the status when the timer fires, so a zone that became active
                    // without a callback is not reported as failed.
                    if (!"active".equals(AdColony.statusForZone(m_zoneId)) && m_listener != null) {
                        m_listener.onAdReady(false);
                    }
                }
            }, WATCHDOG_TIMEOUT);
        }
    }

    @Override
    void show()
    {
        AdColonyVideoAd ad = new AdColonyVideoAd(m_zoneId).withListener(this);
        // If no video is ready, nothing plays and no listener callback follows.
        if (ad.isReady()) {
            ad.show();
        }
    }

    @Override
    void hide()
    {
        AdColony.cancelVideo();
    }

    @Override
    void destroy()
    {
        AdColony.removeAdAvailabilityListener(this);
        
        // Null when no timer was started or an availability change already cleared it.
        if (m_configureWatchdog != null) {
            m_configureWatchdog.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id)
    {
        // Changes for other zones are ignored, and so are all changes while no listener is set; in
        // that case the watchdog stays pending.
        if (m_listener != null && m_zoneId.equals(zone_id)) {
            if (m_configureWatchdog != null) {
                // Removing the pending runnable keeps a later timeout from contradicting the real
                // availability result.
                m_configureWatchdog.removeCallbacksAndMessages(null);
                m_configureWatchdog = null;
            }
            m_listener.onAdReady(available);
        }
    }
    
    @Override
    public void onAdColonyAdStarted(AdColonyAd ad)
    {
        m_adVisible = true;
        if (m_listener != null) {
            m_listener.onAdShown();
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad)
    {
        m_adVisible = false;
        if (m_listener != null) {
            // 4 = error, 2 = finished, 0 = canceled
            int result = 4;
            // A shown ad counts as finished even if it was also canceled.
            if (ad.shown()) {
                result = 2;
            } else if (ad.canceled()) {
                result = 0;
            }
            m_listener.onAdHidden(result);
        }
    }
    
    @Override
    public void onResume()
    {
        AdColony.resume(Globals.getActivity());
        // The flag is still set only if a start arrived without a matching finish callback.
        if (m_adVisible) {
            if (m_listener != null) {
                // Ad was still visible when resuming: report it as canceled
                m_listener.onAdHidden(0);
            }
        }
        // Resetting here keeps a second resume from reporting the same ad again.
        m_adVisible = false;
    }

    @Override
    public void onPause()
    {
        AdColony.pause();
    }
}
