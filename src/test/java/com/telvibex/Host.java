/*
 * Drives the app under Robolectric the way a user and the system would. startApi points the
 * session at an ApiServer. The account and note helpers call the app's own controllers and block
 * in waitUntil until their callbacks have run on the main looper. open, openNext, goBack, back,
 * recreate and closeAll move activities through their lifecycle, keeping every controller in the
 * static opened list and results to deliver in forResult. closeAll empties both, so each test
 * should end with it. PageEngine is a WebView shadow that reports loads as finished, and apiGet
 * reads the server directly.
 */
package com.telvibex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.FavoriteController;
import com.telvibex.java.controller.LoginController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.controller.SocialController;
import com.telvibex.java.controller.ThanksController;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.User;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.NoteResponse;
import com.telvibex.java.session.UserSession;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit.RetrofitError;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part for runs and tests: starts the API stand-in and points the app at it through
 * its own setting, waits for what the app does on other threads, and starts the screens the app
 * asks for, as the system would.
 */
public final class Host {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private Host() {}

    /** Starts the API stand-in; the app is pointed at it as its hidden endpoint switch does. */
    public static ApiServer startApi() {
        ApiServer server = ApiServer.start();
        // The URL is saved before BaseController.setMustReload is called, so whatever that call
        // makes the controllers reload already sees the new address.
        UserSession.getInstance().saveApiUrl(server.getUrl());
        BaseController.setMustReload();
        server.pointTwitter4jHere();
        // A phone used with a finger is in touch mode; a key event of an earlier test may have
        // left the shared window state out of it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return server;
    }

    /**
     * Runs the main looper, where Retrofit callbacks, loaders and posted work arrive, until the
     * condition holds (10 s at most). It polls every millisecond, so that what other threads post
     * runs in the order it arrives, as on a device.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Uses a wall-clock deadline, because idle() runs what is already due without moving the
        // looper's clock; the limit is 10 000 real milliseconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Idles before the first check, so callbacks already posted run and a condition they
            // make true is seen at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The pause lets Retrofit's background threads finish and post their callbacks before
            // the next idle.
            sleep(1);
        }
        // fail throws an AssertionError whose message names what was awaited.
        fail("timed out waiting for " + what);
    }

    /** Lets the app's background work settle for a moment. */
    public static void settle() {
        // Takes 200 ms of wall time, idling every millisecond; with no condition it always takes
        // the full time.
        long end = System.currentTimeMillis() + 200;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(1);
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} asked for last, which must be of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity, in order, and gives null when there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Unlike openNext, from stays resumed beneath the new activity.
        return open(expected, intent);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the caught exception cleared, so code further up
            // can still see the interrupt; the current wait carries on.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Controllers of every activity opened here, oldest first. The list is static, so it outlives
     * a test unless closeAll clears it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the activity with the intent and keeps it, for {@link #closeAll()}. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Added before setup, so an activity whose setup throws is still closed by closeAll.
        opened.add(controller);
        // setup takes the activity through create, start, post-create, resume and visible, so it
        // is on screen when returned.
        return controller.setup().get();
    }

    /** Takes every activity opened here to its end (off the EventBus), the last opened first. */
    public static void closeAll() {
        // Newest first, as a back stack unwinds; close pauses, stops and destroys each activity.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).close();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        opened.clear();
        // Cleared along with opened, so a pending result from one test can't reach an activity of
        // the next.
        forResult.clear();
    }

    /** Takes one activity opened here to its end, as the back key does. */
    public static void back(Activity activity) {
        // Walks backwards so that removing at i doesn't skip the next entry. The activity below is
        // not resumed here; goBack does that.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.get(i).get() == activity) {
                opened.remove(i).close();
            }
        }
    }

    /** The password of the accounts that signUp makes. */
    public static final String PASSWORD = "secret12";

    /** Signs a new account up through the app's SignUpController; its session becomes the app's. */
    public static User signUp(String username) {
        SignUpController.getInstance(RuntimeEnvironment.getApplication())
                .signUpWithoutSocialNetworks(username, PASSWORD, username, username + "@example.com");
        // Waits for this username, not merely an active session, so a session left from an earlier
        // account isn't taken for the new one.
        waitUntil("sign-up of " + username, () -> UserSession.getInstance().isSessionActive()
                && username.equals(UserSession.getInstance().getUser().getUsername()));
        return UserSession.getInstance().getUser();
    }

    /** Logs an account made by signUp in through the app's LoginController. */
    public static User logIn(String username) {
        // The password is PASSWORD, so only accounts made by signUp can log in here.
        LoginController.getInstance().loginWithoutSocialNetworks(username, PASSWORD, "");
        waitUntil("log-in of " + username, () -> UserSession.getInstance().isSessionActive()
                && username.equals(UserSession.getInstance().getUser().getUsername()));
        return UserSession.getInstance().getUser();
    }

    /** Writes a note that stays a draft, as the signed-in user, through NotesController. */
    public static Note writeDraft(String body) {
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals yet must hand the note back.
        Note[] made = new Note[1];
        NotesController.getInstance().createNote(RuntimeEnvironment.getApplication(), body, new Answer<NoteResponse>() {
            @Override
            public void onSuccess(NoteResponse response) {
                made[0] = response.getNote();
            }
        });
        // The callback runs on the main looper, which waitUntil drives, so made[0] is set during
        // the wait.
        waitUntil("draft " + body, () -> made[0] != null);
        return made[0];
    }

    /** Writes and publishes a note as the signed-in user, through NotesController. */
    public static Note publishNote(String title, String... tags) {
        // The body is the title followed by " body".
        Note note = writeDraft(title + " body");
        boolean[] published = new boolean[1];
        // The tags are copied into an ArrayList, the list type publishNote takes.
        NotesController.getInstance().publishNote(RuntimeEnvironment.getApplication(), note, title, note.getBody(),
                true, false, false, new ArrayList<>(Arrays.asList(tags)), "", false, false, false, false, false, false,
                new Answer<NoteResponse>() {
                    @Override
                    public void onSuccess(NoteResponse response) {
                        published[0] = true;
                    }
                });
        waitUntil("publishing " + title, () -> published[0]);
        // Returns the note from the draft response; the note in the publish response is not read.
        return note;
    }

    /** Follows a user as the signed-in user, through UsersController. */
    public static void followUser(User user) {
        boolean[] done = new boolean[1];
        UsersController.getInstance().follow(RuntimeEnvironment.getApplication(), user.getUserId(), user.getUsername(),
                new Answer<BaseApiResponse>() {
                    @Override
                    public void onSuccess(BaseApiResponse response) {
                        done[0] = true;
                    }
                });
        waitUntil("following " + user.getUsername(), () -> done[0]);
    }

    /** Links a network to the signed-in account through SocialController, as its settings screen does. */
    public static void linkNetwork(String method, String token) {
        boolean[] done = new boolean[1];
        // The secret is always empty.
        SocialController.getInstance().linkShareMethod(method, token, "", new Answer<BaseApiResponse>() {
            @Override
            public void onSuccess(BaseApiResponse response) {
                done[0] = true;
            }
        });
        waitUntil("linking " + method, () -> done[0]);
    }

    /**
     * Thanks a note with the given kind (1 to 7) as the signed-in user, through ThanksController,
     * which shows a toast once the service has taken it.
     */
    public static void thank(Note note, int kind) {
        // Counted before the call, so only a toast shown afterwards ends the wait.
        int toasts = ShadowToast.shownToastCount();
        ThanksController.getInstance().thank(RuntimeEnvironment.getApplication(), note.getNoteId(), kind);
        waitUntil("thanks for " + note.getTitle(), () -> ShadowToast.shownToastCount() > toasts);
    }

    /** Comments on a note as the signed-in user, through NotesController. */
    public static void comment(Note note, String text) {
        boolean[] done = new boolean[1];
        // doComment's callback is a one-argument lambda; the comment it receives is ignored.
        NotesController.getInstance().doComment(RuntimeEnvironment.getApplication(), note.getNoteId(), text,
                comment -> done[0] = true);
        waitUntil("comment on " + note.getTitle(), () -> done[0]);
    }

    /** Makes a note one of the signed-in user's favourites, through FavoriteController. */
    public static void favorite(Note note) {
        boolean[] done = new boolean[1];
        // Takes the whole Note, unlike the other helpers, which pass only its id.
        FavoriteController.getInstance().createFavorite(RuntimeEnvironment.getApplication(), note, () -> done[0] = true);
        waitUntil("favourite " + note.getTitle(), () -> done[0]);
    }

    /** A controller callback whose failure fails the test. */
    private abstract static class Answer<T extends BaseApiResponse> implements BaseController.ApiResponseCallback<T> {
        /**
         * fail throws on the main looper while waitUntil idles it, so the test ends at the failed
         * request.
         */
        @Override
        public void onError(RetrofitError error) {
            fail("request failed: " + error);
        }
    }

    /**
     * Drags a finger over the view from near one edge by dy pixels (positive: down, a pull;
     * negative: up, scrolling on), then lets the app's frames run.
     */
    public static void drag(View view, float dy) {
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starts near the top for a downward drag and near the bottom for an upward one, so the
        // whole dy fits inside the view. For example, height 800 and dy 400 drag from y 100 to y
        // 500.
        float y = dy > 0 ? view.getHeight() / 8f : view.getHeight() * 7 / 8f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each a tenth of dy further: 140, 180, … 500 in the example. The
        // up event follows 20 ms after the last move.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Two seconds of looper time let the flings, animations and delayed posts started by the
        // drag run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Like waitUntil, but the clock runs as well, so work that waits on a delay comes due
     * (Picasso delivers its images in batches a moment apart).
     */
    public static void waitUntilInTime(String what, BooleanSupplier condition) {
        // 400 rounds of 25 ms looper time each give at most 10 s on the looper's clock, and about
        // as long in real time with the sleeps.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            // The real pause lets the background threads of Picasso and Retrofit deliver their
            // results.
            sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Intents of activities that openNext opened and that were started for a result; goBack looks
     * up the finished activity's intent here.
     */
    private static final List<Intent> forResult = new ArrayList<>();

    /**
     * As follow, with from (if open started it) paused and stopped below the new activity, as the
     * system does; goBack brings it back.
     */
    public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Peeked rather than taken, so a for-result start that isn't this intent stays queued.
        // filterEquals compares action, data, type, component and categories, not extras.
        ShadowActivity.IntentForResult asked = shadowOf(from).peekNextStartedActivityForResult();
        if (asked != null && asked.intent.filterEquals(intent)) {
            forResult.add(shadowOf(from).getNextStartedActivityForResult().intent);
        }
        // Null when from wasn't opened here; it is then left in whatever state it was in.
        ActivityController<?> below = controllerOf(from);
        if (below != null) {
            // Paused, then stopped: the order the system uses when another activity covers one.
            below.pause().stop();
        }
        return open(expected, intent);
    }

    /**
     * The finished activity that openNext started ends and from comes back: restarted, handed the
     * result it asked for (if it asked), resumed.
     */
    public static void goBack(Activity from, Activity finished) {
        // finished is destroyed first, before the activity below is restarted.
        back(finished);
        // from must have been opened here; otherwise below is null and the next line throws.
        ActivityController<?> below = controllerOf(from);
        // restart runs onRestart and onStart, so from is started but not yet resumed when the
        // result arrives, the order the system keeps.
        below.restart();
        // Intent inherits equals from Object, so remove matches only the very intent object that
        // openNext stored. Removing it also means the result is handed over once.
        if (forResult.remove(finished.getIntent())) {
            // The result code and data are what finished passed to setResult.
            shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        below.resume();
        settle();
    }

    /** The screen turned: the system makes an activity opened here again, from its saved state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        // recreate destroys the activity and builds a new one from its saved state inside the same
        // controller. That controller stays in opened, so closeAll closes the new instance.
        return (T) controllerOf(activity).recreate().get();
    }

    /**
     * Matches by identity and returns the first match, or null when there is none.
     */
    private static ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Writes, styles (collection 2, variation 2) and publishes a note as the signed-in user
     * through NotesController, as the create screens do; pages are separated by "---", and a
     * featured note shows in its gallery's first section.
     */
    public static Note publishNote(String title, String body, boolean featured) {
        Context context = RuntimeEnvironment.getApplication();
        Note[] made = new Note[1];
        // One counter serves both steps, so each wait can tell which of the two successes has
        // arrived.
        int[] steps = new int[1];
        NotesController.getInstance().createNote(context, body, new Answer<NoteResponse>() {
            @Override
            public void onSuccess(NoteResponse response) {
                made[0] = response.getNote();
            }
        });
        waitUntil("note " + title, () -> made[0] != null);
        // Runs only after the created note is in made[0], because updateNoteStyle needs it;
        // publishing likewise waits for the style step.
        NotesController.getInstance().updateNoteStyle(context, made[0], 2, 2, new Answer<NoteResponse>() {
            @Override
            public void onSuccess(NoteResponse response) {
                steps[0]++;
            }
        });
        waitUntil("styling " + title, () -> steps[0] == 1);
        NotesController.getInstance().publishNote(context, made[0], title, body, true, featured, false,
                new ArrayList<String>(), "", false, false, false, false, false, false, new Answer<NoteResponse>() {
                    @Override
                    public void onSuccess(NoteResponse response) {
                        steps[0]++;
                    }
                });
        waitUntil("publishing " + title, () -> steps[0] == 2);
        return made[0];
    }

    /**
     * The intent as the started activity gets it: the system hands over a copy of its extras
     * (parcelled), not the caller's objects.
     */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flattens the whole intent, extras included, as when it crosses to another process.
            intent.writeToParcel(parcel, 0);
            // Rewinds to the start; otherwise createFromParcel would read from the end of what was
            // written.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** GETs a path of the API stand-in as the signed-in user, for what the screens don't show. */
    public static JsonObject apiGet(ApiServer server, String path) {
        try {
            // Adds the token after ? or &, depending on whether the path already has a query.
            // "/api/v2/activity.json" gets ?auth_token=…, and "/x.json?page=2" gets &auth_token=….
            // The token is appended as it is.
            URL url = new URL(server.getUrl() + path + (path.contains("?") ? "&" : "?")
                    + "auth_token=" + UserSession.getInstance().getAuthToken());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // getInputStream throws an IOException for statuses of 400 and above; that ends as an
            // AssertionError naming the path.
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // The body must be a JSON object; an array would make getAsJsonObject throw.
                return new JsonParser().parse(in).getAsJsonObject();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new AssertionError("GET " + path, e);
        }
    }

    /**
     * Stands in for the WebView engine, which Robolectric does not run: each page loaded from a
     * string is reported finished to the view's WebViewClient on the main looper, under the URL
     * the engine gives such a page ("about:blank" without a base URL); the view is laid out and
     * takes the touches that reach it, as the engine has it. Use with
     * {@code @Config(shadows = Host.PageEngine.class)}.
     */
    @Implements(WebView.class)
    public static class PageEngine extends ShadowWebView {
        @RealObject
        private WebView view;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // super keeps ShadowWebView's record of what was loaded, so tests can still read it.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            final String url = baseUrl == null ? "about:blank" : baseUrl;
            // Posted rather than called, so the page finishes after loadDataWithBaseURL returns,
            // as with the real engine, and only when the main looper runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The client is looked up when the task runs, so a client set just after the
                    // load is still told; with no client there is no report.
                    if (getWebViewClient() != null) {
                        getWebViewClient().onPageFinished(view, url);
                    }
                }
            });
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Calls View's own setFrame, bypassing the WebView shadow, so layout gives the view
            // real bounds and size.
            return reflector(ViewFrame.class, view).setFrame(left, top, right, bottom);
        }

        @Implementation(methodName = "onTouchEvent")
        protected boolean takeTouch(MotionEvent event) {
            // Takes every touch, so a parent sees the WebView claim the gesture.
            return true;
        }

        @ForType(View.class)
        interface ViewFrame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }
    }

    /**
     * Puts a list back at its first row, as a finger flinging it up would, and lets a frame lay it out.
     */
    public static void toTop(ListView list) {
        // Jumps to row 0 without a fling, then allows 100 ms for a layout frame and settles.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        // Fails the test if layout left a later row first.
        assertEquals("the list's first row", 0, list.getFirstVisiblePosition());
    }
}
