/*
 * Keeps one DatabaseHelper in static fields, shared by every DatabaseManager instance, and builds
 * a new one only when asked with a different application context.
 */
package com.telvibex.java.database;

import android.content.Context;

/**
 * Hands every repository the one DatabaseHelper of the running application. Repositories never
 * release it, so it stays open for the life of the process.
 */
public class DatabaseManager {

    private static DatabaseHelper helper;
    private static Context helperContext;

    /**
     * The helper is bound to the application context; a new application (a new process) gets a
     * new helper.
     */
    public DatabaseHelper getHelper(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Locking the class object makes the check and the setting of both statics one step, so
        // two threads can't each build a helper.
        synchronized (DatabaseManager.class) {
            // Compared by identity. Within one process getApplicationContext() gives the same
            // object, so a second call from another activity returns the first helper.
            if (helper == null || helperContext != applicationContext) {
                helper = new DatabaseHelper(applicationContext);
                helperContext = applicationContext;
            }
            return helper;
        }
    }
}
