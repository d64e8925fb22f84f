/*
 * Opens the share page of a note from its card in the owner's gallery, then checks what each
 * target does. Linked networks go through PublishNoteActivity and end as posts that ApiServer
 * records as "network noteId text". Unlinked ones first ask for their settings screen, and app
 * targets leave as ACTION_SEND intents caught by Robolectric's shadows. State that lasts through a
 * test lives in UserSession, SocialController, the default Locale and the server's post list, so
 * the locale is saved and restored around each test. The helpers at the end do the tapping,
 * fragment lookup and request-code checks the tests repeat.
 */
package com.telvibex.android.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.ThanksShareActivity;
import com.telvibex.android.activity.createnote.PublishNoteActivity;
import com.telvibex.android.activity.settings.FacebookActivity;
import com.telvibex.android.activity.settings.TwitterActivity;
import com.telvibex.android.activity.settings.WeiboActivity;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.SocialController;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share and "more" pages of a note, opened from the share icon of its card in Ana's gallery,
 * as Ben: the networks, the hand-offs to other apps, and the Chinese share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private ApiServer server;
    private Note note;
    private Locale locale;

    @Before
    public void setUp() {
        // The default locale is saved before anything runs, because three tests switch it to
        // Simplified Chinese and tearDown puts this one back.
        locale = Locale.getDefault();
        server = Host.startApi();
        Host.signUp("ana");
        // The note belongs to the first user. The second sign-up makes every share below come from
        // the other account, which is why the mail subject names that user.
        note = Host.publishNote("Hello", "page one", true);
        Host.signUp("ben");
    }

    @After
    public void tearDown() {
        Host.closeAll();
        server.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void sharesOnTwitterOnceItIsLinked() {
        ThanksShareActivity share = openSharePage();
        assertEquals("Share", ((TextView) share.findViewById(R.id.page_title)).getText().toString());
        share.findViewById(R.id.twitter_icon).performClick();
        // Twitter is not linked yet, so the first tap does not open the share screen. Instead it
        // starts the Twitter settings screen for a result with request code 33.
        assertAskedFor(share, TwitterActivity.class, 33);

        // Both halves are set before the second tap: the token linked on the server and the flag
        // in the local session.
        Host.linkNetwork("twitter", "tw-token");
        UserSession.getInstance().saveTwitter(true);
        share.findViewById(R.id.twitter_icon).performClick();
        PublishNoteActivity publish = Host.openNext(share, PublishNoteActivity.class);
        // The share screen opens with the Twitter box, row 1 column 2, already ticked because
        // Twitter was the icon tapped.
        assertTrue(box(publish, R.id.sharenote_row1_lyt, R.id.sharenote_column2_lyt).isChecked());
        ((EditText) publish.findViewById(R.id.share_text_edittext)).setText("Look at this");
        tapShare(publish);
        Host.waitUntil("the note shared", () -> "Note shared".equals(ShadowToast.getTextOfLatestToast()));
        // The server recorded exactly one post holding the network name, the note id and the typed
        // text. After that the share screen moves on to the main screen.
        assertEquals(Collections.singletonList("twitter " + note.getNoteId() + " Look at this"), server.posts());
        assertEquals(MainActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingOnFacebookPagesPostsOnThePageOnly() {
        Host.linkNetwork("facebook", "fb-token");
        UserSession.getInstance().saveFacebookEnabledStatus(true);
        final boolean[] chosen = new boolean[1];
        // The page choice goes to the server first, and the callback sets the flag only on
        // success, so the wait below ends once the page is stored.
        SocialController.getInstance().setFacebookPage("1001", callback(() -> chosen[0] = true));
        Host.waitUntil("the page chosen", () -> chosen[0]);
        UserSession.getInstance().saveFacebookPagesEnabledStatus(true);
        UserSession.getInstance().saveFacebookDefaultPage("1001");

        ThanksShareActivity share = openSharePage();
        share.findViewById(R.id.facebook_pages_icon).performClick();
        PublishNoteActivity publish = Host.openNext(share, PublishNoteActivity.class);
        tapShare(publish);
        Host.waitUntil("the note shared", () -> !server.posts().isEmpty());
        // The trailing space is the empty share text, since nothing was typed before sharing.
        assertEquals(Collections.singletonList("facebook_pages " + note.getNoteId() + " "), server.posts());
    }

    @Test
    public void facebookStaysUntickedWhenItsSettingsReturnUnlinked() {
        Host.linkNetwork("twitter", "tw-token");
        UserSession.getInstance().saveTwitter(true);
        ThanksShareActivity share = openSharePage();
        share.findViewById(R.id.twitter_icon).performClick();
        PublishNoteActivity publish = Host.openNext(share, PublishNoteActivity.class);

        CheckBox facebook = box(publish, R.id.sharenote_row1_lyt, R.id.sharenote_column1_lyt);
        // With Facebook unlinked, a tap leaves the box unticked and asks for the Facebook settings
        // screen with request code 30.
        facebook.performClick();
        assertFalse(facebook.isChecked());
        Intent settings = assertAskedFor(publish, FacebookActivity.class, 30);
        // A cancelled result, as when settings are left without linking, must not tick the box
        // either.
        shadowOf(publish).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(facebook.isChecked());
    }

    @Test
    public void handsTheImageToInstagramWhatsAppMailAndMore() throws Exception {
        // Marks the packages as installed in Robolectric's package manager, so the share page sees
        // those apps as present.
        install("com.instagram.android");
        install("com.whatsapp");
        ThanksShareActivity share = openSharePage();
        ShareFragment page = fragment(share, ShareFragment.class);
        // The share page's image loads in the background. WhatsApp, mail and the generic share all
        // attach it, so they are tapped only once it is there.
        Host.waitUntil("the note's image", () -> page.instagramBitmap != null);

        share.findViewById(R.id.whatsapp_icon).performClick();
        Intent whatsapp = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.hasExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.email_icon).performClick();
        // Mail and "more" go through a chooser, so the real intent is the one wrapped in the
        // chooser's EXTRA_INTENT.
        Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("ben shared a note with you on Telvibex", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body has to carry the note's shortened link, and the subject names the sharing user.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(note.getShortenedUrl()));

        share.findViewById(R.id.more_icon).performClick();
        Intent more = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", more.getType());
        assertTrue(more.hasExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.instagram_icon).performClick();
        PublishNoteActivity publish = Host.openNext(share, PublishNoteActivity.class);
        // Instagram is row 3 column 2 on the share screen, and its box starts ticked.
        assertTrue(box(publish, R.id.sharenote_row3_lyt, R.id.sharenote_column2_lyt).isChecked());
        // ShareNoteFragment keeps its own copy of the image in a private field, read here by
        // reflection. The share is tapped only after that field is set.
        java.lang.reflect.Field bitmap = ShareNoteFragment.class.getDeclaredField("instagramBitmap");
        bitmap.setAccessible(true);
        ShareNoteFragment shareNote = fragment(publish, ShareNoteFragment.class);
        Host.waitUntilInTime("the note's full image", () -> get(bitmap, shareNote) != null);
        tapShare(publish);
        // The Instagram hand-off is started for a result. Robolectric records it in both the
        // for-result queue and the plain started queue, and assertSame checks that both hold the
        // same intent.
        ShadowActivity.IntentForResult instagram = shadowOf(publish).getNextStartedActivityForResult();
        assertSame(instagram.intent, shadowOf(publish).getNextStartedActivity());
        assertEquals("com.instagram.android", instagram.intent.getPackage());
        assertEquals(Intent.ACTION_SEND, instagram.intent.getAction());
        // A successful result from Instagram is what sends the share screen on to the main screen.
        shadowOf(publish).receiveResult(instagram.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theImageStillComesAfterANetworksSettingsScreen() throws Exception {
        install("com.instagram.android");
        ThanksShareActivity share = openSharePage();
        share.findViewById(R.id.instagram_icon).performClick();
        PublishNoteActivity publish = Host.openNext(share, PublishNoteActivity.class);
        // Twitter isn't linked: its settings screen covers the share screen at once, and is left.
        box(publish, R.id.sharenote_row1_lyt, R.id.sharenote_column2_lyt).performClick();
        TwitterActivity twitter = Host.openNext(publish, TwitterActivity.class);
        twitter.finish();
        Host.goBack(publish, twitter);

        java.lang.reflect.Field bitmap = ShareNoteFragment.class.getDeclaredField("instagramBitmap");
        bitmap.setAccessible(true);
        ShareNoteFragment shareNote = fragment(publish, ShareNoteFragment.class);
        Host.waitUntilInTime("the note's full image", () -> get(bitmap, shareNote) != null);
        tapShare(publish);
        // Sharing still goes to Instagram, so the detour through settings dropped neither the
        // image nor the target.
        assertEquals("com.instagram.android", shadowOf(publish).getNextStartedActivity().getPackage());
    }

    @Test
    public void morePageSavesCopiesAndFavourites() {
        ThanksShareActivity share = openSharePage();
        ViewPager pager = (ViewPager) share.findViewById(R.id.pager);
        // Page 2 of the pager is the "more" page, and selecting it also retitles the header.
        pager.setCurrentItem(2);
        assertEquals("More", ((TextView) share.findViewById(R.id.page_title)).getText().toString());

        TextView favorite = (TextView) share.findViewById(R.id.more_favorite);
        assertEquals("Add to favorites", favorite.getText().toString());
        favorite.performClick();
        // The label flips only after the favourite is stored, hence a wait rather than a direct
        // check.
        Host.waitUntil("the favourite", () -> "Remove from favorites".equals(favorite.getText().toString()));

        share.findViewById(R.id.more_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link puts the shortened URL into the first clip item.
        assertEquals(note.getShortenedUrl(), clipboard.getPrimaryClip().getItemAt(0).getText());

        share.findViewById(R.id.more_save_image).performClick();
        Host.waitUntil("the image saved", () -> "Image saved to the gallery.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chineseShareOpensWeiboSettingsFromItsOwnBox() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        PublishNoteActivity publish = openChineseShareScreen();
        // On the Chinese screen, the first column holds Weibo in row 1 and Tumblr in row 2.
        CheckBox weibo = box(publish, R.id.sharenote_row1_lyt, R.id.sharenote_column1_lyt);
        CheckBox tumblr = box(publish, R.id.sharenote_row2_lyt, R.id.sharenote_column1_lyt);
        // The Tumblr box's text colour is kept so the test can show that the Weibo tap leaves the
        // neighbouring box looking as it did.
        int tumblrColour = tumblr.getCurrentTextColor();

        weibo.performClick();
        assertFalse(weibo.isChecked());
        assertAskedFor(publish, WeiboActivity.class, 36);
        assertEquals(tumblrColour, tumblr.getCurrentTextColor());
    }

    @Test
    public void chineseShareClosesItsLoadingDialogWhenTheServiceFails() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        PublishNoteActivity publish = openChineseShareScreen();
        // The server is stopped after the screen is open, so the share call itself is the one that
        // fails.
        server.stop();
        tapShare(publish);
        // Right after the tap, the loading dialog is the latest dialog shown. The wait then
        // requires it to be dismissed once the error comes back, followed by the connection-error
        // toast.
        assertSame(publish.getLoadingDialog(), ShadowDialog.getLatestDialog());
        Host.waitUntil("the error", () -> !publish.getLoadingDialog().isShowing());
        assertEquals(publish.getString(R.string.toast_home_error_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chineseShareAnsweredAfterTheScreenIsLeftIsTakenQuietly() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        PublishNoteActivity publish = openChineseShareScreen();
        // The share action is clicked without tapShare's settle, and the screen is left at once,
        // so the server's answer arrives after the screen is gone.
        shadowOf(publish).getOptionsMenu().findItem(R.id.action_go_to_share).getActionView().performClick();
        Host.back(publish);
        // The test passes as long as the post is recorded and settling afterwards throws nothing.
        Host.waitUntil("the share recorded", () -> server.posts().size() == 1);
        Host.settle();
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The share page, from the share icon of the note's card in Ana's gallery. */
    private ThanksShareActivity openSharePage() {
        // Opens the note owner's gallery, taking the user id from the note itself.
        GalleryActivity gallery = Host.open(GalleryActivity.class,
                GalleryActivity.getCallingIntent(RuntimeEnvironment.getApplication(), note.getUserId(), "ana"));
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recyclerview);
        // The grid fills asynchronously, and position 1 is the holder whose share icon is used, so
        // the wait covers both the adapter and that bound holder.
        Host.waitUntil("the gallery's note", () -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.share_icon).performClick();
        return Host.openNext(gallery, ThanksShareActivity.class);
    }

    /** Evernote linked, its icon on the Chinese share page opens the Chinese share screen. */
    private PublishNoteActivity openChineseShareScreen() {
        // As with Twitter, both the server link and the session flag are set before the Evernote
        // icon is tapped.
        Host.linkNetwork("evernote", "en-token");
        UserSession.getInstance().saveEvernote(true);
        ThanksShareActivity share = openSharePage();
        share.findViewById(R.id.evernote_icon).performClick();
        PublishNoteActivity publish = Host.openNext(share, PublishNoteActivity.class);
        // The Chinese share fragment must exist, and the Evernote box, row 1 column 2, must start
        // ticked.
        assertTrue(publish.shareChineseNoteFragment != null);
        assertTrue(box(publish, R.id.sharenote_row1_lyt, R.id.sharenote_column2_lyt).isChecked());
        return publish;
    }

    private static BaseController.ApiResponseCallback<BaseApiResponse> callback(Runnable done) {
        return new BaseController.ApiResponseCallback<BaseApiResponse>() {
            @Override
            public void onSuccess(BaseApiResponse response) {
                done.run();
            }

            @Override
            public void onError(RetrofitError error) {
                // A refused request fails as an AssertionError carrying the error, instead of
                // leaving the flag unset.
                throw new AssertionError("refused: " + error);
            }
        };
    }

    /** The share action in the action bar, as the user taps it. */
    private static void tapShare(PublishNoteActivity publish) {
        Menu menu = shadowOf(publish).getOptionsMenu();
        menu.findItem(R.id.action_go_to_share).getActionView().performClick();
        // Settling after the click lets the share work, and any toast or screen change it causes,
        // run before the caller checks.
        Host.settle();
    }

    private static Intent assertAskedFor(Activity from, Class<? extends Activity> screen, int requestCode) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        // The support library adds bits above the low 16 to request codes started from fragments.
        // Masking keeps only the code the screen asked for, so 0x10021 & 0xffff gives 0x21, which
        // is 33.
        assertEquals(requestCode, asked.requestCode & 0xffff);
        return asked.intent;
    }

    private static CheckBox box(Activity activity, int row, int column) {
        // Every cell reuses the same checkbox id, so the lookup goes through the row container and
        // then the column container to reach one box.
        return (CheckBox) activity.findViewById(row).findViewById(column).findViewById(R.id.sharenote_checkbox);
    }

    /** The fragment of that type, in the activity or among a fragment's children (the share page's pages). */
    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        // Searches the activity's fragments and one level of their children, since the share
        // page's pages sit inside a fragment. Null slots in the list are passed over.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            List<Fragment> children = f == null ? null : f.getChildFragmentManager().getFragments();
            for (Fragment child : children == null ? Collections.<Fragment>emptyList() : children) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        // Reaching here means no match at either level, and the message lists the top-level
        // fragments to show what was there.
        throw new AssertionError("no " + type.getSimpleName() + " in " + Arrays.asList(activity.getSupportFragmentManager().getFragments()));
    }

    private static Object get(java.lang.reflect.Field field, Object owner) {
        try {
            // IllegalAccessException has to be caught here even though the callers have already
            // made the field accessible.
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers a bare PackageInfo with Robolectric's shadow package manager, which is enough
        // for lookups by package name to find the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
