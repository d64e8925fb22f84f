/*
 * Shows one explore category of notes, chosen by the integer filter passed to newInstance and kept
 * in currentType. updateList maps that type to a filter word and asks NotesController for the next
 * page, while NotesCursorLoader reads notes of the same type. The list refetches on resume and
 * after a thanks result comes back, and it redraws on each PaginatedUIEvent. A ChangeListViewEvent
 * swaps between grid and list adapters and restarts pagination.
 */
package com.telvibex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvibex.R;
import com.telvibex.android.adapter.NotesGridAdapter;
import com.telvibex.android.adapter.NotesListAdapter;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.database.loader.NotesCursorLoader;
import com.telvibex.java.event.ChangeListViewEvent;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.model.Note;

public class ExploreListFragment extends TelvibexListFragment {

    public static ExploreListFragment newInstance(int filter) {
        ExploreListFragment fragment = new ExploreListFragment();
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
            // A missing filter falls back to EXPLORE_INSPIRATION_NOTES; with no arguments at all,
            // currentType keeps its inherited value.
            this.currentType = args.getInt("filter", Note.EXPLORE_INSPIRATION_NOTES);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No data comes back when the started activity is cancelled
        if (data == null) {
            return;
        }
        // The returned intent carries the note and a kind, which defaults to 0. The note's thanks
        // count is saved with them before the list is refetched.
        Note note = (Note) data.getSerializableExtra("note");
        int kind = data.getIntExtra("kind", 0);
        NotesController.getInstance().saveNoteThank(getActivity(), note, kind, note.getThanksCount());
        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again each time the fragment resumes, using the current pagination
        // position.
        updateList();
    }

    @Override
    public void onEvent(PaginatedUIEvent event) {
        super.onEvent(event);
        updateUI();
    }

    public void onEvent(ChangeListViewEvent event) {

        // Pagination restarts so that the new adapter is filled from lastId 0.
        loadMoreScrollListener.resetLastIdLoaded();

        // Each switch builds a fresh adapter for currentType; the grid adapter is used only when
        // the event asks for it.
        if (event.isGridView()) {
            setListAdapter(new NotesGridAdapter(getActivity(), currentType));
        } else {
            setListAdapter(new NotesListAdapter(getActivity(), currentType));
        }
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated without a parent and kept in headerView. Its root must be a
        // TextView for the cast below.
        headerView = inflater.inflate(R.layout.explore_header, null);
        String headerText = "";
        switch (currentType) {
            case Note.EXPLORE_LATEST_NOTES:
                headerText = getString(R.string.explore_tab1_header);
                break;
            case Note.EXPLORE_INSPIRATION_NOTES:
                headerText = getString(R.string.explore_tab2_header);
                break;
            case Note.EXPLORE_LAUGH_NOTES:
                headerText = getString(R.string.explore_tab3_header);
                break;
            case Note.EXPLORE_FEELINGS_NOTES:
                headerText = getString(R.string.explore_tab5_header);
                break;
            // EXPLORE_STORY_NOTES has no case here, so it falls to this branch along with any
            // unknown type.
            default:
                headerText = getString(R.string.explore_tab4_header);
                break;
        }

        ((TextView) headerView).setText(headerText);

        // The returned view is the list layout; the header is only prepared here.
        return inflater.inflate(R.layout.fragment_notes_list, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected CursorLoader getCursorLoader() {
        return new NotesCursorLoader(getActivity(), currentType);
    }

    @Override
    protected void updateList() {
        String filter = "";
        switch (currentType) {
            case Note.EXPLORE_LATEST_NOTES:
                filter = "latest";
                break;
            case Note.EXPLORE_INSPIRATION_NOTES:
                filter = "inspiration";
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
            // Unknown types fetch "inspiration", the same as the onCreate default;
            // EXPLORE_LAUGH_NOTES, for example, maps to "laugh".
            default:
                filter = "inspiration";
                break;
        }

        // A lastId of 0 means no page has been loaded yet; otherwise the request continues after
        // the last loaded id.
        int lastId = loadMoreScrollListener == null ? 0 : loadMoreScrollListener.getLastIdLoaded();
        NotesController.getInstance().getExploreNotes(getActivity(), filter, lastId);
    }

    @Override
    protected CursorAdapter getCursorAdapter() {
        // The fragment starts in list mode, and a ChangeListViewEvent may later replace this
        // adapter with the grid one.
        return new NotesListAdapter(getActivity(), currentType);
    }

}
