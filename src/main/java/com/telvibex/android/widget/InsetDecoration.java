/*
 * Item decoration that puts the same pixel inset, read once from the recycler_item_insets
 * dimension, on all four sides of every RecyclerView item. When built with hasHeader, the item at
 * position 0 gets no inset.
 */
package com.telvibex.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvibex.R;

public class InsetDecoration extends RecyclerView.ItemDecoration {

    private int mInsets;

    private boolean hasHeader;

    public InsetDecoration(Context context, boolean hasHeader) {
        this.hasHeader = hasHeader;
        mInsets = context.getResources().getDimensionPixelSize(R.dimen.recycler_item_insets);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasHeader) {
            int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewPosition();
            // The header keeps the zero offsets RecyclerView passes in.
            if (pos == 0) {
                return;
            }
        }

        //We can supply forced insets for each item view here in the Rect
        outRect.set(mInsets, mInsets, mInsets, mInsets);
    }

}
