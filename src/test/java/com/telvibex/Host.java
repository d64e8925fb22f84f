package com.telvibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telvibex.java.controller.BaseController;
import com.telvibex.java.session.UserSession;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for runs and tests: starts the API stand-in and points the app at it through
 * its own setting, waits for what the app does on other threads, and starts the screens the app
 * asks for, as the system would.
 */
public final class Host {

    private Host() {}

    /** Starts the API stand-in; the app is pointed at it as its hidden endpoint switch does. */
    public static ApiServer startApi() {
        ApiServer server = ApiServer.start();
        UserSession.getInstance().saveApiUrl(server.getUrl());
        BaseController.setMustReload();
        server.pointTwitter4jHere();
        return server;
    }

    /**
     * Runs the main looper, where Retrofit callbacks, loaders and posted work arrive, until the
     * condition holds (10 s at most).
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app's background work settle for a moment. */
    public static void settle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} asked for last, which must be of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Like waitUntil, but the clock runs as well, so work that waits on a delay comes due
     * (Picasso delivers its images in batches a moment apart).
     */
    public static void waitUntilInTime(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(25);
        }
        fail("timed out waiting for " + what);
    }
}
