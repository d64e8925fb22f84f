// Stand-in for Parse's ParseAnalytics (an analytics service that can't be reached here): only
// the member the app calls, kept silent.
package com.parse;

import android.content.Intent;

public final class ParseAnalytics {

    private ParseAnalytics() {
    }

    /** App-open tracking; nothing is sent. */
    public static void trackAppOpenedInBackground(Intent intent) {
    }
}
