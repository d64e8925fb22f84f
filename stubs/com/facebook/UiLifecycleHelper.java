// Stand-in for the Facebook Android SDK 3 UiLifecycleHelper (a sign-in service that can't be
// reached here): makes sure there is an active Session, registers the screen's StatusCallback on
// it while the screen is resumed, and hands login results (request code 64206) to it. See Session
// for how a login is answered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
    }

    /**
     * Empty here; the SDK's onCreate restores the active session from the saved state or the token
     * cache.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.addCallback(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) {
            session.removeCallback(callback);
        }
    }

    public void onDestroy() {
    }

    /** The token lives in preferences and the session in memory, so there is nothing to save. */
    public void onSaveInstanceState(Bundle outState) {
    }
}
