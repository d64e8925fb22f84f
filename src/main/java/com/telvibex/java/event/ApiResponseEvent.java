/*
 * Wraps the outcome of an API call as an event so every screen can share one error path. The
 * static factories always build error events; the protected constructor leaves both flags false.
 */
package com.telvibex.java.event;

import android.util.Log;

import retrofit.RetrofitError;

/**
 * used for all api responses for a common error handling
 */
public class ApiResponseEvent {

    private static final String TAG = ApiResponseEvent.class.getSimpleName();
    private boolean networkError;
    private boolean genericError = false;

    protected ApiResponseEvent() {
    }

    public static ApiResponseEvent genericErrorEvent(RetrofitError error) {
        ApiResponseEvent event = genericErrorEvent();
        if (error != null) {
            Log.d(TAG, "genericErrorEvent error " + error);
            // Only a non-null error can mark a network failure. With null, the event stays a
            // generic error alone.
            event.networkError = error.isNetworkError();
        }
        return event;
    }

    public static ApiResponseEvent genericErrorEvent() {
        ApiResponseEvent event = new ApiResponseEvent();
        event.genericError = true;
        return event;
    }

    public boolean isGenericError() {
        return genericError;
    }

    public boolean isNetworkError() {
        return networkError;
    }
}
