/*
 * Robolectric tests drive the settings screens as a user would, through the drawer's settings
 * list, switches, dialogs and activity results, against a local service held in `server`. They
 * check error paths, screen rotations and answers that arrive after a screen is closed. Each test
 * signs a user in through the inherited `signedIn`, opens a screen with `openSetting(activity,
 * position, type)` and then reads the outcome from `UserSession`, the switch, the loading dialog
 * and `ShadowToast`. `Host.waitUntil` polls for asynchronous answers, and `Host.settle` lets the
 * queued main-thread work run before anything is asserted. State is shared across each test
 * through the `UserSession` and `EventBus` singletons, so any subscriber a test registers on the
 * default bus is unregistered again.
 */
package com.telvibex.android.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.evernote.client.android.EvernoteSession;
import com.facebook.Session;
import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.NewGenesisActivity;
import com.telvibex.android.activity.ThanksShareActivity;
import com.telvibex.android.activity.createnote.PublishNoteActivity;
import com.telvibex.android.fragment.settings.EvernoteFragment;
import com.telvibex.java.manager.WeiboManager;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the settings jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends SettingsRun {

    /**
     * Under the zh qualifier the settings list has its own order: positions 0 to 6 open Profile,
     * Password, Privacy, Newsletters, Tumblr, Evernote and Weibo. In the default list, position 4
     * is Facebook and position 8 is Evernote.
     */
    @Test
    @Config(qualifiers = "zh")
    public void chineseSettingsListHasItsOwnRows() {
        MainActivity main = signedIn("olga");
        Class<?>[] rows = {ProfileActivity.class, PasswordActivity.class, PrivacyActivity.class,
                NewslettersActivity.class, TumblrActivity.class, EvernoteActivity.class, WeiboActivity.class};
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Clicking position 6 of the drawer brings up the settings list, and the wait that follows
        // holds until `android.R.id.list` exists in the main activity.
        drawer.performItemClick(drawer.getChildAt(6), 6, 0);
        Host.waitUntil("the settings list", () -> main.findViewById(android.R.id.list) != null);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (int row = 0; row < rows.length; row++) {
            // `getView(row, null, list)` builds a fresh view for each row, so every click starts
            // from an unused row. Each click must start exactly one activity, because
            // `getNextStartedActivity` consumes the started intents in order.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
            assertEquals(rows[row].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * The avatar arrives as a camera thumbnail in the "data" extra, and the username change is
     * then refused because another user already has the name.
     */
    @Test
    public void profileTakesACameraPictureAndReportsARejectedName() {
        // Signing up "pia" first makes that name taken, so when "quin" asks for it later the
        // service refuses.
        signUp("pia", null);
        signedIn("quin");
        ProfileActivity screen = openSetting(home.get(), 0, ProfileActivity.class);

        // The chooser's camera answers with a thumbnail and no Uri.
        screen.findViewById(R.id.edit_avatar).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        Bitmap thumbnail = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // The subscriber sits on the default bus only around the upload, so its count reflects
        // only what arrives during that window. It is unregistered afterwards so that it does not
        // leak into later steps.
        UserUpdates updates = new UserUpdates();
        EventBus.getDefault().register(updates);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // Two counted events mark the avatar upload finishing and the user being fetched again.
        Host.waitUntil("the user fetched again", () -> updates.count == 2);
        EventBus.getDefault().unregister(updates);

        // A name another user has: the service refuses it and the screen stays.
        ((EditText) screen.findViewById(R.id.edit_text_profile_username)).setText("pia");
        screen.findViewById(R.id.button_profile).performClick();
        // The test waits for the loading dialog to close rather than for a toast, so the toast it
        // reads next is the one for this request.
        Host.waitUntil("the answer", () -> !screen.getLoadingDialog().isShowing());
        assertEquals(screen.getString(R.string.toast_home_error_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // After the refusal the session user keeps the old name, so the screen never saved the
        // rejected one.
        assertEquals("quin", UserSession.getInstance().getUser().getUsername());
    }

    @Test
    public void passwordFormChecksBeforeAskingAndReportsAFailedRequest() {
        PasswordActivity screen = openSetting(signedIn("rosa"), 1, PasswordActivity.class);
        EditText repeat = (EditText) screen.findViewById(R.id.edit_text_repeat_password);
        EditText password = (EditText) screen.findViewById(R.id.edit_text_new_password);
        View change = screen.findViewById(R.id.button_change_password);

        // `fill` takes the current, new and repeated password in that order. Here the new and
        // repeated values differ, so the mismatch error lands on the repeat field.
        fill(screen, "secret12", "newsecret1", "newsecret2");
        change.performClick();
        assertEquals(screen.getString(R.string.settings_password_match_error), repeat.getError().toString());
        // "abc" matches its repeat but is shorter than the minimum, so the length error goes on
        // the new-password field, formatted with the `sign_up_password_min_length` integer.
        fill(screen, "secret12", "abc", "abc");
        change.performClick();
        assertEquals(screen.getString(R.string.sign_up_password_too_short_error,
                screen.getResources().getInteger(R.integer.sign_up_password_min_length)), password.getError().toString());
        // Both rejections happen before any request: the loading dialog never appeared.
        assertFalse(screen.getLoadingDialog().isShowing());

        // No answer at all: the generic message.
        server.stop();
        fill(screen, "secret12", "newsecret1", "newsecret1");
        change.performClick();
        Host.waitUntil("the failure", () -> !screen.getLoadingDialog().isShowing());
        assertEquals(screen.getString(R.string.toast_home_error_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void newslettersSwitchGoesBackWhenTheServiceFails() {
        // Position 3 in the default list is Newsletters.
        NewslettersActivity screen = openSetting(signedIn("sara"), 3, NewslettersActivity.class);
        Switch receive = (Switch) screen.findViewById(R.id.setting_switch);
        server.stop();
        // The switch starts on, and this click turns it off. When the request fails, the switch
        // must return to on and the session flag must stay true.
        receive.performClick();
        Host.waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows first. `settle` then lets the switch reset and the dialog dismissal
        // finish before they are checked.
        Host.settle();
        assertTrue(receive.isChecked());
        assertTrue(UserSession.getInstance().isReceiveNewsletters());
        assertFalse(screen.getLoadingDialog().isShowing());
    }

    @Test
    public void facebookLinksOnASecondVisitToItsScreenAfterTurningIt() {
        MainActivity main = signedIn("tina");
        // The screen is visited once and left, then opened again and rotated by `turn`, which
        // returns the recreated activity. Linking must still work on that second instance.
        back(openSetting(main, 4, FacebookActivity.class));
        FacebookActivity screen = turn(openSetting(main, 4, FacebookActivity.class));
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        link.performClick();
        // `answerFacebook` is called twice: first for the login, then for the publish-permissions
        // request that the login triggers.
        answerFacebook(screen);
        Host.waitUntil("the publish permissions asked", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        answerFacebook(screen);
        Host.waitUntil("Facebook linked", () -> UserSession.getInstance().isFacebookEnabled());
        assertTrue(link.isChecked());
    }

    @Test
    public void facebookStaysForAnAccountMadeWithItAndIsNotLinkedWhenLoginIsCancelled() {
        // The two-argument `signedIn` gives the user a Facebook token, and the wait below holds
        // until the session shows Facebook as linked.
        MainActivity main = signedIn("uma", "facebook-token-of-uma");
        Host.waitUntil("Facebook linked", () -> UserSession.getInstance().isFacebookEnabled());
        // What the Facebook sign-in leaves in the session.
        UserSession.getInstance().saveLoginComingFromFB(true);
        FacebookActivity screen = openSetting(main, 4, FacebookActivity.class);
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        assertTrue(link.isChecked());
        // For an account made through Facebook, turning the switch off must leave it on, keep the
        // link and show the `alert_login_with_social` notice naming Facebook.
        link.performClick();
        Host.settle();
        assertTrue(link.isChecked());
        assertTrue(UserSession.getInstance().isFacebookEnabled());
        assertEquals(screen.getString(R.string.alert_login_with_social, screen.getString(R.string.title_settings_facebook)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The session is cleared so that the second user starts with no Facebook link and no
        // Facebook-login flag.
        UserSession.getInstance().clearSession();
        FacebookActivity other = openSetting(signedIn("vera"), 4, FacebookActivity.class);
        Switch otherLink = (Switch) other.findViewById(R.id.setting_switch);
        otherLink.performClick();
        ShadowActivity.IntentForResult login = shadowOf(other).getNextStartedActivityForResult();
        // A cancelled login with null data must leave the switch off, the session flag false, no
        // loading dialog and no opened Facebook session.
        shadowOf(other).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertFalse(otherLink.isChecked());
        assertFalse(UserSession.getInstance().isFacebookEnabled());
        assertFalse(other.getLoadingDialog().isShowing());
        assertFalse(Session.getActiveSession().getState().isOpened());
    }

    @Test
    public void facebookPagesWithoutFacebookOfferItsSettingsOnce() {
        // Position 5 is Facebook Pages. With no Facebook link, the switch must stay off and offer
        // Facebook's settings instead.
        FacebookPagesActivity screen = openSetting(signedIn("wren"), 5, FacebookPagesActivity.class);
        Switch pages = (Switch) screen.findViewById(R.id.setting_switch);
        pages.performClick();
        Host.settle();
        assertFalse(pages.isChecked());
        // Exactly one dialog may have been shown. A second one would mean the offer was made
        // twice.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        // The dialog's positive button must lead to the Facebook screen.
        follow(screen, FacebookActivity.class);
    }

    @Test
    public void twitterAccountOfAnotherUserIsNotLinked() throws IOException {
        MainActivity main = signedIn("xena");
        signInToTwitter(openSetting(main, 6, TwitterActivity.class));
        Host.waitUntil("Twitter linked", () -> UserSession.getInstance().isTwitterEnabled());

        // Log out from the settings list, and a second user signs in with the same Twitter.
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The main screen is resumed before its settings list is used for logging out.
        home.resume();
        // The last row of the settings adapter carries the logout button, so its index is
        // `getCount() - 1`.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.button_logout).performClick();
        follow(main, NewGenesisActivity.class);
        // The second user links the same Twitter account that the first one linked. The service
        // refuses, and the toast names the refusal.
        TwitterActivity returned = signInToTwitter(openSetting(signedIn("yuki"), 6, TwitterActivity.class));
        Host.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(returned.getString(R.string.settings_twitter_already_linked_error), ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertFalse(((Switch) returned.findViewById(R.id.setting_switch)).isChecked());
        assertFalse(UserSession.getInstance().isTwitterEnabled());
        assertFalse(returned.getLoadingDialog().isShowing());
    }

    @Test
    public void evernoteSignInAbandonedLeavesItOff() {
        // Position 8 of the default list is Evernote. The switch starts the sign-in activity for a
        // result, which is answered here with a cancel.
        EvernoteActivity screen = openSetting(signedIn("zoe"), 8, EvernoteActivity.class);
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        link.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // The started intent must carry `EvernoteSession.ACTION_AUTHENTICATE`, so the switch
        // really asked Evernote to sign in.
        assertEquals(EvernoteSession.ACTION_AUTHENTICATE, signIn.intent.getAction());
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertFalse(link.isChecked());
        assertFalse(screen.getLoadingDialog().isShowing());
        assertFalse(UserSession.getInstance().isEvernoteEnabled());
    }

    @Test
    public void linkedNetworksShowOnTheSharePageAndThePublishScreen() {
        MainActivity main = signedIn("abby", "facebook-token-of-abby");
        Host.waitUntil("Facebook linked", () -> UserSession.getInstance().isFacebookEnabled());
        // The note is shared from two places: the thanks-share page and the publish screen.
        Note note = newNote(main, "Shared thoughts");

        // The share page: Facebook goes to publishing, Twitter to its settings first.
        ThanksShareActivity share = start(ThanksShareActivity.class, ThanksShareActivity.getCallingIntent(main, false, note));
        Host.settle();
        share.findViewById(R.id.facebook_icon).performClick();
        Intent publishing = shadowOf(share).getNextStartedActivity();
        assertEquals(PublishNoteActivity.class.getName(), publishing.getComponent().getClassName());
        // Facebook is linked, so its icon goes straight to `PublishNoteActivity` with
        // `EXTRA_ONLY_SHARE` set to true.
        assertTrue(publishing.getBooleanExtra(PublishNoteActivity.EXTRA_ONLY_SHARE, false));
        // Twitter is not linked, so its icon starts `TwitterActivity` for a result instead.
        share.findViewById(R.id.twitter_icon).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(TwitterActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The support library's `FragmentActivity` keeps the fragment's index in the upper 16 bits
        // when a fragment starts an activity for a result. Masking with `0xffff` leaves the
        // request code itself, which must be 33.
        assertEquals(33, settings.requestCode & 0xffff);
        // The share page is closed before the publish screen starts, so `shadowOf(publish)` sees
        // only that screen's own intents.
        close(share);

        // The publish screen: Facebook is ticked at once, Twitter asks for its settings.
        PublishNoteActivity publish = start(PublishNoteActivity.class, PublishNoteActivity.getCallingIntent(main, note));
        // In the first share row, column 1 holds Facebook's checkbox and column 2 holds Twitter's.
        View row = publish.findViewById(R.id.sharenote_row1_lyt);
        CheckBox facebook = (CheckBox) row.findViewById(R.id.sharenote_column1_lyt).findViewById(R.id.sharenote_checkbox);
        CheckBox twitter = (CheckBox) row.findViewById(R.id.sharenote_column2_lyt).findViewById(R.id.sharenote_checkbox);
        facebook.performClick();
        assertTrue(facebook.isChecked());
        twitter.performClick();
        // Clicking the unlinked Twitter box must leave it unchecked and open Twitter's settings
        // for a result.
        assertFalse(twitter.isChecked());
        assertEquals(TwitterActivity.class.getName(),
                shadowOf(publish).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * The header check is run for the default list and for the zh list, because the two have
     * different rows.
     */
    @Test
    public void aRowMadeFromAHeaderRowShowsNoHeader() {
        assertNoHeaderOnAReusedRow(signedIn("cleo"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void aChineseRowMadeFromAHeaderRowShowsNoHeader() {
        assertNoHeaderOnAReusedRow(signedIn("dana"));
    }

    /** Scrolling, the list hands the profile row's view, which has a header, to the password row. */
    private static void assertNoHeaderOnAReusedRow(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getChildAt(6), 6, 0);
        Host.waitUntil("the settings list", () -> main.findViewById(android.R.id.list) != null);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.section_title).getVisibility());
        list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.section_title).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.section_title_underline).getVisibility());
    }

    /**
     * Linking fails in two ways: Tumblr's own sign-in fails, and then, with tokens present, the
     * service cannot be reached. Both times the switch goes back off and no confirmation dialog is
     * shown.
     */
    @Test
    public void tumblrSwitchGoesBackOffWithoutAskingWhenLinkingFails() {
        TumblrActivity screen = openSetting(signedIn("edie"), 7, TumblrActivity.class);
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        // Tumblr's sign-in, on tumblr.com itself, fails here.
        link.performClick();
        // The wait matches the exact `logging_tumblr_error` text, so an earlier or different toast
        // does not count.
        Host.waitUntil("the failure", () -> screen.getString(R.string.logging_tumblr_error).equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        assertFalse(link.isChecked());
        // No fragment tagged "TumblrFragment" means no disconnect question was raised when the
        // switch went back off.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("TumblrFragment"));

        // With Tumblr's tokens, the service can't be reached.
        screen.getSharedPreferences("tumblr_oauth", 0).edit()
                .putString("oauth_token", "tumblr-token").putString("oauth_token_secret", "tumblr-secret").commit();
        server.stop();
        link.performClick();
        Host.waitUntil("the failure", () -> !screen.getLoadingDialog().isShowing());
        Host.settle();
        assertFalse(link.isChecked());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("TumblrFragment"));
        // The next toggle is the user's, and tries again.
        link.performClick();
        // The third click must show the loading dialog at once. This proves the switch's reset did
        // not leave the screen ignoring the user's next toggle.
        assertTrue(screen.getLoadingDialog().isShowing());
        Host.waitUntil("the failure", () -> !screen.getLoadingDialog().isShowing());
    }

    @Test
    public void twitterSwitchGoesBackOffWithoutAskingAndTakesTheNextToggle() throws IOException {
        MainActivity main = signedIn("fern");
        // The service has a Twitter account for this user already, so it refuses the link.
        Host.linkNetwork("twitter", "twitter-token-elsewhere");
        TwitterActivity returned = signInToTwitter(openSetting(main, 6, TwitterActivity.class));
        Host.waitUntil("the refusal", () -> returned.getString(R.string.settings_twitter_already_linked_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        Switch link = (Switch) returned.findViewById(R.id.setting_switch);
        assertFalse(link.isChecked());
        link.performClick();
        // With the switch back off, the next click starts the sign-in again. The wait holds until
        // the returned screen finishes.
        Host.waitUntil("the sign-in page opened", returned::isFinishing);

        // Twitter can't be reached.
        TwitterActivity screen = start(TwitterActivity.class, new Intent(main, TwitterActivity.class));
        Switch relink = (Switch) screen.findViewById(R.id.setting_switch);
        server.stop();
        relink.performClick();
        Host.waitUntil("the failure", () -> screen.getString(R.string.logging_twitter_error).equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        assertFalse(relink.isChecked());
        // After the failure no "TwitterFragment" may remain, so nothing is left asking the user.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("TwitterFragment"));
    }

    /**
     * Each network's screen goes through the same steps: link, switch off, rotate, confirm the
     * restored dialog.
     */
    @Test
    public void disconnectDialogsStillUnlinkAfterTheScreenTurns() {
        signedIn("gaia");
        unlinkAfterTurning(TumblrActivity.class, "tumblr", () -> UserSession.getInstance().saveTumblr(true),
                () -> UserSession.getInstance().isTumblrEnabled());
        unlinkAfterTurning(TwitterActivity.class, "twitter", () -> UserSession.getInstance().saveTwitter(true),
                () -> UserSession.getInstance().isTwitterEnabled());
        unlinkAfterTurning(WeiboActivity.class, "weibo", () -> UserSession.getInstance().saveWeiboEnabledStatus(true),
                () -> UserSession.getInstance().isWeiboEnabled());
    }

    /** A linked network's screen: switched off, turned while it asks, then confirmed. */
    private <T extends FragmentActivity> void unlinkAfterTurning(Class<T> type, String method, Runnable linked, BooleanSupplier isLinked) {
        // The service gets a link under `method + "-token"`, for example "weibo-token", and
        // `linked` sets the session flag so that the screen opens switched on.
        Host.linkNetwork(method, method + "-token");
        linked.run();
        T screen = start(type, new Intent(home.get(), type));
        screen.findViewById(R.id.setting_switch).performClick();
        Host.settle();
        T turned = turn(screen);
        Host.settle();
        // The dialog's tag is derived from the class name: TumblrActivity becomes
        // "TumblrFragment", TwitterActivity becomes "TwitterFragment" and WeiboActivity becomes
        // "WeiboFragment".
        String tag = type.getSimpleName().replace("Activity", "Fragment");
        // The fragment is looked up on the rotated screen, because the system recreated it there.
        // The lookup fails if rotation dropped it or the tag does not match.
        DialogFragment asking = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) asking.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(method + " unlinked", () -> !isLinked.getAsBoolean());
        Host.settle();
        assertFalse(((Switch) turned.findViewById(R.id.setting_switch)).isChecked());
        // It was the only one asking.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * Unlinking or linking is started, the screen is closed before the service answers, and the
     * answer must still update the session or the stored tokens.
     */
    @Test
    public void answersThatComeAfterTheScreenIsLeftAreTakenQuietly() {
        MainActivity main = signedIn("hera");
        // Tumblr's unlink answers once its screen is closed.
        Host.linkNetwork("tumblr", "tumblr-token");
        UserSession.getInstance().saveTumblr(true);
        TumblrActivity tumblr = start(TumblrActivity.class, new Intent(main, TumblrActivity.class));
        tumblr.findViewById(R.id.setting_switch).performClick();
        Host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click arrives through the main looper; the service's answer comes later.
        shadowOf(Looper.getMainLooper()).idle();
        close(tumblr);
        Host.waitUntil("Tumblr unlinked", () -> !UserSession.getInstance().isTumblrEnabled());
        Host.settle();

        // Tumblr's link is refused once its screen is closed: the service has one for this user already.
        Host.linkNetwork("tumblr", "tumblr-token-elsewhere");
        TumblrActivity again = start(TumblrActivity.class, new Intent(main, TumblrActivity.class));
        again.getSharedPreferences("tumblr_oauth", 0).edit()
                .putString("oauth_token", "tumblr-token").putString("oauth_token_secret", "tumblr-secret").commit();
        again.findViewById(R.id.setting_switch).performClick();
        close(again);
        // The refusal clears the stored Tumblr token, and that is how the late answer is observed.
        Host.waitUntil("the refusal", () -> again.getSharedPreferences("tumblr_oauth", 0).getString("oauth_token", null) == null);
        Host.settle();

        // Weibo's link, the same.
        Host.linkNetwork("weibo", "weibo-token-elsewhere");
        // Weibo's token is set on the manager before the screen opens. The refusal must clear it
        // again.
        WeiboManager.getInstance().setWeiboToken("weibo-token");
        WeiboActivity weibo = start(WeiboActivity.class, new Intent(main, WeiboActivity.class));
        weibo.findViewById(R.id.setting_switch).performClick();
        close(weibo);
        Host.waitUntil("the refusal", () -> WeiboManager.getInstance().getWeiboToken() == null);
        Host.settle();
    }

    /**
     * Each Facebook dialog is raised, the screen is rotated, and then the restored dialog is
     * answered: for the pages, for unlinking, and for the Facebook-account notice.
     */
    @Test
    public void facebookDialogsOutliveATurnOfTheScreen() {
        MainActivity main = signedIn("cleo", "facebook-token-of-cleo");
        Host.waitUntil("Facebook linked", () -> UserSession.getInstance().isFacebookEnabled());

        // The pages' confirmation, turned, then answered: the pages go.
        FacebookPagesActivity pages = openSetting(main, 5, FacebookPagesActivity.class);
        pages.findViewById(R.id.setting_switch).performClick();
        Host.waitUntil("the pages", () -> UserSession.getInstance().isFacebookPagesEnabled());
        // Switching the pages off raises a confirmation. The rotation happens while that
        // confirmation is showing.
        switchOff(pages);
        pages = turn(pages);
        restoredDialog(pages).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertFalse(UserSession.getInstance().isFacebookPagesEnabled());
        // Once the pages are removed, their layout is hidden as well as the session flag being
        // cleared.
        assertEquals(View.GONE, pages.findViewById(R.id.pages_layout).getVisibility());
        back(pages);

        // Facebook's confirmation, turned, then answered: Facebook is unlinked.
        FacebookActivity screen = openSetting(main, 4, FacebookActivity.class);
        switchOff(screen);
        screen = turn(screen);
        restoredDialog(screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil("Facebook unlinked", () -> !UserSession.getInstance().isFacebookEnabled());
        assertFalse(((Switch) screen.findViewById(R.id.setting_switch)).isChecked());
        back(screen);

        // The notice for an account made with Facebook, turned, then closed.
        Host.linkNetwork("facebook", "facebook-token-of-cleo");
        UserSession.getInstance().saveFacebookEnabledStatus(true);
        UserSession.getInstance().saveLoginComingFromFB(true);
        screen = openSetting(main, 4, FacebookActivity.class);
        switchOff(screen);
        screen = turn(screen);
        restoredDialog(screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Closing the restored notice must leave the switch on.
        assertTrue(((Switch) screen.findViewById(R.id.setting_switch)).isChecked());
    }

    @Test
    public void evernoteDialogOutlivesATurnOfTheScreen() {
        EvernoteActivity screen = openSetting(signedIn("dina"), 8, EvernoteActivity.class);
        screen.findViewById(R.id.setting_switch).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // A `RESULT_OK` with null data is enough for the screen to go on and link Evernote.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        Host.waitUntil("Evernote linked", () -> UserSession.getInstance().isEvernoteEnabled());

        switchOff(screen);
        screen = turn(screen);
        restoredDialog(screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil("Evernote unlinked", () -> !UserSession.getInstance().isEvernoteEnabled());
        assertFalse(((Switch) screen.findViewById(R.id.setting_switch)).isChecked());
    }

    /** Switches a screen's switch off as the user does, and lets its dialog show. */
    private static void switchOff(Activity screen) {
        screen.findViewById(R.id.setting_switch).performClick();
        Host.settle();
    }

    /** The dialog the system made again with the screen, the only one asking. */
    private static AlertDialog restoredDialog(FragmentActivity screen) {
        AlertDialog restored = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                assertNull("a second dialog asking", restored);
                restored = (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        if (restored == null) {
            throw new AssertionError("no dialog made again");
        }
        return restored;
    }

    /**
     * The profile save, the avatar upload and both password requests are sent, and each screen is
     * closed before the answer comes.
     */
    @Test
    public void passwordAndProfileAnswersAfterLeavingTheScreen() {
        MainActivity main = signedIn("edda");

        // The profile saved, and a new avatar sent, after the screen was left.
        ProfileActivity profile = openSetting(main, 0, ProfileActivity.class);
        ((EditText) profile.findViewById(R.id.edit_text_profile_city)).setText("Lima");
        profile.findViewById(R.id.button_profile).performClick();
        back(profile);
        // The city reaching the session shows that the save answered after the screen had gone.
        Host.waitUntil("the profile saved", () -> "Lima".equals(UserSession.getInstance().getUser().getCity()));
        profile = openSetting(main, 0, ProfileActivity.class);
        profile.findViewById(R.id.edit_avatar).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        UserUpdates updates = new UserUpdates();
        EventBus.getDefault().register(updates);
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
        back(profile);
        Host.waitUntil("the user fetched again", () -> updates.count == 2);
        EventBus.getDefault().unregister(updates);

        // The password refused, then changed, after the screen was left.
        PasswordActivity screen = openSetting(main, 1, PasswordActivity.class);
        // The current password is wrong, so the service refuses. `settle` lets that refusal arrive
        // with the screen already closed.
        fill(screen, "wrongpass", "newsecret1", "newsecret1");
        screen.findViewById(R.id.button_change_password).performClick();
        back(screen);
        Host.settle();
        screen = openSetting(main, 1, PasswordActivity.class);
        fill(screen, "secret12", "newsecret1", "newsecret1");
        screen.findViewById(R.id.button_change_password).performClick();
        back(screen);
        // Success is checked from outside the app: the new password must log in at the service.
        Host.waitUntil("the password changed", () -> logsIn("edda", "newsecret1"));
        Host.settle();
    }

    /** Whether the service takes the pair at its log-in, as another phone would ask it. */
    private boolean logsIn(String username, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/api/v2/session.json").openConnection();
            // Enabling output makes `HttpURLConnection` send a POST rather than a GET.
            connection.setDoOutput(true);
            connection.getOutputStream().write(("auth_action=web&username=" + username + "&password=" + password).getBytes());
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so the lambda passed to `waitUntil` needs no
            // checked-exception handling, and a broken connection fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void facebookAnswersAfterLeavingTheScreen() {
        MainActivity main = signedIn("fern", "facebook-token-of-fern");
        Host.waitUntil("Facebook linked", () -> UserSession.getInstance().isFacebookEnabled());

        // The page removed after the screen was left.
        FacebookPagesActivity pages = openSetting(main, 5, FacebookPagesActivity.class);
        pages.findViewById(R.id.setting_switch).performClick();
        RadioGroup list = (RadioGroup) pages.findViewById(R.id.pages_radio_group);
        // The service offers two pages. Clicking the second selects "1002" as the default page.
        Host.waitUntil("the pages", () -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        Host.waitUntil("the page chosen", () -> "1002".equals(UserSession.getInstance().getFacebookDefaultPage()));
        switchOff(pages);
        confirm();
        back(pages);
        // Removing the pages clears the default page even though the screen has already been
        // closed.
        Host.waitUntil("the page removed", () -> "".equals(UserSession.getInstance().getFacebookDefaultPage()));

        // Facebook unlinked after the screen was left.
        FacebookActivity screen = openSetting(main, 4, FacebookActivity.class);
        switchOff(screen);
        confirm();
        back(screen);
        Host.waitUntil("Facebook unlinked", () -> !UserSession.getInstance().isFacebookEnabled());

        // With the service gone: a page chosen, and Facebook unlinked, then the screen left.
        Host.linkNetwork("facebook", "facebook-token-of-fern");
        UserSession.getInstance().saveFacebookEnabledStatus(true);
        FacebookPagesActivity again = openSetting(main, 5, FacebookPagesActivity.class);
        again.findViewById(R.id.setting_switch).performClick();
        RadioGroup listAgain = (RadioGroup) again.findViewById(R.id.pages_radio_group);
        Host.waitUntil("the pages", () -> listAgain.getChildCount() == 2);
        // The server stops after the pages have loaded, so choosing a page and then unlinking both
        // fail with no answer.
        server.stop();
        listAgain.getChildAt(0).performClick();
        back(again);
        Host.settle();
        screen = openSetting(main, 4, FacebookActivity.class);
        switchOff(screen);
        confirm();
        back(screen);
        Host.settle();
        // Because the unlink request failed, Facebook must still be enabled.
        assertTrue(UserSession.getInstance().isFacebookEnabled());
    }

    /**
     * Confirms the latest dialog: its button's answer is the looper's next task, which runs alone,
     * so the service's answer comes after what the test does next.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the click's task runs, so the request starts now and its answer comes after the
        // test's next step, usually after `back`.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void evernoteRefusalAfterLeavingTheScreen() {
        MainActivity main = signedIn("gwen");
        // The account has Evernote linked from another phone already.
        Host.linkNetwork("evernote", "evernote-token-of-another-phone");
        EvernoteActivity screen = openSetting(main, 8, EvernoteActivity.class);
        // The fragment is taken before the screen closes, so its `fromError` field can still be
        // polled after `back`.
        EvernoteFragment fragment = (EvernoteFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        screen.findViewById(R.id.setting_switch).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        back(screen);
        Host.waitUntil("the refusal", () -> fragment.fromError);
        assertFalse(UserSession.getInstance().isEvernoteEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileAvatarThatCannotBeReadIsNotSent() throws IOException {
        ProfileActivity screen = openSetting(signedIn("hope"), 0, ProfileActivity.class);
        UserUpdates updates = new UserUpdates();
        EventBus.getDefault().register(updates);
        Bitmap picked = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        File image = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A readable PNG is sent, and the count reaching 2 marks that upload finishing.
        pickAvatar(screen, image);
        Host.waitUntil("the user fetched again", () -> updates.count == 2);

        // A file gone by the time it is read, then a file that is no image: nothing is sent.
        pickAvatar(screen, new File(screen.getCacheDir(), "gone.png"));
        File text = new File(screen.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        pickAvatar(screen, text);
        Host.settle();
        EventBus.getDefault().unregister(updates);
        assertEquals(2, updates.count);
        assertFalse(screen.isFinishing());
    }

    /**
     * Unlike the camera case, the chooser is answered with a file `Uri` as the intent's data and
     * no "data" extra.
     */
    private static void pickAvatar(Activity screen, File file) {
        screen.findViewById(R.id.edit_avatar).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
