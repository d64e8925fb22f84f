/*
 * Provides a base list screen that shows a CursorAdapter fed by a single loader with id 0, plus
 * pull-to-refresh and a load-more footer. Subclasses supply the loader, the adapter and
 * updateList, which fetches data; updateUI restarts the loader so the list requeries. EventBus
 * events, received only between onResume and onPause, finish paging, request refreshes and stop
 * the refresh spinner.
 */
package com.telvibex.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telvibex.R;
import com.telvibex.android.widget.LoadMoreScrollListener;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.event.RefreshListEvent;
import com.telvibex.java.event.StopLoadingUIEvent;

import de.greenrobot.event.EventBus;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class TelvibexListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, OnRefreshListener {

	protected PullToRefreshLayout pullToRefreshLayout;

	protected LoadMoreScrollListener loadMoreScrollListener;

	protected View headerView;

	protected ProgressBar progressBarLoadMore;

	protected int currentType;

	/** A restart's result is on its way; updates asked for meanwhile wait for it. */
	private boolean reloading;

	/**
	 * Set when updateUI is called while a reload is pending; onLoadFinished then restarts once
	 * more, so several calls during one load collapse into a single extra reload.
	 */
	private boolean reloadAgain;

	@Override
	public void onResume() {
		super.onResume();
		// Registration lasts only while resumed, so events posted while the screen is paused are
		// not delivered here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		// Ends the refresh spinner so it is not left running while the screen is away.
		pullToRefreshLayout.setRefreshComplete();
	}

	public void onEvent(PaginatedUIEvent event) {
		// Passes the last id loaded so the scroll listener can ask for the next page from there.
		loadMoreScrollListener.onLoadMoreComplete(event.getLastId());
	}

	public void onEvent(RefreshListEvent event) {
		updateList();
	}

	public void onEvent(StopLoadingUIEvent event) {
		pullToRefreshLayout.setRefreshComplete();
	}

	/**
	 * changeCursor closes the previous cursor, so rows from an earlier load are released here.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		((CursorAdapter) getListAdapter()).changeCursor(cursor);
		// The flag is cleared before reloadAgain is checked, so the deferred updateUI call
		// actually restarts the loader instead of deferring again.
		reloading = false;
		if (reloadAgain) {
			reloadAgain = false;
			updateUI();
		}
	}

	/**
	 * A null cursor makes the adapter drop and close its cursor before the loader discards it.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		((CursorAdapter) getListAdapter()).changeCursor(null);
	}

	@Override
	public void onRefreshStarted(View view) {
		// Pulling to refresh resets paging, so loading starts again from the first page.
		loadMoreScrollListener.resetLastIdLoaded();
		updateList();
	}

	protected void showFooter(boolean show) {
		progressBarLoadMore.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void updateUI() {
		// Loader id 0 must match initLoader in onActivityCreated, or a second loader would be
		// created instead of replacing the first. Restarting keeps the rows shown until the new
		// ones come. support-v4's restartLoader drops a restart that comes while another's result
		// is on its way, so such an update waits for that result and restarts then.
		if (reloading) {
			reloadAgain = true;
			return;
		}
		reloading = true;
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewGroup viewGroup = (ViewGroup) view;

		pullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

		ActionBarPullToRefresh
				.from(getActivity())
				.insertLayoutInto(viewGroup)
				.theseChildrenArePullable(getListView(),
						getListView().getEmptyView()).listener(this)
				.setup(pullToRefreshLayout);
		// The spinner shows from the start until a StopLoadingUIEvent or onPause ends it.
		pullToRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		RelativeLayout footerView = (RelativeLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.layout_load_more_footer, null,
				false);

		progressBarLoadMore = (ProgressBar) footerView
				.findViewById(R.id.load_more_progressBar);

		loadMoreScrollListener = new LoadMoreScrollListener(
				new LoadMoreScrollListener.OnLoadMoreListener() {

					@Override
					public void showFooterProgressBar(boolean show) {
						showFooter(show);
					}

					@Override
					public void onLoadMore() {
						updateList();
					}
				});

		// Subclasses must set headerView before this runs; header and footer are added before
		// setListAdapter, since ListView before API 19 refuses them once an adapter is set.
		if (headerView != null) {
			getListView().addHeaderView(headerView);
		}

		getListView().addFooterView(footerView);
		getListView().setOnScrollListener(loadMoreScrollListener);

		setListAdapter(getCursorAdapter());
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return getCursorLoader();
	}

	protected abstract CursorLoader getCursorLoader();

	protected abstract CursorAdapter getCursorAdapter();

	protected abstract void updateList();
}
