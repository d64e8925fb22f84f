/*
 * Robolectric tests of the find-friends screen, each against an API server started per test.
 * Accounts are created through Host.signUp, and Twitter links through Host.linkNetwork. Phone
 * contacts come from the Contacts provider below, which the screen reads by e-mail. The long test
 * goes from the newsfeed menu through each way of finding friends and ends with the mail
 * invitation. The others check the link-first question for unlinked networks, a contacts question
 * that must survive activity recreation, and how UsersController.search pages and replaces
 * results. Results are read back from the same stored search rows the list shows.
 */
package com.telvibex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.Menu;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.activity.settings.FacebookActivity;
import com.telvibex.android.activity.settings.TwitterActivity;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.database.repository.UsersRepository;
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

import java.util.ArrayList;
import java.util.List;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding friends: linked networks, phone contacts, search by name, and an invitation by mail. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsJobsTest {

    private ApiServer server;

    @Before
    public void setUp() {
        // A fresh server for each test, stopped in tearDown.
        server = Host.startApi();
    }

    @After
    public void tearDown() {
        // Screens go before the server, as in setup's reverse.
        Host.closeAll();
        server.stop();
    }

    @Test
    public void newsfeedMenuFindsFriendsOnTwitterInContactsAndByNameAndInvites() {
        // bob is linked to Twitter, and his address goes into the contacts.
        Host.signUp("bob");
        Host.linkNetwork("twitter", "tw-bob");
        // 21 matches for "nina" fill one page of 20 plus a second page of 1.
        for (int i = 0; i < 21; i++) {
            Host.signUp("nina" + i);
        }
        // ana signs up last, and the invitation below carries her username.
        Host.signUp("ana");
        Host.linkNetwork("twitter", "tw-ana");
        // Only bob's address belongs to an account, so each list below expects one row.
        addContacts("bob@example.com", "someone@example.org");

        MainActivity main = Host.open(MainActivity.class, null);
        // Drawer item 1 opens the newsfeed, which owns the add-user menu item.
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(1);
        Host.settle();
        Menu menu = shadowOf(main).getOptionsMenu();
        // The item is dispatched directly, as the options panel would, instead of being tapped.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_add_user));
        FindFriendsActivity find = Host.follow(main, FindFriendsActivity.class);

        find.findViewById(R.id.button_find_friends_twitter).performClick();
        UsersListActivity twitter = Host.follow(find, UsersListActivity.class);
        // The users list is opened on navigation index 1 for Twitter and 2 for contacts.
        assertEquals(1, twitter.getActionBar().getSelectedNavigationIndex());
        ListView twitterList = (ListView) twitter.findViewById(android.R.id.list);
        Host.waitUntil("the Twitter friends", () -> rows(twitterList) == 1);
        assertEquals("bob", username(twitterList, 0));
        Host.back(twitter);

        find.findViewById(R.id.button_find_friends_contacts).performClick();
        Host.settle();
        // The contacts button first shows a question. Accepting it starts the list.
        answer(DialogInterface.BUTTON_POSITIVE);
        UsersListActivity contacts = Host.follow(find, UsersListActivity.class);
        assertEquals(2, contacts.getActionBar().getSelectedNavigationIndex());
        ListView contactsList = (ListView) contacts.findViewById(android.R.id.list);
        Host.waitUntil("the friends from the contacts", () -> rows(contactsList) == 1);
        assertEquals("bob", username(contactsList, 0));
        Host.back(contacts);

        find.findViewById(R.id.button_find_friends_telvibex).performClick();
        UsersListActivity search = Host.follow(find, UsersListActivity.class);
        EditText query = (EditText) search.findViewById(R.id.users_search_edit_text);
        query.setText("nina");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(android.R.id.list);
        // rows excludes the load-more footer, so 20 is exactly one full page.
        Host.waitUntil("the first page found", () -> rows(found) == 20);
        Host.toTop(found);
        // Scrolling from the top down past the end brings the footer into view, which asks for the
        // next page.
        Host.drag(found, -3000);
        // "Load more" adds the next page to the first.
        Host.waitUntil("both pages", () -> rows(found) == 21);
        // The newest account comes first: nina20 is at position 0 and nina0 at position 20.
        assertEquals("nina20", username(found, 0));
        assertEquals("nina0", username(found, 20));

        find.findViewById(R.id.button_find_friends_invite).performClick();
        // Invite starts a chooser that wraps a mail send intent with subject and body.
        Intent chooser = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Join me on Telvibex", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("search for the username ana"));
    }

    @Test
    public void eachNetworkAsksToBeLinkedFirst() {
        Host.signUp("ana");
        // Only ana exists, and no network is linked, so every network button asks first.
        FindFriendsActivity find = Host.open(FindFriendsActivity.class,
                FindFriendsActivity.getCallingIntent(RuntimeEnvironment.getApplication()));
        find.findViewById(R.id.button_find_friends_facebook).performClick();
        assertEquals("Connect your Facebook account to find your friends on Telvibex.", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting the question opens that network's settings screen.
        assertEquals(FacebookActivity.class.getName(), nextScreen(find));

        // The newsfeed's first-run view offers the same, with the same question.
        MainActivity main = Host.open(MainActivity.class, null);
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(1);
        Host.settle();
        main.findViewById(R.id.button_find_friends_twitter).performClick();
        assertEquals("Connect your Twitter account to find your friends on Telvibex.", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(TwitterActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void theContactsQuestionOutlivesARotation() {
        Host.signUp("ana");
        // A controller, not Host.open, is used so the activity can be recreated by the test.
        ActivityController<FindFriendsActivity> find = Robolectric.buildActivity(FindFriendsActivity.class,
                FindFriendsActivity.getCallingIntent(RuntimeEnvironment.getApplication())).setup();
        find.get().findViewById(R.id.button_find_friends_contacts).performClick();
        Host.settle();
        // recreate mimics a rotation. The question opened before it must still be the latest
        // dialog and work after it.
        find.recreate();
        Host.settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting starts the users list with userType 6.
        assertEquals(6, shadowOf(find.get()).getNextStartedActivity().getIntExtra("userType", -1));
        // The controller-built activity is taken through its lifecycle to the end, because
        // Host.closeAll is not shown to track it.
        find.pause().stop().destroy();
    }

    @Test
    public void aNewSearchReplacesTheResultsWhileItsNextPageAddsToThem() {
        for (int i = 0; i < 21; i++) {
            Host.signUp("nina" + i);
        }
        Host.signUp("ana");
        // A search from 0 returns the first page of 20.
        UsersController.getInstance().search(RuntimeEnvironment.getApplication(), "nina", 0);
        Host.waitUntil("the first page", () -> searched().size() == 20);
        // The next page is requested by the last user id shown, not by a page number.
        int lastUserId = searched().get(19).getUserId();
        UsersController.getInstance().search(RuntimeEnvironment.getApplication(), "nina", lastUserId);
        Host.waitUntil("the next page", () -> searched().size() == 21);
        // Searching again from 0 with a new query replaces the stored results, leaving only ana.
        UsersController.getInstance().search(RuntimeEnvironment.getApplication(), "ana", 0);
        Host.waitUntil("the new search", () -> searched().size() == 1);
        assertEquals("ana", searched().get(0).getUsername());
    }

    /** The stored search results, as the users list reads them. */
    private static List<User> searched() {
        // A fresh repository for each call, closed before returning.
        UsersRepository repository = new UsersRepository(RuntimeEnvironment.getApplication());
        Cursor cursor = repository.getSearchCursor();
        List<User> users = new ArrayList<>();
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the list stays
        // empty.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            users.add(repository.getUser(cursor));
        }
        repository.closeQuietly();
        return users;
    }

    /** Puts addresses into the device's contacts, as the contacts app stores them. */
    private static void addContacts(String... emails) {
        // Registering the provider creates it, and its onCreate clears any rows left by an earlier
        // test.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        for (String email : emails) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            values.put(Email.ADDRESS, email);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /** The device's contacts: data rows, of which the e-mail ones are read through Email.CONTENT_URI. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so it is shared by every instance. onCreate clearing it is what keeps tests
         * apart.
         */
        private static final List<ContentValues> data = new ArrayList<>();

        @Override
        public boolean onCreate() {
            data.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            data.add(values);
            // The returned id is the row's 1-based position in data, for example 2 for the second
            // insert.
            return ContentUris.withAppendedId(uri, data.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only Email.CONTENT_URI queries return rows, and only those whose MIME type is
            // e-mail. Any other URI gives an empty cursor with the requested columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : data) {
                if (uri.equals(Email.CONTENT_URI) && Email.CONTENT_ITEM_TYPE.equals(row.get(ContactsContract.Data.MIMETYPE))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // A requested column the row never stored comes back as null.
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The screen under test does not need types, deletes or updates, so these do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String message() {
        // Reads whichever alert dialog was shown last.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Settling lets whatever the click started run before the caller checks it.
        Host.settle();
    }

    private static String nextScreen(Activity from) {
        // The class name of the next activity that the given screen started.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static int rows(ListView list) {
        // The load-more footer is the last item.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
    }

    private static String username(ListView list, int position) {
        // The item is the adapter's cursor moved to that position, so the username column is read
        // from that row.
        Cursor cursor = (Cursor) list.getAdapter().getItem(position);
        return cursor.getString(cursor.getColumnIndex("username"));
    }
}
