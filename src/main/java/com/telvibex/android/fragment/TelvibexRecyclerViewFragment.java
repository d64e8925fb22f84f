/*
 * Shows notes in a RecyclerView with a staggered grid, loaded by a single loader with id 0. Each
 * load result is copied by getNotesFromCursor into one reused Note list, and the subclass builds
 * the adapter over it. Subclasses provide the loader, the adapter, updateList and hasHeader, and
 * recyclerView must be set by the time onViewCreated runs, since pull-to-refresh and the scroll
 * listener use it. EventBus events received while resumed finish paging, request refreshes and
 * stop the spinner; taps open NoteActivity or ThanksShareActivity.
 */
package com.telvibex.android.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.telvibex.android.activity.NoteActivity;
import com.telvibex.android.activity.ThanksShareActivity;
import com.telvibex.android.adapter.NotesRecyclerAdapter;
import com.telvibex.android.widget.LoadMoreRecyclerViewListener;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.database.repository.NotesRepository;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.event.RefreshListEvent;
import com.telvibex.java.event.StopLoadingUIEvent;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * RecyclerView counterpart of TelvibexListFragment. Cursor rows are copied into Note objects, so
 * the adapter never holds the cursor itself.
 */
public abstract class TelvibexRecyclerViewFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, OnRefreshListener,
		NotesRecyclerAdapter.OnClickImageNoteDelegate, NotesRecyclerAdapter.OnThanksDelegate {

	protected PullToRefreshLayout pullToRefreshLayout;

	protected LoadMoreRecyclerViewListener loadMoreScrollListener;

	protected int currentType;

	RecyclerView recyclerView;

	/**
	 * One list instance is reused across loads: getNotesFromCursor clears and refills it, and the
	 * first adapter is given this same instance.
	 */
	private List<Note> mNotes;

    private NotesRepository repository;
    
    StaggeredGridLayoutManager layoutManager;
    
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		pullToRefreshLayout.setRefreshComplete();
	}

	public void onEvent(PaginatedUIEvent event) {
		loadMoreScrollListener.onLoadMoreComplete(event.getLastId());
	}

	public void onEvent(RefreshListEvent event) {
		updateList();
	}

	public void onEvent(StopLoadingUIEvent event) {
		pullToRefreshLayout.setRefreshComplete();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return getCursorLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
          // The first load creates the adapter; later loads refill the same list and only notify
          // the existing adapter.
          if(recyclerView.getAdapter() == null){
        	  recyclerView.setAdapter(getAdapter(getNotesFromCursor(cursor)));
        	  recyclerView.getAdapter().notifyDataSetChanged();
          }else{
        	  mNotes = getNotesFromCursor(cursor);
        	  recyclerView.getAdapter().notifyDataSetChanged();
          }
          

	}
		

	@Override
	public void onClickImage(int position, Note note, int notesType) {
		// Adapter positions count the header slot, so one is subtracted when hasHeader is true:
		// tapping position 3 with a header opens note index 2.
		int notePosition = hasHeader() ? position-1 : position;
		startActivity(NoteActivity.getCallingIntent(getActivity(), note.getUserId(), note.getFavoriteUserId(), notesType, notePosition));

		// Logs an analytics event when a note is opened with no active session.
		if (!UserSession.getInstance().isSessionActive()) {
			FlurryAgent.logEvent("Open Explore tried to see note info");
		}
	}

	@Override
	public void onThanksNote(boolean thanksNoShare, Note note) {
    	// The note is fetched again by id and type through NotesController instead of passing the
    	// adapter's copy.
    	Intent thanksIntent = ThanksShareActivity.getCallingIntent(
				getActivity(),
				true,
				NotesController.getInstance().getNote(getActivity(), note.getNoteId(),
						note.getType()));
		startActivityForResult(thanksIntent, 0);	
	}

	/**
	 * Nothing to release, because the adapter holds Note objects rather than the cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {

	}

	@Override
	public void onRefreshStarted(View view) {
		// Pulling to refresh resets paging, so loading starts again from the first page.
		loadMoreScrollListener.resetLastIdLoaded();
		updateList();
	}

	protected void showProgress(boolean show) {
		// Load-more progress reuses the pull-to-refresh spinner, as this screen has no footer.
		pullToRefreshLayout.setRefreshing(show);
	}

	/**
	 * The loader is destroyed and made anew rather than restarted: support-v4's restartLoader,
	 * called again while a load's result is on its way, queues a loader that never starts, and the
	 * grid stays as it was.
	 */
	public void updateUI() {
		getLoaderManager().destroyLoader(0);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewGroup viewGroup = (ViewGroup) view;

		pullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

		ActionBarPullToRefresh
				.from(getActivity()).insertLayoutInto(viewGroup)
				.theseChildrenArePullable(recyclerView)
				.listener(this)
				.setup(pullToRefreshLayout);
		pullToRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadMoreScrollListener = new LoadMoreRecyclerViewListener(
				new LoadMoreRecyclerViewListener.OnLoadMoreListener() {

					@Override
					public void showProgressBar(boolean show) {
						showProgress(show);
					}

					@Override
					public void onLoadMore() {
						updateList();
					}
				},(StaggeredGridLayoutManager) recyclerView.getLayoutManager() );


		recyclerView.setOnScrollListener(loadMoreScrollListener);

		getLoaderManager().initLoader(0, null, this);
	}

	protected abstract CursorLoader getCursorLoader();

	protected abstract void updateList();
    
	protected abstract NotesRecyclerAdapter getAdapter(List<Note> notes);
	
	protected abstract boolean hasHeader(); 
	
	 
	private List<Note> getNotesFromCursor(Cursor cursor){
		
		// The repository is created on the first load and kept for later ones.
		if(repository == null){
			repository = new NotesRepository(getActivity());
		}
		
		if(mNotes == null){
        	mNotes = new ArrayList<Note>();
        }else{
        	mNotes.clear();
        }
        
        // Placeholder entry that the adapter renders as the list header
        if(hasHeader()){
        	Note headerNote = new Note();
        	headerNote.setType("header");        	
        	mNotes.add(headerNote);
        }
        	
        // On an empty cursor moveToFirst leaves isAfterLast true, so the loop adds nothing and
        // only the header entry, if any, remains.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
    		// NotesRepository turns the current row into a Note; the cursor itself stays with the
    		// loader.
    		mNotes.add(repository.getNote(cursor, getActivity()));
    		cursor.moveToNext();
    	}
        
    	return mNotes;
	}
}
