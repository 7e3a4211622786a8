/*
 * Parses the JSON once, keeps the original string and its signature for verification, and reads
 * productId and purchaseToken. Through optString, missing fields become empty strings, while text
 * that is not JSON makes the constructor throw.
 */
package com.bralebex.utils.googleplayiab;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it: its JSON data and the data's signature. */
public class Purchase {
    private final String mOriginalJson, mSignature, mSku, mToken;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mOriginalJson = json;
        mSignature = signature;
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    /**
     * Package-private, because only the helper's consume call uses the token.
     */
    String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
