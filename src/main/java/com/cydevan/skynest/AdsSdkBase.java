package com.cydevan.skynest;

/**
 * Base of the ad network adapters; each reports to its m_listener.
 */
abstract class AdsSdkBase {

	interface Listener {
		void onAdReady(boolean ready);
		void onAdShown();
		/** code: 0 canceled, 2 finished, 4 error */
		void onAdHidden(int code);
		void onAdSizeChanged(int width, int height);
		void onClick();
	}

	/**
	 * Adapters are built by reflection with no arguments and get this listener afterwards, so it
	 * is null inside their constructors.
	 */
	protected Listener m_listener;

	/**
	 * AdsSdkHandler calls these on the UI thread.
	 */
	abstract void load(String json);
	abstract void show();
	abstract void hide();
	abstract void destroy();

	void onResume() {
	}

	void onPause() {
	}
}
