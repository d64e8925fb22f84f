/*
 * Shows one explore list of notes in a two-column staggered grid and requests its pages from the
 * server. The list kind comes from the "filter" argument into currentType. updateList turns
 * currentType into a server list name, stores that name in tag and requests notes after the last
 * loaded id. Paging answers arrive through onEvent, which drops answers meant for other lists
 * before the base class handles them and the UI refreshes. A thank result from another screen is
 * saved and then triggers a fresh request.
 */
package com.telvibex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvibex.R;
import com.telvibex.android.adapter.NotesRecyclerAdapter;
import com.telvibex.android.widget.InsetDecoration;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.database.loader.NotesCursorLoader;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.model.Note;

import java.util.ArrayList;
import java.util.List;

public class ExploreRecycleFragment extends TelvibexRecyclerViewFragment {

    /**
     * The server list of this page, as updateList last asked for it.
     */
    private String tag;

    /**
     * Passes the list kind as the "filter" argument, which onCreate reads back.
     */
    public static ExploreRecycleFragment newInstance(int filter) {
        ExploreRecycleFragment fragment = new ExploreRecycleFragment();
        Bundle args = new Bundle();
        args.putInt("filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without args, currentType keeps its inherited value; with args but no "filter" key,
            // the inspiration list is used.
            currentType = args.getInt("filter", Note.EXPLORE_INSPIRATION_NOTES);
        }
        // The first request is sent at creation, before any view exists.
        updateList();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result is ignored, and request and result codes are not checked.
        if (data != null) {
            Note note = (Note) data.getSerializableExtra("note");
            int kind = data.getIntExtra("kind", 0);
            // Stores the thank of the given kind with the note's own thanks count, then requests
            // the list again.
            NotesController.getInstance().saveNoteThank(getActivity(), note, kind, note.getThanksCount());
            updateList();
        }
    }

    @Override
    public void onEvent(PaginatedUIEvent event) {
        // Every started page hears the answers of all the explore lists; a page is paged only by
        // its own list's.
        if (event.getTag() != null && !event.getTag().equals(tag)) {
            return;
        }
        // Answers with no tag pass the check above, so every page handles them.
        super.onEvent(event);
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notes_recycler, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new InsetDecoration(getActivity().getApplicationContext(), false));
        return rootView;
    }

    @Override
    protected CursorLoader getCursorLoader() {
        return new NotesCursorLoader(getActivity().getApplicationContext(), currentType);
    }

    @Override
    protected void updateList() {
        // Any type not matched below, the inspiration one included, asks for the "inspiration"
        // list.
        String filter = "inspiration";
        switch (currentType) {
            case Note.EXPLORE_LATEST_NOTES:
                filter = "latest";
                break;
            case Note.EXPLORE_LAUGH_NOTES:
                filter = "laugh";
                break;
            case Note.EXPLORE_STORY_NOTES:
                filter = "story";
                break;
            case Note.EXPLORE_FEELINGS_NOTES:
                filter = "feelings";
                break;
        }
        // Requests the page after the last loaded id, or 0 when no scroll listener exists yet.
        int orderId = loadMoreScrollListener == null ? 0 : loadMoreScrollListener.getLastIdLoaded();
        // Set before the request so that its answer passes the tag check in onEvent.
        tag = filter;
        NotesController.getInstance().getExploreNotes(getActivity(), filter, orderId);
    }

    @Override
    protected NotesRecyclerAdapter getAdapter(List<Note> notes) {
        // A null list becomes an empty one; unlike a cached adapter, a new one is built on every
        // call.
        if (notes == null) {
            notes = new ArrayList<>();
        }
        return new NotesRecyclerAdapter(notes, getActivity(), currentType, this, this);
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }
}
