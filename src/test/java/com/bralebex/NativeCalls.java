/*
 * Robolectric shadows replace the game's native entry points in tests. Each @Implementation method
 * takes the place of one native method and only appends its name and arguments to the shared calls
 * list. A test can therefore drive the Java side and assert on the exact text of what would have
 * reached native code. Static natives get static shadow methods, and instance natives get instance
 * ones. The list is static and is never cleared here, so tests must clear it between runs.
 */
package com.bralebex;

import com.bralebex.utils.AndroidAppLovinService;
import com.bralebex.utils.DialogService;
import com.bralebex.utils.FacebookService;
import com.bralebex.utils.GoogleApiService;
import com.bralebex.utils.GooglePlayStoreService;
import com.cydevan.skynest.AdsSdkHandler;
import com.cydevan.skynest.AgeGenderQuery;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the game's C++ side: shadows of the classes that declare native methods record each call
 * as "name arg1 arg2 ..." in {@link #calls}. Use with @Config(shadows = NativeCalls.ALL).
 */
public class NativeCalls {
    /**
     * Shared by every shadow, in the order the calls happened.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * All seven shadow classes, ready for a test's shadows list.
     */
    public static final Class<?>[] ALL = {Store.class, Google.class, Facebook.class, AppLovin.class,
            Dialog.class, AgeGender.class, Ads.class};

    /**
     * Each argument goes through StringBuilder.append, so null prints as "null" and booleans as
     * "true" or "false". Example: add("onBuyFinish", "gems", true) records "onBuyFinish gems
     * true"; with no arguments only the name is written.
     */
    static void add(String name, Object... args) {
        StringBuilder b = new StringBuilder(name);
        for (Object a : args) b.append(' ').append(a);
        calls.add(b.toString());
    }

    @Implements(GooglePlayStoreService.class)
    public static class Store {
        @Implementation protected static void onSetupFinish(boolean success) { add("onSetupFinish", success); }
        @Implementation protected static void onRequestProductFinish(boolean ok, String json) { add("onRequestProductFinish", ok, json); }
        @Implementation protected static void onBuyFinish(String sku, boolean success) { add("onBuyFinish", sku, success); }
        @Implementation protected static void onConsumeFinish(String productId) { add("onConsumeFinish", productId); }
    }

    @Implements(GoogleApiService.class)
    public static class Google {
        @Implementation protected static void onSignInCompleteNative(boolean signedIn) { add("onSignInCompleteNative", signedIn); }
        @Implementation protected static void remoteNotificationChange(String regid) { add("remoteNotificationChange", regid); }
    }

    @Implements(FacebookService.class)
    public static class Facebook {
        @Implementation protected static void requestForMe() { add("requestForMe"); }
        @Implementation protected static void onInviteSend(int via, boolean ok) { add("onInviteSend", via, ok); }
        @Implementation protected static void onRequestSent(int via, int zone, boolean ok, String id, String json) { add("onRequestSent", via, zone, ok, id, json); }
        @Implementation protected static void onLoginFailed() { add("onLoginFailed"); }
        @Implementation protected static void handleAppLinkDataNative(String json) { add("handleAppLinkDataNative", json); }
    }

    @Implements(AndroidAppLovinService.class)
    public static class AppLovin {
        @Implementation protected static void updateRewardVideoStatus(int status) { add("updateRewardVideoStatus", status); }
        @Implementation protected static void askRewardVideoResult(int success) { add("askRewardVideoResult", success); }
    }

    @Implements(DialogService.class)
    public static class Dialog {
        @Implementation protected static void onClick(int btn) { add("onClick", btn); }
    }

    @Implements(AgeGenderQuery.class)
    public static class AgeGender {
        /**
         * Recorded under the native method's own name, with the handle first.
         */
        @Implementation protected void onNativeCancel(long handle) { add("onNativeCancel", handle); }
        @Implementation protected void onNativeCompleted(long handle, int age, String date, String gender) { add("onNativeCompleted", handle, age, date, gender); }
    }

    /**
     * These record names without the Native prefix, so onNativeClick appears as "onClick", the
     * same text Dialog's shadow records; the argument that follows (a handle or a button) tells
     * them apart.
     */
    @Implements(AdsSdkHandler.class)
    public static class Ads {
        @Implementation protected void onNativeAdReady(long handle, boolean ready) { add("onAdReady", handle, ready); }
        @Implementation protected void onNativeAdShown(long handle) { add("onAdShown", handle); }
        @Implementation protected void onNativeAdHidden(long handle, int code) { add("onAdHidden", handle, code); }
        /**
         * Example: onNativeAdSizeChanged(5, 320, 50) records "onAdSizeChanged 5 320 50".
         */
        @Implementation protected void onNativeAdSizeChanged(long handle, int w, int h) { add("onAdSizeChanged", handle, w, h); }
        @Implementation protected void onNativeClick(long handle) { add("onClick", handle); }
    }
}
