// Stand-in for the AppLovin SDK (not served by any registry): one loaded ad.
package com.applovin.sdk;

public class AppLovinAd {
}
