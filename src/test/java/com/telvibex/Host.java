package com.telvibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.WebView;

import com.telvibex.java.controller.BaseController;
import com.telvibex.java.session.UserSession;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
        return open(expected, delivered(intent));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The intent as the started activity gets it: the system hands over a copy of its extras
     * (parcelled), not the caller's objects.
     */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Stands in for the WebView engine, which Robolectric does not run: each page loaded from a
     * string is reported finished to the view's WebViewClient on the main looper, under the URL
     * the engine gives such a page ("about:blank" without a base URL). Use with
     * {@code @Config(shadows = Host.PageEngine.class)}.
     */
    @Implements(WebView.class)
    public static class PageEngine extends ShadowWebView {
        @RealObject
        private WebView view;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            final String url = baseUrl == null ? "about:blank" : baseUrl;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (getWebViewClient() != null) {
                        getWebViewClient().onPageFinished(view, url);
                    }
                }
            });
        }
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the activity with the intent and keeps it, for {@link #closeAll()}. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** Takes every activity opened here to its end (off the EventBus), the last opened first. */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).close();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        opened.clear();
    }

    /** GETs a path of the API stand-in as the signed-in user, for what the screens don't show. */
    public static JsonObject apiGet(ApiServer server, String path) {
        try {
            URL url = new URL(server.getUrl() + path + (path.contains("?") ? "&" : "?")
                    + "auth_token=" + UserSession.getInstance().getAuthToken());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in).getAsJsonObject();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new AssertionError("GET " + path, e);
        }
    }

    /**
     * Like {@link #waitUntil}, but the app's clock moves on with the wait, as on a device: work
     * posted with a delay and the screen's frames (layout) run too.
     */
    public static void waitWhileTimePasses(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(25);
        }
        fail("timed out waiting for " + what);
    }
}
