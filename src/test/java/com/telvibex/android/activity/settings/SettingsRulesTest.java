package com.telvibex.android.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.evernote.client.android.EvernoteSession;
import com.facebook.Session;
import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.NewGenesisActivity;
import com.telvibex.android.activity.ThanksShareActivity;
import com.telvibex.android.activity.createnote.PublishNoteActivity;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the settings jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends SettingsRun {

    @Test
    @Config(qualifiers = "zh")
    public void chineseSettingsListHasItsOwnRows() {
        MainActivity main = signedIn("olga");
        Class<?>[] rows = {ProfileActivity.class, PasswordActivity.class, PrivacyActivity.class,
                NewslettersActivity.class, TumblrActivity.class, EvernoteActivity.class, WeiboActivity.class};
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getChildAt(6), 6, 0);
        Host.waitUntil("the settings list", () -> main.findViewById(android.R.id.list) != null);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (int row = 0; row < rows.length; row++) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
            assertEquals(rows[row].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileTakesACameraPictureAndReportsARejectedName() {
        signUp("pia", null);
        signedIn("quin");
        ProfileActivity screen = openSetting(home.get(), 0, ProfileActivity.class);

        // The chooser's camera answers with a thumbnail and no Uri.
        screen.findViewById(R.id.edit_avatar).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        Bitmap thumbnail = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        UserUpdates updates = new UserUpdates();
        EventBus.getDefault().register(updates);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        Host.waitUntil("the user fetched again", () -> updates.count == 2);
        EventBus.getDefault().unregister(updates);

        // A name another user has: the service refuses it and the screen stays.
        ((EditText) screen.findViewById(R.id.edit_text_profile_username)).setText("pia");
        screen.findViewById(R.id.button_profile).performClick();
        Host.waitUntil("the answer", () -> !screen.getLoadingDialog().isShowing());
        assertEquals(screen.getString(R.string.toast_home_error_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("quin", UserSession.getInstance().getUser().getUsername());
    }

    @Test
    public void passwordFormChecksBeforeAskingAndReportsAFailedRequest() {
        PasswordActivity screen = openSetting(signedIn("rosa"), 1, PasswordActivity.class);
        EditText repeat = (EditText) screen.findViewById(R.id.edit_text_repeat_password);
        EditText password = (EditText) screen.findViewById(R.id.edit_text_new_password);
        View change = screen.findViewById(R.id.button_change_password);

        fill(screen, "secret12", "newsecret1", "newsecret2");
        change.performClick();
        assertEquals(screen.getString(R.string.settings_password_match_error), repeat.getError().toString());
        fill(screen, "secret12", "abc", "abc");
        change.performClick();
        assertEquals(screen.getString(R.string.sign_up_password_too_short_error,
                screen.getResources().getInteger(R.integer.sign_up_password_min_length)), password.getError().toString());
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
        NewslettersActivity screen = openSetting(signedIn("sara"), 3, NewslettersActivity.class);
        Switch receive = (Switch) screen.findViewById(R.id.setting_switch);
        server.stop();
        receive.performClick();
        Host.waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        Host.settle();
        assertTrue(receive.isChecked());
        assertTrue(UserSession.getInstance().isReceiveNewsletters());
        assertFalse(screen.getLoadingDialog().isShowing());
    }

    @Test
    public void facebookLinksOnASecondVisitToItsScreenAfterTurningIt() {
        MainActivity main = signedIn("tina");
        back(openSetting(main, 4, FacebookActivity.class));
        FacebookActivity screen = turn(openSetting(main, 4, FacebookActivity.class));
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        link.performClick();
        answerFacebook(screen);
        Host.waitUntil("the publish permissions asked", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        answerFacebook(screen);
        Host.waitUntil("Facebook linked", () -> UserSession.getInstance().isFacebookEnabled());
        assertTrue(link.isChecked());
    }

    @Test
    public void facebookStaysForAnAccountMadeWithItAndIsNotLinkedWhenLoginIsCancelled() {
        MainActivity main = signedIn("uma", "facebook-token-of-uma");
        Host.waitUntil("Facebook linked", () -> UserSession.getInstance().isFacebookEnabled());
        // What the Facebook sign-in leaves in the session.
        UserSession.getInstance().saveLoginComingFromFB(true);
        FacebookActivity screen = openSetting(main, 4, FacebookActivity.class);
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        assertTrue(link.isChecked());
        link.performClick();
        Host.settle();
        assertTrue(link.isChecked());
        assertTrue(UserSession.getInstance().isFacebookEnabled());
        assertEquals(screen.getString(R.string.alert_login_with_social, screen.getString(R.string.title_settings_facebook)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        UserSession.getInstance().clearSession();
        FacebookActivity other = openSetting(signedIn("vera"), 4, FacebookActivity.class);
        Switch otherLink = (Switch) other.findViewById(R.id.setting_switch);
        otherLink.performClick();
        ShadowActivity.IntentForResult login = shadowOf(other).getNextStartedActivityForResult();
        shadowOf(other).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertFalse(otherLink.isChecked());
        assertFalse(UserSession.getInstance().isFacebookEnabled());
        assertFalse(other.getLoadingDialog().isShowing());
        assertFalse(Session.getActiveSession().getState().isOpened());
    }

    @Test
    public void facebookPagesWithoutFacebookOfferItsSettingsOnce() {
        FacebookPagesActivity screen = openSetting(signedIn("wren"), 5, FacebookPagesActivity.class);
        Switch pages = (Switch) screen.findViewById(R.id.setting_switch);
        pages.performClick();
        Host.settle();
        assertFalse(pages.isChecked());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        follow(screen, FacebookActivity.class);
    }

    @Test
    public void twitterAccountOfAnotherUserIsNotLinked() throws IOException {
        MainActivity main = signedIn("xena");
        signInToTwitter(openSetting(main, 6, TwitterActivity.class));
        Host.waitUntil("Twitter linked", () -> UserSession.getInstance().isTwitterEnabled());

        // Log out from the settings list, and a second user signs in with the same Twitter.
        ListView list = (ListView) main.findViewById(android.R.id.list);
        home.resume();
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.button_logout).performClick();
        follow(main, NewGenesisActivity.class);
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
        EvernoteActivity screen = openSetting(signedIn("zoe"), 8, EvernoteActivity.class);
        Switch link = (Switch) screen.findViewById(R.id.setting_switch);
        link.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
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
        Note note = newNote(main, "Shared thoughts");

        // The share page: Facebook goes to publishing, Twitter to its settings first.
        ThanksShareActivity share = start(ThanksShareActivity.class, ThanksShareActivity.getCallingIntent(main, false, note));
        Host.settle();
        share.findViewById(R.id.facebook_icon).performClick();
        Intent publishing = shadowOf(share).getNextStartedActivity();
        assertEquals(PublishNoteActivity.class.getName(), publishing.getComponent().getClassName());
        assertTrue(publishing.getBooleanExtra(PublishNoteActivity.EXTRA_ONLY_SHARE, false));
        share.findViewById(R.id.twitter_icon).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(TwitterActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(33, settings.requestCode & 0xffff);
        close(share);

        // The publish screen: Facebook is ticked at once, Twitter asks for its settings.
        PublishNoteActivity publish = start(PublishNoteActivity.class, PublishNoteActivity.getCallingIntent(main, note));
        View row = publish.findViewById(R.id.sharenote_row1_lyt);
        CheckBox facebook = (CheckBox) row.findViewById(R.id.sharenote_column1_lyt).findViewById(R.id.sharenote_checkbox);
        CheckBox twitter = (CheckBox) row.findViewById(R.id.sharenote_column2_lyt).findViewById(R.id.sharenote_checkbox);
        facebook.performClick();
        assertTrue(facebook.isChecked());
        twitter.performClick();
        assertFalse(twitter.isChecked());
        assertEquals(TwitterActivity.class.getName(),
                shadowOf(publish).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
