/*
 * Wraps the Facebook SDK session for a Cocos2d-x game: login and logout, friend invites, app
 * requests, analytics events and app-link tokens. One static currentSession is swapped out by
 * createSession, and sConnecting marks a pending login so that onSessionState reports one outcome
 * for it. Dialogs are built on the UI thread, and every result is handed to a native method on the
 * GL thread. sActivity and sEventLogger must be assigned before use, and init, createSession or
 * handleAppLinkToken must run before methods that read currentSession.
 */
package com.bralebex.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService {

    /**
     * Activity used to build sessions and dialogs and to post work to the UI and GL threads; must
     * be assigned before any other call.
     */
    public static Cocos2dxActivity sActivity;
    /**
     * Logger behind logEvent and logPurchase; must be assigned before those are called.
     */
    public static  AppEventsLogger sEventLogger;
    protected final static String Tag = FacebookService.class.getName();

    /**
     * Builds a fresh session and keeps the stored token. If the SDK loaded a cached token
     * (CREATED_TOKEN_LOADED), it opens the session for read with no permission list and marks a
     * login as pending, so onSessionState reports the outcome. Returns true only in that case;
     * otherwise the session stays CREATED and login must be called.
     */
    public static boolean init() {
        Log.d(Tag, "init");
        createSession(false);
        if (SessionState.CREATED_TOKEN_LOADED.equals(currentSession.getState())) {
            Log.d(Tag, "init and login with cached token");
            currentSession.openForRead(new Session.OpenRequest(sActivity));
            sConnecting = true;
            return true;
        }
        return false;
    }

    /**
     * Always replaces currentSession and the SDK's active session with a new session built on
     * sActivity. With clearToken true and an active session present, that session is first closed
     * and its cached token wiped, so the new one starts without a token; with false the cache
     * stays and may be loaded. Later callbacks from the replaced session no longer match
     * currentSession and are ignored.
     */
    public static void createSession(boolean clearToken) {
        Log.d(Tag, "createSession");
        Session activeSession = Session.getActiveSession();
        if (activeSession != null && clearToken) {
            Log.d(Tag, "close and clear token");
            activeSession.closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }
        currentSession = new Session.Builder(sActivity).build();
        Session.setActiveSession(currentSession);
    }

    public static void login() {
        Log.d(Tag, String.format("Login, current session state %s", currentSession.getState()));
        List<String> permissions = Arrays.asList("email","user_friends","public_profile");
        // Set before opening so the state change caused by the open counts as this login's result.
        // In any other state, such as OPENING, no call is made and the flag stays set, so the
        // pending open is still reported.
        sConnecting = true;
        // A session that was never opened can be opened directly, but a closed one is replaced
        // first and the replacement is opened.
        if (Arrays.asList(SessionState.CREATED,SessionState.CREATED_TOKEN_LOADED).
                contains(currentSession.getState())) {
            currentSession.
                    openForRead(new Session.OpenRequest(sActivity).setPermissions(permissions));
        } else
        if (Arrays.asList(SessionState.CLOSED,SessionState.CLOSED_LOGIN_FAILED).
                contains(currentSession.getState())) {
            createSession(false);
            currentSession.
                    openForRead(new Session.OpenRequest(sActivity).setPermissions(permissions));
        } else if (currentSession.isOpened()) {
            Log.d(Tag, "Login, already logged in, request for me");
            // Already open (OPENED or OPENED_TOKEN_UPDATED): replays the state so the game still
            // gets its requestForMe callback.
            onSessionState(currentSession, currentSession.getState(), null);
        }
    }

    /**
     * Acts only while a login is pending: it clears the flag and swaps in a new session, so the
     * open still running on the old session is ignored when it finishes. The cached token is kept.
     */
    public static void cancelLogin() {
        Log.d(Tag, "cancel login");
        if (sConnecting) {
            sConnecting = false;
            createSession(false);
        }
    }

    /**
     * Wipes the cached token and replaces the session; no native callback is sent.
     */
    public static void logout() {
        Log.d(Tag, "logout");
        createSession(true);
    }

    /**
     * Shows the invite dialog at once when user_friends is already granted; otherwise it asks for
     * that permission first and continues from the permission callback. via is not interpreted
     * here, only handed back in onInviteSend.
     */
    public static void inviteFriends(final int via, final String title, final String msg) {
        if (currentSession.isPermissionGranted("user_friends")) {
            doInviteFriends(via, title, msg);
        } else {
            sRequestingPermission = true;
            currentSession.requestNewReadPermissions(new Session.NewPermissionsRequest(sActivity, "user_friends")
                            .setCallback(new Session.StatusCallback() {
                                @Override
                                public void call(Session session, SessionState state, Exception exception) {
                                    // Callbacks for an older session, or states other than OPENED
                                    // and OPENED_TOKEN_UPDATED, are ignored and keep the callback
                                    // registered.
                                    if (session == currentSession && state.isOpened()) {
                                        if (session.isPermissionGranted("user_friends")) {
                                            doInviteFriends(via, title, msg);
                                        } else {
                                            Log.d(Tag, "failed to get user_friends permission");
                                            triggerOnInviteSend(via, false);
                                        }
                                        // Removed after the first open answer so later state
                                        // changes do not send a second invite result.
                                        session.removeCallback(this);
                                    }
                                }
                            }
            ));
        }
    }

    /**
     * Posts the invite result to the GL thread so native code receives it there, whichever thread
     * reported it.
     */
    protected static void triggerOnInviteSend(final int via, final boolean ok) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onInviteSend(via, ok);
            }

        });
    }

    /**
     * Runs on the UI thread because the WebDialog is a view. The app_non_users filter limits the
     * friend list to people not using the app. Completion with any error reports false, and every
     * other completion reports true.
     */
    private static void doInviteFriends(final int via, final String title, final String msg) {
        Log.d(Tag, "doInviteFriends");
        sActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("message",msg);
                params.putString("title",title);
                params.putString("filters","app_non_users");
                WebDialog dialog = (new WebDialog.RequestsDialogBuilder(sActivity,
                        currentSession, params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                if (error == null) {
                                    Log.d(Tag, "invite friends dialog ok: "+values);
                                    triggerOnInviteSend(via, true);
                                } else {
                                    Log.w(Tag, "invite friends dialog faile");
                                    triggerOnInviteSend(via, false);
                                    error.printStackTrace();
                                }
                            }
                        })
                        .build();
                dialog.show();
            }
        });
    }

    /**
     * jreqs is a JSON array of objects that each hold an fbId; for example
     * [{"fbId":"1"},{"fbId":"2"}] gives the recipient list ["1","2"]. With selectable true the ids
     * are only suggestions the user picks from; otherwise they are fixed recipients. Invalid JSON
     * shows no dialog and sends no callback.
     */
    public static void sendRequests(int via, int zone, String jreqs, String title, String msg, boolean selectable) {
        Log.d(Tag, String.format("sendRequests: %d, %d, %s, %s, %b, %s", via, zone,title,msg,selectable,jreqs));
        JSONArray treqs = null;
        List<String> recipientIds = new ArrayList<String>();
        try {
            treqs = new JSONArray(jreqs);
            for (int i = 0; i < treqs.length(); ++i) {
                recipientIds.add(treqs.getJSONObject(i).getString("fbId"));
            }
        } catch (JSONException e1) {
            Log.w(Tag, "sendRequests invalid reqs json");
            e1.printStackTrace();
        }
        // treqs stays null when parsing fails. A missing fbId partway through still leaves treqs
        // set, with recipientIds holding only the earlier ids.
        if (treqs!=null) {
            final String recipientIdsJson = new JSONArray(recipientIds).toString();
            // The full objects are kept so the result can echo back whole entries and not just
            // ids.
            final JSONArray reqs = treqs;
            sActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("message", msg);
                    params.putString("title", title);
                    if (selectable) {
                        params.putString("suggestions", recipientIdsJson);
                    } else {
                        params.putString("to", recipientIdsJson);
                    }

                    WebDialog dialog = (new WebDialog.RequestsDialogBuilder(sActivity,
                            currentSession, params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                @Override
                                public void onComplete(Bundle values, FacebookException error) {
                                    if (error != null) {
                                        Log.w(Tag, "Error sending requests");
                                        error.printStackTrace();
                                        triggerOnRequestSent(via, zone, false, null, "[]");
                                    } else {
                                        Log.d(Tag, "requset callback bundle: " + values);
                                        // A request key marks a sent request. Its absence is taken
                                        // as the user cancelling, which is reported as a failure
                                        // with an empty array, the same as a dialog error.
                                        if (values.containsKey("request")) {
                                            String reqId = values.getString("request");
                                            Log.d(Tag, "Request Id: " + reqId);
                                            JSONArray sentReqs = new JSONArray();
                                            // recipients come back as to[0], to[1], ...
                                            for (int i = 0; ; ++i) {
                                                String fbid = values.getString(String.format("to[%d]", i));
                                                if (fbid == null)
                                                    break;
                                                JSONObject hit = findRequestById(reqs, fbid);
                                                if (hit != null)
                                                    sentReqs.put(hit);
                                            }
                                            String sentReqsJson = sentReqs.toString();
                                            Log.d(Tag, "sent requests json: " + sentReqsJson);
                                            triggerOnRequestSent(via, zone, true, reqId, sentReqsJson);
                                        } else {
                                            Log.d(Tag, "User cancel request");
                                            triggerOnRequestSent(via, zone, false, null, "[]");
                                        }
                                    }
                                }

                                // Linear search that returns the first object whose fbId matches,
                                // or null. An entry without fbId before any match throws, and the
                                // result is then null.
                                private JSONObject findRequestById(JSONArray reqs, String fbid) {
                                    JSONObject hit = null;
                                    try {
                                        for (int j = 0; j < reqs.length(); ++j) {
                                            if (fbid.equals(reqs.getJSONObject(j).getString("fbId"))) {
                                                hit = reqs.getJSONObject(j);
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.w(Tag, "Invalue Request json");
                                        e.printStackTrace();
                                    }
                                    return hit;
                                }
                            })
                            .build();
                    dialog.show();
                }
            });
        }
    }

    /**
     * On failure requestId is null and jreqs is "[]"; on success jreqs lists the sent request
     * objects.
     */
    protected static void triggerOnRequestSent(final int via, final int zone, final boolean ok, final String requestId, final String jreqs) {
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRequestSent(via, zone, ok, requestId, jreqs);
            }

        });
    }

    /**
     * Reads the SDK's active session, not currentSession, and returns an empty string when there
     * is none.
     */
    public static String getToken() {
        return Session.getActiveSession() != null
                ? Session.getActiveSession().getAccessToken() : "";
    }

    public static boolean isOpened() {
        return currentSession != null && currentSession.isOpened();
    }

    /////////////////////////////// native methods ///////////////////////
    protected native static void requestForMe();
    /**
     * Implemented in native code and reached only through the trigger methods, which post these
     * calls onto the GL thread.
     */
    protected native static void onInviteSend(int via, boolean ok);
    protected native static void onRequestSent(int via, int zone, boolean ok, String requestId, String jreqs);
    protected native static void onLoginFailed();

    ////////////////////////////// game sdk methods /////////////////
    ///////////////////////////// executed in cocos thread ///////////
    protected static void triggerRequestForMe() {
        // Called when a pending login reaches an open state.
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                requestForMe();
            }
        });
    }

    protected static void triggerOnLoginFailed() {
        // Called when a pending login ends CLOSED or CLOSED_LOGIN_FAILED.
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onLoginFailed();
            }

        });
    }


    //////////////////////////////////// event handle methods //////////////
    public static void onSessionState(Session session, SessionState state, Exception exception) {
        Log.d(Tag, String.format("Session %d (active %d) status change: %s",System.identityHashCode(session),
                System.identityHashCode(currentSession),state.toString()));
        // Only state changes of currentSession count; one from a replaced session, for example
        // after cancelLogin, is only logged. An exception is logged, but the outcome depends on
        // the state alone.
        if (session == currentSession) {
            if (exception != null) {
                Log.w(Tag, "state change exception");
                exception.printStackTrace();
            }
            // Outcomes are reported only while a login is pending, and the flag is cleared at the
            // first open or closed state, so each login yields at most one requestForMe or
            // onLoginFailed. States in between, such as OPENING, leave the flag set.
            if (sConnecting) {
                if (SessionState.CLOSED_LOGIN_FAILED.equals(state) || SessionState.CLOSED.equals(state)) {
                    Log.d(Tag, "Facebook login fail: "+state.toString());
                    triggerOnLoginFailed();
                    sConnecting = false;
                } else if (SessionState.OPENED.equals(state) || SessionState.OPENED_TOKEN_UPDATED.equals(state)) {
                    Log.d(Tag, "Facebook login ok");
                    triggerRequestForMe();
                    sConnecting = false;
                }
            }
        }
    }

    /**
     * Copies each key using getString, so a value stored in the Bundle as a non-string comes back
     * null, and JSONObject.put then leaves that key out.
     */
    private static JSONObject bundle2json(Bundle extras) {
        JSONObject json = new JSONObject();
        for(String k : extras.keySet())
            try {
                json.put(k, extras.getString(k));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return json;
    }

    ////////////////// event log method ////////////////////
    public static void logEvent(String event, String jparams) {
        // jparams must be a JSON object, and its values are sent as strings; for example
        // {"level":3} becomes level="3".
        Log.d(Tag, String.format("logEvent %s %s",event, jparams));
        sEventLogger.logEvent(event, json2Bundle(jparams));
    }

    /**
     * Invalid JSON fails in the constructor and yields an empty Bundle, so the event is still
     * logged without parameters.
     */
    private static Bundle json2Bundle(String jparams)
    {
        Bundle bundle = new Bundle();
        try {
            JSONObject jobj = new JSONObject(jparams);
            for(Iterator<String> kiter = jobj.keys(); kiter.hasNext(); ) {
                String key = kiter.next();
                bundle.putString(key, jobj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Same as the other logEvent, with valueToSum attached as the event's numeric value.
     */
    public static void logEvent(String event, double valueToSum, String jparams) {
        Log.d(Tag, String.format("logEvent %s %f %s", event, valueToSum, jparams));
        sEventLogger.logEvent(event, valueToSum, json2Bundle(jparams));
    }

    /**
     * price is widened from float, so the BigDecimal keeps the float's binary value; for example
     * 0.99f becomes about 0.99000000954. currency must be an ISO 4217 code, or
     * Currency.getInstance throws.
     */
    public static void logPurchase(String productId, float price, String currency) {
        Log.d(Tag, String.format("logPurchase %s %f %s", productId, price, currency));
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", productId);
        sEventLogger.logPurchase(
                new BigDecimal(price),
                Currency.getInstance(currency),
                parameters);
    }

    /**
     * Starts a fresh session and keeps the cache. If the intent carries an access token from the
     * native Facebook app, it opens the session with that token and marks a login as pending.
     * Returns false when no token is found.
     */
    public static boolean handleAppLinkToken(Intent intent) {
        Log.d(Tag, "handle applink token: " + intent);
        createSession(false);
        AccessToken token = AccessToken.createFromNativeLinkingIntent(intent);
        if (token != null) {
            currentSession.open(token, null);
            sConnecting = true;
            return true;
        }
        Log.d(Tag, "handle applink token: FacebookService.isOpened() = "+isOpened());
        return false;
    }

    private native static void handleAppLinkDataNative(String jdata);

    /**
     * Turns the link extras into a JSON object string and hands it to native code on the GL
     * thread.
     */
    public static void handleAppLinkData(final Bundle extras) {
        Log.d(Tag, "handle applink data: " + extras);
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            handleAppLinkDataNative(bundle2json(extras).toString());
            }
        });
    }

    /**
     * True from the start of a login until onSessionState reports its outcome or cancelLogin
     * clears it.
     */
    private static boolean sConnecting = false;
    private static boolean sRequestingPermission = false;
    /**
     * Session this class opens and whose state changes it reports; null until init, createSession
     * or handleAppLinkToken runs.
     */
    private static Session currentSession;
}
