/*
 * Drives the notifications screen end to end under Robolectric. Each test starts the ApiServer and
 * builds activity on the server through Host calls. It then reads the home screen's notifications
 * list or its drawer counter, and one test binds NotificationsAdapter directly against the local
 * repositories. The list test relies on Host.signUp and Host.logIn switching the acting user,
 * because who did what decides each row's text. tearDown leaves every test with its screens closed
 * and its server stopped.
 */
package com.telvibex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.Browse;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.SingleNoteActivity;
import com.telvibex.android.adapter.NotificationsAdapter;
import com.telvibex.android.notification.PushNotificationController;
import com.telvibex.java.database.repository.EntriesRepository;
import com.telvibex.java.database.repository.NotificationsRepository;
import com.telvibex.java.model.Entry;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.Notification;
import com.telvibex.java.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Notifications: the activity list, where its rows lead, following back, the drawer's count. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.startApi();
    }

    @After
    public void tearDown() {
        // Screens opened through Browse are closed first, and only then is the server they talked
        // to stopped.
        Browse.closeAll();
        server.stop();
    }

    @Test
    public void activityRowsOpenTheirScreensAndFollowBack() {
        User ana = Host.signUp("ana");
        Note note = Host.publishNote("hello");
        Note other = Host.publishNote("again");
        // Everything from here until the log-in is done as the second user, so the follow, both
        // thanks and the comment all reach the first user's list under that name.
        User bob = Host.signUp("bob");
        Host.followUser(ana);
        // This is kind 3 on the first note and kind 2 on the second. The rows below show them as
        // "Made me laugh" and "Inspired me", and the kind-3 row leads back to the first note's id.
        Host.thank(note, 3);
        Host.thank(other, 2);
        Host.comment(note, "nice");
        Host.logIn("ana");
        MainActivity main = Browse.startHome();
        // Section 4 of the drawer is the notifications list, and the same index picks the drawer
        // row whose counter the next tests read.
        Browse.openSection(main, 4);

        ListView list = (ListView) Browse.section(main).getView().findViewById(android.R.id.list);
        Host.waitUntil("four rows", () -> list.getChildCount() == 5);
        // Rows come newest first: the comment, then the second thank, the first thank, and the
        // follow that happened before them.
        assertEquals("bob commented on your note", text(list.getChildAt(0)));
        assertEquals("bob thanked your note: Inspired me", text(list.getChildAt(1)));
        assertEquals("bob thanked your note: Made me laugh", text(list.getChildAt(2)));
        assertEquals("bob started following you", text(list.getChildAt(3)));

        // Row 2 belongs to a note, so its click opens the single-note screen with that note's id.
        // Row 3, the follow, has no note and opens the follower's gallery instead.
        list.getChildAt(2).performClick();
        Intent single = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleNoteActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(note.getNoteId(), single.getIntExtra("noteId", 0));
        list.getChildAt(3).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(bob.getUserId(), gallery.getIntExtra("userId", 0));

        // The follow button sits inside the row, so it is clicked on its own view. The toast
        // ending with the follower's name confirms the follow-back before the cache is read.
        list.getChildAt(3).findViewById(R.id.follow_button).performClick();
        Host.waitUntil("following back", () -> ShadowToast.getTextOfLatestToast().endsWith("bob"));
        Host.settle();
        // After the follow-back, each cached entry's following flag must match whether it lacks a
        // note, so exactly the follower entry reports the user as followed.
        for (Entry entry : new EntriesRepository(main).getAll()) {
            // The follower row is the one without a note.
            assertEquals(entry.getNoteId() == 0, entry.isUserFollowing());
        }
    }

    @Test
    public void drawerRowCountsPendingNotificationsUntilTheListOpens() {
        Host.signUp("ana");
        MainActivity main = Browse.startHome();
        // Two pushes arrive, as the push receiver records them.
        PushNotificationController.getInstance().addNotification("thank", "thank", 7, 3);
        PushNotificationController.getInstance().addNotification("follower", "follower", 8, 0);
        // A minute of simulated time lets the periodic count reach the drawer. The counter is then
        // read from drawer row 4 and shows both pending pushes as "2".
        Browse.wait(Duration.ofSeconds(60));
        TextView counter = (TextView) ((ListView) main.findViewById(R.id.drawer_list)).getChildAt(4)
                .findViewById(R.id.notifications_counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("2", counter.getText().toString());

        // Opening the list hides the counter at once, and the second minute shows that a later
        // poll does not bring it back.
        Browse.openSection(main, 4);
        assertEquals(View.GONE, counter.getVisibility());
        Browse.wait(Duration.ofSeconds(60));
        assertEquals(View.GONE, counter.getVisibility());
    }

    @Test
    public void drawerRowShowsACountThatCameBeforeItWasLaidOut() {
        Host.signUp("ana");
        // The activity is built by hand and stopped short of visible(), so the count has to arrive
        // before the drawer has been laid out.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getCallingIntentNewTask(RuntimeEnvironment.getApplication())).create().start().postCreate(null).resume();
        PushNotificationController.getInstance().addNotification("thank", "thank", 7, 3);
        // The poll's count arrives while the screen is not yet laid out.
        Browse.wait(Duration.ofSeconds(60));
        // The counter is read only after the screen is made visible and given a moment to lay out,
        // and it must still carry the single push as "1".
        home.visible();
        Browse.wait(Duration.ofMillis(100));
        TextView counter = (TextView) ((ListView) home.get().findViewById(R.id.drawer_list)).getChildAt(4)
                .findViewById(R.id.notifications_counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("1", counter.getText().toString());
        // This activity was built with Robolectric directly, so the test takes it through pause,
        // stop and destroy itself.
        home.pause().stop().destroy();
    }

    @Test
    public void aRowBoundAgainForANotificationOfTwoEntriesKeepsNothingOfTheOneBefore() {
        Context context = RuntimeEnvironment.getApplication();
        EntriesRepository entries = new EntriesRepository(context);
        // The two cached entries are keyed by their dates, 100 and 200. The notifications below
        // name them through a comma-separated id, so "100" points at one entry and "100,200" at
        // both.
        entries.create(entry(100, "bob"));
        entries.create(entry(200, "carl"));
        NotificationsRepository notifications = new NotificationsRepository(context);
        notifications.create(notification("comment", "100"));
        notifications.create(notification("thank", "100,200"));
        NotificationsAdapter adapter = new NotificationsAdapter(context);
        adapter.changeCursor(notifications.getAllCursor());
        ListView list = new ListView(context);
        // Row 0, the one-entry comment, is inflated fresh and fills the username line.
        View row = adapter.getView(0, null, list);
        assertEquals("bob commented on your note", text(row));
        // The same view is passed back as the convert view for row 1, a thank with two entries.
        // Its username text must be empty, and no click listener may remain from the earlier
        // binding.
        adapter.getView(1, row, list);
        assertEquals("", text(row));
        assertFalse(row.hasOnClickListeners());
    }

    /**
     * Builds an unsaved entry on note 1, so none of these entries counts as a follower row.
     */
    private static Entry entry(int date, String username) {
        Entry entry = new Entry();
        entry.setDate(date);
        entry.setUserUsername(username);
        entry.setNoteId(1);
        return entry;
    }

    /**
     * The id string is the comma list of entry dates that the adapter resolves into entries.
     */
    private static Notification notification(String type, String entries) {
        Notification notification = new Notification();
        notification.setType(type);
        notification.setNotificationId(entries);
        return notification;
    }

    /**
     * Reads the row's username line, which carries the whole sentence shown for the notification.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.user_username)).getText().toString();
    }
}
