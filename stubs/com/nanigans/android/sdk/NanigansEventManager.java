// Stand-in for the Nanigans SDK (not served by any registry): records the app it was created for,
// launches, the user id, events as "TYPE name" and purchases as "value sku quantity param...";
// callers use it from several threads, so the records are synchronized.
package com.nanigans.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NanigansEventManager {
    public enum TYPE { INSTALL, VISIT, USER, PURCHASE }

    private static final NanigansEventManager INSTANCE = new NanigansEventManager();

    public static volatile String facebookAppId;
    public static volatile int nanigansAppId;
    public static volatile boolean debug;
    public static volatile boolean destroyed;
    public static volatile int launches;
    public static volatile String userId;
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> purchases = Collections.synchronizedList(new ArrayList<String>());

    public static NanigansEventManager getInstance() {
        return INSTANCE;
    }

    public void onApplicationCreate(Context context, String fbAppId, int appId) {
        facebookAppId = fbAppId;
        nanigansAppId = appId;
        destroyed = false;
    }

    public void setDebug(boolean on) {
        debug = on;
    }

    public void onDestroy() {
        destroyed = true;
    }

    public synchronized void trackAppLaunch(String facebookAttributionId) {
        launches++;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void trackNanigansEvent(TYPE type, String name) {
        events.add(type + " " + name);
    }

    public void trackPurchase(float value, String sku, double quantity, NanigansEventParameter... params) {
        StringBuilder b = new StringBuilder().append(value).append(' ').append(sku).append(' ').append(quantity);
        for (NanigansEventParameter p : params) b.append(' ').append(p);
        purchases.add(b.toString());
    }
}
