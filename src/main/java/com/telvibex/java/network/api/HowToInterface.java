/*
 * The two steps of the how-to screens: first the section list, then the notes of one section,
 * addressed by the section's string id as HowToSection carries it.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.HowToSectionsResponse;
import com.telvibex.java.network.response.NotesResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface HowToInterface {

    @GET("/api/v2/how_to/sections.json")
    void getHowToSections(Callback<HowToSectionsResponse> callback);

    @GET("/api/v2/how_to/sections/{id}/notes.json")
    void getNotesForSection(@Path("id") String sectionId, Callback<NotesResponse> callback);
}
