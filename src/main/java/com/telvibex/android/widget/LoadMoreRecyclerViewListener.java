package com.telvibex.android.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when scrolling comes near the end of a StaggeredGridLayoutManager list.
 */
public class LoadMoreRecyclerViewListener extends RecyclerView.OnScrollListener {

    /** Mandatory listener to perform loading more elements */
    private final OnLoadMoreListener onLoadMoreListener;
    private final StaggeredGridLayoutManager layoutManager;
    private int[] firstVisiblePositions;

    private boolean isLoadingMore = false;
    private int lastIdLoaded;

    public int currentScrollState;
    int visibleItemCount, totalItemCount;


    public LoadMoreRecyclerViewListener(OnLoadMoreListener onLoadMoreListener,
                                        StaggeredGridLayoutManager layoutManager) {
        this.onLoadMoreListener = onLoadMoreListener;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.currentScrollState = newState;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.visibleItemCount = layoutManager.getChildCount();
        this.totalItemCount = layoutManager.getItemCount();
        // After the first call, the previous array is passed in so the layout manager can reuse
        // it.
        this.firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);


        if (onLoadMoreListener != null) {
            // Everything already fits on screen, so there is nothing to page in.
            if (visibleItemCount == totalItemCount) {
                onLoadMoreListener.showProgressBar(false);
            } else {
                // Uses the first visible position of the second span, so the layout needs at least
                // two spans. For example, 6 visible from position 14 of 20 reaches 20 and triggers
                // loading.
                boolean loadMore = visibleItemCount + firstVisiblePositions[1] >= totalItemCount;
                // isLoadingMore blocks repeat requests until onLoadMoreComplete. The idle check
                // stops layout passes without scrolling from starting a load.
                if (!isLoadingMore && loadMore && currentScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    onLoadMoreListener.showProgressBar(true);
                    isLoadingMore = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        }
    }

    /**
     * Allows the connector to known if the new loaded elements equals the total elements in resources.
         * @param idLoaded id of the last items loaded from server
     */
    public void onLoadMoreComplete(int idLoaded) {
        // 0 means nothing more was loaded; in that case lastIdLoaded keeps the previous id. Either
        // way the load is over, so its progress is hidden.
        boolean lastOne = idLoaded == 0;
        
        if(!lastOne) {
            this.lastIdLoaded = idLoaded;
        }
                
        onLoadMoreListener.showProgressBar(false);
        isLoadingMore = false;
    }

    public void resetLastIdLoaded(){
        this.lastIdLoaded = 0;
    }

    public int getLastIdLoaded(){
        return lastIdLoaded;
    }

    public interface OnLoadMoreListener {

        void showProgressBar(boolean show);

        void onLoadMore();
    }

}
