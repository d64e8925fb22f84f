/*
 * Each test signs ana up, opens home and switches to drawer section 2, the how-to sections list.
 * openSection waits for the two section rows, taps one and follows into HowToNotesActivity. The
 * tests then read that screen's notes grid, tap cards into the author's gallery and into a note,
 * and stop and restart the ApiServer to drive the reload path.
 */
package com.telvibex.android.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.Browse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import standin.api.ApiServer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** How-to: the sections, a section's notes, the note a tap opens, and reloading after a failure. */
@RunWith(RobolectricTestRunner.class)
public class HowToTest {

    private ApiServer server;
    /**
     * Home screen opened in setUp and used by openSection to find the sections list.
     */
    private MainActivity home;

    @Before
    public void setUp() {
        server = Host.startApi();
        Host.signUp("ana");
        home = Browse.startHome();
        // Index 2 is the how-to section, which HomeTest maps to HowToSectionsFragment.
        Browse.openSection(home, 2);
    }

    @After
    public void tearDown() {
        Browse.closeAll();
        server.stop();
    }

    @Test
    public void sectionShowsItsNotesAndATapOpensTheTappedNote() {
        HowToNotesActivity howTo = openSection(0);
        assertEquals("Writing notes", howTo.getActionBar().getTitle());
        RecyclerView grid = Browse.waitForItems((RecyclerView) howTo.findViewById(R.id.howToNotesRecycler), 2);
        // Compared as sets, so the order of the cards in the grid does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Tags", "Your first note")), new HashSet<>(Browse.titles(grid)));

        // The author's gallery stores all of the author's published notes, not only this section's.
        Browse.card(grid, "Tags").findViewById(R.id.note_author).performClick();
        GalleryActivity gallery = Browse.follow(howTo, GalleryActivity.class, false);
        // Waits until the gallery's list navigation sits at index 1.
        Host.waitUntil("the author's notes", () -> gallery.getActionBar().getSelectedNavigationIndex() == 1);
        Host.settle();

        Browse.card(grid, "Your first note").findViewById(R.id.note_image).performClick();
        NoteActivity note = Browse.follow(howTo, NoteActivity.class, false);
        assertEquals("Your first note", note.getActionBar().getTitle());
    }

    @Test
    public void failedLoadOffersReloadThatLoadsAgain() {
        // With the server stopped before the section opens, its first load fails.
        server.stop();
        HowToNotesActivity howTo = openSection(1);
        View reload = howTo.findViewById(R.id.howToNotesButtonReload);
        Host.waitUntil("the reload button", () -> reload.getVisibility() == View.VISIBLE);
        assertEquals(howTo.getString(R.string.api_generic_error), ShadowToast.getTextOfLatestToast());
        // The grid's parent is the pull-to-refresh layout, whose refreshing state must have ended
        // with the failure.
        PullToRefreshLayout pull = (PullToRefreshLayout) ((View) howTo.findViewById(R.id.howToNotesRecycler).getParent());
        assertFalse(pull.isRefreshing());

        // Reassigned so that tearDown stops this new server.
        server = Host.startApi();
        reload.performClick();
        Browse.waitForItems((RecyclerView) howTo.findViewById(R.id.howToNotesRecycler), 2);
        // Once items have loaded, the reload button is hidden again.
        assertEquals(View.GONE, reload.getVisibility());
    }

    private HowToNotesActivity openSection(int position) {
        ListView sections = (ListView) Browse.section(home).getView().findViewById(android.R.id.list);
        // performItemClick needs the child view, so both rows must be laid out, not just present
        // in the adapter.
        Host.waitUntil("the sections", () -> sections.getChildCount() == 2);
        // The position is passed both as the position and as the row id.
        sections.performItemClick(sections.getChildAt(position), position, position);
        return Browse.follow(home, HowToNotesActivity.class, true);
    }
}
