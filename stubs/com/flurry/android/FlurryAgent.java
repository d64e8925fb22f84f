// Stand-in for Flurry Analytics' FlurryAgent (an analytics service that can't be reached here):
// only the member the app calls, kept silent.
package com.flurry.android;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    /** Analytics event; nothing is sent. */
    public static void logEvent(String eventName) {
    }
}
