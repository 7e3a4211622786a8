/*
 * Tests GoogleApiService's games sign-in, achievements and GCM registration under Robolectric,
 * with GoogleApiClient and Games replaced by classes that record the chosen account and the
 * unlocked achievements. setUp clears the static helper and the recorders, builds AppActivity, and
 * waits for the registration id that startup writes to the GoogleApiService preferences. Sign-in
 * is driven by answering the sign-in intent through onActivityResult. restart() replays stop and
 * start to check the auto-login preference.
 */
package com.bralebex.utils;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bralebex.NativeCalls;
import com.bralebex.app.AppActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Google.class)
public class GoogleApiServiceTest {
    private ActivityController<AppActivity> ctl;
    private AppActivity a;
    private final List<String> calls = NativeCalls.calls;
    private final List<String> unlocked = Games.Achievements.unlocked;

    @Before
    public void setUp() throws Exception {
        // mHelper is static and would otherwise keep a connected client from the previous test.
        GoogleApiService.mHelper = null;
        // With no account chosen, a sign-in fails unless signIn(true) picks one.
        GoogleApiClient.chooseAccount(null);
        unlocked.clear();
        calls.clear();
        ctl = Robolectric.buildActivity(AppActivity.class).setup();
        a = ctl.get();
        // Registration completes off the main thread, so this waits up to 500 × 10 ms (5 s) for
        // the id to appear, then idles to deliver its callback.
        for (int i = 0; i < 500 && !gcm().contains("registration_id"); i++) Thread.sleep(10);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences gcm() {
        return a.getSharedPreferences("GoogleApiService", Context.MODE_PRIVATE);
    }

    private boolean autoLogin() {
        return a.getSharedPreferences("pref", 0).getBoolean("autologin", false);
    }

    private String last() {
        return calls.get(calls.size() - 1);
    }

    /**
     * Calls are cleared between stop and start, so only what start itself triggers is seen.
     */
    private void restart() {
        ctl.pause().stop();
        calls.clear();
        ctl.start();
        idle();
    }

    private void signIn(boolean ok) {
        GoogleApiService.signIn();
        idle();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GoogleApiClient.ACTION_SIGN_IN, r.intent.getAction());
        // The account must be chosen before the result arrives for the connection to succeed.
        if (ok) GoogleApiClient.chooseAccount("player@example.com");
        a.onActivityResult(r.requestCode, ok ? RESULT_OK : RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void signInAutoLoginAndSignOut() {
        signIn(false);
        assertEquals("onSignInCompleteNative false", last());
        assertFalse(GoogleApiService.isSignedIn());

        signIn(true);
        assertEquals("onSignInCompleteNative true", last());
        assertTrue(autoLogin());
        // With autologin set, start reconnects on its own and reports success exactly once.
        restart();
        assertEquals(Collections.singletonList("onSignInCompleteNative true"), calls);
        assertTrue(GoogleApiService.isSignedIn());

        GoogleApiService.signOut();
        assertFalse(autoLogin());
        assertFalse(GoogleApiService.isSignedIn());
        // signOut cleared autologin, so this restart makes no native call.
        restart();
        assertEquals(Collections.emptyList(), calls);
        assertFalse(GoogleApiService.isSignedIn());
    }

    @Test
    public void achievementsOnlyWhenSignedIn() {
        // Before sign-in, both calls are ignored: nothing is unlocked and no activity is launched.
        GoogleApiService.gameUnlockAchievement("achievement_first_win");
        GoogleApiService.gameShowAchievements();
        assertTrue(unlocked.isEmpty());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        signIn(true);
        GoogleApiService.gameUnlockAchievement("achievement_first_win");
        // The first name maps to the recorded id; an unknown name unlocks nothing, so the list
        // holds one entry.
        GoogleApiService.gameUnlockAchievement("achievement_unknown");
        assertEquals(Collections.singletonList("YOUR_ACHIEVEMENT_ID"), unlocked);
        GoogleApiService.gameShowAchievements();
        assertEquals(GoogleApiService.RC_SHOWACHIEVEMENT,
                shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void gcmRegistrationStoredWithVersion() throws Exception {
        String id = gcm().getString("registration_id", null);
        assertNotNull(id);
        assertTrue(calls.contains("remoteNotificationChange " + id));
        int version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
        assertEquals(version, gcm().getInt("appVersion", -1));

        // getRegistrationId is private and is reached by reflection.
        Method get = GoogleApiService.class.getDeclaredMethod("getRegistrationId", Context.class);
        get.setAccessible(true);
        assertEquals(id, get.invoke(null, a));
        // A stored appVersion that differs from the installed versionCode makes the stored id
        // count as stale, so the method returns "".
        gcm().edit().putInt("appVersion", version + 1).commit();
        assertEquals("", get.invoke(null, a));
    }
}
