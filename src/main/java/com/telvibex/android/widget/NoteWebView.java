/*
 * Keeps the HTML it was last given, so a tap in photo-collection mode can render the same page
 * again. onTouchEvent records where a touch began and, on a release within the touch slop, reloads
 * the HTML. Every event is still passed to WebView for normal scrolling and links.
 */
package com.telvibex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * Renders one page of a note from its HTML. The page is loaded without a base URL, so
 * onPageFinished reports "about:blank". In photo-collection mode a tap renders the page again,
 * and that page-finished callback is what StyleNoteFragment takes as the request to pick a photo.
 */
public class NoteWebView extends WebView {

    private String html;
    private boolean isPhotoCollection;
    private float downX;
    private float downY;

    public NoteWebView(Context context) {
        super(context);
    }

    public NoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateWithHTML(String html) {
        // The HTML is stored first, so a later tap reloads exactly this page.
        this.html = html;
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Public access to the protected computeVerticalScrollRange: the full height of the content.
     */
    public int getComputeVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public void setIsPhotoCollection(boolean isPhotoCollection) {
        this.isPhotoCollection = isPhotoCollection;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first updateWithHTML there is nothing to reload, so touches are only passed
        // on.
        if (isPhotoCollection && html != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a tap counts; a swipe between pages moves further than the touch slop.
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // The move must stay inside the slop on both axes. For example, with a 16 px
                    // slop, a 10 px move is a tap, but 20 px on either axis is not.
                    if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                        updateWithHTML(html);
                    }
                    break;
            }
        }
        // Always passed on, so the tap check never blocks WebView's own handling.
        return super.onTouchEvent(event);
    }
}
