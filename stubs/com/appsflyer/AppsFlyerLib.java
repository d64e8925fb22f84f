// Stand-in for the AppsFlyer attribution SDK (an attribution service that can't be reached
// here): only the members the app calls, kept silent.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib {

    private AppsFlyerLib() {
    }

    /** App-open tracking; nothing is sent. */
    public static void sendTracking(Context context) {
    }

    /** In-app event tracking; nothing is sent. */
    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
    }
}
