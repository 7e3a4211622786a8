// Stand-in for the AppLovin SDK (not served by any registry): told when an ad is clicked.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
