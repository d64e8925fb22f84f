/*
 * Robolectric tests that walk the sign-up and log-in screen through its account jobs against a
 * local ApiServer, then check the rules each step enforces. Screens are built as
 * ActivityControllers kept in a list. start builds and records a screen; follow takes the intent
 * the current screen started, checks its class, stops the current screen and starts the next one;
 * tearDown destroys them newest first. Steps are found by the fragment tags FragmentPagerAdapter
 * gives its pages. Every action is followed by Host.settle or Host.waitUntil so that asynchronous
 * work has finished before anything is asserted.
 */
package com.telvibex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.fragment.WeiboLoginDialogFragment;
import com.telvibex.android.fragment.WebInfoFragment;
import com.telvibex.android.widget.TermsAndConditionsTextView;
import com.telvibex.java.controller.FavoriteController;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.manager.WeiboManager;
import com.telvibex.java.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of the sign-up / log-in screen (NewGenesisActivity), each from the tour on,
 * then the rules of its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own running server.
     */
    private ApiServer server;
    /**
     * Filled in creation order by start. stop only pauses and stops these controllers, which
     * leaves destroying them to tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        server = Host.startApi();
        // What an earlier test left signed in (Facebook and Twitter tokens included) goes.
        UserSession.getInstance().clearSession();
    }

    @After
    public void tearDown() {
        // Walking backwards destroys screens that were started later before the ones beneath them.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        server.stop();
    }

    // ---- the jobs ---------------------------------------------------------------------------

    @Test
    public void signUpByEmailInThreeSteps() {
        NewGenesisActivity genesis = openGenesis();
        enter(genesis, SIGN_UP, 0, "nora@example.com");
        enter(genesis, SIGN_UP, 1, "nora");
        enter(genesis, SIGN_UP, 2, "secret12");
        // Sign-up finishes asynchronously, so the test waits for the session before looking for
        // the home screen that it starts.
        Host.waitUntil("the session", () -> UserSession.getInstance().isSessionActive());
        Host.settle();
        follow(genesis, MainActivity.class);
        assertEquals("nora@example.com", UserSession.getInstance().getUser().getEmail());
    }

    @Test
    public void logInInTwoSteps() {
        // makeAccount leaves the new account signed in, so the session is cleared to log in from
        // scratch.
        makeAccount("lena", "secret12", "lena@example.com");
        UserSession.getInstance().clearSession();
        NewGenesisActivity genesis = openGenesis();
        genesis.findViewById(R.id.genesis_log_in).performClick();
        Host.settle();
        enter(genesis, LOG_IN, 0, "lena");
        enter(genesis, LOG_IN, 1, "secret12");
        Host.waitUntil("the session", () -> UserSession.getInstance().isSessionActive());
        Host.settle();
        follow(genesis, MainActivity.class);
        assertEquals("lena", UserSession.getInstance().getUser().getUsername());
    }

    @Test
    public void facebookSignsUpAnUnknownAccountLinkedToIt() {
        NewGenesisActivity genesis = openGenesis();
        page(genesis, SIGN_UP, 0).findViewById(R.id.button_sign_up_facebook_facade).performClick();
        // The screen starts the Facebook login intent twice in a row here, and each call asserts
        // and answers one of them. Both must be answered before the screen goes on.
        answerFacebook(genesis);
        answerFacebook(genesis);
        // Unknown to the service: the screen comes back with the token for the missing fields.
        Host.waitUntil("the relaunch", genesis::isFinishing);
        // The relaunched screen is built from the intent that the finishing screen started.
        NewGenesisActivity steps = follow(genesis, NewGenesisActivity.class);
        enter(steps, SIGN_UP, 0, "fiona@example.com");
        enter(steps, SIGN_UP, 1, "fiona");
        enter(steps, SIGN_UP, 2, "secret12");
        Host.waitUntil("the session", () -> UserSession.getInstance().isSessionActive());
        Host.settle();
        follow(steps, MainActivity.class);
        assertTrue(UserSession.getInstance().getIsUserComingFromFacebookLogin());

        // The account is linked: a later Facebook login goes straight in.
        UserSession.getInstance().clearSession();
        NewGenesisActivity again = openGenesis();
        page(again, SIGN_UP, 0).findViewById(R.id.button_sign_up_facebook_facade).performClick();
        answerFacebook(again);
        answerFacebook(again);
        Host.waitUntil("the session", () -> UserSession.getInstance().isSessionActive());
        Host.settle();
        follow(again, MainActivity.class);
        assertEquals("fiona", UserSession.getInstance().getUser().getUsername());
    }

    @Test
    public void twitterSignsUpAnUnknownAccount() throws Exception {
        NewGenesisActivity genesis = openGenesis();
        page(genesis, SIGN_UP, 0).findViewById(R.id.button_sign_up_twitter).performClick();
        // The wait holds until the next intent started for a result is an ACTION_VIEW one, which
        // is the browser opened on the sign-in page.
        Host.waitUntil("the browser", () -> shadowOf(genesis).peekNextStartedActivityForResult() != null
                && Intent.ACTION_VIEW.equals(shadowOf(genesis).peekNextStartedActivityForResult().intent.getAction()));
        Intent browser = shadowOf(genesis).getNextStartedActivityForResult().intent;
        // The sign-up screen is stopped as if the browser now covered it.
        stop(genesis);
        // The stand-in's sign-in page answers at once with the way back to the app.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the Location header, which holds the way back into the
        // app, can be read instead of fetched.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("oauth://callback.example?"));

        // The callback reaches a new screen as a VIEW intent, the way a browser would deliver it.
        NewGenesisActivity back = start(NewGenesisActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        Host.waitUntil("the relaunch", back::isFinishing);
        NewGenesisActivity steps = follow(back, NewGenesisActivity.class);
        // Checks that the token from the callback made it into the relaunch intent.
        assertNotNull(steps.getIntent().getStringExtra(NewGenesisActivity.EXTRA_TWITTER_TOKEN_SECRET));
        enter(steps, SIGN_UP, 0, "tom@example.com");
        enter(steps, SIGN_UP, 1, "tom");
        enter(steps, SIGN_UP, 2, "secret12");
        Host.waitUntil("the session", () -> UserSession.getInstance().isSessionActive());
        Host.settle();
        follow(steps, MainActivity.class);
        assertEquals("tom", UserSession.getInstance().getUser().getUsername());
    }

    /** Weibo's own host can't be reached here: its page is opened (not fetched) and refused. */
    @Test
    @Config(qualifiers = "zh")
    public void weiboOnTheChineseSignUpPage() {
        NewGenesisActivity genesis = openGenesis();
        // With the zh qualifier, the first sign-up page shows Weibo and hides Twitter.
        View weibo = page(genesis, SIGN_UP, 0).findViewById(R.id.button_sign_up_weibo);
        assertEquals(View.VISIBLE, weibo.getVisibility());
        assertEquals(View.GONE, page(genesis, SIGN_UP, 0).findViewById(R.id.button_sign_up_twitter).getVisibility());
        weibo.performClick();
        Host.settle();
        WeiboLoginDialogFragment dialog = (WeiboLoginDialogFragment) genesis.getSupportFragmentManager()
                .findFragmentByTag("weibo_login");
        // The dialog's root view is the WebView itself.
        WebView web = (WebView) dialog.getView();
        assertEquals(WeiboManager.AUTH_URL, shadowOf(web).getLastLoadedUrl());
        // Handing the client the redirect URL with an error query plays Weibo's refusal without
        // fetching anything.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WeiboManager.REDIRECT_URL + "?error=access_denied");
        Host.settle();
        assertEquals(genesis.getString(R.string.logging_weibo_error), ShadowToast.getTextOfLatestToast());

        // The way back after Weibo's profile answer: the screen relaunched with the token.
        NewGenesisActivity steps = start(NewGenesisActivity.class,
                NewGenesisActivity.getCallingIntentAfterWeiboLogin(genesis, "wb-token-1", "Wei Lin", "weilin"));
        enter(steps, SIGN_UP, 0, "wei@example.com");
        enter(steps, SIGN_UP, 1, "weilin");
        enter(steps, SIGN_UP, 2, "secret12");
        Host.waitUntil("the session", () -> UserSession.getInstance().isSessionActive());
        Host.settle();
        follow(steps, MainActivity.class);
    }

    @Test
    public void recoveryOpensTheBrowserAndTermsOpenWebInfo() {
        NewGenesisActivity genesis = openGenesis();
        TextView terms = findTerms(page(genesis, SIGN_UP, 0));
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // links[0] opens the terms and links[1] opens the privacy policy, as the checks below
        // show.
        assertEquals(2, links.length);
        // The plain text before and between the two links is grey.
        assertEquals(2, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        // The privacy link stays inside the app and opens WebInfoActivity.
        links[1].onClick(terms);
        WebInfoActivity privacy = follow(genesis, WebInfoActivity.class);
        assertEquals(genesis.getString(R.string.web_info_privacy_policy), privacy.getActionBar().getTitle());
        WebInfoFragment shown = (WebInfoFragment) privacy.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shadowOf((WebView) shown.getView().findViewById(R.id.web_view)).getLastLoadedUrl().contains("/privacy?app=android"));
        // follow has already stopped genesis, but its shadow still records the next intent it
        // starts; here that is the one carrying the terms url extra.
        links[0].onClick(terms);
        assertTrue(shadowOf(genesis).getNextStartedActivity().getStringExtra("url").contains("/tos?app=android"));

        genesis.findViewById(R.id.genesis_log_in).performClick();
        Host.settle();
        page(genesis, LOG_IN, 0).findViewById(R.id.recover_password_text).performClick();
        // Password recovery leaves the app with a plain VIEW intent for the browser.
        Intent browser = shadowOf(genesis).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/password/new?android&lang="));
    }

    @Test
    public void hiddenEndpointSwitchSavesTheEnteredUrl() {
        NewGenesisActivity genesis = openGenesis();
        // The instance is captured so the switch can be shown to replace it.
        FavoriteController before = FavoriteController.getInstance();
        // A second server gives the switch a URL that differs from the one in use.
        ApiServer other = ApiServer.start();
        try {
            holdWithTwoFingers(page(genesis, SIGN_UP, 0));
            // This first answer brings up a second dialog that asks for the endpoint, and that
            // dialog is answered next.
            answerDialog("6683");
            answerDialog(other.getUrl());
            assertEquals(other.getUrl(), UserSession.getInstance().getApiUrl());
            // A different instance shows that the switch replaced the FavoriteController
            // singleton.
            assertNotSame(before, FavoriteController.getInstance());
        } finally {
            other.stop();
        }
    }

    @Test
    public void logOutFromTheSettingsFooter() throws Exception {
        makeAccount("otto", "secret12", "otto@example.com");
        // The token is kept to check afterwards that the server no longer accepts it.
        String token = UserSession.getInstance().getAuthToken();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted so that the log-out can be seen to clear it.
        notifications.notify(0, new Notification.Builder(RuntimeEnvironment.getApplication())
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle("Telvibex").build());

        RegisterGifActivity tour = start(RegisterGifActivity.class, null);
        // Signed in, the tour hands over straight to the home screen.
        MainActivity main = follow(tour, MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // The last drawer row opens the settings section, whose footer holds the log-out button.
        shadowOf(drawer).performItemClick(drawer.getCount() - 1);
        Host.settle();
        main.findViewById(R.id.button_logout).performClick();
        Host.settle();

        follow(main, NewGenesisActivity.class);
        assertFalse(UserSession.getInstance().isSessionActive());
        // None of the app's notifications are left after the log-out.
        assertEquals(0, shadowOf(notifications).size());
        HttpURLConnection me = (HttpURLConnection) new URL(server.getUrl() + "/api/v2/users.json?auth_token=" + token).openConnection();
        // A 401 from the server shows that the token was revoked there, not just forgotten on the
        // device.
        assertEquals(401, me.getResponseCode());
    }

    // ---- the rules the jobs rest on ---------------------------------------------------------

    @Test
    public void eachSignUpStepShowsItsErrors() {
        makeAccount("taken", "secret12", "taken@example.com");
        UserSession.getInstance().clearSession();
        // The screen is started directly, without the tour, because only the steps' checks matter
        // here.
        NewGenesisActivity genesis = start(NewGenesisActivity.class, null);

        assertError(genesis, 0, "", R.string.sign_up_email_regex_error);
        assertError(genesis, 0, "nora@", R.string.sign_up_email_regex_error);
        // The taken check ignores case: an upper-case variant of an existing address is refused.
        // The username check below does the same.
        assertError(genesis, 0, "TAKEN@example.com", R.string.sign_up_email_taken_error);
        enter(genesis, SIGN_UP, 0, "nora@example.com");

        assertError(genesis, 1, "", R.string.login_username_required_error);
        // A username with a space is refused with the same error as an empty one.
        assertError(genesis, 1, "no ra", R.string.login_username_required_error);
        assertError(genesis, 1, "Taken", R.string.sign_up_username_taken_error);
        enter(genesis, SIGN_UP, 1, "nora");

        // An empty password shows the password hint text as its error.
        assertError(genesis, 2, "", R.string.sign_up_hint_password);
        enter(genesis, SIGN_UP, 2, "abc12");
        // Five characters fall short of the minimum of 6, which fills the format argument of the
        // too-short message, and no session is made.
        assertEquals(genesis.getString(R.string.sign_up_password_too_short_error, 6), nextButton(genesis, SIGN_UP, 2).getText());
        assertFalse(UserSession.getInstance().isSessionActive());
    }

    @Test
    public void wrongPairShowsTheLoginError() {
        makeAccount("lena", "secret12", "lena@example.com");
        UserSession.getInstance().clearSession();
        NewGenesisActivity genesis = start(NewGenesisActivity.class, null);
        genesis.findViewById(R.id.genesis_log_in).performClick();
        Host.settle();
        enter(genesis, LOG_IN, 0, "lena");
        enter(genesis, LOG_IN, 1, "secret13");
        // The server rejects the pair, so the error arrives asynchronously and is waited for.
        Host.waitUntil("the error", () -> nextButton(genesis, LOG_IN, 1).getText().toString()
                .equals(genesis.getString(R.string.login_invalid_username_or_password_error)));
        // While the error shows, the Next button can't be clicked.
        assertFalse(nextButton(genesis, LOG_IN, 1).isClickable());
        assertFalse(UserSession.getInstance().isSessionActive());
    }

    /** A second sign-up screen (as after a log-out) shows its e-mail check's progress on itself. */
    @Test
    public void eachSignUpScreenShowsItsOwnProgressBar() {
        NewGenesisActivity first = start(NewGenesisActivity.class, null);
        enter(first, SIGN_UP, 0, "nora@example.com");
        // The first screen is stopped and destroyed, and its controller is removed from the list
        // so that tearDown won't touch it again.
        stop(first);
        screens.remove(0).destroy();

        NewGenesisActivity second = start(NewGenesisActivity.class, null);
        View page = page(second, SIGN_UP, 0);
        ((EditText) page.findViewById(R.id.signup_edit_text)).setText("nora@example.com");
        page.findViewById(R.id.signup_button_next).performClick();
        assertTrue("the progress bar on the second screen", showsProgressBar(second.getWindow().getDecorView()));
    }

    /**
     * Searches the tree depth first. A ProgressBar only counts if isShown, which also requires
     * every ancestor to be visible.
     */
    private static boolean showsProgressBar(View view) {
        if (view instanceof android.widget.ProgressBar) {
            return view.isShown();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (showsProgressBar(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A rotation rebuilds the screen: each step keeps its place, and the hidden code dialog stays open. */
    @Test
    public void stepsAndTheCodeDialogOutliveARotation() {
        NewGenesisActivity genesis = start(NewGenesisActivity.class, null);
        // The controller is kept because recreate swaps in a new activity instance, which only the
        // controller can hand back.
        ActivityController<?> screen = screens.get(screens.size() - 1);
        holdWithTwoFingers(page(genesis, SIGN_UP, 0));
        // recreate saves the state, destroys the activity and builds a new one, as a configuration
        // change would.
        screen.recreate();
        Host.settle();
        // genesis still points at the destroyed instance, so it is read again from the controller.
        genesis = (NewGenesisActivity) screen.get();
        // Each pager's second page still exists after the rebuild and is identified by its hint.
        assertEquals("Username", hint(page(genesis, SIGN_UP, 1)));
        assertEquals("Password", hint(page(genesis, LOG_IN, 1)));
        // The code dialog survived the rebuild, so it can still be answered, and the endpoint
        // dialog then appears.
        answerDialog("6683");
        assertEquals("Enter Endpoint", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.easter_egg_title)).getText().toString());
    }

    /** 1337 names a fixed host: only the app's own setting is looked at, nothing is sent there. */
    @Test
    public void endpointSwitchKnowsTwoCodes() {
        NewGenesisActivity genesis = start(NewGenesisActivity.class, null);
        FavoriteController before = FavoriteController.getInstance();
        holdWithTwoFingers(page(genesis, SIGN_UP, 0));
        // An unknown code changes nothing. The URL, the controller instance and the closed dialog
        // all show that.
        answerDialog("1234");
        assertEquals(server.getUrl(), UserSession.getInstance().getApiUrl());
        assertSame(before, FavoriteController.getInstance());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        holdWithTwoFingers(page(genesis, SIGN_UP, 0));
        try {
            answerDialog("1337");
            assertEquals("https://service.example", UserSession.getInstance().getApiUrl());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Puts the local server's URL back, so the session points at it again even when the
            // check above fails.
            UserSession.getInstance().saveApiUrl(server.getUrl());
        }
    }

    // ---- as the user and the system do ------------------------------------------------------

    private static final int SIGN_UP = R.id.sign_up_view_pager;
    private static final int LOG_IN = R.id.login_view_pager;

    private NewGenesisActivity openGenesis() {
        // Follows the path a user takes: the tour screen first, then its sign-in button.
        RegisterGifActivity tour = start(RegisterGifActivity.class, null);
        // The tour's layout may appear only after setup, so the test waits until the button can be
        // found.
        Host.waitUntil("the tour layout", () -> tour.findViewById(R.id.btnSignIn) != null);
        tour.findViewById(R.id.btnSignIn).performClick();
        return follow(tour, NewGenesisActivity.class);
    }

    /** An account on the service, made through the app's own sign-up; it stays signed in. */
    private static void makeAccount(String username, String password, String email) {
        // Uses the app's own controller, so the account is made the way the app makes it. The
        // username is passed twice.
        SignUpController.getInstance(RuntimeEnvironment.getApplication())
                .signUpWithoutSocialNetworks(username, password, username, email);
        Host.waitUntil("the account", () -> UserSession.getInstance().isSessionActive());
    }

    /** Facebook's login screen (the stand-in's login Intent) answers that the user agreed. */
    private static void answerFacebook(NewGenesisActivity genesis) {
        Host.settle();
        // Taking the pending intent consumes it, so the next call sees the intent that follows.
        ShadowActivity.IntentForResult login = shadowOf(genesis).getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", login.intent.getAction());
        // RESULT_OK with no data is the answer that the user agreed.
        shadowOf(genesis).receiveResult(login.intent, Activity.RESULT_OK, null);
    }

    /** A three-second hold with two fingers on an empty part of the page, then both lift. */
    private static void holdWithTwoFingers(View page) {
        // The bottom middle of the page, 2 px above its edge, is taken as the empty spot the
        // javadoc describes.
        float x = page.getWidth() / 2f;
        float y = page.getHeight() - 2;
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 1, x, y));
        // The pointer index goes in the action's upper bits. 1 << ACTION_POINTER_INDEX_SHIFT marks
        // index 1, so this is the second finger going down.
        page.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y));
        // The fingers stay down until the dialog with its code field is showing, however long
        // Host.waitUntil takes to get there.
        Host.waitUntil("the code dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.easter_egg_edit_text) != null);
        // The fingers lift in reverse order: the second pointer first, then the last one with
        // ACTION_UP.
        page.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y));
        page.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 1, x, y));
    }

    private static MotionEvent touch(long down, int action, int fingers, float x, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Each finger sits 10 px left of the one before; with x = 180, the two fingers are at
            // 180 and 170.
            coords[i].x = x - 10 * i;
            coords[i].y = y;
        }
        // Down time stays at the gesture's start while event time is now. Pressure and size are 1,
        // and the remaining fields are 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Types into the open hidden dialog and taps OK. */
    private static void answerDialog(String text) {
        // Always takes the newest dialog, so it only works while the wanted dialog is the latest
        // one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.easter_egg_edit_text)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before it is recorded.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        Host.settle();
        return screen.get();
    }

    /** Starts the screen {@code from} asked for last; {@code from} is covered, so it stops. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // Comparing class names fails at once if the app started some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        stop(from);
        return start(type, intent);
    }

    private void stop(Activity activity) {
        for (ActivityController<?> screen : screens) {
            // Only the controller holding this very instance is stopped, and only while that
            // instance isn't destroyed.
            if (screen.get() == activity && !activity.isDestroyed()) {
                screen.pause().stop();
            }
        }
    }

    /** Types into a step's field and taps its Next button. */
    private static void enter(NewGenesisActivity genesis, int pager, int step, String text) {
        View page = page(genesis, pager, step);
        ((EditText) page.findViewById(R.id.signup_edit_text)).setText(text);
        page.findViewById(R.id.signup_button_next).performClick();
        Host.settle();
    }

    private static void assertError(NewGenesisActivity genesis, int step, String text, int error) {
        enter(genesis, SIGN_UP, step, text);
        Button next = nextButton(genesis, SIGN_UP, step);
        // The entered text becomes the failure message, so a failing case names its input.
        assertEquals(text, genesis.getString(error), next.getText().toString());
        assertFalse(next.isClickable());
    }

    private static Button nextButton(NewGenesisActivity genesis, int pager, int step) {
        return (Button) page(genesis, pager, step).findViewById(R.id.signup_button_next);
    }

    /** A step's page; the log-in pager keeps its pages as children of the log-in tab's fragment. */
    private static View page(NewGenesisActivity genesis, int pager, int step) {
        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the
        // position, so a step is found by pager id and index.
        String tag = "android:switcher:" + pager + ":" + step;
        Fragment page = genesis.getSupportFragmentManager().findFragmentByTag(tag);
        // If the activity's manager doesn't have it, the page lives in a tab: sign-up is tab 0 and
        // log-in is tab 1 of the content pager.
        if (page == null) {
            Fragment tab = genesis.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.genesis_content_view_pager + ":" + (pager == SIGN_UP ? 0 : 1));
            page = tab.getChildFragmentManager().findFragmentByTag(tag);
        }
        assertNotNull("no page " + step, page);
        return page.getView();
    }

    private static String hint(View page) {
        return ((EditText) page.findViewById(R.id.signup_edit_text)).getHint().toString();
    }

    private static TextView findTerms(View page) {
        // Only direct children of the page's root are searched, so the terms view must sit right
        // under it.
        android.view.ViewGroup group = (android.view.ViewGroup) page;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TermsAndConditionsTextView) {
                return (TextView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no terms text");
    }
}
