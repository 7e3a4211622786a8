/*
 * Receives the install referrer broadcast and passes the same context and intent to new Adjust and
 * AdX receivers, both created fresh for each broadcast.
 */
package com.bralebex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.AdX.tag.AdXAppTracker;
import com.adjust.sdk.ReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward the install referrer to both Adjust and AdX
        ReferrerReceiver r = new ReferrerReceiver();
        r.onReceive(context, intent);
        AdXAppTracker adx=new AdXAppTracker();
        adx.onReceive(context, intent);
    }
}
