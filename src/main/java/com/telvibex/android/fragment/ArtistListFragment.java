/*
 * Shows the artist list from the local database. onCreate asks ArtistsController for the artists,
 * and the base list fragment loads rows through ArtistsCursorLoader into ArtistsAdapter. The event
 * handlers end pull-to-refresh and, on success, reload the cursor.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.TelvibexFragmentActivity;
import com.telvibex.android.adapter.ArtistsAdapter;
import com.telvibex.java.controller.ArtistsController;
import com.telvibex.java.database.loader.ArtistsCursorLoader;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.event.UpdateUIEvent;

/**
 * List of the artists. The server sends them all at once, so the list has no load-more footer; the
 * controller answers with UpdateUIEvent, or ApiResponseEvent on failure.
 */
public class ArtistListFragment extends TelvibexListFragment {

    public static ArtistListFragment newInstance() {
        return new ArtistListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent(TelvibexFragmentActivity.KEY_ARTISTS_LIST);
        // The request goes out once per fragment creation, before the view exists; the list fills
        // when the UpdateUIEvent answer arrives.
        updateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notes_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These calls must follow super, which builds the list view; clearing the scroll listener
        // drops any loading driven by scrolling.
        getListView().setOnScrollListener(null);
        showFooter(false);
    }

    public void onEvent(UpdateUIEvent event) {
        pullToRefreshLayout.setRefreshComplete();
        updateUI();
    }

    public void onEvent(ApiResponseEvent event) {
        // On failure the spinner stops but the cursor is not reloaded, so the rows already stored
        // stay on screen.
        pullToRefreshLayout.setRefreshComplete();
    }

    @Override
    protected CursorLoader getCursorLoader() {
        return new ArtistsCursorLoader(getActivity());
    }

    @Override
    protected CursorAdapter getCursorAdapter() {
        return new ArtistsAdapter(getActivity());
    }

    @Override
    protected void updateList() {
        // This only starts the request; the rows come from the database once updateUI reloads the
        // cursor.
        ArtistsController.getInstance().getArtists(getActivity());
    }
}
