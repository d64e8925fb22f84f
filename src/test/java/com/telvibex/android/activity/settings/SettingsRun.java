/*
 * Gives the settings tests a common base. setUp starts the API server and clears process-wide
 * singletons: the five network managers, the Facebook session and ShareNoteManager. tearDown
 * closes every activity the test started, clears the user session and stops the server. signedIn
 * signs up through SignUpController, then launches home from the intent RegisterGifActivity
 * forwards to. openSetting, follow and start walk on to other screens and record each controller
 * in the shared started list, where turn, close and tearDown find them. The remaining helpers play
 * the parts of outside apps: the Facebook login result, Twitter's browser round trip and the
 * system resolving an intent.
 */
package com.telvibex.android.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.Session;
import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.RegisterGifActivity;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.event.UpdateUserUIEvent;
import com.telvibex.java.manager.EvernoteManager;
import com.telvibex.java.manager.FacebookManager;
import com.telvibex.java.manager.TumblrManager;
import com.telvibex.java.manager.TwitterManager;
import com.telvibex.java.manager.WeiboManager;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.response.NoteResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ShareNoteManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the settings tests share: the API stand-in and a fresh start of the app for each test, a
 * signed-in user at home, the way to a settings screen, and the activities to close afterwards.
 */
public abstract class SettingsRun {

    protected ApiServer server;
    /**
     * Controllers in the order they were started. tearDown destroys them newest first, so a screen
     * goes before the home that opened it. close drops an entry when a test closes a screen
     * itself.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Set only by signedIn. openSetting pauses it and back resumes it, so those helpers need
     * signedIn to have run earlier in the test.
     */
    protected ActivityController<MainActivity> home;

    @Before
    public void setUp() throws ReflectiveOperationException {
        server = Host.startApi();
        // Each test is a new start of the app: the networks' managers, made once per process,
        // begin again with this test's application.
        for (Class<?> manager : new Class<?>[]{FacebookManager.class, TwitterManager.class, TumblrManager.class,
                EvernoteManager.class, WeiboManager.class}) {
            // A manager class without a field named instance throws NoSuchFieldException, a
            // ReflectiveOperationException that setUp declares, so the test fails before it
            // starts.
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            // The field is static, so the receiver is ignored and null is passed for it; the
            // cached manager is set to null.
            instance.set(null, null);
        }
        // Facebook's active session and the share manager outlive a test in the same way, so they
        // are cleared too.
        Session.setActiveSession(null);
        ShareNoteManager.setInstance(null);
    }

    @After
    public void tearDown() {
        for (int i = started.size() - 1; i >= 0; i--) {
            // Each controller goes through pause, stop and destroy, the order the lifecycle
            // requires.
            started.get(i).pause().stop().destroy();
        }
        // Logging out also drops the networks' stored tokens, which outlive a test.
        UserSession.getInstance().clearSession();
        server.stop();
    }

    protected MainActivity signedIn(String username) {
        // A null token takes the plain sign-up path in signUp.
        return signedIn(username, null);
    }

    /**
     * Signs up as the sign-up page does (with a Facebook token, if given), then starts the app as
     * its launcher would.
     */
    protected MainActivity signedIn(String username, String facebookToken) {
        signUp(username, facebookToken);
        // The launcher starts with an empty intent. With a session already active it must forward
        // to MainActivity, which the following assert checks.
        RegisterGifActivity launcher = start(RegisterGifActivity.class, new Intent());
        // Robolectric records the intent the launcher asked to start without starting it; it is
        // read here.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Home is built from that exact intent and recorded, so tearDown destroys it with the
        // rest.
        home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(home);
        Host.waitUntil("the gallery", () -> home.get().findViewById(R.id.gallery_header_button) != null);
        return home.get();
    }

    protected static void signUp(String username, String facebookToken) {
        SignUpController signUp = SignUpController.getInstance(RuntimeEnvironment.getApplication());
        if (facebookToken == null) {
            signUp.signUpWithoutSocialNetworks(username, "secret12", username + " Test", username + "@example.com");
        } else {
            signUp.signUpWithFacebookToken(username, "secret12", username + " Test", username + "@example.com", facebookToken);
        }
        // Sign-up answers asynchronously. The wait needs the session's user to have this username,
        // not just any active session, so bob's earlier session cannot end the wait when ana signs
        // up next.
        Host.waitUntil("signed up", () -> UserSession.getInstance().isSessionActive()
                && username.equals(UserSession.getInstance().getUser().getUsername()));
    }

    /** Home's drawer, its settings row, then the given row of the settings list. */
    protected <T extends Activity> T openSetting(MainActivity main, int row, Class<T> expected) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Row 6 of the drawer is the settings row. getChildAt(6) needs that row laid out; the
        // click passes its view, position 6 and id 0.
        drawer.performItemClick(drawer.getChildAt(6), 6, 0);
        Host.waitUntil("the settings list", () -> main.findViewById(android.R.id.list) != null);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The settings row need not be laid out yet, so the adapter builds its view afresh for the
        // click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // Home is paused as the system would when the new screen covers it; back resumes it later.
        home.pause();
        return follow(main, expected);
    }

    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // This reads and consumes what from asked to start. It fails, naming from, if nothing was
        // asked or another class was named, and otherwise builds and records the expected activity
        // from that intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recording the controller is what lets turn, close and tearDown act on the screen later.
        started.add(controller);
        return controller.get();
    }

    /** Counts the user updates the app posts to its screens. */
    public static class UserUpdates {
        /**
         * Package-private so tests read the count directly. It only grows while the instance is
         * registered to receive events.
         */
        int count;

        public void onEvent(UpdateUserUIEvent event) {
            count++;
        }
    }

    protected static void fill(Activity screen, String current, String password, String repeat) {
        ((EditText) screen.findViewById(R.id.edit_text_current_password)).setText(current);
        ((EditText) screen.findViewById(R.id.edit_text_new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.edit_text_repeat_password)).setText(repeat);
    }

    /** The back key on a screen opened from home: it closes, and home shows again. */
    protected void back(Activity screen) {
        // The screen is destroyed before home resumes, so home never resumes while the screen is
        // still up.
        close(screen);
        home.resume();
    }

    /** The screen turned: the system makes it again. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T turn(T screen) {
        // Controllers are matched by identity. recreate swaps in a new activity inside the same
        // controller, so the list entry follows it. Callers must use the returned screen, not the
        // old reference.
        for (ActivityController<?> controller : started) {
            if (controller.get() == screen) {
                return (T) controller.recreate().get();
            }
        }
        // Only screens started through start or signedIn can be turned.
        throw new AssertionError("not started here: " + screen);
    }

    protected void close(Activity screen) {
        // onBackPressed runs the screen's own back handling before the controller takes it down.
        screen.onBackPressed();
        for (ActivityController<?> controller : started) {
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
                // Removing during the loop is only sound because break leaves at once; another
                // iteration would throw ConcurrentModificationException.
                started.remove(controller);
                break;
            }
        }
    }

    protected static Note newNote(Activity context, String body) {
        // A one-element array, because the anonymous callback can only write through an
        // effectively final local.
        Note[] made = new Note[1];
        NotesController.getInstance().createNote(context, body, new BaseController.ApiResponseCallback<NoteResponse>() {
            @Override
            public void onSuccess(NoteResponse response) {
                made[0] = response.getNote();
            }

            @Override
            public void onError(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        // createNote answers asynchronously; the wait ends once onSuccess has stored the note.
        Host.waitUntil("the note", () -> made[0] != null);
        return made[0];
    }

    protected static void answerFacebook(Activity screen) {
        // The screen must have asked for Facebook login with startActivityForResult. That same
        // intent is handed back with RESULT_OK and no data, as an accepted login would be.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Session.ACTION_LOGIN, login.intent.getAction());
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, null);
    }

    /**
     * Switches Twitter on: the screen asks Twitter for a request token and sends the browser to
     * its sign-in page, which signs in and returns to the app's callback address, where the
     * system starts the screen again.
     */
    protected TwitterActivity signInToTwitter(TwitterActivity screen) throws IOException {
        screen.findViewById(R.id.setting_switch).performClick();
        // The screen finishes itself once it has sent the browser off, so isFinishing marks that
        // step done.
        Host.waitUntil("the sign-in page opened", screen::isFinishing);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Where the sign-in page redirects becomes a VIEW intent, as the browser would open it.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(signIn(browser.getData())));
        // A new TwitterActivity is started from that address, after resolve confirms the manifest
        // routes it there; the old screen is not reused.
        return start(TwitterActivity.class, resolve(back, TwitterActivity.class));
    }

    /** The browser's part: opens the sign-in page and returns where it redirects. */
    protected static String signIn(Uri page) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        // Redirects are not followed, so the 302 response and its Location header stay readable.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }

    /** The system's part: the app's activity that the manifest names for the intent. */
    protected static Intent resolve(Intent intent, Class<? extends Activity> expected) {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one activity may claim the intent, and it must be expected. The copy is then
        // made explicit with that class name.
        assertEquals(1, found.size());
        assertEquals(expected.getName(), found.get(0).activityInfo.name);
        return new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
    }
}
