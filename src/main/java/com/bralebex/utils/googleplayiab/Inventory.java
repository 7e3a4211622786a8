/*
 * Filled by IabHelper's inventory query: sku details go straight into the public mSkuMap, and
 * purchases go through addPurchase. Both maps are keyed by sku and keep insertion order; an entry
 * with a sku already present replaces the old value in its original position.
 */
package com.bralebex.utils.googleplayiab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Product details and owned purchases, each by sku. */
public class Inventory {
    public final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Returns a copy, so callers may erase purchases while looping over it.
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    @Override
    public String toString() {
        return "Inventory: products " + mSkuMap.keySet() + ", owned " + mPurchaseMap.keySet();
    }
}
