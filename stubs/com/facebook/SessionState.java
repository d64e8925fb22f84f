// Stand-in for the Facebook Android SDK 3 SessionState (a sign-in service that can't be reached
// here): the states the stand-in Session goes through.
package com.facebook;

/**
 * Lacks the SDK's CREATED_TOKEN_LOADED state and isClosed().
 */
public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }
}
