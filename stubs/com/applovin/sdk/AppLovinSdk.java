// Stand-in for the AppLovin SDK (not served by any registry): records whether the SDK was initialized.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static boolean initialized;

    public static void initializeSdk(Context context) {
        initialized = true;
    }
}
