/*
 * Event carrying an int notes type for the gallery; the code that posts and receives it interprets
 * the value.
 */
package com.telvibex.java.event;

/**
 * Request a change of the type of notes shown in the gallery
 */
public class ChangeGalleryNotesEvent {

    private int notesType;

    public ChangeGalleryNotesEvent(int notesType) {
        this.notesType = notesType;
    }

    public int getNotesType() {
        return notesType;
    }

}
