/*
 * Shows one published note from a note id and user id passed in the intent. getCallingIntent packs
 * both ids with fixed notesType and position extras, and onCreate rebuilds a bare Note from the
 * ids and hands it to NoteFragment. setActionBarInfo is public, so code holding the full note can
 * fill in the action bar title and author line.
 */
package com.telvibex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.NoteFragment;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;

public class SingleNoteActivity extends BaseActivity {

    public static Intent getCallingIntent(Context context,
                                          int userId, int noteId) {
        Intent i = new Intent(context, SingleNoteActivity.class);
        i.putExtra("userId", userId);
        i.putExtra("noteId", noteId);
        i.putExtra("notesType", 1);
        i.putExtra("position", -1);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_note);
        ButterKnife.inject(this);
        // Only the id, owner and type are set here; the title and author used by setActionBarInfo
        // are not, so the fragment has to get them.
        Note note = new Note();
        note.setNoteId(getIntent().getIntExtra("noteId", 0));
        // When the intent has no userId extra, the id of the logged-in user is used, so a session
        // user must exist.
        note.setUserId(getIntent().getIntExtra("userId", UserSession.getInstance().getUser().getUserId()));
        note.setType("published");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the existing NoteFragment, and adding
        // again would stack a second one in the container.
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NoteFragment.newInstance(note))
                    .commit();
        }
    }

    public void setActionBarInfo(Note note) {
        getActionBar().setTitle(note.getTitle());
        // The subtitle is the localized prefix, one space, then the username, with no other
        // formatting.
        getActionBar().setSubtitle(getString(R.string.note_author_prefix)
                + " " + note.getUserUsername());
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("Single note selected");
    }
}
