/*
 * Wraps a MoPub full-screen interstitial. load() reads appId and zoneId from JSON, destroys any
 * previous interstitial, builds a new one and requests an ad. show() displays it only once MoPub
 * reports it ready, and MoPub callbacks pass readiness, display and clicks on to m_listener.
 * m_adVisible links onInterstitialShown() to whichever of onResume() and onInterstitialDismissed()
 * comes first, so each close is reported once: with 0 from onResume() and with 2 from the
 * dismissal.
 */
package com.cydevan.skynest;

import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.cydevan.fusion.Globals;

import org.json.JSONException;
import org.json.JSONObject;

class MoPubSdkInterstitial extends AdsSdkBase implements MoPubInterstitial.InterstitialAdListener {

	private static final String TAG = "MoPubSdkInterstitial";

	private String m_zoneId;
	/**
	 * True from onInterstitialShown() until the first close report.
	 */
	private boolean m_adVisible;
	private MoPubInterstitial m_interstitial;

	/**
	 * Each load() creates a new interstitial and destroys the one it replaces.
	 */
	@Override
	void load(String parameters) {
		String appId = null;
		try {
			JSONObject parameterJson = new JSONObject(parameters);

			if (parameterJson.has("appId")) {
				appId = parameterJson.getString("appId");
			}
			if (parameterJson.has("zoneId")) {
				m_zoneId = parameterJson.getString("zoneId");
			}
		} catch (JSONException e) {
		}

		// As in the banner, appId is only checked for presence, and an invalid configuration keeps
		// the previous interstitial.
		if (appId == null || m_zoneId == null) {
			Log.e(TAG, "Invalid configuration");
			return;
		}

		if (m_interstitial != null) {
			m_interstitial.destroy();
		}
		m_interstitial = new MoPubInterstitial(Globals.getActivity(), m_zoneId);
		m_interstitial.setInterstitialAdListener(this);

		m_interstitial.load();
	}

	@Override
	void show() {
		// Before a load completes, or after it fails, show() does nothing and sends no callback.
		if (m_interstitial != null && m_interstitial.isReady()) {
			m_interstitial.show();
		}
	}

	/**
	 * The interstitial is closed by the user, so hide() has nothing to do.
	 */
	@Override
	void hide() {
	}

	@Override
	void destroy() {
		if (m_interstitial != null) {
			m_interstitial.destroy();
		}
	}

	@Override
	public void onResume() {
		// A resume with no ad on screen sends nothing; clearing the flag afterwards still makes a
		// later dismissal silent.
		if (m_adVisible && m_listener != null) {
			m_listener.onAdHidden(0);
		}
		m_adVisible = false;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		Log.d(TAG, "Interstitial loaded successfully.");
		if (m_listener != null) {
			m_listener.onAdReady(true);
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		Log.d(TAG, "Interstitial failed to load with error: " + errorCode.toString());
		if (m_listener != null) {
			m_listener.onAdReady(false);
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		Log.d(TAG, "Interstitial shown.");

		// Set here so onResume() can tell an ad was on screen; whichever of onResume() and
		// onInterstitialDismissed() comes first reports the close and clears it.
		m_adVisible = true;
		if (m_listener != null) {
			m_listener.onAdShown();
		}
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		Log.d(TAG, "Interstitial clicked.");
		if (m_listener != null) {
			m_listener.onClick();
		}
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		Log.d(TAG, "Interstitial dismissed.");

		// A close that onResume() already reported is not reported again.
		if (m_adVisible && m_listener != null) {
			m_listener.onAdHidden(2);
		}
		m_adVisible = false;
	}
}
