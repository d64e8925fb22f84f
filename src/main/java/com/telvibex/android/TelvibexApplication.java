package com.telvibex.android;

import android.app.Application;

/**
 * The application object: UserSession, the managers and NoteImageGenerator use it as their
 * Context through getInstance().
 */
public class TelvibexApplication extends Application {

    private static TelvibexApplication instance;

    public static TelvibexApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
