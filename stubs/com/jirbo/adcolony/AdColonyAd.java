// Stand-in for the AdColony SDK's ad (not served by any registry): how an attempt ended. The
// stand-in plays no video through, so shown() stays false; canceled() once cancelVideo took the ad
// off. The caller that ends an attempt may pass its own ad.
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean m_canceled;

    public boolean shown() {
        return false;
    }

    public boolean canceled() {
        return m_canceled;
    }
}
