/*
 * startSetup binds the Play Store billing service, and mService is set only in its
 * onServiceConnected, so the other calls must follow a finished setup. Inventory queries and
 * consumption make the blocking service calls on a new thread and post the listener call to the
 * main looper. The purchase flow instead starts the store's screen from the caller's activity and
 * keeps its listener in mPurchaseListener until the activity forwards the answer to
 * handleActivityResult. Store response codes are 0 or above; the helper's own errors are negative.
 * dispose unbinds the service and drops any pending purchase listener.
 */
package com.bralebex.utils.googleplayiab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API 3, one-time "inapp" products): setup, inventory,
 * purchase and consumption. Each purchase's data must carry a SHA1withRSA signature that the app's
 * base64 X.509 public key verifies; purchases that fail the check are refused.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Store codes the helper also sets itself: USER_CANCELED for a dismissed purchase screen,
     * BILLING_UNAVAILABLE for a missing or failing service.
     */
    static final int USER_CANCELED = 1, BILLING_UNAVAILABLE = 3;
    /**
     * Negative, so they never clash with the store's own response codes.
     */
    static final int HELPER_ERROR = -1000, VERIFICATION_FAILED = -1001;
    private static final String TAG = "IabHelper", INAPP = "inapp", RESPONSE_CODE = "RESPONSE_CODE";
    private static final int API = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    private final String mPublicKey;
    /**
     * Both async methods post their results here, so listeners run on the main thread whichever
     * thread the work ran on.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mDebug;
    private IInAppBillingService mService;
    private ServiceConnection mConnection;
    /**
     * Request code of the purchase screen in progress; together with a non-null mPurchaseListener
     * it marks which activity result belongs to this helper.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    /** Binds the billing service; the listener hears whether in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // Kept when the binder yields no service or the support check throws; otherwise
                // the code from isBillingSupported replaces it, with 0 meaning supported.
                IabResult result = new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable");
                try {
                    if (mService != null) result = new IabResult(mService.isBillingSupported(API,
                            mContext.getPackageName(), INAPP), "In-app billing support checked");
                } catch (Exception e) {
                    Log.w(TAG, "Billing support check failed: " + e);
                }
                log("Setup: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // When bindService returns false, no connection callback will come, so the listener hears
        // the failure here.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service not found"));
        }
    }

    /** Reads owned purchases (and, when asked, the details of skus) on a background thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
            final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult r;
                try {
                    // Any exception from the queries becomes a HELPER_ERROR result, so the
                    // listener is still called, with whatever inv had collected so far.
                    r = queryInventory(inv, querySkuDetails, skus);
                } catch (Exception e) {
                    r = new IabResult(HELPER_ERROR, "Inventory query failed: " + e);
                }
                final IabResult result = r;
                log(result + " " + inv);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> skus)
            throws Exception {
        String pkg = mContext.getPackageName();
        // The null continuation token requests the purchase list from its start.
        Bundle b = mService.getPurchases(API, pkg, INAPP, null);
        int code = b.getInt(RESPONSE_CODE);
        if (code != BILLING_RESPONSE_RESULT_OK) return new IabResult(code, "Owned items query failed");
        ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The two lists are parallel, so the signature at index i belongs to the data at index i.
        // A purchase that fails verify is logged and left out of inv, so callers never see it as
        // owned.
        for (int i = 0; i < data.size(); ++i) {
            if (verify(data.get(i), sigs.get(i))) inv.addPurchase(new Purchase(data.get(i), sigs.get(i)));
            else Log.w(TAG, "Owned purchase left out, signature check failed: " + data.get(i));
        }
        if (querySkuDetails) {
            Bundle query = new Bundle();
            // skus is copied into an ArrayList because Bundle.putStringArrayList takes that type.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
            b = mService.getSkuDetails(API, pkg, INAPP, query);
            code = b.getInt(RESPONSE_CODE);
            // A failed details query returns its code, but inv keeps the purchases already added.
            if (code != BILLING_RESPONSE_RESULT_OK) return new IabResult(code, "Sku details query failed");
            for (String json : b.getStringArrayList("DETAILS_LIST")) {
                SkuDetails d = new SkuDetails(json);
                // Keyed by productId, so a repeated sku keeps the later entry.
                inv.mSkuMap.put(d.getSku(), d);
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory query done");
    }

    /** Starts the Play Store's purchase screen for sku; its answer comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle b = mService.getBuyIntent(API, mContext.getPackageName(), sku, INAPP, extraData);
            int code = b.getInt(RESPONSE_CODE);
            if (code != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(code, "No buy intent for " + sku), null);
                return;
            }
            PendingIntent buyIntent = b.getParcelable("BUY_INTENT");
            // Saved before the screen starts, because handleActivityResult matches the answer
            // against them.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Clears a listener that may have been saved just before startIntentSenderForResult
            // threw, so a later result cannot call it a second time.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(HELPER_ERROR, "Purchase flow failed: " + e), null);
        }
    }

    /** Takes the purchase screen's answer; returns false for other request codes. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one with no purchase pending (none started,
        // already handled or disposed), is left to the caller's other handlers.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener is called, so each purchase flow reports exactly once.
        mPurchaseListener = null;
        Purchase purchase = null;
        IabResult result;
        // No data counts as a cancel, and data without RESPONSE_CODE counts as OK.
        int code = data == null ? USER_CANCELED : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || code != BILLING_RESPONSE_RESULT_OK) {
            // Example: resultCode RESULT_CANCELED with code 0 becomes USER_CANCELED, while
            // RESULT_OK with code 7 keeps 7.
            result = new IabResult(code == BILLING_RESPONSE_RESULT_OK ? USER_CANCELED : code, "Not purchased");
        } else {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                purchase = new Purchase(json, sig);
                // The purchase reaches the listener even when verification fails, so the caller
                // can see the sku; the result code tells it whether to grant. JSON that does not
                // parse leaves purchase null.
                result = verify(json, sig) ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchased")
                        : new IabResult(VERIFICATION_FAILED, "Signature check failed for " + purchase.getSku());
            } catch (Exception e) {
                result = new IabResult(HELPER_ERROR, "Bad purchase data: " + e);
            }
        }
        log("Purchase: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes each purchase on a background thread; one result per purchase, in order. */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                // Purchases are consumed one after another on this thread, so results lines up
                // index by index with purchases. A null entry or an exception adds a HELPER_ERROR
                // result instead of stopping the loop.
                for (Purchase p : purchases) {
                    if (p == null) {
                        results.add(new IabResult(HELPER_ERROR, "No purchase to consume"));
                        continue;
                    }
                    try {
                        // The store's response code becomes the result, with 0 meaning consumed.
                        results.add(new IabResult(mService.consumePurchase(API, mContext.getPackageName(),
                                p.getToken()), "Consumed " + p.getSku()));
                    } catch (Exception e) {
                        results.add(new IabResult(HELPER_ERROR, "Consume failed for " + p + ": " + e));
                    }
                }
                log("Consume: " + results);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        // Unbinds only when setup created a connection; the fields are then cleared, so a second
        // dispose does nothing.
        if (mConnection != null) mContext.unbindService(mConnection);
        mConnection = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** True when sig is the SHA1withRSA signature of data under the app's key; false on any error. */
    private boolean verify(String data, String sig) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            // On each call, the key is decoded from base64 and parsed as an X.509 public key.
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            // The signature covers the exact UTF-8 bytes of the string as received, so data must
            // be the store's original JSON, not a re-encoded copy.
            s.update(data.getBytes("UTF-8"));
            return s.verify(Base64.decode(sig, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    private void log(String msg) {
        if (mDebug) Log.d(TAG, msg);
    }
}
