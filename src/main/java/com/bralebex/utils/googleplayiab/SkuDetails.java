/*
 * Built by IabHelper from each JSON entry of a details query. Through optString and optLong,
 * absent fields read as empty strings, or as 0 for the micros amount.
 */
package com.bralebex.utils.googleplayiab;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the billing service lists them. */
public class SkuDetails {
    private final String mSku, mTitle, mDescription, mPrice, mCurrencyCode;
    private final long mPriceMicros;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
        mPriceMicros = o.optLong("price_amount_micros");
        mCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * The store gives price_amount_micros in millionths of a currency unit: 990000 micros gives
     * 0.99.
     */
    public double getPriceFloat() {
        return mPriceMicros / 1000000.0;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }
}
