/*
 * Connects Google Play in-app billing to the native game code. onCreate builds the IabHelper and
 * starts setup. requestProducts, buy and consumeProduct then start asynchronous helper calls, and
 * their listeners post each result to the GL thread through the native callbacks. The helper, the
 * activity, the last queried inventory and the product id of the last purchase started are shared
 * in static fields. onCreate must run first, and requestProducts must succeed before any code that
 * reads sInventory, because those readers do not check it for null. The activity must forward its
 * results to onActivityResult so a purchase flow can finish.
 */
package com.bralebex.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.chartboost.sdk.Tracking.CBAnalytics;
import com.bralebex.utils.googleplayiab.IabHelper;
import com.bralebex.utils.googleplayiab.IabResult;
import com.bralebex.utils.googleplayiab.Inventory;
import com.bralebex.utils.googleplayiab.Purchase;
import com.bralebex.utils.googleplayiab.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStoreService {
	private static final int PurchaseRequestCode = 728748;
	protected static final String TAG = GooglePlayStoreService.class.getName();
	private static final String playPubKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

	private static IabHelper mHelper;
	private static Cocos2dxActivity sActivity = null;
	/**
	 * Set by buy, so a failed purchase that comes back without a Purchase object can still report
	 * which product it was for.
	 */
	private static String sCurrentBuyingProductId = null;
	/**
	 * Null until the first successful inventory query. After that, successful buys add purchases
	 * to it and successful consumes remove them.
	 */
	protected static Inventory sInventory;

	/**
	 * Holds one SKU in a flat form that is sent to the native side as JSON. own is 1 when the last
	 * query found an accepted purchase for the SKU, otherwise 0.
	 */
	static class ProductInfo {
		public String productId, currencyCode, title;
		public float price;
		public int own = 0;

		public JSONObject toJson() throws JSONException {
			JSONObject j = new JSONObject();
			j.put("productId", this.productId);
			j.put("currencyCode", this.currencyCode);
			j.put("price", this.price);
			j.put("title", this.title);
			j.put("own", this.own);
			return j;
		}

		public void fromSkuDetail(SkuDetails detail) {
			this.productId = detail.getSku();
			this.currencyCode = detail.getCurrencyCode();
			// The price is narrowed to float before it goes into the JSON.
			this.price = (float) detail.getPriceFloat();
			this.title = detail.getTitle();
			this.own = 0;
		}
	}

	/**
	 * Returns true only when a helper exists and the helper reports the result as handled; false
	 * tells the activity to handle the result itself.
	 */
	public static boolean onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		Log.d(TAG, String.format("onActivityResult(%d, %d, %s) thread %s", requestCode, resultCode,
				data, Thread.currentThread()));
		if (mHelper != null) {
			// Pass on the activity result to the helper for handling
			return mHelper.handleActivityResult(requestCode, resultCode, data);
		} else {
			return false;
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	private static IabHelper.QueryInventoryFinishedListener sQueryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;
			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				triggerRequestProductFinish(false, null);
				return;
			}

			Log.d(TAG, "Query inventory was successful." + inventory.toString());

			ArrayList<ProductInfo> pinfos = new ArrayList<ProductInfo>();
			// Builds one entry per SKU in the inventory's detail map, so the JSON array follows
			// the map's iteration order.
			for (SkuDetails detail : inventory.mSkuMap.values()) {
				ProductInfo pinfo = new ProductInfo();
				pinfo.fromSkuDetail(detail);

				// mark products that are already owned
				Purchase purchase = inventory.getPurchase(pinfo.productId);
				if (purchase != null && verifyDeveloperPayload(purchase)) {
					pinfo.own = 1;
				}
				pinfos.add(pinfo);
			}

			JSONArray jpinfos = new JSONArray();
			for (ProductInfo pinfo : pinfos) {
				// If one product's JSON cannot be built, it is logged and left out, and the other
				// products are still sent.
				try {
					jpinfos.put(pinfo.toJson());
				}
				catch (JSONException e) {
					Log.e(TAG, "Error when construct json for product info");
					e.printStackTrace();
				}
			}
			String json = jpinfos.toString();
			triggerRequestProductFinish(true, json);
			sInventory = inventory;
			Log.d(TAG, "Initial inventory query finished." + json);
		}

		// The native callbacks are run on the GL thread, so the call is posted through the
		// activity stored by onCreate.
		private void triggerRequestProductFinish(final boolean ok, final String pinfojson) {
			sActivity.runOnGLThread(new Runnable(){ 
		        @Override
		        public void run() {
		          onRequestProductFinish(ok, pinfojson);
		        }});
		}
	};

	protected static void trackPurchase(Purchase purchase) {
		Log.d(TAG, "track purchase " + purchase);
		try {
			if (purchase != null) {
				// Any exception here, such as one from a null inventory or missing SKU details, is
				// logged and swallowed, so a tracking failure never reaches the purchase listener.
				SkuDetails skuDetails = sInventory.getSkuDetails(purchase.getSku());
				CBAnalytics.trackInAppGooglePlayPurchaseEvent(skuDetails.getTitle(),
						skuDetails.getDescription(), skuDetails.getPrice(),
						skuDetails.getCurrencyCode(), purchase.getSku(),
						purchase.getOriginalJson(), purchase.getSignature());
			}
		}
		catch (Exception e) {
			Log.e(TAG, "track purchase exception " + e);
			e.printStackTrace();
		}
	}

	private static IabHelper.OnConsumeMultiFinishedListener sConsumeListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			// Purchases and results are paired by index. On success the native side gets the SKU
			// and the purchase is removed from sInventory; on failure it gets an empty string. The
			// loop stops once the helper has been disposed.
			for (int i = 0; i < results.size(); ++i) {
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
				if (mHelper == null) break;

				if (result.isSuccess()) {
					Log.d(TAG, "Consumption successful. Provisioning.");
					triggerConsumeFinish(purchase.getSku());
					sInventory.erasePurchase(purchase.getSku());
				}
				else {
					Log.d(TAG, "Error while consuming: " + result);
					triggerConsumeFinish("");
				}
				Log.d(TAG, "End consumption flow.");
			}
		}

		private void triggerConsumeFinish(final String pid) {
			sActivity.runOnGLThread(new Runnable(){ 
		        @Override
		        public void run() {
		          onConsumeFinish(pid);
		        }});
		}
	};

	// Called when a purchase is complete
	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);
				// On failure the purchase can be null, so the id remembered by buy is reported
				// instead.
				if (purchase == null) triggerBuyFinish(sCurrentBuyingProductId, false);
				else triggerBuyFinish(purchase.getSku(), false);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.e(TAG, "Error purchasing. Authenticity verification failed.");
				triggerBuyFinish(purchase.getSku(), false);
				return;
			}

			Log.d(TAG, "Purchase successful.");
			// Recorded in sInventory so that a later consumeProduct call can find the purchase by
			// its SKU.
			sInventory.addPurchase(purchase);
			triggerBuyFinish(purchase.getSku(), true);
			// Tracking runs after the native callback has been queued, and it reads SKU details
			// from sInventory.
			trackPurchase(purchase);
			Log.d(TAG, "Purchase done.");
		}

		private void triggerBuyFinish(final String sku, final boolean success) {
			sActivity.runOnGLThread(new Runnable(){ 
		        @Override
		        public void run() {
		          onBuyFinish(sku, success);
		        }});
		}
	};

	/** Generates the developer payload attached to a purchase. */
	protected static String genDeveloperPayload() {
		return "";
	}

	// The payload is not checked; every purchase is accepted.
	protected static boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	/**
	 * Clearing mHelper makes the query and purchase listeners return and the consume loop stop
	 * when they fire later. Any call that uses the helper afterwards needs onCreate to run again.
	 */
	public static void onDestroy() {
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	public static void onCreate(Cocos2dxActivity appActivity) {
		sActivity = appActivity;
		Log.d(TAG, "package: " + sActivity.getPackageName());
		mHelper = new IabHelper(sActivity, playPubKey);
		mHelper.enableDebugLogging(true);

		// Setup runs asynchronously. A failure is reported to onSetupFinish before the disposal
		// check, while success is reported only if the helper still exists.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					triggerOnSetupFinish(false);
					return;
				}

				// Have we been disposed of in the meantime?
				if (mHelper == null) return;

				// No inventory query is made here; the native side must call requestProducts.
				triggerOnSetupFinish(true);
				// IAB is available; inventory is queried later on request.
				Log.d(TAG, "Setup successful. Querying inventory.");
			}

			private void triggerOnSetupFinish(final boolean success) {
				sActivity.runOnGLThread(new Runnable() { 
			        @Override
			        public void run() {
			          onSetupFinish(success);
			        }});
			}
		});
	}

	/**
	 * These are implemented in native code and are only called from the trigger helpers, on the GL
	 * thread.
	 */
	protected static native void onSetupFinish(boolean success);
	protected static native void onRequestProductFinish(boolean ok, String productsJson);
	protected static native void onBuyFinish(String sku, boolean success);
	protected static native void onConsumeFinish(String productId);

	/**
	 * Expects a JSON array of SKU strings, such as ["a","b"], and queries them with details.
	 * Malformed JSON or a missing helper is caught and logged, and in that case
	 * onRequestProductFinish is never called.
	 */
	public static void requestProducts(String productIdJson) {
		Log.d(TAG, "request products: " + productIdJson);
		try {
			JSONArray jpids = new JSONArray(productIdJson);
			List<String> skus = new ArrayList<String>();
			for (int i = 0; i < jpids.length(); ++i) {
				skus.add(jpids.getString(i));
			}
			mHelper.queryInventoryAsync(true, skus, sQueryListener);
		}
		catch (Exception e) {
			Log.e(TAG, "Invalid product ids " + productIdJson);
			e.printStackTrace();
		}
	}

	/**
	 * Each id in the JSON array is looked up in sInventory, and the lookup result is added as it
	 * is. Any exception is logged, and in that case onConsumeFinish is never called.
	 */
	public static void consumeProduct(String productIdJson) {
		Log.d(TAG, "consume product " + productIdJson);
		List<Purchase> purchases = new ArrayList<Purchase>();
		try {
			JSONArray pids = new JSONArray(productIdJson);
			for (int i = 0; i < pids.length(); ++i) {
				purchases.add(sInventory.getPurchase(pids.getString(i)));
			}
			Log.d(TAG, "consume product list " + purchases);
			mHelper.consumeAsync(purchases, sConsumeListener);
		}
		catch (Exception e) {
			Log.e(TAG, "consume error " + e);
			e.printStackTrace();
		}
	}

	/**
	 * The result comes back through onActivityResult to mPurchaseListener. Unlike the other entry
	 * points, this method has no exception handling.
	 */
	public static void buy(String productId) {
		Log.d(TAG, "Launching purchase flow for " + productId);
		sCurrentBuyingProductId = productId;
		mHelper.launchPurchaseFlow(sActivity, productId, PurchaseRequestCode, mPurchaseListener,
				genDeveloperPayload());
	}

	/**
	 * Consumes every purchase in sInventory. Whatever the results, it then shows a dialog on the
	 * UI thread whose button ends the process.
	 */
	public static void clearInventory() {
		mHelper.consumeAsync(sInventory.getAllPurchases(),
				new IabHelper.OnConsumeMultiFinishedListener() {
					@Override
					public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
						sActivity.runOnUiThread(new Runnable() {
							public void run() {

								AlertDialog alertDialog = new AlertDialog.Builder(sActivity).setMessage("Reset is done. Exit.").create(); 
								alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "exit", new DialogInterface.OnClickListener() { 
									public void onClick(DialogInterface dialog, int which) {
										System.exit(0);
									}
								});
								alertDialog.show();
							}
						});
					}
				});
	}
}
