package com.telvibex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.LoginController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.response.NoteResponse;
import com.telvibex.java.session.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit.RetrofitError;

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

    /** Lets ms of the app's clock pass on the main looper, running the work delayed until then. */
    public static void passTime(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private static final List<Intent> forResult = new ArrayList<>();

    /** Starts an activity from an intent as the system would; closeAll ends it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * As follow, with from (if open started it) paused and stopped below the new activity, as the
     * system does; closeAll ends both.
     */
    public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ShadowActivity.IntentForResult asked = shadowOf(from).peekNextStartedActivityForResult();
        if (asked != null && asked.intent.filterEquals(intent)) {
            forResult.add(shadowOf(from).getNextStartedActivityForResult().intent);
        }
        ActivityController<? extends Activity> below = controllerOf(from);
        if (below != null) {
            below.pause().stop();
        }
        return open(expected, intent);
    }

    /**
     * The finished activity started by openNext ends and from comes back: restarted, handed the
     * result it asked for (if it asked), resumed.
     */
    public static void goBack(Activity from, Activity finished) {
        controllerOf(finished).close();
        ActivityController<? extends Activity> below = controllerOf(from);
        below.restart();
        if (forResult.remove(finished.getIntent())) {
            shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        below.resume();
        settle();
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** Ends the activities opened since the last call, newest first. */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        opened.clear();
        forResult.clear();
    }

    /** Signs a new user up through the app's SignUpController; the session is theirs after. */
    public static int signUp(String username) {
        SignUpController.getInstance(RuntimeEnvironment.getApplication())
                .signUpWithoutSocialNetworks(username, "secret12", username, username + "@example.com");
        waitUntil("the sign-up of " + username, () -> UserSession.getInstance().isSessionActive()
                && username.equals(UserSession.getInstance().getUser().getUsername()));
        return UserSession.getInstance().getUser().getUserId();
    }

    /** Logs a user in again through the app's LoginController (password as signUp gives it). */
    public static void logIn(String username) {
        LoginController.getInstance().loginWithoutSocialNetworks(username, "secret12", "");
        waitUntil("the log-in of " + username, () -> UserSession.getInstance().isSessionActive()
                && username.equals(UserSession.getInstance().getUser().getUsername()));
    }

    /**
     * Writes, styles (collection 2, variation 2) and publishes a note as the session user through
     * the app's NotesController, as the create screens do; featured shows it in the gallery's
     * first section.
     */
    public static Note publishNote(String title, String body, boolean featured) {
        final Note[] note = new Note[1];
        final int[] steps = new int[1];
        NotesController.getInstance().createNote(RuntimeEnvironment.getApplication(), body,
                noteCallback(r -> note[0] = r.getNote()));
        waitUntil("the draft", () -> note[0] != null);
        NotesController.getInstance().updateNoteStyle(RuntimeEnvironment.getApplication(), note[0], 2, 2,
                noteCallback(r -> steps[0]++));
        waitUntil("the style", () -> steps[0] == 1);
        NotesController.getInstance().publishNote(RuntimeEnvironment.getApplication(), note[0], title, body,
                true, featured, false, new ArrayList<String>(), "", false, false, false, false, false, false,
                noteCallback(r -> steps[0]++));
        waitUntil("the publishing", () -> steps[0] == 2);
        return note[0];
    }

    private interface NoteStep {
        void done(NoteResponse response);
    }

    private static BaseController.ApiResponseCallback<NoteResponse> noteCallback(NoteStep step) {
        return new BaseController.ApiResponseCallback<NoteResponse>() {
            @Override
            public void onSuccess(NoteResponse response) {
                step.done(response);
            }

            @Override
            public void onError(RetrofitError error) {
                fail("the service refused: " + (error == null ? "no success" : error.getMessage()));
            }
        };
    }
}
