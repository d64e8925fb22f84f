// Stand-in for Google Play services' GoogleCloudMessaging (a push service that can't be reached
// here): only getInstance and register. A registration id is made from a random id created once
// per install and kept in the app's private preferences, so it stays the same for this install.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS_NAME = "gcm_standin";
    private static final String KEY_INSTALL_ID = "install_id";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * @return the registration id of this install for the given senders
     * @throws IOException when no sender id is given
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
            senders.append(senderId).append(',');
        }
        // The id is built locally from a hash of the sender list and the install id, so register
        // never reaches a server and never fails with SERVICE_NOT_AVAILABLE or MAIN_THREAD as
        // Google Play services can.
        return Integer.toHexString(senders.toString().hashCode()) + ":" + installId();
    }

    private synchronized String installId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_INSTALL_ID, id).commit();
        }
        return id;
    }
}
