/*
 * Bridges one screen to the Facebook SDK. Each getInstance call builds a fresh UiLifecycleHelper
 * bound to the given activity and an optional status callback, and the screen forwards its
 * lifecycle callbacks to that helper. The session queries and actions never use the helper. They
 * all go through the SDK's single active session, so they reflect whichever session is current, no
 * matter which instance asks.
 */
package com.telvibex.java.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;

import java.util.List;

/**
 * Manages all of Telvibex interaction with http://www.facebook.com/ services/sdk
 *
 */
public class FacebookManager {

    private static final String TAG = FacebookManager.class.getSimpleName();
    /**
     * Overwritten on every getInstance call, so it always refers to the manager of the screen that
     * asked last.
     */
    private static FacebookManager instance;

    /**
     * Owns the SDK's lifecycle handling for one activity. Every on* method here only forwards to
     * it, so the screen must call each one from its matching lifecycle callback.
     */
    private UiLifecycleHelper facebookUiLifecycleHelper;

    /**
     * access for the given screen
     *
     * @param activity
     */
    public static FacebookManager getInstance(Activity activity) {
        // Made anew for each screen, so the helper is bound to the activity asking (the session
        // itself stays the active one).
        instance = new FacebookManager(activity);
        return instance;
    }

    /**
     * constructor
     */
    private FacebookManager(Activity activity) {
        // Fails fast with IllegalStateException before any helper is built.
        if (activity == null) {
            throw new IllegalStateException("activity must not be null");
        }
        // Passes no status callback; use the two-argument getInstance when the screen must hear
        // session state changes.
        this.facebookUiLifecycleHelper = new UiLifecycleHelper(activity, null);
    }

    /**
     * singleton access
     *
     * @param activity
     * @param statusCallback
     */
    public static FacebookManager getInstance(Activity activity, Session.StatusCallback statusCallback) {
        // Each screen brings its own callback, so the helper is made anew for it (the session
        // itself stays the active one).
        instance = new FacebookManager(activity, statusCallback);
        return instance;
    }

    /**
     * constructor
     */
    private FacebookManager(Activity activity, Session.StatusCallback statusCallback) {
        if (activity == null) {
            throw new IllegalStateException("activity must not be null");
        }
        this.facebookUiLifecycleHelper = new UiLifecycleHelper(activity, statusCallback);
    }

    public void onCreate(Bundle savedInstanceState) {
        facebookUiLifecycleHelper.onCreate(savedInstanceState);
    }


    public void onResume() {
        facebookUiLifecycleHelper.onResume();
    }


    /**
     * Must be called from the activity's own onActivityResult so the SDK can complete a login or
     * permission request it started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebookUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }


    public void onPause() {
        facebookUiLifecycleHelper.onPause();
    }

    public void onDestroy() {
        facebookUiLifecycleHelper.onDestroy();
    }

    /**
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState) {
        // Lets the helper store its state in the bundle that onCreate later receives back.
        facebookUiLifecycleHelper.onSaveInstanceState(outState);
    }


    /**
     * get the current session token in facebook
     */
    public String getFacebookToken() {
        // Callers should check isSessionValid first, which also confirms that a session exists, is
        // open, and has a non-empty token.
        Session session = Session.getActiveSession();
        return session.getAccessToken();
    }

    /**
     * @return true if the active session is open and has an access token
     */
    public boolean isSessionValid() {
        Session session = Session.getActiveSession();
        // All three conditions must hold. A closed session, or an open one with a null or empty
        // token, counts as invalid.
        return session != null && session.getState().isOpened() && !TextUtils.isEmpty(session.getAccessToken());
    }

    public Session getSession() {
        return Session.getActiveSession();
    }

    /**
     * Closes the local facebook session and clears the session token from local cache
     */
    public static void closeAndClearFacebookSession() {
        // finishing session operations.
        Session session = Session.getActiveSession();
        // Static, so sign-out works without an instance; with no active session this does nothing.
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }


    /**
     * @param permissions
     */
    public void requestNewPublushPermissions(Session.NewPermissionsRequest permissions) {
        // Without an active session, the request is skipped with no callback or error.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.requestNewPublishPermissions(permissions);
        }
    }

    /**
     * @param permissions
     */
    public boolean hasPublishPermissions(List<String> permissions) {
        Session session = Session.getActiveSession();
        if (session != null) {
            List<String> permissionsInSession = session.getPermissions();
            // True only if every requested permission is already granted; an empty request list
            // yields true whenever a session exists.
            return permissionsInSession.containsAll(permissions);
        }
        return false;
    }


    /**
     * open the active session for read
     *
     * @param context
     */
    public void openSessionForRead(Context context, List<String> permissions) {
        Session session = Session.getActiveSession();
        // The context must be an Activity because it is cast for the open request; with no active
        // session, nothing is opened.
        if (session != null) {
            // open for read
            session.openForRead(new Session.OpenRequest((Activity) context).setPermissions(permissions).setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK));
        }
    }

}//end class
