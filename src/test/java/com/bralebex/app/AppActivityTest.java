/*
 * Drives AppActivity through a full Robolectric lifecycle and checks its startup work against
 * shadowed SDK classes whose static fields record what was called. Startup must set the window
 * flags, post a launcher shortcut broadcast, configure each ad and analytics SDK and report store
 * setup to native code. That shared static state outlives a single test, so the test clears it
 * first. It then checks that regaining focus reapplies immersive mode, that back is swallowed
 * while an interstitial is shown, and that every later lifecycle callback is forwarded to
 * Chartboost in order.
 */
package com.bralebex.app;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinSdk;
import com.bralebex.NativeCalls;
import com.bralebex.utils.Platform;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.nanigans.android.sdk.NanigansEventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Store.class)
public class AppActivityTest {
    /**
     * The three flags are compared as a mask, so other visibility bits set by the system do not
     * break the equality checks.
     */
    private static final int IMMERSIVE = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
            | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void startsEveryHelperAndTakesThemThroughTheLifecycle() {
        // The static recorders survive across tests in the same JVM, so they are reset before the
        // activity is built; otherwise calls from an earlier test would show up in the expected
        // lists.
        NativeCalls.calls.clear();
        Chartboost.lifecycle.clear();
        Chartboost.appId = FlurryAgent.apiKey = null;
        NanigansEventManager.nanigansAppId = 0;
        AppLovinSdk.initialized = NanigansEventManager.destroyed = false;

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // Idling the main looper runs work the activity posted during setup, such as the store
        // setup callback, before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("com.r.jollyjam", Platform.sPackageName);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        // findFirst().get() throws when no broadcast carries the install-shortcut action, so the
        // test fails here if the activity never posted one.
        Intent shortcut = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("JollyJam", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The default of true means this passes only when the extra is present and set to false.
        assertFalse(shortcut.getBooleanExtra("duplicate", true));
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("YOUR_CHARTBOOST_APP_ID", Chartboost.appId);
        assertEquals(76842, NanigansEventManager.nanigansAppId);
        assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.apiKey);
        assertTrue(AppLovinSdk.initialized && Adjust.resumed);
        // Exactly one native call is expected: no billing service is registered in this test, so
        // store setup reports false.
        assertEquals(asList("onSetupFinish false"), NativeCalls.calls);

        // The flags are cleared first to prove that onWindowFocusChanged(true) sets them again,
        // rather than their being left over from creation.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        // While an interstitial is marked as on screen, back is expected to be consumed, so the
        // activity must not start finishing.
        Chartboost.interstitialOnScreen = true;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        controller.pause();
        assertFalse(Adjust.resumed);
        // Pause already ran above, so the recorded lifecycle holds onPause and onResume twice, and
        // the whole order is compared.
        controller.resume().pause().stop().destroy();
        assertEquals(asList("onCreate", "onStart", "onResume", "onPause", "onResume", "onPause", "onStop",
                "onDestroy"), Chartboost.lifecycle);
        assertTrue(NanigansEventManager.destroyed);
    }
}
