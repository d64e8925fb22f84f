/*
 * Holds the note parsed from the note key, plus noteHTML, which has no serialized name and is
 * filled by setNoteHTML unless the reply has a key named noteHTML.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.Note;

public class NoteResponse extends BaseApiResponse {

    @SerializedName("note")
    private Note note;
    private String noteHTML;

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public void setNoteHTML(String noteHTML) {
        this.noteHTML = noteHTML;
    }

    public String getNoteHTML() {
        return noteHTML;
    }
}
