// Stand-in for Crashlytics (a crash-reporting service that can't be reached here): only the
// member the app calls. Messages go to the device log instead of the service.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
