// Stand-in for the Evernote Android SDK's EvernoteSession (a sign-in service that can't be
// reached here): the members the app calls, plus getInstance and getAuthToken for the screen
// that hosts the sign-in.
//
// How a sign-in runs, and how a test or run answers it the way the host would:
// - The hosting activity makes the session with getInstance(context, consumerKey, consumerSecret,
//   service) and hands it to the screen that signs in.
// - authenticate(activity) starts an Intent with action ACTION_AUTHENTICATE
//   ("com.evernote.AUTHENTICATE") for a result with request code REQUEST_CODE_OAUTH, from that
//   activity. No activity handles it: the host answers it as Evernote's sign-in page would, with
//   Activity.RESULT_OK (signed in; the data may be null) or RESULT_CANCELED. Under Robolectric:
//   shadowOf(activity).receiveResult(startedIntent, RESULT_OK, null).
// - On REQUEST_CODE_OAUTH with RESULT_OK, the activity reads getAuthToken(): once authenticate
//   has been called, it is the token of this install, made once and kept in the app's private
//   preferences ("evernote_standin"). Before that it is null.
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class EvernoteSession {

    /** Request code of the sign-in page's result. */
    public static final int REQUEST_CODE_OAUTH = 0xe7e0;
    /** Action of the sign-in Intent that the host answers. */
    public static final String ACTION_AUTHENTICATE = "com.evernote.AUTHENTICATE";
    /** String extra of the sign-in Intent: the name of the EvernoteService asked. */
    public static final String EXTRA_SERVICE = "com.evernote.SERVICE";

    private static final String PREFS_NAME = "evernote_standin";
    private static final String KEY_AUTH_TOKEN = "auth_token";

    private final Context context;
    private final EvernoteService service;
    private boolean authenticationRequested;

    private EvernoteSession(Context context, EvernoteService service) {
        this.context = context.getApplicationContext();
        this.service = service;
    }

    /** The key and secret would identify the app to the service; the stand-in needs neither. */
    public static EvernoteSession getInstance(Context context, String consumerKey, String consumerSecret,
                                              EvernoteService service) {
        // A new session on every call, each with its own authentication flag; the Evernote SDK's
        // getInstance keeps one shared session.
        return new EvernoteSession(context, service);
    }

    public void authenticate(Context ctx) {
        Intent intent = new Intent(ACTION_AUTHENTICATE);
        intent.putExtra(EXTRA_SERVICE, service.name());
        authenticationRequested = true;
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, REQUEST_CODE_OAUTH);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    public String getAuthToken() {
        // Per instance, so a session made after sign-in answers null even when preferences already
        // hold a token, unlike the SDK, which loads the saved token.
        if (!authenticationRequested) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_AUTH_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_AUTH_TOKEN, token).commit();
        }
        return token;
    }

    public enum EvernoteService {
        SANDBOX,
        PRODUCTION
    }
}
