/*
 * Exercises FacebookService against the Facebook SDK under Robolectric, with native callbacks
 * captured in NativeCalls.calls. Each test starts from cleared static session state and launches
 * AppActivity. It then either caches a token in shared preferences so init() can open a session
 * without UI, or drives the login activity by feeding results into onActivityResult. Dialog flows
 * are checked by reading the URL loaded into the latest dialog's WebView and then simulating the
 * redirect its client would receive. App events are read back from the logger's internal state
 * map, and app-link handling is checked across three launches.
 */
package com.bralebex.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.bralebex.NativeCalls;
import com.bralebex.app.AppActivity;
import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Facebook.class)
public class FacebookServiceTest {
    /**
     * This is an alias of the shared static list, so clearing it in reset() clears what every
     * shadow writes to.
     */
    private final List<String> calls = NativeCalls.calls;
    private AppActivity act;

    @Before
    public void reset() {
        calls.clear();
        // Session and FacebookService keep their state in static fields, which are reset by
        // reflection; without this, an open session from one test would carry into the next.
        ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
        ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
        ReflectionHelpers.setStaticField(FacebookService.class, "currentSession", null);
        ReflectionHelpers.setStaticField(FacebookService.class, "sConnecting", false);
    }

    private void start(Intent i) {
        act = Robolectric.buildActivity(AppActivity.class, i).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a token that expires one hour from now (3,600,000 ms), with the given permissions,
     * into the SDK's shared-preferences cache, which is where a session opened without UI looks
     * for it.
     */
    private static void cacheToken(String... perms) {
        Bundle b = new Bundle();
        TokenCachingStrategy.putToken(b, "T1");
        TokenCachingStrategy.putExpirationMilliseconds(b, System.currentTimeMillis() + 3600000);
        TokenCachingStrategy.putPermissions(b, Arrays.asList(perms));
        new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).save(b);
    }

    /**
     * init() returns true here only because a cached token exists; idling then delivers the
     * session callbacks that lead to the me request.
     */
    private void openWithToken(String... perms) {
        cacheToken(perms);
        assertTrue(FacebookService.init());
        idle();
    }

    /**
     * Login must go through startActivityForResult with the LoginActivity component and the
     * request code the SDK expects back in onActivityResult.
     */
    private void assertLoginStarted() {
        IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(64206, r.requestCode);
    }

    private void cancelLoginActivity() {
        // A null data intent with RESULT_CANCELED is how a dismissed login reaches the SDK.
        act.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        idle();
    }

    /**
     * The dialog's WebView is read by reflection from a field named webView on the latest dialog,
     * so this breaks if the dialog class stops holding it under that name.
     */
    private static WebView web() {
        return ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "webView");
    }

    private static Uri dialogUrl() {
        return Uri.parse(shadowOf(web()).getLastLoadedUrl());
    }

    /**
     * Calling the client's shouldOverrideUrlLoading directly simulates the dialog's final
     * redirect; the URL's query carries the success or error parameters the service parses.
     */
    private static void redirect(String url) {
        WebView w = web();
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        idle();
    }

    @Test
    public void loginFailsOnceAndCancelIgnoresLateResult() {
        // With no cached token, init() fails and getToken() gives an empty string. The first
        // cancelled login reports onLoginFailed; after cancelLogin(), a second cancelled result
        // adds nothing, so the list keeps one entry.
        start(null);
        assertFalse(FacebookService.init());
        assertEquals("", FacebookService.getToken());
        FacebookService.login();
        assertLoginStarted();
        cancelLoginActivity();
        assertEquals(List.of("onLoginFailed"), calls);
        FacebookService.login();
        assertLoginStarted();
        FacebookService.cancelLogin();
        cancelLoginActivity();
        assertEquals(List.of("onLoginFailed"), calls);
        assertFalse(FacebookService.isOpened());
    }

    @Test
    public void cachedTokenOpensSessionUntilLogout() {
        start(null);
        openWithToken("email");
        assertTrue(FacebookService.isOpened());
        assertEquals("T1", FacebookService.getToken());
        FacebookService.login();
        // One requestForMe comes from opening the session. login() on the already open session
        // adds the second one without starting the login activity.
        assertEquals(List.of("requestForMe", "requestForMe"), calls);
        FacebookService.logout();
        idle();
        assertFalse(FacebookService.isOpened());
        assertEquals("", FacebookService.getToken());
        // The token cache is gone after logout, so init() now fails and makes no new native call.
        assertFalse(FacebookService.init());
        assertEquals(2, calls.size());
    }

    @Test
    public void inviteFriendsAsksPermissionFirst() throws Exception {
        start(null);
        openWithToken("email");
        // With only the email permission, inviting first asks for more permission through the
        // login activity; cancelling it reports onInviteSend 3 false.
        FacebookService.inviteFriends(3, "Join", "Msg");
        assertLoginStarted();
        cancelLoginActivity();
        FacebookService.inviteFriends(5, "Join", "Msg");
        assertLoginStarted();
        // Builds the result the login activity would return, a token that now includes
        // user_friends. Reflection reaches the SDK's Result class and its createTokenResult
        // factory, with null passed as the request.
        AccessToken granted = AccessToken.createFromExistingAccessToken("T3",
                new Date(System.currentTimeMillis() + 3600000), null, null, List.of("email", "user_friends"));
        Object result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.AuthorizationClient$Result"),
                "createTokenResult", ClassParameter.from(
                        Class.forName("com.facebook.AuthorizationClient$AuthorizationRequest"), null),
                ClassParameter.from(AccessToken.class, granted));
        // The result travels as a Serializable extra under the key the SDK's login activity reads.
        act.onActivityResult(64206, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) result));
        idle();
        Uri u = dialogUrl();
        assertEquals("Msg", u.getQueryParameter("message"));
        assertEquals("Join", u.getQueryParameter("title"));
        assertEquals("app_non_users", u.getQueryParameter("filters"));
        // A redirect with a request id and one recipient counts as success, giving onInviteSend 5
        // true.
        redirect("fbconnect://success?request=77&to%5B0%5D=1");
        // login() on the open session yields the second requestForMe. With permission now granted,
        // the next invite opens the dialog directly, and the error_code redirect reports
        // onInviteSend 5 false.
        FacebookService.login();
        FacebookService.inviteFriends(5, "Join", "Msg");
        idle();
        redirect("fbconnect://success?error_code=100&error_msg=bad");
        assertEquals(List.of("requestForMe", "onInviteSend 3 false", "onInviteSend 5 true",
                "requestForMe", "onInviteSend 5 false"), calls);
    }

    @Test
    public void gameRequestsReportOnlyTheSentObjects() {
        start(null);
        openWithToken();
        calls.clear();
        // Three recipients; the second has no gift.
        String reqs = "[{\"fbId\":\"1\",\"gift\":\"a\"},{\"fbId\":\"2\"},{\"fbId\":\"3\",\"gift\":\"c\"}]";
        // With the last argument true, the ids go into the suggestions parameter and to is absent;
        // with false (below) they go into to.
        FacebookService.sendRequests(4, 9, reqs, "T", "M", true);
        idle();
        assertEquals("[\"1\",\"2\",\"3\"]", dialogUrl().getQueryParameter("suggestions"));
        assertNull(dialogUrl().getQueryParameter("to"));
        // The redirect returns recipients 3 and 1 in that order, and the callback lists only those
        // request objects, in that order, with request id 555.
        redirect("fbconnect://success?request=555&to%5B0%5D=3&to%5B1%5D=1");
        FacebookService.sendRequests(4, 8, reqs, "T", "M", false);
        idle();
        assertEquals("[\"1\",\"2\",\"3\"]", dialogUrl().getQueryParameter("to"));
        // A success redirect without a request id reports null and an empty array.
        redirect("fbconnect://success");
        Object last = ShadowDialog.getLatestDialog();
        // Malformed JSON must not open a dialog: the latest dialog is still the same object, and
        // no call is recorded.
        FacebookService.sendRequests(4, 7, "[{\"fbId\":", "T", "M", true);
        idle();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(List.of(
                "onRequestSent 4 9 true 555 [{\"fbId\":\"3\",\"gift\":\"c\"},{\"fbId\":\"1\",\"gift\":\"a\"}]",
                "onRequestSent 4 8 false null []"), calls);
    }

    /**
     * Events reach the logger asynchronously, so this polls up to 200 times, 25 ms apart (about 5
     * s), over every accumulated event in the logger's static state map, holding each state's
     * monitor while walking its list.
     */
    private static JSONObject event(String name) throws Exception {
        for (int i = 0; i < 200; i++, Thread.sleep(25)) {
            for (Object s : ((Map<?, ?>) ReflectionHelpers.getStaticField(AppEventsLogger.class, "stateMap")).values()) {
                synchronized (s) {
                    for (Object e : (List<?>) ReflectionHelpers.getField(s, "accumulatedEvents")) {
                        JSONObject j = ReflectionHelpers.getField(e, "jsonObject");
                        if (name.equals(j.optString("_eventName"))) return j;
                    }
                }
            }
        }
        // The error carries the name of the event that never appeared.
        throw new AssertionError(name);
    }

    @Test
    public void appEventsReachLoggerWithStringValues() throws Exception {
        start(null);
        // EXPLICIT_ONLY keeps events in accumulatedEvents instead of flushing them, so event() can
        // still find them.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        FacebookService.logEvent("level_up", "{\"level\":3,\"vip\":true}");
        FacebookService.logEvent("spend", 2.5, "{\"item\":\"gem\"}");
        FacebookService.logPurchase("gems_100", 0.5f, "EUR");
        JSONObject e = event("level_up");
        // Parameter values arrive as strings: the number 3 and the boolean true become "3" and
        // "true".
        assertEquals("3", e.get("level"));
        assertEquals("true", e.get("vip"));
        e = event("spend");
        assertEquals(2.5, e.getDouble("_valueToSum"), 0);
        assertEquals("gem", e.get("item"));
        e = event("fb_mobile_purchase");
        assertEquals(0.5, e.getDouble("_valueToSum"), 0);
        assertEquals("EUR", e.get("fb_currency"));
        assertEquals("gems_100", e.get("fb_content_id"));
        // An unknown currency code is expected to throw IllegalArgumentException out of
        // logPurchase.
        assertThrows(IllegalArgumentException.class, () -> FacebookService.logPurchase("x", 1f, "XYZ"));
    }

    @Test
    public void appLinkDataHandedOnWhenSessionOpens() {
        Bundle extras = new Bundle();
        extras.putString("promo", "spring");
        Bundle al = new Bundle();
        al.putBundle("extras", extras);
        Intent link = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", al);
        // The first launch carries both app-link data and an access token, so the link extras are
        // handed to native code and the token opens a session, which triggers requestForMe.
        start(new Intent(link).putExtra("access_token", "T2").putExtra("expires_in", "3600"));
        String handed = "handleAppLinkDataNative {\"promo\":\"spring\"}";
        assertEquals(List.of(handed, "requestForMe"), calls);
        assertEquals("T2", FacebookService.getToken());
        calls.clear();
        // A launch with the link but no token extras hands the link data on without a me request;
        // a launch with no intent produces no calls.
        start(link);
        assertEquals(List.of(handed), calls);
        calls.clear();
        start(null);
        assertEquals(List.of(), calls);
    }
}
