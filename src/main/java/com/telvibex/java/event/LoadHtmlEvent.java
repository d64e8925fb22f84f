/*
 * Event pairing an HTML string with the id of the note it belongs to.
 */
package com.telvibex.java.event;

public class LoadHtmlEvent {
    private String html;
    private int noteId;

    public LoadHtmlEvent(int noteId, String html) {
        this.html = html;
        this.noteId = noteId;
    }

    public String getHtml() {
        return html;
    }

    public int getNoteId() {
        return noteId;
    }
}
