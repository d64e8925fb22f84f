/*
 * Reads the notes array into a list of Note objects, null when the key is absent.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.Note;

import java.util.List;

public class NotesResponse extends BaseApiResponse {


    @SerializedName("notes")
    public List<Note> notes;

    public List<Note> getNotes() {
        return notes;
    }
}
