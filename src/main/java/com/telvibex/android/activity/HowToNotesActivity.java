/*
 * Lists the notes of one how-to section in a two-column staggered grid. The intent supplies the
 * section id, which NotesController uses to fetch the section's notes. A HowToNotesListEvent then
 * gives the author's user id, the cursor loader is restarted for that user, and only rows whose
 * section matches are shown. Any ApiResponseEvent ends the refresh indicator and shows a reload
 * button. Thanking a note opens ThanksShareActivity for a result; when it returns, the thanks is
 * saved and the section is fetched again.
 */
package com.telvibex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.telvibex.R;
import com.telvibex.android.activity.createnote.WriteNoteActivity;
import com.telvibex.android.adapter.NotesRecyclerAdapter;
import com.telvibex.android.widget.InsetDecoration;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.database.loader.NotesCursorLoader;
import com.telvibex.java.database.repository.NotesRepository;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.event.HowToNotesListEvent;
import com.telvibex.java.model.Note;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class HowToNotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        NotesRecyclerAdapter.OnClickImageNoteDelegate, NotesRecyclerAdapter.OnThanksDelegate {

    public static Intent getCallingIntent(Context context, String howToSectionId, String sectionName) {
        Intent intent = new Intent(context, HowToNotesActivity.class);
        intent.putExtra("howToSectionId", howToSectionId);
        intent.putExtra("howToSectionName", sectionName);
        return intent;
    }

    /**
     * Set from each HowToNotesListEvent and read when the loader is created; it is 0 before the
     * first event.
     */
    private int howToUserId;

    private String howToSectionId;

    private PullToRefreshLayout pullToRefreshLayout;

    /**
     * The adapter is built around this same list, so it is only cleared and refilled, never
     * replaced, and a notify call is enough to show changes.
     */
    private List<Note> notes;

    private NotesRecyclerAdapter adapter;

    private NotesRepository repository;

    private StaggeredGridLayoutManager layoutManager;

    @InjectView(R.id.howToNotesRecycler)
    RecyclerView recyclerView;

    @InjectView(R.id.howToNotesButtonReload)
    Button bttnReload;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-null result is handled, whatever the request or result code, and it needs a Note
        // under "note"; kind defaults to 0. The superclass is not called, so BaseActivity's
        // forwarding is skipped.
        if (data != null) {
            Note note = (Note) data.getSerializableExtra("note");
            int kind = data.getIntExtra("kind", 0);
            NotesController.getInstance().saveNoteThank(this, note, kind, note.getThanksCount());
            NotesController.getInstance().getNotesForHowToSection(this, howToSectionId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_notes);

        ButterKnife.inject(this);

        Intent intent = getIntent();
        // Both extras are required. finish only schedules closing, so the rest of onCreate still
        // runs with the section id and the pull-to-refresh layout left null.
        if (intent.hasExtra("howToSectionId") && intent.hasExtra("howToSectionName")) {
            howToSectionId = intent.getStringExtra("howToSectionId");
            String sectionName = intent.getStringExtra("howToSectionName");
            getActionBar().setTitle(sectionName);
            // The fetch starts before the grid exists; its results arrive later as events, not as
            // a return value.
            NotesController.getInstance().getNotesForHowToSection(this, howToSectionId);
            pullToRefreshLayout = new PullToRefreshLayout(this);
            ActionBarPullToRefresh.from(this).insertLayoutInto((ViewGroup) this.findViewById(R.id.howToNotesListFrameLayout)).setup(pullToRefreshLayout);
            // The refresh indicator stays on until onLoadFinished, the reload button or an error
            // event ends it.
            pullToRefreshLayout.setRefreshing(true);
        } else {
            Toast.makeText(this, getString(R.string.api_generic_error), Toast.LENGTH_LONG).show();
            finish();
        }
        notes = new ArrayList<Note>();
        // Two columns, scrolling vertically.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new InsetDecoration(getApplicationContext(), false));

        adapter = new NotesRecyclerAdapter(notes, this, 1, this, this);
        recyclerView.setAdapter(adapter);
        
        bttnReload.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Starts a new fetch, hides the button and ends the indicator at once rather than
                // when the data arrives.
                if (howToSectionId != null) {
                    NotesController.getInstance().getNotesForHowToSection(HowToNotesActivity.this, howToSectionId);
                    pullToRefreshLayout.setRefreshComplete();
                    bttnReload.setVisibility(View.GONE);
                }
            }
        });
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_go_to_create_note:
                startActivity(WriteNoteActivity.getCallingIntent(this));
                break;
        }
        return false;
    }
    
    @Override
    public void onClickImage(int position, Note note, int kind) {
        // The grid holds one section of the author's published notes, so the note is opened by
        // its id in that list rather than by its place in the grid.
        startActivity(NoteActivity.getCallingIntent(this, note.getUserId(), note.getNoteId()));
    }
    
    @Override
    public void onThanksNote(boolean isExtendedNote, Note note) {
        // The full note is loaded by id and type before opening the thanks screen; request code 0
        // brings the result back to onActivityResult.
        Intent thanksIntent = ThanksShareActivity.getCallingIntent(this, true, NotesController.getInstance().getNote(this, 
                note.getNoteId(), note.getType()));
        startActivityForResult(thanksIntent, 0);
    }

    @Override
    public void onEvent(final ApiResponseEvent errorEvent) {
        bttnReload.setVisibility(View.VISIBLE);
        pullToRefreshLayout.setRefreshComplete();
        if (errorEvent.isNetworkError()) {
            Toast.makeText(this, getString(R.string.api_generic_error), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.api_generic_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEvent(HowToNotesListEvent event) {
        howToUserId = event.getHowToUserId();
        // Restarting loader 0 drops the old loader, so onCreateLoader runs again and picks up the
        // new user id.
        getSupportLoaderManager().restartLoader(0, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The loader selects all notes of the author; filtering by section happens afterwards in
        // getNotesFromCursor.
        return new NotesCursorLoader(this, Note.ALL_NOTES, howToUserId);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        pullToRefreshLayout.setRefreshComplete();
        notes.clear();
        // The string id is parsed here, for example "12" becomes 12; a non-numeric id makes
        // Integer.valueOf throw NumberFormatException.
        notes.addAll(getNotesFromCursor(cursor, Integer.valueOf(howToSectionId)));
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    /**
     * Walks the cursor from the first row to past the last and keeps notes whose section equals
     * the argument; for rows in sections 3, 5 and 3 with argument 3, two notes are returned. An
     * empty cursor yields an empty list, and the repository is created once and then reused.
     */
    private List<Note> getNotesFromCursor(Cursor cursor, int howToSectionId) {
        if (repository == null) {
            repository = new NotesRepository(this);
        }
        List<Note> mNotes = new ArrayList<Note>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Note note = repository.getNote(cursor, this);
            if (note.getHowToSectionId() == howToSectionId) {
                mNotes.add(note);
            }
            cursor.moveToNext();
        }
        return mNotes;
    }

}
