// Stand-in for the AdX tracking SDK (not served by any registry): keeps the "referrer" extra of the
// last install referrer intent it was handed.
package com.AdX.tag;

import android.content.Context;
import android.content.Intent;

public class AdXAppTracker {
    public static String referrer;

    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
    }
}
