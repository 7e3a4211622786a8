// Stand-in for the Chartboost SDK's purchase tracking (not served by any registry): records each
// purchase as {title, description, price, currency, productID, purchaseData, purchaseSignature}.
package com.chartboost.sdk.Tracking;

import java.util.ArrayList;
import java.util.List;

public class CBAnalytics {
    public static final List<String[]> purchases = new ArrayList<String[]>();

    public static void trackInAppGooglePlayPurchaseEvent(String title, String description,
            String price, String currency, String productID, String purchaseData,
            String purchaseSignature) {
        purchases.add(new String[] {title, description, price, currency, productID, purchaseData,
                purchaseSignature});
    }
}
