// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (a library not served with this
// API): a FrameLayout holding the pullable views. A downward drag that starts on a pullable view
// scrolled to its top, and goes further than PULL_DISTANCE_DP, finishes a pull (onPullFinished):
// the layout starts refreshing and tells the listener. While refreshing, a thin indeterminate
// progress bar shows at the top; the code ends it with setRefreshComplete or setRefreshing(false).
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private static final int PULL_DISTANCE_DP = 64;

    private final ProgressBar progressBar;
    private final int touchSlop;
    private View[] pullableViews;
    private OnRefreshListener listener;
    private boolean refreshing;

    private float downY;
    private View pulledView;
    private boolean dragging;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This stub shows refresh progress only as this bar at the top of the layout, added in
        // setUp, unlike the library, which shows a header view over the activity's action bar.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
    }

    void setUp(View[] pullableViews, OnRefreshListener listener) {
        this.pullableViews = pullableViews;
        this.listener = listener;
        if (progressBar.getParent() == null) {
            addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP));
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** A pull on the given view has finished: starts a refresh unless one is running. */
    public void onPullFinished(View view) {
        if (!refreshing && listener != null) {
            setRefreshing(true);
            listener.onRefreshStarted(view);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackPull(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Also reached when no child takes the touch: a touch on a pullable view is kept.
        boolean wasDragging = dragging;
        trackPull(event);
        return wasDragging || dragging || pulledView != null;
    }

    private void trackPull(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulledView = pullableViewAt((int) event.getX(), (int) event.getY());
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulledView != null && !dragging && event.getY() - downY > touchSlop
                        && !pulledView.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (dragging && event.getY() - downY >= pullDistance) {
                    onPullFinished(pulledView);
                }
                dragging = false;
                pulledView = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                pulledView = null;
                break;
            default:
                break;
        }
    }

    private View pullableViewAt(int x, int y) {
        Rect rect = new Rect();
        if (pullableViews == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != progressBar && contains(child, x, y, rect)) {
                    return child;
                }
            }
            return null;
        }
        for (View view : pullableViews) {
            if (view != null && contains(view, x, y, rect)) {
                return view;
            }
        }
        return null;
    }

    private boolean contains(View view, int x, int y, Rect rect) {
        if (!view.isShown()) {
            return false;
        }
        view.getDrawingRect(rect);
        try {
            offsetDescendantRectToMyCoords(view, rect);
        } catch (IllegalArgumentException notInThisLayout) {
            return false;
        }
        return rect.contains(x, y);
    }
}
