package com.telvibex.android.adapter;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;

import com.telvibex.java.database.repository.NotesRepository;

/**
 * Abstract cursor-backed base for note lists. It starts with no cursor and no auto-requery, and
 * holds a repository, the currentNotes value and an empty-list flag for its subclasses.
 */
public abstract class NotesAdapter extends CursorAdapter {

    protected NotesRepository notesRepository;
    protected int currentNotes;
    protected boolean emptyList;

    public NotesAdapter(Context context, int currentNotes) {
        super(context, null, false);
        this.currentNotes = currentNotes;
        emptyList = false;
    }
}
