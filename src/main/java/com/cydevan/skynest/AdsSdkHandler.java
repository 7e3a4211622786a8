/*
 * Native code creates one handler per ad network and drives it through load, show, hide, destroy
 * and the lifecycle calls, each of which moves to the UI thread before touching the adapter. The
 * adapter is built by reflection from its class name and reports events through the Listener
 * methods. Each of those moves to the game's GL thread and passes m_handle to the matching native
 * method. If the adapter cannot be built, m_sdk stays null, commands are dropped and no events
 * come back.
 */
package com.cydevan.skynest;

import android.util.Log;

import com.cydevan.fusion.Globals;

//////////////////////////////////////////////////////////////////////////////////////////////
// AdsSdkHandler - Native handler for one ad adapter
//////////////////////////////////////////////////////////////////////////////////////////////
public class AdsSdkHandler implements AdsSdkBase.Listener {
	private static final String TAG = "AdsSdkHandler";

	/**
	 * Opaque native value, passed back unchanged with each event.
	 */
	private final long m_handle;
	private AdsSdkBase m_sdk;

	/**
	 * sdkName is the adapter's class name in this package, e.g. "AdColonySdk".
	 */
	public AdsSdkHandler(long handle, String sdkName) {
		m_handle = handle;
		try {
			// A class that is missing, has no no-argument constructor or does not extend
			// AdsSdkBase lands in the catch and leaves m_sdk null.
			m_sdk = (AdsSdkBase) Class.forName(AdsSdkHandler.class.getPackage().getName() + "." + sdkName)
					.getDeclaredConstructor().newInstance();
			// Connects the adapter's events to this handler, which forwards them to native code.
			m_sdk.m_listener = this;
		} catch (Exception e) {
			Log.e(TAG, "Unknown ads sdk " + sdkName, e);
		}
	}

	public void load(final String json) {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {
			if (m_sdk != null) {
				m_sdk.load(json);
			}
		}});
	}

	public void show() {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {
			if (m_sdk != null) {
				m_sdk.show();
			}
		}});
	}

	public void hide() {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {
			if (m_sdk != null) {
				m_sdk.hide();
			}
		}});
	}

	public void destroy() {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {
			if (m_sdk != null) {
				m_sdk.destroy();
			}
		}});
	}

	public void onResume() {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {
			if (m_sdk != null) {
				m_sdk.onResume();
			}
		}});
	}

	public void onPause() {
		Globals.getActivity().runOnUiThread(new Runnable() { public void run() {
			if (m_sdk != null) {
				m_sdk.onPause();
			}
		}});
	}

	@Override
	public void onAdReady(final boolean ready) {
		// The native call runs later on the GL thread, with the values captured at the moment of
		// the event.
		Globals.runOnGLThread(new Runnable() { public void run() {
			onNativeAdReady(m_handle, ready);
		}});
	}

	@Override
	public void onAdShown() {
		Globals.runOnGLThread(new Runnable() { public void run() {
			onNativeAdShown(m_handle);
		}});
	}

	@Override
	public void onAdHidden(final int code) {
		Globals.runOnGLThread(new Runnable() { public void run() {
			onNativeAdHidden(m_handle, code);
		}});
	}

	@Override
	public void onAdSizeChanged(final int width, final int height) {
		Globals.runOnGLThread(new Runnable() { public void run() {
			onNativeAdSizeChanged(m_handle, width, height);
		}});
	}

	@Override
	public void onClick() {
		Globals.runOnGLThread(new Runnable() { public void run() {
			onNativeClick(m_handle);
		}});
	}

	private native void onNativeAdReady(long handle, boolean ready);
	private native void onNativeAdShown(long handle);
	private native void onNativeAdHidden(long handle, int code);
	private native void onNativeAdSizeChanged(long handle, int width, int height);
	private native void onNativeClick(long handle);
}
