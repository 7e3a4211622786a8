/*
 * Covers the smaller integrations that AppActivity and the utils classes wire up: install
 * referrer, Adjust events, AppLovin reward video, message boxes, Flurry, local notifications,
 * Nanigans and background music. Each SDK is a recording class whose static lists are cleared in
 * up(). Native callbacks go to NativeCalls.calls, which is cleared only after the activity is
 * built so startup calls stay out of the expectations. Most tests call a static service method,
 * idle the main looper and compare the recorded values.
 */
package com.bralebex.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import com.AdX.tag.AdXAppTracker;
import com.adjust.sdk.*;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinSdk;
import com.bralebex.NativeCalls;
import com.bralebex.app.AppActivity;
import com.flurry.android.FlurryAgent;
import com.nanigans.android.sdk.NanigansEventManager;
import java.io.File;
import org.cocos2dx.lib.Cocos2dxMusicFor5Bug;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.AppLovin.class, NativeCalls.Dialog.class})
public class TrackersTest {
    AppActivity a;

    @Before
    public void up() {
        // These lists are static and would otherwise keep entries from earlier tests.
        Adjust.events.clear();
        Adjust.revenues.clear();
        FlurryAgent.events.clear();
        NanigansEventManager.events.clear();
        NanigansEventManager.purchases.clear();
        a = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        NativeCalls.calls.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrer() {
        // One broadcast must reach both ReferrerReceiver and AdXAppTracker.
        a.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=t"));
        idle();
        assertEquals("utm_source=t", ReferrerReceiver.referrer);
        assertEquals("utm_source=t", AdXAppTracker.referrer);
    }

    @Test
    public void adjust() {
        AdjustService.adjustTrackTutorComplete();
        AdjustService.adjustTrackLevel4Complete();
        AdjustService.adjustTrackPurchase(1.99f);
        // Each tracked step sends its own event token in call order, and the purchase also records
        // its revenue.
        assertEquals(asList("p54hgq", "qzsd28", "o21ro8"), Adjust.events);
        // 1.99f widened to double is not exactly 1.99, hence the 1e-6 tolerance.
        assertEquals(1.99, Adjust.revenues.get(0), 1e-6);
    }

    // Asks for a video, plays it, then simulates the end of playback on the last interstitial
    // created, passing fully watched only at 100 percent.
    void play(double percent) {
        AndroidAppLovinService.askRewardVideo();
        idle();
        assertTrue(AndroidAppLovinService.playRewardVideo());
        idle();
        AppLovinIncentivizedInterstitial in = AppLovinIncentivizedInterstitial.last;
        in.videoListener.videoPlaybackEnded(in.shownAd, percent, percent == 100);
    }

    @Test
    public void rewardVideo() {
        // Before any ask, play returns false.
        assertFalse(AndroidAppLovinService.playRewardVideo());
        play(100);
        play(40);
        AppLovinSdk.initialized = false;
        AndroidAppLovinService.askRewardVideo();
        idle();
        assertFalse(AndroidAppLovinService.playRewardVideo());
        // Each play round adds askRewardVideoResult 0 and status 0, then status 1 at 100 percent
        // or 3 at 40 percent; once the SDK is marked uninitialized, ask reports 1 and play returns
        // false.
        assertEquals(asList("askRewardVideoResult 0", "updateRewardVideoStatus 0", "updateRewardVideoStatus 1",
                "askRewardVideoResult 0", "updateRewardVideoStatus 0", "updateRewardVideoStatus 3",
                "askRewardVideoResult 1"), NativeCalls.calls);
    }

    // Shows a box and checks that it is showing with the given title and message before returning
    // it.
    AlertDialog box(String btns) {
        DialogService.showMessageBox("Title", "Msg", btns);
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("Title", shadowOf(d).getTitle());
        assertEquals("Msg", shadowOf(d).getMessage());
        return d;
    }

    @Test
    public void messageBox() {
        // The three array entries fill the positive, negative and neutral buttons in that order.
        AlertDialog d = box("[\"OK\",\"Cancel\",\"Later\"]");
        assertEquals("OK", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Cancel", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("Later", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // Clicking the negative button reports index 1 to native code.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(asList("onClick 1"), NativeCalls.calls);
        // Button text that is not JSON still produces a new dialog that is showing.
        assertNotSame(d, box("not json"));
    }

    @Test
    public void flurry() {
        FlurryAnalytics.init(a, "key");
        FlurryAnalytics.startSession("key");
        assertTrue(FlurryAgent.sessionOpen);
        FlurryAnalytics.setUserId("u1");
        FlurryAnalytics.logEvent("won");
        FlurryAnalytics.endSession();
        assertFalse(FlurryAgent.sessionOpen);
        assertEquals("key", FlurryAgent.apiKey);
        assertEquals("u1", FlurryAgent.userId);
        assertEquals(asList("won"), FlurryAgent.events);
    }

    @Test
    public void localNotification() throws Exception {
        // Robolectric's clock is used so the expected trigger time matches the alarm exactly: 60
        // seconds gives now + 60000 ms.
        long now = ShadowSystem.currentTimeMillis();
        LocalNotification.schedule("Come back", "open", 60, "", "daily", false);
        ShadowAlarmManager am = shadowOf(a.getSystemService(AlarmManager.class));
        ScheduledAlarm al = am.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, al.getType());
        assertEquals(now + 60000, al.getTriggerAtMs());
        // Firing the alarm's PendingIntent posts the notification, titled with the app name and
        // opening AppActivity.
        al.operation.send();
        idle();
        ShadowNotificationManager nm = shadowOf(a.getApplication().getSystemService(NotificationManager.class));
        Notification n = nm.getAllNotifications().get(0);
        assertEquals(a.getString(com.r.jollyjam.R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals("Come back", shadowOf(n).getContentText());
        assertEquals(AppActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // cancelAll must clear both the posted notifications and the pending alarm.
        LocalNotification.cancelAll();
        assertEquals(0, nm.size());
        assertNull(am.peekNextScheduledAlarm());
    }

    @Test
    public void nanigans() throws Exception {
        NanigansService.setUserId("u7");
        NanigansService.trackEvent("install", "first");
        NanigansService.trackPurchase("gems", 0.99f, 2, "USD");
        NanigansService.trackPurchase("gems", 4.99f, 1, "USD");
        // Waits up to 500 × 10 ms for three records in all, the event plus two purchases.
        for (int i = 0; i < 500 && NanigansEventManager.purchases.size() + NanigansEventManager.events.size() < 3; i++)
            Thread.sleep(10);
        assertEquals("u7", NanigansEventManager.userId);
        assertEquals(asList("INSTALL first"), NanigansEventManager.events);
        // The recorded amount is price × quantity × 100: 0.99 × 2 gives 198.0 and 4.99 × 1 gives
        // 499.0. containsAll leaves their order unchecked.
        assertTrue(NanigansEventManager.purchases.containsAll(
                asList("198.0 gems 2.0 currency=USD", "499.0 gems 1.0 currency=USD")));
    }

    @Test
    public void music() throws Exception {
        File f = File.createTempFile("music", ".mp3");
        f.deleteOnExit();
        String path = f.getAbsolutePath();
        // Registering a 5000 ms duration for the temp file's path lets ShadowMediaPlayer prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The local subclass exposes the protected player field to the test.
        class M extends Cocos2dxMusicFor5Bug {
            M() { super(a); }
            MediaPlayer p() { return mBackgroundMediaPlayer; }
        }
        M m = new M();
        m.playBackgroundMusic(path, false);
        MediaPlayer first = m.p();
        // Playing again releases the first player (state END) and starts a new looping one at
        // position 0.
        m.playBackgroundMusic(path, true);
        MediaPlayer second = m.p();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(second.isPlaying());
        assertTrue(second.isLooping());
        assertEquals(0, second.getCurrentPosition());
        // A missing file leaves no player, releases the previous one and logs under the class's
        // tag.
        m.playBackgroundMusic("/no/such.mp3", true);
        assertNull(m.p());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertFalse(ShadowLog.getLogsForTag("Cocos2dxMusicFor5Bug").isEmpty());
    }
}
