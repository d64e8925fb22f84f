// Stand-in for the Facebook Android SDK 3 SessionLoginBehavior (a sign-in service that can't be
// reached here): the one value the app passes.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
