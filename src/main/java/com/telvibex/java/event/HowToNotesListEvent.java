/*
 * Event with two separate shapes: one holds a section id and a user id, the other holds a notes
 * list. Each constructor leaves the other shape's fields at null or 0.
 */
package com.telvibex.java.event;

import com.telvibex.java.model.Note;

import java.util.List;

public class HowToNotesListEvent {
    private String sectionId;
    private int howToUserId;
    private List<Note> notes;

    public HowToNotesListEvent(List<Note> notes) {
        this.notes = notes;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public HowToNotesListEvent(String section, int howToUserId) {
        this.sectionId = section;
        this.howToUserId = howToUserId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public int getHowToUserId() {
        return howToUserId;
    }
}
