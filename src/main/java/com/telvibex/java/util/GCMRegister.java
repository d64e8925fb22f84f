/*
 * Registers for push messages through an AsyncTask. The blocking registration runs in
 * doInBackground, which stores the id through UserSession. onPostExecute then calls back on the
 * main thread, and only after a success.
 */
package com.telvibex.java.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telvibex.java.session.UserSession;

import java.io.IOException;

/**
 * Registers the device for push messages off the main thread and stores the registration id in
 * the session.
 */
public class GCMRegister {

    private static final String TAG = GCMRegister.class.getSimpleName();

    /**
     * Project number of the push sender, given by the push service's console.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * The id is stored before the callback runs, on the main thread; a failed registration only
     * logs and does not call back.
     */
    public static void registerInBackground(final Context context, final RegistrationComplete callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // register blocks on the network, which is why it runs in doInBackground. An
                    // IOException, for example with no connection, ends in false.
                    String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                    Log.i(TAG, "Device registered, registration ID=" + regId);
                    // Stored on the background thread before onPostExecute runs, so the callback
                    // can read the id from the session.
                    UserSession.getInstance().storeRegistrationId(context, regId);
                    return true;
                } catch (IOException e) {
                    Log.e(TAG, "Error registering for push messages: " + e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean registered) {
                // Never null here, because doInBackground returns only true or false.
                if (registered) {
                    callback.onRegistrationComplete();
                }
            }
        }.execute();
    }

    public interface RegistrationComplete {
        void onRegistrationComplete();
    }
}
