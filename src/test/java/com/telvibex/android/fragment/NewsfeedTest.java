/*
 * Checks home's newsfeed section against a fresh API server, with each test signing up its own
 * users. One test follows a user with 25 notes and checks the first page of 20, the next page on
 * scrolling and a refresh from the top. Another checks that a new user's find-friends buttons each
 * open the right thing. The last checks that the contacts question survives recreating the
 * activity and that agreeing opens the user list.
 */
package com.telvibex.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.Browse;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.UsersListActivity;
import com.telvibex.java.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.api.ApiServer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The newsfeed: notes of followed users, paged and refreshed; the first-run find-friends view. */
@RunWith(RobolectricTestRunner.class)
public class NewsfeedTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.startApi();
    }

    @After
    public void tearDown() {
        Browse.closeAll();
        server.stop();
    }

    @Test
    public void followedUsersNotesPageInAndRefresh() {
        // bob publishes 25 notes; ana signs up after him, follows him and is the one viewing the
        // feed.
        User bob = Host.signUp("bob");
        for (int i = 1; i <= 25; i++) {
            Host.publishNote("note " + i);
        }
        Host.signUp("ana");
        Host.followUser(bob);
        MainActivity home = Browse.startHome();
        Browse.openSection(home, 1);

        // The first page holds 20. "note 25", the newest, is among them and shows bob as author.
        RecyclerView grid = Browse.waitForItems(Browse.grid(Browse.section(home)), 20);
        View first = Browse.card(grid, "note 25");
        assertEquals("bob", ((TextView) first.findViewById(R.id.note_author)).getText().toString());
        PullToRefreshLayout pull = (PullToRefreshLayout) grid.getParent();
        assertFalse(pull.isRefreshing());

        // Scrolling to the end loads the next page; after the last one the spinner is off.
        Host.drag(pull, -3000);
        // 25 is the 20 already shown plus a second page of 5.
        Browse.waitForItems(grid, 25);
        // A drag past the last page loads nothing: the count stays 25 and the spinner stays off.
        Host.drag(pull, -3000);
        Host.settle();
        assertEquals(25, grid.getAdapter().getItemCount());
        assertFalse(pull.isRefreshing());

        // Pulling down from the top starts over from the first page.
        grid.scrollToPosition(0);
        Host.settle();
        Host.drag(pull, 600);
        // A refresh replaces the list with the first page, so 20 items again.
        Browse.waitForItems(grid, 20);
        Host.waitUntil("the refresh to end", () -> !pull.isRefreshing());
    }

    @Test
    public void firstRunShowsFindFriendsButtonsThatWork() {
        // cleo follows nobody, so the feed shows the find-friends view.
        Host.signUp("cleo");
        MainActivity main = Browse.startHome();
        Browse.openSection(main, 1);
        NewsFeedRecyclerFragment feed = (NewsFeedRecyclerFragment) Browse.section(main);
        View view = feed.getView();
        int[] buttons = {R.id.button_find_friends_twitter, R.id.button_find_friends_facebook,
                R.id.button_find_friends_contacts, R.id.button_find_friends_telvibex, R.id.button_find_friends_invite};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }

        view.findViewById(R.id.button_find_friends_telvibex).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(UsersListActivity.class.getName(), search.getComponent().getClassName());
        // The in-app search opens the user list with userType 0; the contacts path leads to
        // userType 6.
        assertEquals(0, search.getIntExtra("userType", -1));

        view.findViewById(R.id.button_find_friends_invite).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The mail intent sits inside a chooser, under EXTRA_INTENT; message/rfc822 is the mail
        // type.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(main.getString(R.string.mail_invite_topic), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Twitter and Facebook are not linked: each asks to connect it first.
        view.findViewById(R.id.button_find_friends_twitter).performClick();
        AlertDialog twitter = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(twitter).getTitle().toString().contains("Twitter"));
        // Dismissed so the next latest dialog can only be Facebook's.
        twitter.dismiss();
        view.findViewById(R.id.button_find_friends_facebook).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("Facebook"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        view.findViewById(R.id.button_find_friends_contacts).performClick();
        Host.settle();
        // Contacts asks first, through a DialogFragment added under the tag
        // NewsFeedRecyclerFragment.
        assertTrue(feed.getFragmentManager().findFragmentByTag("NewsFeedRecyclerFragment") instanceof DialogFragment);
    }

    @Test
    public void theContactsQuestionOutlivesARotation() {
        Host.signUp("cleo");
        // Built directly so the test holds a controller it can recreate; it destroys it at the
        // end.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getCallingIntentNewTask(RuntimeEnvironment.getApplication())).setup();
        Host.settle();
        Browse.openSection(home.get(), 1);
        home.get().findViewById(R.id.button_find_friends_contacts).performClick();
        Host.settle();
        // The question is recreated while it shows. The dialog found afterwards is the restored
        // one, and its positive button must still open the user list with userType 6.
        home.recreate();
        Host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(6, shadowOf(home.get()).getNextStartedActivity().getIntExtra("userType", -1));
        home.pause().stop().destroy();
    }
}
