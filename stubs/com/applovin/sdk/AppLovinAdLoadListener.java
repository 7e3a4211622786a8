// Stand-in for the AppLovin SDK (not served by any registry): told how an ad load ended.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
