/*
 * setUp builds one note: ana publishes "Hello", whose body splits into two pager pages at "---".
 * carl thanks it with kind 3 and comments "nice", then ben signs up and is the one acting. Most
 * tests reach the note through openFromGallery, which opens ana's gallery, waits for the card at
 * adapter position 1, taps its image and waits until the note page's activity layout has children.
 * Assertions then read the current NoteFragment's view, toasts, menus and dialogs, and the notes
 * NotesController keeps. The ApiServer is started for each test and stopped in tearDown, or
 * earlier to force a failure.
 */
package com.telvibex.android.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.fragment.NoteFragment;
import com.telvibex.android.widget.NoteWebView;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.controller.ThanksController;
import com.telvibex.java.database.repository.NotesRepository;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs on one note, from a tap in a gallery grid: reading it, thanks, comments, favourites,
 * its image and link, buying and deleting it. Ana publishes the note, Carl thanks and comments
 * on it, and Ben (signed in last) reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    private ApiServer server;
    /**
     * ana's id, used to open her gallery and her notes.
     */
    private int anaId;
    /**
     * The note published in setUp, whose id every helper and lookup uses.
     */
    private Note note;

    @Before
    public void setUp() {
        server = Host.startApi();
        anaId = Host.signUp("ana").getUserId();
        note = Host.publishNote("Hello", "page one---page two", true);
        Host.signUp("carl");
        // Kind 3 is the kind the laugh icon sends in thanksChangesTheKindAndWithdrawsIt, and it
        // reads "Made me laugh" on the note.
        ThanksController.getInstance().thank(RuntimeEnvironment.getApplication(), note.getNoteId(), 3);
        // The first toast confirms the thank, so it is stored before the comment is sent.
        Host.waitUntil("the thank", () -> ShadowToast.shownToastCount() == 1);
        comment("nice");
        // ben signs up last and is the current user in every test that does not log in again.
        Host.signUp("ben");
    }

    @After
    public void tearDown() {
        Host.closeAll();
        server.stop();
    }

    @Test
    public void readsTheNoteTappedInAGallery() {
        NoteActivity noteActivity = openFromGallery();
        View page = currentPage(noteActivity).getView();

        assertEquals("Hello", noteActivity.getActionBar().getTitle());
        assertEquals("by ana", noteActivity.getActionBar().getSubtitle());
        assertEquals("ana", text(page, R.id.author_username));
        // Ana never set a city.
        assertEquals("1 notes ", text(page, R.id.author_info));
        assertEquals("Follow", text(page, R.id.follow_user_button_text));
        // The views count comes with the note fetched anew, which may come after its activity.
        Host.waitUntil("the note's views", () -> "1 views".equals(text(page, R.id.stats_text_view)));
        assertEquals("1 comments", text(page, R.id.comment_text_view));
        ViewGroup activity = (ViewGroup) page.findViewById(R.id.activity_layout);
        // Child 0 is a comment (new comments appear there, as
        // commentsAreWrittenReadRepliedToAndDeleted shows), and child 1 is carl's thank.
        assertEquals(2, activity.getChildCount());
        assertEquals("carl said thanks: Made me laugh", text(activity.getChildAt(1), R.id.thank_description));

        ViewPager pages = (ViewPager) page.findViewById(R.id.pager);
        // One page on each side of the "---" in the note's body.
        assertEquals(2, pages.getAdapter().getCount());
        NoteWebView first = (NoteWebView) pages.getChildAt(0);
        Host.waitUntil("both pages' HTML", () -> html(pages, 0).contains("page one") && html(pages, 1).contains("page two"));
        // The engine reports the page loaded; the pager then takes the page's height.
        shadowOf(first).getWebViewClient().onPageFinished(first, "about:blank");
        // The pager's height becomes the first page's vertical scroll range.
        Host.waitUntil("the pager resized", () -> pages.getLayoutParams().height == first.getComputeVerticalScrollRange());
    }

    @Test
    public void opensTheNoteOfANotification() {
        // Signed in as ana, the note's author.
        Host.logIn("ana");
        SingleNoteActivity single = Host.open(SingleNoteActivity.class,
                SingleNoteActivity.getCallingIntent(RuntimeEnvironment.getApplication(), anaId, note.getNoteId()));
        Host.waitUntil("the note", () -> "Hello".equals(single.getActionBar().getTitle()));
        View page = single.findViewById(R.id.note_scroll);
        assertEquals(2, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
        // The follow button is hidden on the author's own note.
        assertEquals(View.GONE, page.findViewById(R.id.follow_user_button).getVisibility());
    }

    @Test
    public void opensAListOfNotesItIsGivenAndFavouritesWithoutASession() {
        // Published while ben is signed in.
        Note second = Host.publishNote("Second", "page", false);
        NoteActivity given = Host.open(NoteActivity.class, Host.delivered(NoteActivity.getCallingIntent(
                RuntimeEnvironment.getApplication(), 1, new ArrayList<>(Arrays.asList(note, second)))));
        assertEquals(2, ((ViewPager) given.findViewById(R.id.pager)).getAdapter().getCount());
        // The index 1 passed in the intent opens the second note of the given list.
        assertEquals("Second", given.getActionBar().getTitle());

        // Ben's favourites, kept on the device, opened once he is signed out.
        int benId = UserSession.getInstance().getUser().getUserId();
        Host.favorite(note);
        // Fetching the favourites stores them in NotesRepository, which the wait below reads.
        NotesController.getInstance().getFavoriteNotes(RuntimeEnvironment.getApplication(), benId, 0);
        Host.waitUntil("the favourites stored", () -> new NotesRepository(RuntimeEnvironment.getApplication())
                .getFavoriteNotes(benId).size() == 1);
        UserSession.getInstance().clearSession();
        // With no session, the activity has only the stored favourites to show, and it shows ana's
        // note.
        NoteActivity favourites = Host.open(NoteActivity.class, NoteActivity.getCallingIntent(
                RuntimeEnvironment.getApplication(), anaId, benId, 9, 0));
        assertEquals("Hello", favourites.getActionBar().getTitle());
    }

    @Test
    public void thanksChangesTheKindAndWithdrawsIt() {
        NoteActivity noteActivity = openFromGallery();
        View page = currentPage(noteActivity).getView();

        // Smile is kind 1. The count becomes 2: carl's thank plus ben's.
        Note thanked = thank(noteActivity, page.findViewById(R.id.bottom_thanks_button), R.id.smile_icon, 1);
        assertEquals(2, thanked.getThanksCount());
        ThanksShareActivity again = openThanks(noteActivity, page.findViewById(R.id.say_thanks_for));
        ImageView smile = (ImageView) ((ViewGroup) again.findViewById(R.id.smile_icon)).getChildAt(0);
        // Reopened, the thanks page shows ben's current kind as active.
        assertEquals(R.drawable.thank_smile_active, shadowOf(smile.getDrawable()).getCreatedFromResId());
        again.finish();
        Host.goBack(noteActivity, again);

        // Changing ben's kind to 3 keeps the count at 2, while kind 0 withdraws the thank and
        // brings it to 1.
        assertEquals(2, thank(noteActivity, page.findViewById(R.id.say_thanks_for), R.id.laugh_icon, 3).getThanksCount());
        assertEquals(1, thank(noteActivity, page.findViewById(R.id.say_thanks_for), R.id.laugh_icon, 0).getThanksCount());
        // The stored note agrees: one thank, and no kind left for ben.
        Note stored = NotesController.getInstance().getNote(noteActivity, note.getNoteId(), "featured");
        assertEquals(1, stored.getThanksCount());
        assertEquals(0, stored.getThank());
    }

    @Test
    public void aLongPressOnTheNoteOpensTheThanks() {
        NoteActivity noteActivity = openFromGallery();
        View page = ((ViewPager) currentPage(noteActivity).getView().findViewById(R.id.pager)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling the main looper for a second takes the press past the long-press timeout before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ThanksShareActivity thanks = Host.openNext(noteActivity, ThanksShareActivity.class);
        assertEquals("Say thanks", ((TextView) thanks.findViewById(R.id.page_title)).getText().toString());
    }

    @Test
    public void whoThankedOpensTheListOfThanks() {
        for (int i = 0; i < 10; i++) {
            comment("more " + i);
        }
        NoteActivity noteActivity = openFromGallery();
        View section = currentPage(noteActivity).getView().findViewById(R.id.thank_section);
        assertEquals(View.VISIBLE, section.getVisibility());
        section.performClick();
        ThanksListActivity list = Host.openNext(noteActivity, ThanksListActivity.class);
        // Only carl has thanked the note.
        assertEquals("Thanks (1)", list.getActionBar().getTitle());
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        Host.waitUntil("the thanks", () -> rows(listView) == 1);
        View row = rowView(listView, 0);
        assertEquals("carl said thanks: Made me laugh", text(row, R.id.thank_description));
    }

    @Test
    public void leavingBeforeTheNotesActivityArrives() {
        for (int i = 0; i < 10; i++) {
            comment("more " + i);
        }
        GalleryActivity gallery = openGallery();
        card(gallery).findViewById(R.id.note_image).performClick();
        // Builds the note screen from the intent the gallery started, to drive its lifecycle by
        // hand.
        ActivityController<NoteActivity> noteActivity = Robolectric.buildActivity(NoteActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup();
        Host.settle();
        // Back to the front, which asks for the thanks and comments again, and left at once.
        noteActivity.pause().resume().pause().stop().destroy();
        Host.settle();
        assertTrue(noteActivity.get().isDestroyed());
    }

    @Test
    public void commentsAreWrittenReadRepliedToAndDeleted() {
        // With "nice" from setUp, the note has 11 comments before ben writes.
        for (int i = 0; i < 10; i++) {
            comment("more " + i);
        }
        NoteActivity noteActivity = openFromGallery();
        View page = currentPage(noteActivity).getView();
        ((EditText) page.findViewById(R.id.new_comment_edit_text)).setText("from the note");
        page.findViewById(R.id.send_icon).performClick();
        // The newest comment comes first in the note's activity, prefixed with the author's name.
        Host.waitUntil("the comment in the note", () -> ((TextView) ((ViewGroup) page.findViewById(R.id.activity_layout))
                .getChildAt(0).findViewById(R.id.body)).getText().toString().startsWith("ben from the note"));
        // 11 earlier comments plus ben's make 12.
        Host.waitUntil("the note's new count", () -> text(page, R.id.comment_text_view).startsWith("12 "));

        page.findViewById(R.id.load_more_comments_text).performClick();
        CommentsListActivity comments = Host.openNext(noteActivity, CommentsListActivity.class);
        ListView listView = (ListView) comments.findViewById(android.R.id.list);
        Host.waitUntil("all comments", () -> rows(listView) == 12);
        ((EditText) comments.findViewById(R.id.new_comment_edit_text)).setText("from the list");
        comments.findViewById(R.id.send_icon).performClick();
        Host.waitUntil("the new comment", () -> rows(listView) == 13);
        assertEquals("Comments (13)", comments.getActionBar().getTitle());

        // Row 12, the last row, is carl's comment. Not being ben's, it offers only a reply, which
        // fills "@carl".
        rowView(listView, 12).performLongClick();
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, reply.getListView().getAdapter().getCount());
        shadowOf(reply).clickOnItem(0);
        assertEquals("@carl", ((EditText) comments.findViewById(R.id.new_comment_edit_text)).getText().toString());

        // Row 0 is ben's newest comment, and its second option deletes it.
        rowView(listView, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.waitUntil("the comment deleted", () -> rows(listView) == 12);
        assertEquals("Comments (12)", comments.getActionBar().getTitle());
        assertFalse(text(rowView(listView, 0), R.id.body).contains("from the list"));
    }

    @Test
    public void aCommentThatCantBeSentIsReported() {
        NoteActivity noteActivity = openFromGallery();
        View page = currentPage(noteActivity).getView();
        // Stopped after the note has loaded, so only the send fails.
        server.stop();
        ((EditText) page.findViewById(R.id.new_comment_edit_text)).setText("lost");
        page.findViewById(R.id.send_icon).performClick();
        Host.waitUntil("the error", () -> noteActivity.getString(R.string.toast_home_error_connection)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theNotesOwnerMayDeleteAnyComment() {
        for (int i = 0; i < 10; i++) {
            comment("more " + i);
        }
        // As the note's author, ana is offered deletion even on carl's comments.
        Host.logIn("ana");
        NoteActivity noteActivity = openFromGallery();
        currentPage(noteActivity).getView().findViewById(R.id.load_more_comments_text).performClick();
        CommentsListActivity comments = Host.openNext(noteActivity, CommentsListActivity.class);
        ListView listView = (ListView) comments.findViewById(android.R.id.list);
        // carl's "nice" and his ten "more" comments.
        Host.waitUntil("all comments", () -> rows(listView) == 11);
        rowView(listView, 0).performLongClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete comment", options.getListView().getAdapter().getItem(1));
        shadowOf(options).clickOnItem(1);
        Host.waitUntil("carl's comment deleted", () -> rows(listView) == 10);
    }

    @Test
    public void favouritesFromTheMenuAndTheOverflow() {
        NoteActivity noteActivity = openFromGallery();
        Menu menu = shadowOf(noteActivity).getOptionsMenu();
        // The menu handler is called directly with the item from the shadow's options menu.
        noteActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.option_favorite));
        // The menu item's title flips once the note is a favourite.
        Host.waitUntil("the favourite", () -> "Remove from favorites".equals(menu.findItem(R.id.option_favorite).getTitle()));
        assertTrue(NotesController.getInstance().getNote(noteActivity, note.getNoteId(), "featured").isFavorite());

        currentPage(noteActivity).getView().findViewById(R.id.note_overflow).performClick();
        AlertDialog overflow = ShadowAlertDialog.getLatestAlertDialog();
        // The overflow dialog's second entry carries the same label and removes the favourite
        // again.
        assertEquals("Remove from favorites", overflow.getListView().getAdapter().getItem(1));
        shadowOf(overflow).clickOnItem(1);
        Host.waitUntil("the favourite removed",
                () -> !NotesController.getInstance().getNote(noteActivity, note.getNoteId(), "featured").isFavorite());
    }

    @Test
    public void ownerSavesTheImageAndCopiesTheLink() {
        Host.logIn("ana");
        NoteActivity noteActivity = openFromGallery();
        Menu menu = shadowOf(noteActivity).getOptionsMenu();
        noteActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.option_save));
        // The image is expected as <note id>.png under Telvibex on external storage.
        File saved = new File(Environment.getExternalStorageDirectory() + "/Telvibex", note.getNoteId() + ".png");
        Host.waitUntil("the image saved", () -> "Image saved to the gallery.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.length() > 0);

        noteActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.option_copy_url));
        ClipboardManager clipboard = (ClipboardManager) noteActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's URL plus /n/ and the note id.
        assertEquals(server.getUrl() + "/n/" + note.getNoteId(), clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void buysAShowcasedNoteFromTheGalleryCart() {
        GalleryActivity gallery = openGallery();
        View cart = card(gallery).findViewById(R.id.cart_button);
        assertEquals(View.VISIBLE, cart.getVisibility());
        cart.performClick();
        Intent store = shadowOf(gallery).getNextStartedActivity();
        // The cart opens a VIEW intent to the note's store page on the same server.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(server.getUrl() + "/store/notes/" + note.getNoteId(), store.getDataString());
    }

    @Test
    public void ownerDeletesTheNoteFromEveryList() {
        Host.logIn("ana");
        GalleryActivity gallery = openGallery();
        card(gallery).findViewById(R.id.note_image).performClick();
        NoteActivity noteActivity = Host.openNext(gallery, NoteActivity.class);
        Host.settle();
        Menu menu = shadowOf(noteActivity).getOptionsMenu();
        noteActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.option_delete));
        // The note screen finishes as soon as delete is chosen.
        assertTrue(noteActivity.isFinishing());
        Host.goBack(gallery, noteActivity);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recyclerview);
        // Only one item is left, the one at position 0 before the card.
        Host.waitUntil("the grid emptied", () -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
        // The note is gone from both the featured and the published lists.
        assertNull(NotesController.getInstance().getNote(gallery, note.getNoteId(), "featured"));
        assertNull(NotesController.getInstance().getNote(gallery, note.getNoteId(), "published"));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private void comment(String text) {
        // A one-element array, so the callback lambda can set it.
        final boolean[] done = new boolean[1];
        NotesController.getInstance().doComment(RuntimeEnvironment.getApplication(), note.getNoteId(), text,
                c -> done[0] = true);
        Host.waitUntil("the comment " + text, () -> done[0]);
    }

    /** Ana's gallery, whose first section shows her showcased note. */
    private GalleryActivity openGallery() {
        GalleryActivity gallery = Host.open(GalleryActivity.class,
                GalleryActivity.getCallingIntent(RuntimeEnvironment.getApplication(), anaId, "ana"));
        Host.waitUntil("the gallery's note", () -> {
            RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recyclerview);
            // Position 1 holds the note's card, so the wait ends once that holder is bound.
            return grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null;
        });
        return gallery;
    }

    private static View card(GalleryActivity gallery) {
        // Assumes openGallery's wait has already bound the holder at position 1.
        return ((RecyclerView) gallery.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(1).itemView;
    }

    private NoteActivity openFromGallery() {
        GalleryActivity gallery = openGallery();
        card(gallery).findViewById(R.id.note_image).performClick();
        NoteActivity noteActivity = Host.openNext(gallery, NoteActivity.class);
        // The activity layout fills once the thanks and comments have arrived, the first of which
        // setUp made sure exist.
        Host.waitUntil("the note's activity", () -> ((ViewGroup) currentPage(noteActivity).getView()
                .findViewById(R.id.activity_layout)).getChildCount() > 0);
        return noteActivity;
    }

    private static String html(ViewPager pages, int page) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((NoteWebView) pages.getChildAt(page)).getLastLoadDataWithBaseURL();
        // Before any load, it returns "", so contains() checks stay false instead of failing.
        return loaded == null ? "" : loaded.data;
    }

    private static NoteFragment currentPage(NoteActivity noteActivity) {
        ViewPager notes = (ViewPager) noteActivity.findViewById(R.id.pager);
        // For the current item, instantiateItem hands back the page fragment the pager already
        // holds.
        return (NoteFragment) notes.getAdapter().instantiateItem(notes, notes.getCurrentItem());
    }

    private static ThanksShareActivity openThanks(NoteActivity noteActivity, View button) {
        button.performClick();
        ThanksShareActivity thanks = Host.openNext(noteActivity, ThanksShareActivity.class);
        assertEquals("Say thanks", ((TextView) thanks.findViewById(R.id.page_title)).getText().toString());
        return thanks;
    }

    /** Taps a kind on the thanks page and returns the note handed back, once the note has reloaded. */
    private Note thank(NoteActivity noteActivity, View button, int kindIcon, int expectedKind) {
        ThanksShareActivity thanks = openThanks(noteActivity, button);
        int toasts = ShadowToast.shownToastCount();
        thanks.findViewById(kindIcon).performClick();
        // Tapping a kind finishes the thanks page at once.
        assertTrue(thanks.isFinishing());
        // A withdrawal (kind 0) does not wait for a toast.
        if (expectedKind != 0) {
            // As on a device, the service has the thank before the note screen is back and
            // fetches the note again.
            Host.waitUntil("the thank sent", () -> ShadowToast.shownToastCount() > toasts);
        }
        Intent result = shadowOf(thanks).getResultIntent();
        // The default of -1 makes a missing "kind" extra fail the assertion.
        assertEquals(expectedKind, result.getIntExtra("kind", -1));
        Host.goBack(noteActivity, thanks);
        // Waits until the stored note carries ben's new kind.
        Host.waitUntil("the thank stored", () -> NotesController.getInstance()
                .getNote(noteActivity, note.getNoteId(), "featured").getThank() == expectedKind);
        return (Note) result.getSerializableExtra("note");
    }

    private static int rows(ListView listView) {
        // Unwraps the header adapter so that header and footer rows are not counted.
        return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View rowView(ListView listView, int position) {
        // A null convert view builds a fresh, unattached row for that position.
        return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getView(position, null, listView);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
