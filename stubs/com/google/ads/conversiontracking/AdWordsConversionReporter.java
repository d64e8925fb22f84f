// Stand-in for Google's AdWords conversion tracking (an ad service that can't be reached here):
// only the member the app calls, kept silent.
package com.google.ads.conversiontracking;

import android.content.Context;

public final class AdWordsConversionReporter {

    private AdWordsConversionReporter() {
    }

    /** Conversion report; nothing is sent. */
    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
    }
}
