/*
 * Checks the gallery screens against the API server. setUp signs up bob, publishes one note as
 * him, then signs up ana, who stays signed in. One test fills ana's own gallery and walks its
 * published, drafts and favourites views. Another opens bob's gallery from his avatar in explore
 * and follows him. The last stops the server and checks that a failed refresh of the featured list
 * ends its spinner.
 */
package com.telvibex.android.fragment;

import android.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.Browse;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.java.model.Note;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import standin.api.ApiServer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;

/** Galleries: one's own (featured, published, drafts, favourites) and another user's, with follow. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private ApiServer server;
    /**
     * Kept so ana can favourite it and find it by title.
     */
    private Note bobsNote;

    @Before
    public void setUp() {
        server = Host.startApi();
        Host.signUp("bob");
        bobsNote = Host.publishNote("bob's note");
        // Signed up last, so every test acts as ana.
        Host.signUp("ana");
    }

    @After
    public void tearDown() {
        Browse.closeAll();
        server.stop();
    }

    @Test
    public void ownGalleryShowsPublishedDraftsAndFavourites() {
        Host.publishNote("first");
        Host.publishNote("second");
        Host.writeDraft("a draft");
        Host.favorite(bobsNote);
        MainActivity main = Browse.startHome();
        ActionBar bar = main.getActionBar();

        // Nothing is featured, so the gallery moves on to the published notes.
        RecyclerView grid = Browse.grid(Browse.section(main));
        Host.waitUntil("the published notes", () -> bar.getSelectedNavigationIndex() == 1);
        // Three items: the header card plus two notes, so the titles are just the two notes,
        // newest first.
        Browse.waitForItems(grid, 3);
        assertEquals(Arrays.asList("second", "first"), Browse.titles(grid));
        View header = grid.getChildAt(0);
        assertEquals("ana", text(header, R.id.gallery_header_user_name));
        // One favourite, bob's note, from Host.favorite just above.
        assertEquals("1", text(header, R.id.gallery_favorites_count));
        assertEquals("0", text(header, R.id.gallery_followers_count));

        // Item 2 shows the draft: the header plus one draft makes 2 items.
        bar.setSelectedNavigationItem(2);
        Browse.waitForItems(grid, 2);

        header.findViewById(R.id.gallery_favorites_button).performClick();
        Host.waitUntil("the favourites", () -> Browse.titles(grid).equals(Collections.singletonList("bob's note")));
    }

    @Test
    public void anotherUsersGalleryFromTheirAvatarShowsTheirProfileAndFollows() {
        MainActivity home = Browse.startHome();
        Browse.openSection(home, 3);
        // Five items in latest: bob's note plus the four how-to notes.
        RecyclerView latest = Browse.waitForItems(Browse.grid(Browse.explorePage(home, 3)), 5);
        Browse.card(latest, "bob's note").findViewById(R.id.author_avatar).performClick();
        GalleryActivity gallery = Browse.follow(home, GalleryActivity.class, true);

        RecyclerView grid = Browse.grid(Browse.section(gallery));
        Host.waitUntil("bob's notes", () -> Browse.titles(grid).equals(Collections.singletonList("bob's note")));
        View header = grid.getChildAt(0);
        assertEquals("bob", text(header, R.id.gallery_header_user_name));
        assertEquals("1", text(header, R.id.gallery_notes_count));
        assertEquals("0", text(header, R.id.gallery_followers_count));

        header.findViewById(R.id.gallery_header_button).performClick();
        // The toast text is the following string, a space and the user's name.
        String following = gallery.getString(R.string.toast_following) + " bob";
        Host.waitUntil("following bob", () -> following.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFeaturedRefreshThatFailsStopsItsSpinner() {
        Host.publishNote("shown", "page one", true);
        MainActivity main = Browse.startHome();
        RecyclerView grid = Browse.waitForItems(Browse.grid(Browse.section(main)), 2);
        // With a featured note the gallery stays on item 0 and does not move on to published.
        assertEquals(0, main.getActionBar().getSelectedNavigationIndex());
        PullToRefreshLayout pull = (PullToRefreshLayout) grid.getParent();

        // With the server stopped, the downward drag starts a refresh that can only fail; the
        // spinner must still turn off.
        server.stop();
        Host.drag(pull, 600);
        Host.waitUntil("the refresh to end", () -> !pull.isRefreshing());
    }

    private static String text(View parent, int id) {
        // Throws if the view has no child with this id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
