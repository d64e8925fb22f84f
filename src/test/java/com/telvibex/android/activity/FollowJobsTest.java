/*
 * Drives following and unfollowing through the app's screens against an ApiServer that is started
 * for each test, with Host signing users up, logging in, opening activities and waiting on
 * background answers. Each test builds its followers graph through Host calls, and every
 * followUser acts as whoever signed up or logged in last. It then opens a screen, taps buttons,
 * and reads back toasts, cursor rows and drawable resource ids. openGallery keeps the one gallery
 * controller it opened in the resumed field, so that tearDown and the next openGallery can close
 * it. The row helpers skip the list's load-more footer.
 */
package com.telvibex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvibex.Host;
import com.telvibex.R;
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

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Followers and following lists, and following and unfollowing from each screen that offers it. */
@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {

    /**
     * The API the app talks to during one test; setUp starts it and tearDown stops it.
     */
    private ApiServer server;
    /**
     * Controller of the last gallery opened through openGallery, or null in tests that never call
     * it; it is closed before it is replaced and again in tearDown.
     */
    private ActivityController<?> resumed;

    @Before
    public void setUp() {
        server = Host.startApi();
    }

    @After
    public void tearDown() {
        // Only tests that went through openGallery have set it.
        if (resumed != null) {
            resumed.close();
        }
        Host.closeAll();
        server.stop();
    }

    @Test
    public void galleryHeaderOpensFollowersAndFollowingPageByPage() {
        User ana = Host.signUp("ana");
        // 21 fans is one more than the 20-row first page asserted below, so scrolling must load a
        // second page that holds exactly one row. Each pass signs a fan up and follows ana as that
        // fan.
        for (int i = 0; i < 21; i++) {
            Host.signUp("fan" + i);
            Host.followUser(ana);
        }
        Host.logIn("ana");
        User idol = Host.signUp("idol");
        // Signing idol up made idol the current user, so ana logs in again before following, which
        // gives her a following list of one.
        Host.logIn("ana");
        Host.followUser(idol);

        MainActivity main = openGallery(MainActivity.class, null);
        // The header count matches the 21 loop passes above.
        assertEquals("21", text(main, R.id.gallery_followers_count));
        main.findViewById(R.id.gallery_followers_button).performClick();
        UsersListActivity users = Host.follow(main, UsersListActivity.class);
        // The followers button selects list-navigation index 1; index 0, the following list, is
        // selected further down.
        assertEquals(1, users.getActionBar().getSelectedNavigationIndex());
        ListView list = (ListView) users.findViewById(android.R.id.list);
        Host.waitUntil("the first page of followers", () -> rows(list) == 20);
        // Rows come newest first, so fan20, the last to follow, heads the list and fan0 sits at
        // position 20.
        assertEquals("fan20", username(list, 0));

        Host.toTop(list);
        // A 3000-pixel upward drag from the top reaches the footer, which asks for the next page.
        Host.drag(list, -3000);
        Host.waitUntil("the next page", () -> rows(list) == 21);
        Host.settle();
        assertEquals("fan0", username(list, 20));
        // The first page's last row, looked at when the next page came, is still in view.
        int looking = list.getFirstVisiblePosition();
        // Position 19 is the last row of the 20-row first page.
        assertTrue("the rows looked at stay", looking <= 19 && list.getLastVisiblePosition() >= 19);
        // So they do after a follow and an unfollow from one of them.
        String fan = username(list, looking + 1);
        list.getChildAt(1).findViewById(R.id.follow_button).performClick();
        Host.waitUntil("the follow", () -> ("You are now following " + fan).equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        // icon gives the resource id the drawable was made from, so the follow state is read from
        // the button's image.
        assertEquals(R.drawable.notification_following, icon(list.getChildAt(1).findViewById(R.id.follow_button)));
        // The reload after the follow must not jump the list: the first visible position stays
        // where it was.
        assertEquals("the rows looked at stay", looking, list.getFirstVisiblePosition());
        list.getChildAt(1).findViewById(R.id.follow_button).performClick();
        Host.waitUntil("the unfollow", () -> ("You stopped following " + fan).equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        assertEquals(R.drawable.notification_follow, icon(list.getChildAt(1).findViewById(R.id.follow_button)));
        assertEquals("the rows looked at stay", looking, list.getFirstVisiblePosition());

        users.getActionBar().setSelectedNavigationItem(0);
        // Index 0 lists whom ana follows, which is only idol.
        Host.waitUntil("whom ana follows", () -> rows(list) == 1);
        Host.toTop(list);
        assertEquals("idol", username(list, 0));
        list.getChildAt(0).performClick();
        GalleryActivity gallery = Host.follow(users, GalleryActivity.class);
        // The gallery is opened for the tapped row's user, passed as the "userId" extra.
        assertEquals(idol.getUserId(), gallery.getIntent().getIntExtra("userId", 0));
    }

    @Test
    public void followAndUnfollowFromAListRowTheGalleryAndTheNote() {
        User ana = Host.signUp("ana");
        Host.publishNote("Morning pages");
        User cid = Host.signUp("cid");
        Host.followUser(ana);
        // bob signs up last, so he is the one acting below; cid already follows ana.
        Host.signUp("bob");

        // Bob looks at whom cid follows and follows ana from her row.
        GalleryActivity cids = openGallery(GalleryActivity.class,
                GalleryActivity.getCallingIntent(RuntimeEnvironment.getApplication(), cid.getUserId(), "cid"));
        cids.findViewById(R.id.gallery_following_button).performClick();
        UsersListActivity users = Host.follow(cids, UsersListActivity.class);
        ListView list = (ListView) users.findViewById(android.R.id.list);
        Host.waitUntil("ana's row", () -> rows(list) == 1);
        View row = list.getChildAt(0);
        // Before bob follows, ana's row shows the follow icon.
        assertEquals(R.drawable.notification_follow, icon(row.findViewById(R.id.follow_button)));
        row.findViewById(R.id.follow_button).performClick();
        Host.waitUntil("the follow", () -> "You are now following ana".equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        assertEquals(R.drawable.notification_following, icon(list.getChildAt(0).findViewById(R.id.follow_button)));

        // Her gallery knows, and so does her note, where bob unfollows her.
        list.getChildAt(0).performClick();
        // Goes through openGallery rather than Host.follow, so the header wait applies and this
        // gallery's controller replaces cid's in resumed.
        GalleryActivity anas = openGallery(GalleryActivity.class, shadowOf(users).getNextStartedActivity());
        ImageView headerButton = (ImageView) anas.findViewById(R.id.gallery_header_button);
        // The header shows the unfollow image because bob now follows ana.
        assertEquals(R.drawable.unfollow_button, icon(headerButton));
        Host.waitUntil("her note in the grid", () -> anas.findViewById(R.id.note_image) != null);
        anas.findViewById(R.id.note_image).performClick();
        NoteActivity note = Host.follow(anas, NoteActivity.class);
        Host.settle();
        assertEquals("Unfollow", text(note, R.id.follow_user_button_text));
        note.findViewById(R.id.follow_user_button).performClick();
        Host.waitUntil("the unfollow", () -> "You stopped following ana".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Follow", text(note, R.id.follow_user_button_text));

        // Back in her gallery, the header follows her again.
        Host.back(note);
        // resumed holds ana's gallery controller. Pausing and resuming it makes the header read
        // the follow state again after the unfollow made on the note.
        resumed.pause().resume();
        Host.waitUntil("the header's follow button", () -> icon(headerButton) == R.drawable.follow_button);
        Host.settle();
        headerButton.performClick();
        Host.waitUntil("the follow", () -> "You are now following ana".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.unfollow_button, icon(headerButton));
    }

    @Test
    public void followBackFromANotificationsRow() {
        User ana = Host.signUp("ana");
        Host.signUp("bob");
        Host.followUser(ana);
        Host.logIn("ana");

        MainActivity main = Host.open(MainActivity.class, null);
        // Drawer position 4 is the notifications section, the same index HomeTest maps to
        // NotificationsFragment.
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(4);
        // The list only exists once the notifications section has filled the main content, hence
        // the null check before counting rows.
        Host.waitUntil("the notifications", () -> main.findViewById(android.R.id.list) != null
                && rows((ListView) main.findViewById(android.R.id.list)) == 1);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The username view carries the whole notification sentence.
        assertEquals("bob started following you", text(list.getChildAt(0), R.id.user_username));
        list.getChildAt(0).findViewById(R.id.follow_button).performClick();
        Host.waitUntil("the follow", () -> "You are now following bob".equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        assertEquals(R.drawable.notification_following, icon(list.getChildAt(0).findViewById(R.id.follow_button)));

        list.getChildAt(0).findViewById(R.id.follow_button).performClick();
        Host.waitUntil("the unfollow", () -> "You stopped following bob".equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        assertEquals(R.drawable.notification_follow, icon(list.getChildAt(0).findViewById(R.id.follow_button)));
    }

    @Test
    public void aFollowedRowBoundAgainStillShowsItAndUnfollows() throws InterruptedException {
        // Ten fans, newest first, so fan9 is the top row.
        ListView list = followersOfAna(10);
        // Two rows followed close together: both answers wait on the main thread; the first is
        // taken, and the second only once the list's reload for the first has its result on its way.
        int toasts = ShadowToast.shownToastCount();
        list.getChildAt(0).findViewById(R.id.follow_button).performClick();
        list.getChildAt(1).findViewById(R.id.follow_button).performClick();
        // Polls the server's following_count until both follows have landed, for at most 500 × 10
        // ms = 5 s.
        for (int i = 0; i < 500 && following() < 2; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // Runs main-thread tasks one at a time, up to 1000, until the first toast shows, so the
        // first answer is handled before the second, as the comment above describes.
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == toasts; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(300);
        Host.waitUntil("both follows", () -> ShadowToast.shownToastCount() == toasts + 2);

        // Scrolled away and back, the rows are bound again from the stored users.
        list.setSelection(9);
        Host.settle();
        Host.toTop(list);
        assertEquals(R.drawable.notification_following, icon(list.getChildAt(0).findViewById(R.id.follow_button)));
        assertEquals(R.drawable.notification_following, icon(list.getChildAt(1).findViewById(R.id.follow_button)));
        list.getChildAt(0).findViewById(R.id.follow_button).performClick();
        // fan9 is the top row, child 0.
        Host.waitUntil("the unfollow", () -> "You stopped following fan9".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRowFollowedWhileTheListBindsAnotherUnfollowsOnTheNextTap() {
        // Three fans, so position 2 is a row other than the one tapped.
        ListView list = followersOfAna(3);
        String fan = username(list, 0);
        View button = list.getChildAt(0).findViewById(R.id.follow_button);
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        // Before the answer comes, the list binds another row, as scrolling does.
        list.getAdapter().getView(2, null, list);
        // Pumps the main looper, up to 5000 tasks with 1 ms pauses, until the follow's toast
        // appears.
        for (int i = 0; i < 5000 && ShadowToast.shownToastCount() == toasts; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            sleep(1);
        }
        assertEquals("You are now following " + fan, ShadowToast.getTextOfLatestToast());
        // Tapped again at once, before the list has reloaded: the follow is taken back.
        button.performClick();
        Host.waitUntil("the unfollow", () -> ("You stopped following " + fan).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** ana's followers list, signed in as ana, with that many fans who follow her, from the top. */
    private static ListView followersOfAna(int fans) {
        User ana = Host.signUp("ana");
        for (int i = 0; i < fans; i++) {
            Host.signUp("fan" + i);
            Host.followUser(ana);
        }
        Host.logIn("ana");
        // Opens ana's own user list, passing ana's id, 1 and false.
        UsersListActivity users = Host.open(UsersListActivity.class,
                UsersListActivity.getCallingIntent(RuntimeEnvironment.getApplication(), ana.getUserId(), 1, false));
        ListView list = (ListView) users.findViewById(android.R.id.list);
        // Waits until every fan has a row, not counting the footer.
        Host.waitUntil("the followers", () -> rows(list) == fans);
        Host.toTop(list);
        return list;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so later waits in the thread can see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Opens a gallery and waits for its header. The header takes the user's data only from an
     * answer that comes after it is laid out, which the stand-in's quick answers can beat, so the
     * screen is left and resumed once, as a user coming back to it.
     */
    private <T extends Activity> T openGallery(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T activity = controller.get();
        Host.waitUntil("the gallery header", () -> activity.findViewById(R.id.gallery_followers_count) != null);
        Host.settle();
        // The resume asks again for the user's data, now that the header is laid out.
        controller.pause().resume();
        // An empty count text means the header has not yet taken that answer.
        Host.waitUntil("the header's counts", () -> text(activity, R.id.gallery_followers_count).length() > 0);
        // Only one gallery controller is held at a time; the earlier one is closed here.
        if (resumed != null) {
            resumed.close();
        }
        resumed = controller;
        return activity;
    }

    private int following() {
        // Reads following_count from the user object that this server path returns; in
        // aFollowedRowBoundAgainStillShowsItAndUnfollows ana is logged in.
        return Host.apiGet(server, "/api/v2/users.json").getAsJsonObject("user").get("following_count").getAsInt();
    }

    private static int rows(ListView list) {
        // The load-more footer is the last item.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
    }

    private static String username(ListView list, int position) {
        // The adapter's item is its cursor, moved to that position.
        Cursor cursor = (Cursor) list.getAdapter().getItem(position);
        return cursor.getString(cursor.getColumnIndex("username"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View view) {
        // Robolectric's drawable shadow records the resource id the drawable was created from; the
        // cast fails on any view that is not an ImageView.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
