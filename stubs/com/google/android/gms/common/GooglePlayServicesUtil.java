// Stand-in for Google Play services' GooglePlayServicesUtil (Play services is not served by any
// registry): the stand-in services are always installed and up to date.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    /**
     * Always SUCCESS here, unlike Play services, which reports a missing or outdated install.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
