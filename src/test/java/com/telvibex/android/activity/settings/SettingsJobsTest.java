/*
 * Runs each settings screen as a signed-in user would and checks that its change reaches the
 * session and, where the screen calls the service, the stored user. Every test begins with
 * signedIn and openSetting, which give a fresh user and open the settings row with the given
 * index. The screens then make their own requests while Host.waitUntil blocks on the resulting
 * session state. A third-party sign-in is answered by handing a result back to the activity
 * through its shadow; for Tumblr and Weibo, the test instead sets the token their exchange would
 * leave. Unlinking always goes through unlink: switch off, confirm, then wait for the flag to
 * clear.
 */
package com.telvibex.android.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.evernote.client.android.EvernoteSession;
import com.facebook.Session;
import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.createnote.PublishNoteActivity;
import com.telvibex.android.fragment.settings.TumblrFragment;
import com.telvibex.java.controller.LoginController;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings jobs, each run as a user does: signed in, home's drawer, the settings row, the
 * screen it opens; the networks' own sign-in pages are answered as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends SettingsRun {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileAndAvatarShowInTheGallery() throws IOException {
        // NATIVE graphics mode draws real pixels, so the avatar's colour can be read from its
        // centre. The starting avatar's centre must have green above 150.
        MainActivity main = signedIn("carla");
        ImageView avatar = (ImageView) main.findViewById(R.id.gallery_header_avatar);
        Host.waitUntilInTime("the avatar", () -> avatar.getDrawable() != null);
        assertTrue(Color.green(centre(avatar)) > 150);

        // The own gallery's settings button opens the profile.
        main.findViewById(R.id.gallery_header_button).performClick();
        // home is paused while the profile screen is in front and resumed after it finishes,
        // matching the lifecycle of a real return to the gallery.
        home.pause();
        ProfileActivity profile = follow(main, ProfileActivity.class);

        // A new avatar from the gallery: the chooser is answered as the gallery app would.
        profile.findViewById(R.id.edit_avatar).performClick();
        // The avatar button starts a chooser for a result. The test answers it with a file URI, as
        // a gallery app would.
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A solid 64x64 PNG with red 200 and green 30 is written to the cache. The later centre
        // check (green below 100, red above 150) can only pass once this new picture replaces the
        // green one.
        Bitmap picked = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(200, 30, 40));
        File file = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The listener is registered before the result is delivered, so neither user event is
        // missed. It is unregistered once both have arrived.
        UserUpdates updates = new UserUpdates();
        EventBus.getDefault().register(updates);
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The screen fetches the user again once the service has the avatar: the stored copy,
        // then the service's.
        Host.waitUntil("the user fetched again", () -> updates.count == 2);
        EventBus.getDefault().unregister(updates);

        ((EditText) profile.findViewById(R.id.edit_text_profile_city)).setText("Lima");
        ((EditText) profile.findViewById(R.id.edit_text_profile_web)).setText("carla.example.com");
        ((EditText) profile.findViewById(R.id.edit_text_profile_bio)).setText("I write short notes.");
        ((Spinner) profile.findViewById(R.id.spinner_profile_gender)).setSelection(2);
        // Save is the menu's action view and is clicked directly. The profile screen finishes only
        // after the service accepts the changes.
        shadowOf(profile).getOptionsMenu().findItem(R.id.button_profile).getActionView().performClick();
        Host.waitUntil("the profile saved", profile::isFinishing);
        assertEquals(profile.getString(R.string.toast_profile_updated), ShadowToast.getTextOfLatestToast());

        // Back in the gallery, the header shows the new details.
        home.resume();
        TextView city = (TextView) main.findViewById(R.id.gallery_header_user_city);
        // The gallery header refreshes asynchronously, so the city and the avatar are waited for
        // rather than read at once.
        Host.waitUntilInTime("the new details", () -> "Lima".equals(city.getText().toString()));
        Host.waitUntilInTime("the new avatar", () -> Color.green(centre(avatar)) < 100 && Color.red(centre(avatar)) > 150);
        assertEquals("I write short notes.", ((TextView) main.findViewById(R.id.gallery_header_user_bio)).getText().toString());
        // Spinner entry 2 is stored in the session's user as gender F.
        assertEquals("F", UserSession.getInstance().getUser().getGender());
    }

    /**
     * Draws the view into a bitmap of its own size and returns the middle pixel. The view must
     * already be laid out, because createBitmap throws on a zero width or height.
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void changePassword() {
        MainActivity main = signedIn("dora");
        // Row 1 opens the password screen. Its button stays disabled until the fields are filled.
        PasswordActivity screen = openSetting(main, 1, PasswordActivity.class);
        View change = screen.findViewById(R.id.button_change_password);
        assertFalse(change.isEnabled());

        // The service rejects a wrong current password. Its message appears as a toast and the
        // screen stays open.
        fill(screen, "wrongpass", "newsecret1", "newsecret1");
        change.performClick();
        Host.waitUntil("the service's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("current password is not valid", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // With the sign-up password as the current one, the change succeeds and the screen
        // finishes.
        fill(screen, "secret12", "newsecret1", "newsecret1");
        change.performClick();
        Host.waitUntil("the password changed", screen::isFinishing);
        assertEquals(screen.getString(R.string.toast_password_changed), ShadowToast.getTextOfLatestToast());

        // The new password signs in.
        UserSession.getInstance().clearSession();
        // Clearing the session and logging in with the new password shows that the service changed
        // it, not only the screen.
        LoginController.getInstance().loginWithoutSocialNetworks("dora", "newsecret1", "");
        Host.waitUntil("signed in again", () -> UserSession.getInstance().isSessionActive());
    }

    @Test
    public void privacyDefaultsReachThePublishScreen() {
        MainActivity main = signedIn("elsa");
        PrivacyActivity screen = openSetting(main, 2, PrivacyActivity.class);
        Switch privateNotes = (Switch) screen.findViewById(R.id.setting_private_notes_switch);
        Switch allowComments = (Switch) screen.findViewById(R.id.setting_allow_comments_switch);
        assertFalse(privateNotes.isChecked());
        assertTrue(allowComments.isChecked());
        // The switches write to the session as soon as they are clicked, with no save step, as the
        // asserts below show.
        privateNotes.performClick();
        allowComments.performClick();
        assertTrue(UserSession.getInstance().isPrivateNotesByDefault());
        assertFalse(UserSession.getInstance().isAllowCommentsByDefault());

        // A note written now starts private, and the publish screen shows it so.
        Note note = newNote(screen, "Quiet thoughts");
        assertFalse(note.isAllowsComments());
        PublishNoteActivity publish = start(PublishNoteActivity.class, PublishNoteActivity.getCallingIntent(screen, note));
        View privateOption = publish.findViewById(R.id.private_option_layout);
        assertTrue(((android.widget.CheckBox) privateOption.findViewById(R.id.publishnote_extra_checkbox)).isChecked());
    }

    @Test
    public void newsletters() {
        MainActivity main = signedIn("fran");
        NewslettersActivity screen = openSetting(main, 3, NewslettersActivity.class);
        Switch receive = (Switch) screen.findViewById(R.id.setting_switch);
        assertTrue(receive.isChecked());
        // Switching off saves to the service behind a loading dialog. The session holds the new
        // value once the dialog closes.
        receive.performClick();
        Host.waitUntil("saved", () -> !screen.getLoadingDialog().isShowing());
        assertFalse(UserSession.getInstance().isReceiveNewsletters());

        // The service kept it: a new fetch of the user says so too.
        UserSession.getInstance().saveReceiveNewsletters(true);
        com.telvibex.java.controller.UsersController.getInstance().getUser(screen);
        Host.waitUntil("the user fetched", () -> !UserSession.getInstance().isReceiveNewsletters());
    }

    @Test
    public void linkAndUnlinkFacebook() {
        MainActivity main = signedIn("gina");
        FacebookActivity screen = openSetting(main, 4, FacebookActivity.class);
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        assertFalse(link.isChecked());

        // Switching on opens Facebook's login for a result. A second request, for publish
        // permissions, follows, and each is answered in turn.
        link.performClick();
        // Facebook's login, then its publish permissions, both granted.
        answerFacebook(screen);
        Host.waitUntil("the publish permissions asked", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        answerFacebook(screen);
        Host.waitUntil("Facebook linked", () -> UserSession.getInstance().isFacebookEnabled());
        // Settling after the link lets the switch and the loading dialog reach their final state
        // before they are checked.
        Host.settle();
        assertTrue(link.isChecked());
        assertFalse(screen.getLoadingDialog().isShowing());

        unlink(link, "Facebook", () -> UserSession.getInstance().isFacebookEnabled());
        // Unlinking also closes the active Facebook session, not just the app's flag.
        assertFalse(Session.getActiveSession().getState().isOpened());
    }

    @Test
    public void chooseAndRemoveTheFacebookPage() {
        // This user signs in with a Facebook token, so Facebook is already linked when the pages
        // screen opens.
        MainActivity main = signedIn("hana", "facebook-token-of-hana");
        Host.waitUntil("Facebook linked", () -> UserSession.getInstance().isFacebookEnabled());
        FacebookPagesActivity screen = openSetting(main, 5, FacebookPagesActivity.class);
        Switch pages = (Switch) screen.findViewById(R.id.setting_switch);
        RadioGroup list = (RadioGroup) screen.findViewById(R.id.pages_radio_group);
        assertFalse(pages.isChecked());

        pages.performClick();
        // Switching on fetches the user's pages. Two come back, and the second is chosen.
        Host.waitUntil("the pages", () -> list.getChildCount() == 2);
        View bookClub = list.getChildAt(1);
        assertEquals("Sunday Book Club", ((TextView) bookClub.findViewById(R.id.option_title)).getText().toString());
        bookClub.findViewById(R.id.option_radio_button).performClick();
        // The chosen page's id is stored in the session. The group then keeps only that button
        // checked.
        Host.waitUntil("the page chosen", () -> "1002".equals(UserSession.getInstance().getFacebookDefaultPage()));
        assertTrue(((RadioButton) bookClub.findViewById(R.id.option_radio_button)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.option_radio_button)).isChecked());

        // Switching off asks for confirmation. Confirming clears the default page to the empty
        // string, turns pages off and hides the list.
        pages.performClick();
        Host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the page removed", () -> "".equals(UserSession.getInstance().getFacebookDefaultPage()));
        assertFalse(UserSession.getInstance().isFacebookPagesEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.pages_layout).getVisibility());
    }

    @Test
    public void linkAndUnlinkTwitter() throws IOException {
        MainActivity main = signedIn("ines");
        TwitterActivity screen = openSetting(main, 6, TwitterActivity.class);
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        assertFalse(link.isChecked());

        // signInToTwitter returns the TwitterActivity the sign-in flow comes back to, so the
        // switch is read from that screen, not from the first one.
        TwitterActivity returned = signInToTwitter(screen);
        Host.waitUntil("Twitter linked", () -> UserSession.getInstance().isTwitterEnabled());
        Switch relinked = (Switch) returned.findViewById(R.id.setting_switch);
        assertTrue(relinked.isChecked());

        unlink(relinked, "Twitter", () -> UserSession.getInstance().isTwitterEnabled());
    }

    @Test
    public void linkAndUnlinkTumblr() {
        MainActivity main = signedIn("jade");
        TumblrActivity screen = openSetting(main, 7, TumblrActivity.class);
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        assertFalse(link.isChecked());

        // Tumblr's token steps run against tumblr.com itself; here the run picks up where their
        // exchange ends: the tokens stored, the screen told.
        screen.getSharedPreferences("tumblr_oauth", 0).edit()
                .putString("oauth_token", "tumblr-token").putString("oauth_token_secret", "tumblr-secret").commit();
        // The fragment in container handles this screen's switch. Calling its success callback
        // does what the end of the token exchange would do.
        TumblrFragment fragment = (TumblrFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onTumblrLoggedInSuccess();
        Host.waitUntil("Tumblr linked", () -> UserSession.getInstance().isTumblrEnabled());
        assertTrue(link.isChecked());

        unlink(link, "Tumblr", () -> UserSession.getInstance().isTumblrEnabled());
        // Unlinking also removes the stored token from the tumblr_oauth preferences.
        assertNull(screen.getSharedPreferences("tumblr_oauth", 0).getString("oauth_token", null));
    }

    @Test
    public void linkAndUnlinkEvernote() {
        MainActivity main = signedIn("kira");
        EvernoteActivity screen = openSetting(main, 8, EvernoteActivity.class);
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        assertFalse(link.isChecked());

        link.performClick();
        // Evernote's sign-in page, answered as signed in.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EvernoteSession.ACTION_AUTHENTICATE, signIn.intent.getAction());
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        Host.waitUntil("Evernote linked", () -> UserSession.getInstance().isEvernoteEnabled());
        assertTrue(link.isChecked());
        assertFalse(screen.getLoadingDialog().isShowing());

        unlink(link, "Evernote", () -> UserSession.getInstance().isEvernoteEnabled());
    }

    @Test
    @Config(qualifiers = "zh")
    public void linkAndUnlinkWeibo() {
        MainActivity main = signedIn("lian");
        // With the zh resources, row 6 opens the Weibo screen, where linkAndUnlinkTwitter's row 6
        // opens Twitter.
        WeiboActivity screen = openSetting(main, 6, WeiboActivity.class);
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        assertFalse(link.isChecked());

        // Without a token the switch opens Weibo's sign-in page, whose code is exchanged at
        // api.weibo.com; the user leaves it here.
        link.performClick();
        Host.settle();
        // The sign-in page is a dialog fragment tagged weibo_login. Cancelling it must leave the
        // switch off.
        DialogFragment login = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("weibo_login");
        assertTrue(login.getDialog().isShowing());
        login.getDialog().cancel();
        Host.settle();
        assertFalse(link.isChecked());

        // With the token that exchange gives, the switch links the account.
        WeiboManager.getInstance().setWeiboToken("weibo-token");
        link.performClick();
        Host.waitUntil("Weibo linked", () -> UserSession.getInstance().isWeiboEnabled());
        assertTrue(link.isChecked());

        unlink(link, "Weibo", () -> UserSession.getInstance().isWeiboEnabled());
        // Unlinking also clears the token held by WeiboManager.
        assertNull(WeiboManager.getInstance().getWeiboToken());
    }

    /** Switches a linked network off and confirms, as the user does; the link goes. */
    private static void unlink(Switch link, String network, BooleanSupplier linked) {
        // Switching off only brings up a confirmation dialog. Its positive button is what unlinks.
        link.performClick();
        Host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait uses the caller's supplier, so each network checks its own session flag. The
        // switch must then read off.
        Host.waitUntil(network + " unlinked", () -> !linked.getAsBoolean());
        assertFalse(link.isChecked());
    }
}
