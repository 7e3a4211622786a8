// Stand-in for the Play Store's billing service (the Play Store app is in no registry): a catalogue of
// products a test adds, the owned purchases and a buy intent for a purchase screen. The screen's answer
// (purchaseResult) is unpaid, RESPONSE_CODE 1 USER_CANCELED, unless a test sets paid; a paid purchase is
// signed with the test's signer key when one is given, else its signature is empty and verifies nowhere.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    /** sku -> SKU details JSON. */
    public final Map<String, String> products = new LinkedHashMap<String, String>();
    /** sku -> {purchase data JSON, signature}. */
    public final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    public PrivateKey signer;
    public boolean paid;
    private final Context mContext;
    private String mSku, mPayload;
    private int mOrders;

    public BillingServiceStandIn(Context context) {
        mContext = context;
    }

    public synchronized void addProduct(String sku, String title, String description, long priceMicros,
            String currency) throws Exception {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", description).put("price_amount_micros", priceMicros)
                .put("price_currency_code", currency)
                .put("price", String.format(Locale.US, "%s %.2f", currency, priceMicros / 1e6)).toString());
    }

    /** Adds an owned purchase of sku and returns its record (a test may alter it). */
    public synchronized String[] own(String sku, String payload) throws Exception {
        String data = new JSONObject().put("orderId", "order." + ++mOrders)
                .put("packageName", mContext.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", "token." + mOrders).toString();
        String sig = "";
        if (signer != null) {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(signer);
            s.update(data.getBytes("UTF-8"));
            sig = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        }
        String[] p = {data, sig};
        owned.put(sku, p);
        return p;
    }

    /** The purchase screen's answer for the last buy intent. */
    public synchronized Intent purchaseResult() throws Exception {
        Intent i = new Intent();
        if (!paid || mSku == null) return i.putExtra("RESPONSE_CODE", 1);
        String[] p = own(mSku, mPayload);
        mSku = null;
        return i.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", p[0])
                .putExtra("INAPP_DATA_SIGNATURE", p[1]);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
            Bundle skusBundle) {
        ArrayList<String> list = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) list.add(products.get(sku));
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", list);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!products.containsKey(sku)) return response(4);
        if (owned.containsKey(sku)) return response(7);
        mSku = sku;
        mPayload = developerPayload;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku);
        Bundle b = response(0);
        // Unlike the Play Store, nothing here starts a purchase screen from this intent; its
        // answer comes only when a test calls purchaseResult.
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, 0));
        return b;
    }

    /**
     * Type and continuation token are ignored here: every owned purchase comes back in a single
     * page with no continuation token, whatever type is asked for.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(owned.keySet());
        ArrayList<String> data = new ArrayList<String>(), sigs = new ArrayList<String>();
        for (String[] p : owned.values()) {
            data.add(p[0]);
            sigs.add(p[1]);
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next()[0].contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
