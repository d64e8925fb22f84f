/*
 * Keeps the app-wide Evernote sign-in state in one lazily built instance whose OAuth token lives
 * in private shared preferences, so the token survives restarts. Callers pass a context through
 * onCreate before connectToEvernote. That method starts the session's authenticate flow only when
 * no token is stored. setAuthToken later stores the token, and closeAndClearTokenInformation wipes
 * it.
 */
package com.telvibex.java.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.client.android.EvernoteSession;
import com.telvibex.android.TelvibexApplication;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

/**
 * Manages all of Telvibex interaction with http://www.evernote.com/ services/sdk
 *
 */
public class EvernoteManager {

    public static final int REQUEST_CODE = 101;
    private static final String TAG = EvernoteManager.class.getSimpleName();
    static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    private static final EvernoteSession.EvernoteService EVERNOTE_HOST = EvernoteSession.EvernoteService.PRODUCTION;
    // preference constants
    static String PREFERENCE_NAME = "evernote_oauth";
    static final String PREF_KEY_TOKEN = "oauth_token";
    static final String PREF_KEY_SECRET = "oauth_token_secret";
    static final String EXTRA_OAUTH_VERIFIER = "oauth_verifier";
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static EvernoteManager instance;
    private SharedPreferences sharedPreferences;
    /**
     * Stays null until onCreate runs; authenticate receives it, so onCreate must come first.
     */
    private Context context;
    private Twitter twitter;
    private RequestToken requestToken;

    /**
     * singleton instance
     */
    public static EvernoteManager getInstance() {
        if (instance == null) {
            // create a new session
            instance = new EvernoteManager();
        }
        return instance;
    }

    /**
     * constructor
     */
    private EvernoteManager() {
        // Preferences are opened through the application object, not an activity.
        sharedPreferences = TelvibexApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @param context
     */
    public void onCreate(Context context) {
        this.context = context;
    }

    /**
     * Request to login to evernote
     */
    public void connectToEvernote(EvernoteSession evernoteSession) {
        // A missing or zero-length stored token counts as signed out; any stored token skips the
        // login flow.
        if (!isSessionValid()) {
            askForOAuthCredentials(evernoteSession);
        }
    }

    private void askForOAuthCredentials(EvernoteSession evernoteSession) {
        evernoteSession.authenticate(context);
    }

    public String getAuthToken() {
        return sharedPreferences.getString(PREF_KEY_TOKEN, null);
    }

    public void setAuthToken(String token) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_KEY_TOKEN, token);
        // commit writes synchronously, so isSessionValid sees the new token as soon as this
        // returns.
        editor.commit();
    }

    /**
     * @return true if a token is stored
     */
    public boolean isSessionValid() {
        // Null and zero-length tokens both read as no session.
        return !TextUtils.isEmpty(getAuthToken());
    }

    /**
     * Closes the local session and clears the session token from local cache
     */
    public void closeAndClearTokenInformation() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Both keys go through one editor, so a single commit clears them together.
        editor.remove(PREF_KEY_TOKEN);
        editor.remove(PREF_KEY_SECRET);
        editor.commit();
    }

}
