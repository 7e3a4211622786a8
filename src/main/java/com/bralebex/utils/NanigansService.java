/*
 * Forwards the user id, events and purchases to the Nanigans SDK. Each event or purchase is
 * tracked on a new background thread so the caller does not block.
 */
package com.bralebex.utils;

import android.util.Log;

import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

import java.util.Locale;

public class NanigansService {
	private static final String TAG = NanigansService.class.getName();

	public static void setUserId(String uid) {
		Log.d(TAG, "set user id " + uid);
		NanigansEventManager.getInstance().setUserId(uid);
	}

	public static void trackEvent(final String type, final String name) {
		Log.d(TAG, "trackEvent " + type + " " + name);

		new Thread(new Runnable() {
     @Override
     public void run() {

     		// The type is upper-cased with Locale.US and looked up as an enum constant by name. An
     		// unknown type throws IllegalArgumentException inside the thread, where nothing
     		// catches it.
     		NanigansEventManager.getInstance().trackNanigansEvent(NanigansEventManager.TYPE.valueOf(type.toUpperCase(Locale.US)), name);

		    Log.d(TAG, "trackEvent finish");
     }
    }).start();
	}

	public static void trackPurchase(final String sku, float price, final int quantity, final String currency) {
		Log.d(TAG, String.format("trackPurchase %s %f %d %s", sku, price, quantity, currency));

		// The total is converted to whole cents; for example, a price of 0.99 with quantity 3
		// rounds to 297.
		final float priceInCents = Math.round(price * quantity * 100);
		Runnable trackTask = new Runnable() {
		     @Override
		     public void run() {
		     		NanigansEventManager.getInstance().trackPurchase(priceInCents, sku, quantity, new NanigansEventParameter("currency", currency));
				    Log.d(TAG, "trackPurchase finish");
		     }
    	};

    	new Thread(trackTask).start();
	}
}
