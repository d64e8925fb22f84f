/*
 * Lists the thanks a note received, reading them from the local store through ThanksCursorLoader
 * and ThanksAdapter while NotesController fetches pages from the server. The note id comes from
 * the arguments set by newInstance. onCreate requests the first page at once, and each paginated
 * UI event refreshes the shown rows.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvibex.R;
import com.telvibex.android.adapter.ThanksAdapter;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.database.loader.ThanksCursorLoader;
import com.telvibex.java.event.PaginatedUIEvent;

/**
 * Paged list of the thanks one note got.
 */
public class ThanksListFragment extends TelvibexListFragment {

    private int noteId;

    public static ThanksListFragment newInstance(int noteId) {
        ThanksListFragment fragment = new ThanksListFragment();
        Bundle args = new Bundle();
        args.putInt("noteId", noteId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before updateList, which needs the note id for its request.
        noteId = getArguments().getInt("noteId");
        // Runs in onCreate, so the fetch starts before the view is built.
        updateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notes_list, container, false);
    }

    @Override
    public void onEvent(PaginatedUIEvent event) {
        super.onEvent(event);
        // After the parent has handled the page, updateUI reloads the rows.
        updateUI();
    }

    @Override
    protected CursorLoader getCursorLoader() {
        return new ThanksCursorLoader(getActivity(), noteId);
    }

    @Override
    protected CursorAdapter getCursorAdapter() {
        return new ThanksAdapter(getActivity(), noteId);
    }

    @Override
    protected void updateList() {
        // 0 asks for the first page; otherwise the next page follows the last loaded thank.
        int lastId = loadMoreScrollListener == null ? 0 : loadMoreScrollListener.getLastIdLoaded();
        NotesController.getInstance().getNoteThanks(getActivity(), noteId, lastId);
    }
}
