/*
 * Shows notes one per page in a swipeable pager, opened from intents built by the getCallingIntent
 * overloads. onCreate reads the notesType extra to choose which repository list to load, or uses a
 * list carried in the intent. It then turns the position or noteId extra into a valid starting
 * page and hands the list to NotePagerAdapter. The action bar shows the title and author of the
 * note at the starting page.
 */
package com.telvibex.android.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.NoteFragment;
import com.telvibex.android.notification.PushNotificationController;
import com.telvibex.java.database.repository.NotesRepository;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;
import com.parse.ParseAnalytics;

import java.io.Serializable;
import java.util.List;

public class NoteActivity extends BaseActivity {

    @InjectView(R.id.pager)
    ViewPager noteViewPager;
    private NotePagerAdapter notePagerAdapter;

    /**
     * Picks a list by notesType and opens it at position; favoriteUserId only matters when
     * notesType is 9.
     */
    public static Intent getCallingIntent(Context context, int userId, int favoriteUserId, int notesType, int position) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("favoriteUserId", favoriteUserId);
        intent.putExtra("notesType", notesType);
        intent.putExtra("position", position);
        return intent;
    }

    /**
     * Opens the published notes of userId (type 1) at the note whose id is noteId; position -1
     * tells onCreate to search the list for that id instead of using an index.
     */
    public static Intent getCallingIntent(Context context, int userId, int noteId) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("noteId", noteId);
        intent.putExtra("notesType", 1);
        intent.putExtra("position", -1);
        return intent;
    }

    /**
     * onCreate only checks whether the notification extra exists, not its value, so passing false
     * still tracks the open and clears notifications.
     */
    public static Intent getCallingIntent(Context context, int userId, int noteId, boolean notification) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("noteId", noteId);
        intent.putExtra("notesType", 1);
        intent.putExtra("position", -1);
        intent.putExtra("notification", notification);
        return intent;
    }

    /**
     * No notesType is set, so onCreate takes the default branch and shows exactly this list. The
     * cast throws ClassCastException if the List implementation is not Serializable.
     */
    public static Intent getCallingIntent(Context context, int position, List<Note> notes) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("position", position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("notes", (Serializable) notes);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        // Must follow setContentView, because the injector looks up the pager in the inflated
        // layout and throws if it is absent.
        ButterKnife.inject(this);
        if (getIntent().hasExtra("notification")) {
            ParseAnalytics.trackAppOpenedInBackground(getIntent());
            PushNotificationController.getInstance().clearNotifications();
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Cancels the system notification with id 0, in addition to the controller's own
            // clearing.
            mNotificationManager.cancel(0);
        }
        NotesRepository notesRepository = new NotesRepository(this);
        // Stays 0 when no session is active, so userId and favoriteUserId also default to 0.
        int userIdDefault = 0;
        if (UserSession.getInstance().isSessionActive()) {
            userIdDefault = UserSession.getInstance().getUser().getUserId();
        }
        int userId = getIntent().getExtras().getInt("userId", userIdDefault);
        List<Note> notes;
        // Missing or unknown types, including 0, fall through to the notes passed by
        // getCallingIntent(context, position, notes), or else to the featured notes of userId.
        switch (getIntent().getIntExtra("notesType", 0)) {
            case 1:
                notes = notesRepository.getPublishedNotes(userId);
                break;
            case 2:
                notes = notesRepository.getDraftNotes();
                break;
            case 3:
                notes = notesRepository.getExploreLatestNotes();
                break;
            case 4:
                notes = notesRepository.getExploreInspirationNotes();
                break;
            case 5:
                notes = notesRepository.getExploreLaughNotes();
                break;
            case 6:
                notes = notesRepository.getExploreStoryNotes();
                break;
            case 7:
                notes = notesRepository.getExploreFeelingsNotes();
                break;
            case 8:
                notes = notesRepository.getNewsfeedNotes();
                break;
            case 9:
                // Without a favoriteUserId extra this reads the session user's, or user 0's when no
                // session is active.
                notes = notesRepository.getFavoriteNotes(getIntent().getIntExtra("favoriteUserId", userIdDefault));
                break;
            default:
                notes = getIntent().hasExtra("notes") ? (List<Note>) getIntent().getSerializableExtra("notes")
                        : notesRepository.getFeaturedNotes(userId);
                break;
        }
        int position = getIntent().getIntExtra("position", 0);
        // A result of 0 from getPositionFromId means either the first note or no match, so an
        // unknown noteId opens the first page.
        if (position == -1) {
            position = getPositionFromId(getIntent().getIntExtra("noteId", 0), notes);
        }
        // Clamps an index past the end; for example, position 10 with 4 notes becomes 3. With an
        // empty list it becomes -1, which is why the title code below checks the size first.
        if (position >= notes.size()) {
            position = notes.size() - 1;
        }
        notePagerAdapter = new NotePagerAdapter(getSupportFragmentManager(), notes);
        noteViewPager.setAdapter(notePagerAdapter);
        // Keeps up to three pages on each side of the current one alive.
        noteViewPager.setOffscreenPageLimit(3);
        noteViewPager.setCurrentItem(position);

        if (notes.size() > 0) {
            Note note = notes.get(position);
            getActionBar().setTitle(note.getTitle());
            getActionBar().setSubtitle(getString(R.string.note_author_prefix) + " " + note.getUserUsername());
        } else {
            // A single space is used instead of leaving the title unset.
            getActionBar().setTitle(" ");
            getActionBar().setSubtitle(" ");
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Linear scan that returns the index of the first note whose id matches. With ids [5, 9, 12]
     * and noteId 12 it returns 2; with no match or an empty list it returns 0.
     */
    private int getPositionFromId(int noteId, List<Note> notes) {
        int position = 0;
        for (Note note : notes) {
            if (note.getNoteId() == noteId) {
                return position;
            }
            position++;
        }
        return 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The event name is the same string as TelvibexFragmentActivity.KEY_READ_MODE.
        FlurryAgent.logEvent("Single note selected");
    }

    /**
     * Holds the same list reference that onCreate built and creates one NoteFragment per note on
     * demand. Positions run from 0 to getCount() - 1.
     */
    public class NotePagerAdapter extends FragmentStatePagerAdapter {
        private List<Note> notes;

        public NotePagerAdapter(FragmentManager fm, List<Note> notes) {
            super(fm);
            this.notes = notes;
        }

        @Override
        public Fragment getItem(int position) {
            return NoteFragment.newInstance(notes.get(position));
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page has an empty title.
            return "";
        }

    }
}
