/*
 * Wraps a MoPub banner view as a source of ads. load() reads appId and zoneId from a JSON string,
 * builds a MoPubView pinned to the top-right corner of the root view group, keeps it hidden and
 * requests an ad. MoPub's listener callbacks pass readiness and clicks on to m_listener. show()
 * and hide() slide the view down into place or up out of it over 700 ms and report the change, and
 * both do nothing until a load() has passed its configuration check.
 */
package com.cydevan.skynest;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.mopub.common.util.Dips;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.cydevan.fusion.Globals;

import org.json.JSONException;
import org.json.JSONObject;

class MoPubSdkBanner extends AdsSdkBase implements MoPubView.BannerAdListener {

	private static final String TAG = "MoPubSdkBanner";

	private String m_zoneId;
	/**
	 * Null until the first valid load(); the view's visibility doubles as the shown or hidden
	 * state that show() and hide() test.
	 */
	private MoPubView m_banner;

	@Override
	void load(String parameters) {
		// A parse failure or a missing key leaves appId null, so load() logs and returns without
		// touching any existing banner.
		String appId = null;
		try {
			JSONObject parameterJson = new JSONObject(parameters);

			if (parameterJson.has("appId")) {
				appId = parameterJson.getString("appId");
			}
			// m_zoneId survives between calls, so a later load() whose JSON lacks zoneId reuses
			// the previous one.
			if (parameterJson.has("zoneId")) {
				m_zoneId = parameterJson.getString("zoneId");
			}
		} catch (JSONException e) {
		}

		if (appId == null || m_zoneId == null) {
			Log.e(TAG, "Invalid configuration");
			return;
		}

		// A repeated load() swaps the view, so the old one must leave the root first or two
		// banners would stack in the same corner, and is destroyed so it stops refreshing.
		if (m_banner != null) {
			Globals.getRootViewGroup().removeView(m_banner);
			m_banner.destroy();
		}

		m_banner = new MoPubView(Globals.getActivity());
		m_banner.setAdUnitId(m_zoneId);
		m_banner.setBannerAdListener(this);

		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		m_banner.setLayoutParams(rParams);
		// Starting GONE keeps the banner off screen while it loads; only show() makes it visible.
		m_banner.setVisibility(View.GONE);
		Globals.getRootViewGroup().addView(m_banner);

		m_banner.loadAd();
	}

	@Override
	void show() {
		if (m_banner == null || m_banner.getVisibility() == View.VISIBLE) {
			return;
		}
		
		m_banner.setVisibility(View.VISIBLE);
		// getAdHeight() is in dips and is converted to pixels, so a 50 dp banner at density 2
		// starts its slide 100 px above its final place.
		int height = Dips.asIntPixels(m_banner.getAdHeight(), Globals.getActivity());
		TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
		anim.setDuration(700);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (m_listener != null) {
					m_listener.onAdSizeChanged(m_banner.getWidth(), m_banner.getHeight());
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		m_banner.startAnimation(anim);

		if (m_listener != null) {
			m_listener.onAdShown();
		}
	}

	@Override
	void hide() {
		if (m_banner == null || m_banner.getVisibility() == View.GONE) {
			return;
		}

		// The slide distance uses the current pixel height of the view rather than the ad height
		// that show() used.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -m_banner.getHeight());
		anim.setDuration(700);
		m_banner.startAnimation(anim);
		m_banner.setVisibility(View.GONE);

		if (m_listener != null) {
			m_listener.onAdHidden(2);
		}
	}

	@Override
	void destroy() {
		if (m_banner != null) {
			Globals.getRootViewGroup().removeView(m_banner);
			m_banner.destroy();
		}
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		Log.d(TAG, "Banner loaded successfully.");
		if (m_listener != null) {
			// onAdReady(true) here and onAdReady(false) on failure are the only signals that a
			// requested ad arrived.
			m_listener.onAdReady(true);
		}
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		Log.d(TAG, "Banner failed to load with error: " + errorCode.toString());
		if (m_listener != null) {
			m_listener.onAdReady(false);
		}
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
		Log.d(TAG, "Banner expanded.");
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		Log.d(TAG, "Banner clicked.");
		if (m_listener != null) {
			m_listener.onClick();
		}
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
		Log.d(TAG, "Banner collapsed.");
	}
}
