// Stand-in for the Facebook Android SDK 3 Session (a sign-in service that can't be reached here):
// only the members the app calls, plus what LoginButton needs.
//
// How a login runs, and how a test or run answers it the way the host would:
// - LoginButton's click (or openForRead / requestNewPublishPermissions) starts an Intent with
//   action ACTION_LOGIN ("com.facebook.LOGIN", the asked permissions in EXTRA_PERMISSIONS) for a
//   result with request code 64206 (0xFACE), from the fragment given to LoginButton.setFragment,
//   or else from the request's activity. No activity handles it: the host answers it as
//   Facebook's login screen would, with Activity.RESULT_OK (granted; the data may be null) or
//   RESULT_CANCELED. Under Robolectric: shadowOf(activity).receiveResult(startedIntent, RESULT_OK,
//   null), where startedIntent is shadowOf(activity).getNextStartedActivityForResult().intent.
// - The app forwards the result to UiLifecycleHelper.onActivityResult. RESULT_OK opens the session
//   at once (state OPENED, or OPENED_TOKEN_UPDATED after a permission request; the asked
//   permissions are granted) with the access token of this install; any other result fails the
//   login. The StatusCallbacks registered through UiLifecycleHelper.onResume are then called on
//   the main looper (posted), as on every later state change, e.g. closeAndClearTokenInformation.
// - The access token is made once per install and kept in the app's private preferences
//   ("facebook_standin"), so every login of this install gets the same token.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

public class Session {

    /** Request code of the login screen's result. */
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    /** Action of the login Intent that the host answers. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** String list extra of the login Intent: the permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";

    private static final String PREFS_NAME = "facebook_standin";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private static Session activeSession;

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List<String> permissions = Collections.emptyList();
    /** Permissions of the login request waiting for its result, null when none waits. */
    private List<String> pendingPermissions;

    public Session(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void openForRead(OpenRequest openRequest) {
        // No state check here: opening again, even an opened session, just replaces the waiting
        // request, while the SDK throws UnsupportedOperationException when a session that is not
        // new is opened.
        pendingPermissions = new ArrayList<String>(openRequest.permissions);
        // Waiting for the login screen calls nobody back; its answer does.
        state = SessionState.OPENING;
        startLogin(openRequest.activity, openRequest.fragment, pendingPermissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        // Silently ignored on a session that is not open; the SDK throws
        // UnsupportedOperationException instead.
        if (!state.isOpened()) {
            return;
        }
        LinkedHashSet<String> asked = new LinkedHashSet<String>(permissions);
        asked.addAll(newPermissionsRequest.permissions);
        pendingPermissions = new ArrayList<String>(asked);
        startLogin(newPermissionsRequest.activity, newPermissionsRequest.fragment, pendingPermissions);
    }

    /**
     * Clears only the in-memory token; the preferences entry stays, so a later login gets the same
     * token again, whereas the SDK also clears its token cache.
     */
    public void closeAndClearTokenInformation() {
        pendingPermissions = null;
        accessToken = null;
        permissions = Collections.emptyList();
        setState(SessionState.CLOSED, null);
    }

    void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /** Completes the waiting login request with the host's answer. */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || pendingPermissions == null) {
            return;
        }
        List<String> asked = pendingPermissions;
        pendingPermissions = null;
        if (resultCode == Activity.RESULT_OK) {
            // The result's data is ignored; the token comes from preferences rather than from the
            // login screen's answer, as it does in the SDK.
            accessToken = installAccessToken();
            permissions = Collections.unmodifiableList(asked);
            setState(state.isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
        } else if (state.isOpened()) {
            // A refused permission request leaves the open session as it was.
            notifyCallbacks(state, new Exception("Facebook: permissions not granted"));
        } else {
            accessToken = null;
            // Any answer other than RESULT_OK gets a plain Exception here; the SDK reports a
            // cancel as FacebookOperationCanceledException.
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Facebook: login failed"));
        }
    }

    private void startLogin(Activity activity, Fragment fragment, List<String> asked) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(asked));
        if (fragment != null) {
            fragment.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        } else {
            activity.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        }
    }

    private String installAccessToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_ACCESS_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ACCESS_TOKEN, token).commit();
        }
        return token;
    }

    private void setState(SessionState newState, Exception exception) {
        if (newState != state) {
            state = newState;
            notifyCallbacks(newState, exception);
        }
    }

    private void notifyCallbacks(final SessionState newState, final Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<StatusCallback> current;
                synchronized (callbacks) {
                    current = new ArrayList<StatusCallback>(callbacks);
                }
                for (StatusCallback callback : current) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private final Activity activity;
        private final Fragment fragment;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public OpenRequest(Fragment fragment) {
            this.activity = fragment.getActivity();
            this.fragment = fragment;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Kept for the callers; the stand-in has one way to log in. */
        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final Activity activity;
        private final Fragment fragment;
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.fragment = null;
            this.permissions = permissions;
        }

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            this.activity = null;
            this.fragment = fragment;
            this.permissions = permissions;
        }
    }
}
