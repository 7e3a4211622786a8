/*
 * Drives AdsSdkHandler through each ad SDK adapter under Robolectric and checks the native
 * callbacks it makes, which the NativeCalls.Ads shadow records as strings in NativeCalls.calls.
 * Each test loads a handler for one adapter with the shared config J. It then plays the SDK's side
 * by calling the adapter's listener methods directly, and compares the recorded calls once the
 * main looper has run idle. setUp resets static adapter and stub-SDK state before each test, so a
 * listener or configuration from an earlier test cannot leak in, and it builds a fresh
 * AppActivity.
 */
package com.cydevan.skynest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.bralebex.NativeCalls;
import com.bralebex.app.AppActivity;
import com.cydevan.fusion.Globals;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.mopub.mobileads.MoPubInterstitial;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Ads.class)
public class AdsSdkTest {
    /**
     * The zone list mixes a comma and a space as separators; the AdColony test shows that only z1,
     * the first entry, drives readiness.
     */
    static final String J = "{\"appId\":\"app\",\"zoneId\":\"z1, z2 z3\"}";

    /**
     * Reads a declared field by reflection, first writing set[0] when one is given; pass null as o
     * for a static field. getDeclaredField does not search superclasses, so c must be the
     * declaring class.
     */
    static Object field(Class<?> c, Object o, String name, Object... set) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        if (set.length > 0) f.set(o, set[0]);
        return f.get(o);
    }

    /**
     * m_sdk is the adapter object the handler created; tests cast it to the SDK listener
     * interfaces it implements in order to fake SDK events.
     */
    static Object sdk(AdsSdkHandler h) throws Exception {
        return field(AdsSdkHandler.class, h, "m_sdk");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so callbacks posted to the main looper are recorded, then compares the exact
     * ordered list and clears it, so the next check sees only new calls; calls() with no arguments
     * asserts that nothing was reported.
     */
    static void calls(String... c) {
        idle();
        assertEquals(Arrays.asList(c), NativeCalls.calls);
        NativeCalls.calls.clear();
    }

    /**
     * Idles after load so work it posted has run; the readiness call stays recorded for the caller
     * to check.
     */
    static AdsSdkHandler load(long h, String sdk, String json) {
        AdsSdkHandler a = new AdsSdkHandler(h, sdk);
        a.load(json);
        idle();
        return a;
    }

    @Before
    public void setUp() throws Exception {
        field(AdColonySdk.class, null, "m_isConfigured", false);
        // The (Object) cast passes null as one vararg element; without it set itself would be null
        // and set.length would throw.
        field(UnityAdsSdk.class, null, "m_sdkListener", (Object) null);
        field(VungleSdkAdapter.class, null, "m_globalListener", (Object) null);
        field(VungleSdkAdapter.class, null, "m_isVunglePaused", false);
        AdColony.activeZones.clear();
        AdColony.listeners.clear();
        UnityAds.fetched = false;
        VunglePub.instance = null;
        Robolectric.buildActivity(AppActivity.class).setup();
        NativeCalls.calls.clear();
    }

    @Test
    public void adColonyTracksFirstZone() throws Exception {
        AdsSdkHandler a = load(1, "AdColonySdk", J);
        calls("onAdReady 1 true");
        AdColonyAdAvailabilityListener l = (AdColonyAdAvailabilityListener) sdk(a);
        // A change on z2 reports nothing, because only the first listed zone is tracked.
        l.onAdColonyAdAvailabilityChange(false, "z2");
        calls();
        l.onAdColonyAdAvailabilityChange(true, "z1");
        calls("onAdReady 1 true");
        a.show();
        calls("onAdShown 1");
        ((AdColonyAdListener) l).onAdColonyAdAttemptFinished(new AdColonyAd() {
            public boolean shown() { return true; }
        });
        calls("onAdHidden 1 2");
    }

    @Test
    public void moPubBanner() throws Exception {
        AdsSdkHandler a = load(2, "MoPubSdkBanner", J);
        calls("onAdReady 2 true");
        // After load the banner view already sits in the root view group but stays GONE until
        // show.
        View v = (View) field(MoPubSdkBanner.class, sdk(a), "m_banner");
        assertEquals(Globals.getRootViewGroup(), v.getParent());
        assertEquals(View.GONE, v.getVisibility());
        a.show();
        assertEquals(View.VISIBLE, v.getVisibility());
        // the layout a device makes before the first animation frame; Robolectric starts the animation first
        v.measure(0, 0);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // The size is reported only after the view is laid out, which is why the measure and
        // layout above are needed.
        calls("onAdShown 2", "onAdSizeChanged 2 320 50");
        a.hide();
        assertEquals(View.GONE, v.getVisibility());
        calls("onAdHidden 2 2");
    }

    @Test
    public void moPubInterstitial() throws Exception {
        AdsSdkHandler a = load(3, "MoPubSdkInterstitial", J);
        calls("onAdReady 3 true");
        a.show();
        calls("onAdShown 3");
        ((MoPubInterstitial.InterstitialAdListener) sdk(a)).onInterstitialDismissed(null);
        calls("onAdHidden 3 2");
        a.show();
        idle();
        // Resuming while the interstitial is up reports it hidden with 0, so the dismissal that
        // follows reports nothing more.
        a.onResume();
        calls("onAdShown 3", "onAdHidden 3 0");
        ((MoPubInterstitial.InterstitialAdListener) sdk(a)).onInterstitialDismissed(null);
        calls();
    }

    @Test
    public void unityFetchFailureSkipsShowing() throws Exception {
        Globals.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AdsSdkHandler a = load(4, "UnityAdsSdk", J);
        a.onResume();
        // onResume must leave the requested orientation unchanged.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Globals.getActivity().getRequestedOrientation());
        // A second handler for the same SDK shares the static m_sdkListener, so the fetch failure
        // below reaches handler 5 but not handler 4, which is showing.
        load(5, "UnityAdsSdk", J);
        calls("onAdReady 4 true", "onAdReady 5 true");
        a.show();
        calls("onAdShown 4");
        IUnityAdsListener l = (IUnityAdsListener) field(UnityAdsSdk.class, null, "m_sdkListener");
        l.onFetchFailed();
        calls("onAdReady 5 false");
        // Completion alone reports nothing; the hide arrives only with onHide.
        l.onVideoCompleted("k", false);
        l.onHide();
        calls("onAdHidden 4 2");
        a.show();
        idle();
        // Here completion with true reports the hide, with 0, without any onHide.
        l.onVideoCompleted("k", true);
        calls("onAdShown 4", "onAdHidden 4 0");
    }

    @Test
    public void vungleHidesOnceAfterBothEnds() throws Exception {
        AdsSdkHandler a = load(6, "VungleSdkAdapter", J);
        calls("onAdReady 6 true");
        EventListener l = VunglePub.getInstance().listener;
        a.show();
        calls("onAdShown 6");
        // Vungle reports the hide only after both onAdEnd and onVideoView have arrived, in either
        // order, and only once.
        l.onAdEnd(false);
        calls();
        l.onVideoView(true, 9, 9);
        calls("onAdHidden 6 2");
        a.show();
        calls("onAdShown 6");
        l.onVideoView(false, 1, 9);
        calls();
        l.onAdEnd(false);
        calls("onAdHidden 6 0");
        a.show();
        calls("onAdShown 6");
        // The two end events come from another thread; the hide is expected once the handler
        // resumes and the looper runs.
        Thread t = new Thread(() -> { l.onAdEnd(false); l.onVideoView(true, 9, 9); });
        t.start();
        t.join();
        a.onResume();
        calls("onAdHidden 6 2");
    }

    @Test
    public void invalidConfiguration() {
        // Each adapter must reject an empty appId with no native call and one "Invalid
        // configuration" log line, five in all.
        for (String s : new String[] {"AdColonySdk", "MoPubSdkBanner", "MoPubSdkInterstitial", "UnityAdsSdk", "VungleSdkAdapter"})
            load(9, s, "{\"appId\":\"\"}");
        calls();
        assertEquals(5, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("Invalid configuration")).count());
    }
}
