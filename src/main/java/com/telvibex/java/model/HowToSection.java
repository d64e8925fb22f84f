/*
 * A Gson-filled pair of id and name with getters only; a key missing from the JSON leaves its
 * field null.
 */
package com.telvibex.java.model;

import com.google.gson.annotations.SerializedName;

/**
 * A how-to section, only carried from the server to the sections list. Its id is handed on as a
 * string and parsed back to an int when the section's notes are loaded.
 */
public class HowToSection {

    /**
     * Kept as a string so it can go straight into the path of HowToInterface.getNotesForSection.
     */
    @SerializedName("id")
    private String sectionId;
    @SerializedName("name")
    private String name;

    public String getSectionId() {
        return sectionId;
    }

    public String getName() {
        return name;
    }
}
