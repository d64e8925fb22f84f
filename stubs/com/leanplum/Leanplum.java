// Stand-in for the Leanplum SDK's Leanplum class (an A/B-testing service that can't be reached
// here): only the members the app calls. start() answers like a service that has no remote
// variables: the start handlers run on the main thread with success, and every @Variable field
// keeps its default value.
package com.leanplum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.leanplum.callbacks.StartCallback;

import java.util.ArrayList;
import java.util.List;

public final class Leanplum {

    private static final List<StartCallback> pendingHandlers = new ArrayList<StartCallback>();
    private static boolean started;

    private Leanplum() {
    }

    /**
     * Starts the session. The answer is posted to the main looper, so handlers registered right
     * after this call are answered too.
     */
    public static void start(Context context) {
        // The context is ignored and nothing is sent; the SDK sends a start request to its servers
        // and answers the handlers when that request returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (Leanplum.class) {
                    started = true;
                }
                answerPending();
            }
        });
    }

    /**
     * Registers a handler for the start answer. Once started, the handler is answered on the
     * main thread right away (posted). Each handler is answered once.
     */
    public static synchronized void addStartResponseHandler(StartCallback handler) {
        pendingHandlers.add(handler);
        if (started) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    answerPending();
                }
            });
        }
    }

    /** Event tracking; nothing is sent. */
    public static void track(String event) {
    }

    private static void answerPending() {
        List<StartCallback> handlers;
        synchronized (Leanplum.class) {
            handlers = new ArrayList<StartCallback>(pendingHandlers);
            pendingHandlers.clear();
        }
        for (StartCallback handler : handlers) {
            handler.onResponse(true);
        }
    }
}
