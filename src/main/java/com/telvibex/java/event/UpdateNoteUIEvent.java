/*
 * Event handing a note to views to redraw, passing the reference as given.
 */
package com.telvibex.java.event;

import com.telvibex.java.model.Note;

/**
 * Notifies the view to update note
 */
public class UpdateNoteUIEvent {
    private Note note;

    public UpdateNoteUIEvent(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
