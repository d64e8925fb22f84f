/*
 * Drives the app's push handling from start to finish under Robolectric. Each test starts its own
 * API server, signs users up through Host, then does one of two things. Either it waits for the
 * device's registration id to reach the server, or it fakes a delivered message with push. Because
 * push settles before returning, the notification it produces can be read straight from the shadow
 * NotificationManager at id 0. Its content intent is then replayed to open the screen a tap would
 * open. The tests check the count in the notification text, where the tap leads, and that opening
 * the target clears both the notification and the counter.
 */
package com.telvibex.android.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.fragment.NotificationsFragment;
import com.telvibex.android.notification.PushNotificationController;
import com.telvibex.java.controller.LoginController;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.User;
import com.telvibex.java.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications: the device's registration, and the messages the push service delivers. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Started anew in setUp for every test and stopped in tearDown; pushTokenOf returns null for a
     * user it holds no token for, which the waits below rely on in both directions.
     */
    private ApiServer server;
    private Context context;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        server = Host.startApi();
        context = RuntimeEnvironment.getApplication();
        // Taken from the application context so shadowOf can list the notifications the app posted
        // during the test.
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // Runs before server.stop(), so the screens opened through Host are closed while the
        // server is still up.
        Host.closeAll();
        server.stop();
    }

    @Test
    public void registeredDeviceShowsANewFollowerAndItsTapOpensTheirGallery() {
        User ana = Host.signUp("ana");
        Host.open(FindFriendsActivity.class, FindFriendsActivity.getCallingIntent(context));
        // Opening the screen is the only step between sign-up and this wait, so the token has to
        // reach the server as a result of it.
        Host.waitUntil("the registration id on the service", () -> server.pushTokenOf("ana") != null);
        // The id the session holds for this device must equal the token the server stored, so
        // registration hands over exactly that value.
        assertEquals(UserSession.getInstance().getRegistrationId(context), server.pushTokenOf("ana"));

        User bob = Host.signUp("bob");
        Host.followUser(ana);
        // The follow was made from the second user's session; logging the first user back in makes
        // the follower message land in their session.
        Host.logIn("ana");
        // A noteId of 0 makes push leave note_id out, so this message carries only the follower's
        // id.
        push("follower", bob.getUserId(), 0);

        // Every message in these tests is posted under id 0, so a later message replaces the
        // earlier one instead of adding a second notification.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("1 new notification", shadowOf(notification).getContentText().toString());
        // getSavedIntent gives the Intent wrapped in the PendingIntent, which Host.open then
        // replays as a tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        GalleryActivity gallery = Host.open(GalleryActivity.class, tap);
        // The gallery fills in after it opens, so the wait holds until its navigation items exist
        // and the title names the follower's gallery.
        Host.waitUntil("bob's gallery", () -> gallery.getActionBar().getNavigationItemCount() > 0
                && "bob's gallery".equals(((TextView) gallery.findViewById(R.id.title)).getText().toString()));
        // user_id went in as text, yet the tap intent carries it as the int extra userId, so the
        // receiver converts it.
        assertEquals(bob.getUserId(), tap.getIntExtra("userId", 0));
        // Opening the target cancels the notification and resets the counter that produced its
        // text.
        assertNull(shadowOf(notifications).getNotification(0));
        assertEquals(0, PushNotificationController.getInstance().getNotificationsCounter());
    }

    @Test
    public void theTapOpensTheOneNoteOrElseTheNotificationsList() {
        Host.signUp("ana");
        Note note = Host.publishNote("Evening pages");
        Host.publishNote("Other pages");
        User bob = Host.signUp("bob");
        Host.logIn("ana");

        // Two messages naming the same note: the text counts both, giving "2 new notifications",
        // and the tap still goes to that one note.
        push("thank", bob.getUserId(), note.getNoteId());
        push("comment", bob.getUserId(), note.getNoteId());
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("2 new notifications", shadowOf(notification).getContentText().toString());
        NoteActivity noteScreen = Host.open(NoteActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        // The action bar title is the text of the note both messages named, not of the other note
        // published before it.
        assertEquals("Evening pages", noteScreen.getActionBar().getTitle().toString());
        assertNull(shadowOf(notifications).getNotification(0));

        // A note message and then a follower message have no single screen in common, so the tap
        // leads to MainActivity showing NotificationsFragment.
        push("thank", bob.getUserId(), note.getNoteId());
        push("follower", bob.getUserId(), 0);
        notification = shadowOf(notifications).getNotification(0);
        MainActivity main = Host.open(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationsFragment);
    }

    @Test
    public void logInAndLogOutHandTheRegistrationIdToTheService() {
        Host.signUp("ana");
        // The third argument is the device id; the server stores it as the user's token, and
        // logout with the same id clears it back to null.
        LoginController.getInstance().loginWithoutSocialNetworks("ana", Host.PASSWORD, "device-1");
        Host.waitUntil("the id with the log-in", () -> "device-1".equals(server.pushTokenOf("ana")));
        LoginController.getInstance().logout("device-1");
        Host.waitUntil("the id taken back with the log-out", () -> server.pushTokenOf("ana") == null);
    }

    /** Delivers a message as the push service does: the RECEIVE broadcast, every value as text. */
    private void push(String kind, int userId, int noteId) {
        // The receive action plus a category of the app's own package address the broadcast to the
        // app's receiver.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(context.getPackageName());
        intent.putExtra("collapse_key", kind);
        intent.putExtra("kind", kind);
        // Ids go in as strings, as all values in these messages do, so the receiver has to parse
        // them back to numbers.
        intent.putExtra("user_id", String.valueOf(userId));
        // For 0 the key is left out entirely, so the receiver sees no note_id rather than the text
        // "0".
        if (noteId != 0) {
            intent.putExtra("note_id", String.valueOf(noteId));
        }
        context.sendBroadcast(intent);
        // Callers read the posted notification right after push returns, which depends on this
        // settle.
        Host.settle();
    }
}
