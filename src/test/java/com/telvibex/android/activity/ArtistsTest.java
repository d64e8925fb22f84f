/*
 * Robolectric tests drive the artists section of the explore screen and an artist's page, with an
 * API server started before each test and stopped after it. The guest test goes from explore's
 * artists action through the list to a row's artist page, checks that page's photos and profile
 * text, then switches explore back to its tabbed section. The other two tests skip the list. One
 * stores an artist through ArtistsRepository and renders it with ArtistsAdapter. The other hands
 * ArtistActivity an artist as its "artist" extra.
 */
package com.telvibex.android.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.Browse;
import com.telvibex.android.adapter.ArtistsAdapter;
import com.telvibex.android.fragment.ExploreFragment;
import com.telvibex.java.database.repository.ArtistsRepository;
import com.telvibex.java.model.Artist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The artists: the list from explore's menu, and an artist's page. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsTest {

    private ApiServer server;

    @Before
    public void setUp() {
        // Each test gets its own server, and tearDown stops it.
        server = Host.startApi();
    }

    @After
    public void tearDown() {
        // Open screens are closed before the server they read from is stopped.
        Browse.closeAll();
        server.stop();
    }

    @Test
    public void guestOpensAnArtistFromTheList() {
        // As the tour's "explore" opens it, for a guest.
        ExploreActivity explore = Browse.start(ExploreActivity.class, null);
        // A short pause lets explore finish starting before its menu action is clicked.
        Browse.wait(Duration.ofMillis(300));
        explore.findViewById(R.id.action_artists).performClick();
        Host.settle();
        ActionBar bar = explore.getActionBar();
        assertEquals(explore.getString(R.string.title_artists), bar.getTitle());
        // Unlike explore's own section, which has five tabs on this same bar, the artists section
        // uses standard navigation.
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, bar.getNavigationMode());
        ListView list = (ListView) Browse.section(explore).getView().findViewById(android.R.id.list);
        // A count above 2 is needed so that the child at index 1, read below, exists.
        Host.waitUntil("the artists", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // A frame lays the rows out.
        Browse.wait(Duration.ofMillis(100));
        // getChildAt counts laid-out child views, which is why the wait for layout above is
        // needed.
        View row = list.getChildAt(1);
        assertEquals("Kenji Mori", text(row, R.id.artist_name));
        assertEquals("Night", text(row, R.id.artist_subtitle));

        // The click goes to the row's image view, not to the row.
        row.findViewById(R.id.artist_image).performClick();
        ArtistActivity artist = Browse.follow(explore, ArtistActivity.class, false);
        Host.settle();
        ViewPager photos = (ViewPager) artist.findViewById(R.id.pager);
        // The artist has three photos, and the page indicator shows for them.
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals(View.VISIBLE, artist.findViewById(R.id.page_indicator).getVisibility());
        View page = artist.getWindow().getDecorView();
        assertEquals("Kenji Mori", text(page, R.id.name_text_view));
        assertEquals("Osaka, Japan", text(page, R.id.location_text_view));
        assertEquals("http://kenji-mori.example", text(page, R.id.web_text_view));
        assertEquals("Graphic designer who draws after dark.", text(page, R.id.bio_text_view));
        assertEquals("Bright words on dark ground are easier to hear.", text(page, R.id.statement_text_view));

        // The same bar is reused. Switching back restores its five tabs and puts an
        // ExploreFragment in the section.
        explore.findViewById(R.id.action_explore).performClick();
        Host.settle();
        assertTrue(Browse.section(explore) instanceof ExploreFragment);
        assertEquals(5, bar.getTabCount());
    }

    /** The service may send an artist's images without their retina copies. */
    @Test
    public void anArtistWithoutRetinaImagesIsListed() {
        Context context = RuntimeEnvironment.getApplication();
        Artist artist = new Artist();
        artist.setCollectionId(9);
        artist.setAuthor("Ada Lind");
        artist.setImagesString("http://images.example/1.png");
        // An empty retina list with a non-empty normal one: the row must still render.
        artist.setImagesRetinaString("");
        ArtistsRepository repository = new ArtistsRepository(context);
        repository.create(artist);
        ArtistsAdapter adapter = new ArtistsAdapter(context);
        // The adapter reads the repository's full cursor. getView(0, null, ...) builds the first
        // row fresh, with nothing to recycle.
        adapter.changeCursor(repository.getAllCursor());
        assertEquals("Ada Lind", text(adapter.getView(0, null, new ListView(context)), R.id.artist_name));
    }

    @Test
    public void anArtistWithoutPhotosOpensWithNoPhotoPages() {
        Artist noPhotos = new Artist();
        noPhotos.setAuthor("Lia Berg");
        // Neither image list has entries, so the pager is expected to have zero pages while the
        // name still shows.
        noPhotos.setImagesRetinaString("");
        ArtistActivity artist = Browse.start(ArtistActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArtistActivity.class).putExtra("artist", noPhotos));
        assertEquals(0, ((ViewPager) artist.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Lia Berg", text(artist.getWindow().getDecorView(), R.id.name_text_view));
    }

    /**
     * Assumes the id names a TextView inside parent. A missing view or another view type fails the
     * test with an exception.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
