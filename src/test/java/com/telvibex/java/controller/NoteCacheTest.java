/*
 * Checks what NotesController and ThanksController leave in the local repositories after paged
 * requests to ApiServer. Each request answers asynchronously by posting a PaginatedUIEvent on the
 * default EventBus. The test registers itself and queues each event's last id in pages. nextPage
 * takes them in order, so a second page can be asked for from where the first ended.
 */
package com.telvibex.java.controller;

import android.content.Context;
import android.database.Cursor;

import com.telvibex.Host;
import com.telvibex.java.database.repository.CommentsRepository;
import com.telvibex.java.database.repository.NotesRepository;
import com.telvibex.java.database.repository.ThanksRepository;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local cache of notes, thanks and comments that the note screens read, filled through
 * NotesController from the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> pages = new ArrayList<>();
    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.startApi();
        // Registering before any request means no page event is missed, and onEvent is the method
        // name this EventBus delivers to.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance from receiving events once its test is over.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(PaginatedUIEvent event) {
        // Keeps the last id of each page in arrival order, and that id is the cursor passed back
        // for the next page.
        pages.add(event.getLastId());
    }

    @Test
    public void onlyTheFirstTenOfTheFirstPageAreTheNotesActivity() {
        Host.signUp("ana");
        Note note = Host.publishNote("Hello", "page one", false);
        // Twenty-one different users thank the note, with kinds cycling 1 to 7 through 1 + i % 7.
        // Each thank's toast, counted as i + 1, is awaited before the next user signs up.
        for (int i = 0; i < 21; i++) {
            Host.signUp("fan" + i);
            ThanksController.getInstance().thank(context, note.getNoteId(), 1 + i % 7);
            int thanked = i + 1;
            Host.waitUntil("the thank", () -> ShadowToast.shownToastCount() == thanked);
        }
        for (int i = 0; i < 21; i++) {
            final boolean[] sent = new boolean[1];
            // Each comment waits for its own callback, so the comments reach the server one at a
            // time and in order.
            NotesController.getInstance().doComment(context, note.getNoteId(), "comment " + i, c -> sent[0] = true);
            Host.waitUntil("the comment", () -> sent[0]);
        }

        // Two pages of thanks and two of comments are fetched, each second page starting from the
        // first page's last id.
        NotesController.getInstance().getNoteThanks(context, note.getNoteId(), 0);
        int lastThank = nextPage();
        NotesController.getInstance().getNoteThanks(context, note.getNoteId(), lastThank);
        nextPage();
        NotesController.getInstance().getNoteComments(context, note.getNoteId(), 0);
        int lastComment = nextPage();
        NotesController.getInstance().getNoteComments(context, note.getNoteId(), lastComment);
        nextPage();

        // Even with two pages cached, only ten thanks and ten comments count as the note's
        // activity, the first ten of the first page.
        assertEquals(10, new ThanksRepository(context).getActivityThanks(note.getNoteId()).size());
        assertEquals(10, new CommentsRepository(context).getActivityComment(note.getNoteId()).size());
    }

    @Test
    public void aNoteReadFromTheCacheKeepsItsAuthorFollowed() {
        User ana = Host.signUp("ana");
        int anaId = ana.getUserId();
        Host.publishNote("Hello", "page one", true);
        Host.signUp("ben");
        // The author is followed before the fetch, so the server reports the note's author as
        // followed.
        Host.followUser(ana);
        NotesController.getInstance().getFeaturedNotes(context, anaId, 0);
        nextPage();

        NotesRepository notes = new NotesRepository(context);
        Cursor cursor = notes.getFeaturedCursor(anaId);
        // The first featured row, rebuilt as a Note, must keep that following flag.
        assertTrue(cursor.moveToFirst());
        assertTrue(notes.getNote(cursor, context).isUserFollowing());
        notes.closeQuietly();
    }

    @Test
    public void aCachedNotesThankTotalsKeepTheirKinds() {
        User ana = Host.signUp("ana");
        Note note = Host.publishNote("Hello", "page one", true);
        Host.signUp("ben");
        Host.thank(note, 3);
        NotesController.getInstance().getFeaturedNotes(context, ana.getUserId(), 0);
        nextPage();

        NotesRepository notes = new NotesRepository(context);
        Cursor cursor = notes.getFeaturedCursor(ana.getUserId());
        assertTrue(cursor.moveToFirst());
        // Slot 2 of the thank totals holds kind 3, which has the single kind-3 thank given above.
        Note.NoteThank laugh = notes.getNote(cursor, context).getNoteThanks()[2];
        notes.closeQuietly();
        assertEquals(1, laugh.getTotal());
        assertEquals("Made me laugh", Note.getThankStringFromType(context.getResources(), laugh.getKind()));

        // Totals written from three kinds: "2,0,1,".
        Note few = new Note();
        // Parsing "2,0,1," gives totals by position, and slot 2 carries kind 3 with total 1.
        few.setThanksString("2,0,1,");
        assertEquals(3, few.getNoteThanks()[2].getKind());
        assertEquals(1, few.getNoteThanks()[2].getTotal());
    }

    @Test
    public void aNoteNotCachedUnderItsListIsLeftAloneByItsUpdates() {
        Host.signUp("ana");
        Note note = Host.publishNote("Hello", "page one", true);
        // Marks the note as belonging to the "latest" list, under which nothing was cached.
        note.setType("latest");
        NotesController notes = NotesController.getInstance();

        notes.saveNoteUrl(context, note, "<p>page one</p>");
        notes.saveNoteThank(context, note, 1, 1);
        notes.saveNoteFavorite(context, note, true);
        notes.updateUserNoteFollowing(context, note, true);

        // None of the four updates may create a row, so reading the note back under that list
        // still finds nothing.
        assertNull(notes.getNote(context, note.getNoteId(), "latest"));
    }

    private int nextPage() {
        // Blocks until an event is queued, then removes the oldest, so each call consumes exactly
        // one page.
        Host.waitUntil("a page", () -> !pages.isEmpty());
        return pages.remove(0);
    }
}
