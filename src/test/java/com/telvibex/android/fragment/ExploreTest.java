/*
 * Checks the explore screen a guest reaches from the tour's explore button. setUp signs up bob,
 * publishes 24 tagged notes as him and signs out, then walks from RegisterGifActivity to
 * ExploreActivity. The tests check four things: that the five action-bar tabs and the ViewPager
 * move together, that each category page lists only its own notes, that account-only actions
 * prompt registration, and that pages appear after the screen is left or recreated early. tearDown
 * closes what Browse opened and stops the server.
 */
package com.telvibex.android.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.Browse;
import com.telvibex.android.activity.ExploreActivity;
import com.telvibex.android.activity.NoteActivity;
import com.telvibex.android.activity.RegisterGifActivity;
import com.telvibex.java.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.api.ApiServer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Explore as a guest from the tour: the five categories, tabs and pages in step, the prompts. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /**
     * Chosen by i % 4 when seeding, so i from 1 to 24 gives each tag six notes: i=1 is story, i=4
     * is laugh.
     */
    private static final String[] TAGS = {"laugh", "story", "feelings", "inspiration"};

    private ApiServer server;
    private ExploreActivity explore;

    @Before
    public void setUp() {
        server = Host.startApi();
        // Six notes in each category; with the four how-to notes, 28 in "latest".
        Host.signUp("bob");
        for (int i = 1; i <= 24; i++) {
            // Titles start with the tag, such as "story 5" for i=5, which is what the prefix
            // checks rely on.
            Host.publishNote(TAGS[i % 4] + " " + i, TAGS[i % 4]);
        }
        // Signing out leaves the notes on the server and makes the explore screen a guest's.
        UserSession.getInstance().clearSession();

        RegisterGifActivity tour = Browse.start(RegisterGifActivity.class, null);
        // The tour's explore button appears only after a wait, so the click waits for it.
        Host.waitUntil("the tour", () -> tour.findViewById(R.id.btnExplore) != null);
        tour.findViewById(R.id.btnExplore).performClick();
        explore = Browse.follow(tour, ExploreActivity.class, false);
        // The activity adds its pages a moment after it starts.
        Browse.wait(Duration.ofMillis(300));
    }

    @After
    public void tearDown() {
        Browse.closeAll();
        server.stop();
    }

    @Test
    public void guestBrowsesTheCategoriesWithTabsAndPagesInStep() {
        ActionBar bar = explore.getActionBar();
        ViewPager pager = (ViewPager) explore.findViewById(R.id.pager);
        assertEquals(5, bar.getTabCount());
        // Page numbers run three above tab indexes: tab 0 "latest" is page 3, tab 2 "laugh" is
        // page 5, tab 4 "feelings" is page 7. Latest shows 20 of its 28 before any scrolling.
        Browse.waitForItems(Browse.grid(Browse.explorePage(explore, 3)), 20);

        bar.getTabAt(2).select();
        Host.settle();
        // Selecting a tab must move the pager to the same index.
        assertEquals(2, pager.getCurrentItem());
        RecyclerView laugh = Browse.waitForItems(Browse.grid(Browse.explorePage(explore, 5)), 6);
        for (String title : Browse.titles(laugh)) {
            assertTrue(title, title.startsWith("laugh"));
        }

        // Swiping on to the last category moves the tab with it.
        pager.setCurrentItem(3);
        // The pager steps through 3 ("story") before 4, settling between, as a swipe would.
        Host.settle();
        pager.setCurrentItem(4);
        Host.settle();
        // The reverse direction: the pager's move must select tab 4.
        assertEquals(4, bar.getSelectedNavigationIndex());
        RecyclerView feelings = Browse.waitForItems(Browse.grid(Browse.explorePage(explore, 7)), 6);
        assertTrue(Browse.titles(feelings).get(0).startsWith("feelings"));
        // The page has loaded, so its pull-to-refresh spinner must be off.
        assertFalse(((PullToRefreshLayout) feelings.getParent()).isRefreshing());
    }

    @Test
    public void guestIsAskedToSignUpForWhatNeedsAnAccount() {
        RecyclerView latest = Browse.waitForItems(Browse.grid(Browse.explorePage(explore, 3)), 20);
        View card = latest.getChildAt(0);
        // On a guest's card each of these taps must prompt registration instead of acting; a
        // failure is labelled with the view's resource name.
        for (int id : new int[] {R.id.note_author, R.id.author_avatar, R.id.thanks_text_view, R.id.share_icon}) {
            card.findViewById(id).performClick();
            assertTrue(explore.getResources().getResourceEntryName(id), Browse.askedToRegister(explore));
        }

        // The note itself opens; there, its actions, a comment and a new note ask too.
        card.findViewById(R.id.note_image).performClick();
        NoteActivity note = Browse.follow(explore, NoteActivity.class, false);
        Host.settle();
        // The note screen keeps its note in its first fragment, so its controls are found in that
        // fragment's view.
        View page = note.getSupportFragmentManager().getFragments().get(0).getView();
        page.findViewById(R.id.note_overflow).performClick();
        assertTrue(Browse.askedToRegister(note));
        ((EditText) page.findViewById(R.id.new_comment_edit_text)).setText("hello");
        page.findViewById(R.id.send_icon).performClick();
        assertTrue(Browse.askedToRegister(note));
        note.findViewById(R.id.action_go_to_create_note).performClick();
        assertTrue(Browse.askedToRegister(note));
    }

    @Test
    public void screenLeftOrTurnedAtOnceGetsItsPagesOnceBack() {
        ActivityController<ExploreActivity> left = Robolectric.buildActivity(ExploreActivity.class).setup();
        // The screen is stopped with saved state within the 300 ms its pages take to be added,
        // then brought back; the section must still be an ExploreFragment.
        left.pause().saveInstanceState(new Bundle()).stop();
        Browse.wait(Duration.ofMillis(300));
        left.restart().resume();
        Host.settle();
        assertTrue(Browse.section(left.get()) instanceof ExploreFragment);

        ActivityController<ExploreActivity> turned = Robolectric.buildActivity(ExploreActivity.class).setup();
        // Recreated straight after setup, again inside that delay.
        turned.recreate();
        Browse.wait(Duration.ofMillis(300));
        assertTrue(Browse.section(turned.get()) instanceof ExploreFragment);
        // These controllers are built here, so the test destroys them itself.
        left.pause().stop().destroy();
        turned.pause().stop().destroy();
    }

    @Test
    public void eachPageIsPagedByItsOwnListOnly() {
        RecyclerView latest = Browse.waitForItems(Browse.grid(Browse.explorePage(explore, 3)), 20);
        // Showing "inspiration" makes the "laugh" page beside it, whose answer comes while
        // "latest" still listens.
        explore.getActionBar().getTabAt(1).select();
        Browse.waitForItems(Browse.grid(Browse.explorePage(explore, 5)), 6);
        explore.getActionBar().getTabAt(0).select();
        Host.settle();

        // Dragging up by 3000 scrolls latest to its end. Latest must reach all 28 by its own
        // paging, even though the laugh page's load came in while latest was still listening.
        Host.drag((View) latest.getParent(), -3000);
        Browse.waitForItems(latest, 28);
    }
}
