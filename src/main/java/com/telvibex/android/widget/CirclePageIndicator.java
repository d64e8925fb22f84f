/*
 * Draws a row of dots for a ViewPager's pages and installs itself as the pager's page-change
 * listener, so currentPage follows swipes while the forwarded listener still hears every callback.
 * setViewPager must come before setCurrentItem, which drives the pager directly. The dot count is
 * read from the adapter on every draw, so notifyDataSetChanged only needs to redraw.
 */
package com.telvibex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the bound ViewPager, the current page's dot filled in a stronger colour.
 * Page changes are forwarded to the listener given through setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final int COLOR_PAGE = 0xFFBBBBBB;
    private static final int COLOR_CURRENT_PAGE = 0xFF33B5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 4 dp to pixels; for example, density 2.0 gives 8 px.
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // Replaces any listener already on the pager, so the host's listener must be passed
        // through setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Throws if called before setViewPager, while viewPager is still null.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        // No pager or no adapter counts as zero pages, so nothing is drawn.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one diameter plus vertical padding, resolved against the parent's spec,
        // while the width takes what the parent offers.
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // Dots are centred, with one diameter of space between neighbours.
        float step = 4 * radius;
        // For example, width 300 px, radius 8 and 3 pages give step 32 and first x = (300 - 64) /
        // 2 = 118, so the dots sit at 118, 150 and 182.
        float x = (getWidth() - step * (count - 1)) / 2f;
        // This is the vertical centre of the area inside the padding.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0 to count-1 leaves every dot in the plain colour.
            paint.setColor(i == currentPage ? COLOR_CURRENT_PAGE : COLOR_PAGE);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
