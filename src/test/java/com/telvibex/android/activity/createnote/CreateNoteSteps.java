/*
 * Drives the note-creation screens the way a user would, so that subclasses can reach any stage of
 * a new note with a few calls. Before each test, setUp starts a fresh API server and signs in a
 * new user. write opens home, enters the body and returns the styling screen. styleAndGoOn and
 * goOn carry the draft on to publishing. follow hands each started intent to the next activity,
 * which is how the screens chain. settle, tap and swipeLeft run the main looper so that layouts,
 * scrolls and delayed posts finish before any assertion. note reads the server's stored copy, to
 * check what the app actually sent.
 */
package com.telvibex.android.activity.createnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's steps of creating a note, shared by the job tests and the rule tests: signed in as
 * a new user against a fresh API stand-in, with the S3 stand-in in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PageEngine.class)
public abstract class CreateNoteSteps {

    /**
     * JUnit creates a new folder before each test and deletes it after, so the S3 directory set in
     * setUp never carries files from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in setUp and stopped in tearDown. note() queries it, so it must be running before any
     * step is taken.
     */
    protected ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before sign-up, because the sign-up request goes to it.
        server = Host.startApi();
        // Only the system property changes here. Code that reads s3.standin.dir then uses a new
        // empty folder in every test.
        System.setProperty("s3.standin.dir", folder.newFolder("s3").getPath());
        SignUpController.getInstance(RuntimeEnvironment.getApplication())
                .signUpWithoutSocialNetworks("carla", "secret12", "Carla Ruiz", "carla@example.com");
        // Sign-up completes in the background, so this blocks until the session is active. Without
        // it, every step would start signed out.
        Host.waitUntilInTime("the sign-up", () -> UserSession.getInstance().isSessionActive());
    }

    @After
    public void tearDown() {
        // The activities are closed before the server stops. The property is cleared so that a
        // later test class does not inherit this test's folder.
        Host.closeAll();
        System.clearProperty("s3.standin.dir");
        server.stop();
    }

    /** Home's "Write a note", the body, then Next: the styling screen of the new draft. */
    StyleNoteActivity write(String body) {
        // Always starts from a newly opened home activity, so the path to a draft is the same
        // whatever screen an earlier call ended on.
        MainActivity home = Host.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        settle();
        menu(home, R.id.action_go_to_create_note);
        // Selecting the action only records the start intent. follow checks that the intent names
        // WriteNoteActivity, then opens that screen.
        WriteNoteActivity write = follow(home, WriteNoteActivity.class);
        ((EditText) write.findViewById(R.id.write_note_body)).setText(body);
        // Next saves the draft. The write screen finishes once the draft is saved, and only then
        // is the styling screen's intent there to follow.
        menu(write, R.id.action_go_to_style);
        Host.waitUntilInTime("the draft", write::isFinishing);
        StyleNoteActivity style = follow(write, StyleNoteActivity.class);
        // The collections row fills asynchronously. styleAndGoOn picks children from it by index,
        // so the row must be non-empty before this returns.
        Host.waitUntilInTime("the collections", () -> ((LinearLayout) style.findViewById(R.id.collections_layout)).getChildCount() > 0);
        settle();
        return style;
    }

    /** Picks the collection (by place) and variation, then Next. */
    PublishNoteActivity styleAndGoOn(StyleNoteActivity style, int collection, int variation) {
        ((LinearLayout) style.findViewById(R.id.collections_layout)).getChildAt(collection).performClick();
        // settle after the collection click lets the variations row redraw for that collection.
        // collection is a 0-based child index, but variation is 1-based: variation 2 clicks child
        // 1.
        settle();
        ((LinearLayout) style.findViewById(R.id.variations_layout)).getChildAt(variation - 1).performClick();
        settle();
        return goOn(style);
    }

    /** Next on the styling screen: the note's image is made, the style saved, publishing opens. */
    PublishNoteActivity goOn(StyleNoteActivity style) {
        // Next is an action view, so its view is clicked directly rather than the menu item being
        // selected.
        shadowOf(style).getOptionsMenu().findItem(R.id.action_go_to_publish).getActionView().performClick();
        // NoteImageGenerator draws 100 ms after the page has finished loading.
        Host.waitUntilInTime("publishing", () -> shadowOf(style).peekNextStartedActivity() != null);
        // Publishing opens only once the image is drawn and the style saved. By then the loading
        // dialog must already be closed.
        PublishNoteActivity publish = follow(style, PublishNoteActivity.class);
        assertFalse(style.getLoadingDialog().isShowing());
        settle();
        return publish;
    }

    /**
     * Starts the activity that from asked for last, as Host.follow does, with the intent's extras
     * handed over as copies, as the system does (the editors change the note they are given).
     */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so a second follow from the same activity
        // needs a new start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        // Class names are compared so that a wrong screen fails here, with both names shown,
        // rather than as a cast error later.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Host.open(expected, Host.delivered(intent));
    }

    /**
     * Selects an options item as the system does for a tap on it. The visibility assert fails fast
     * if the screen has hidden the item in its current state.
     */
    static void menu(Activity activity, int id) {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
        assertTrue(item.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** Lets the app's background work settle, with frames (layout) and short delays run. */
    static void settle() {
        // Host.settle runs first. Then 100 ms of main-looper time lets delayed posts from that
        // work run as well, such as the image generator's 100 ms draw.
        Host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void tap(Activity activity, View view) {
        // Taps the centre of the view in screen coordinates: a view 200 wide at x 40 is touched at
        // x 140. Sending the events through the activity routes them down the view tree as a real
        // touch would be.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down after 50 ms, well inside the platform's long-press timeout, so
        // the gesture reads as a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A finger dragged from right to left across the view, through the activity, and the frames after. */
    static void swipeLeft(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() * 7 / 8f, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The drag starts at 7/8 of the width and moves to 1/8 in ten steps of 20 ms. For a
            // view 400 wide at x 0, x goes 320, 290 and so on down to 50, and the tenth event is
            // the up.
            float x = at[0] + view.getWidth() * (7 - 6 * i / 10f) / 8f;
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y, 0));
        }
        // Frames drawn in turn scroll the view on until it settles.
        for (int i = 0; i < 50; i++) {
            // Each 20 ms of looper time plus a computeScroll call moves the scroller on by one
            // frame. Fifty rounds give the view a full second to land on its page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
        settle();
    }

    JsonObject note(int id) {
        // Reads the note as the server stored it, not as the app holds it, so assertions check
        // what was actually sent.
        return Host.apiGet(server, "/api/v2/notes/" + id + ".json").getAsJsonObject("note");
    }

    static int colourAt(EditText text, String word) {
        Spanned spanned = text.getText();
        // Only the first occurrence of the word is checked, and the word must be present in the
        // text.
        int at = spanned.toString().indexOf(word);
        ForegroundColorSpan[] spans = spanned.getSpans(at, at + word.length(), ForegroundColorSpan.class);
        // Stays 0 when no span covers the whole word, so an uncoloured word returns 0 rather than
        // the text's default colour.
        int colour = 0;
        for (ForegroundColorSpan span : spans) {
            // The last span set over the whole word is the one drawn.
            if (spanned.getSpanStart(span) <= at && spanned.getSpanEnd(span) >= at + word.length()) {
                colour = span.getForegroundColor();
            }
        }
        return colour;
    }
}
