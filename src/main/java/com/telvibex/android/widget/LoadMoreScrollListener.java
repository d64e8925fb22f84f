/*
 * Scroll listener for an AbsListView that asks for the next page once the end of the list is in
 * view while the user scrolls. onScroll forwards to an optional second listener. It then shows the
 * footer progress bar and calls onLoadMore, unless a load is already pending. isLoadingMore blocks
 * further requests until onLoadMoreComplete, which also records the id the load returned.
 */
package com.telvibex.android.widget;

import android.widget.AbsListView;

public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    private static final String TAG = LoadMoreScrollListener.class.getSimpleName();

    /** Mandatory listener to perform loading more elements */
    private final OnLoadMoreListener onLoadMoreListener;


    /**
     * Optional listener that still receives every scroll event, since the list holds this listener
     * in its single scroll-listener slot.
     */
    private AbsListView.OnScrollListener onScrollListener;


    private boolean isLoadingMore = false;
    private int lastIdLoaded;

    public int currentScrollState;

    public LoadMoreScrollListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (onLoadMoreListener != null) {
            // When every item fits on screen there is nothing further to load, so the footer is
            // hidden.
            if (visibleItemCount == totalItemCount) {
                onLoadMoreListener.showFooterProgressBar(false);
            } else {
                // For example, first 15, visible 5 and total 20 give 20 >= 20, so the last row is
                // on screen.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                // The idle check stops onScroll calls caused by layout alone, while the list is
                // not moving, from starting a load.
                if (!isLoadingMore && loadMore && currentScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    onLoadMoreListener.showFooterProgressBar(true);
                    isLoadingMore = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Allows the connector to known if the new loaded elements equals the total elements in resources.
         * @param idLoaded id of the last items loaded from server
     */
    public void onLoadMoreComplete(int idLoaded) {
        // An id of 0 keeps the previous lastIdLoaded and hides the footer. Any other id is stored
        // and leaves the footer shown.
        boolean lastOne = idLoaded == 0;
        
        if(!lastOne) {
            this.lastIdLoaded = idLoaded;
        }
                
        onLoadMoreListener.showFooterProgressBar(!lastOne);
        isLoadingMore = false;
    }

    public void resetLastIdLoaded(){
        this.lastIdLoaded = 0;
    }

    public int getLastIdLoaded(){
        return lastIdLoaded;
    }

    public interface OnLoadMoreListener {

        void showFooterProgressBar(boolean show);

        void onLoadMore();
    }
}
