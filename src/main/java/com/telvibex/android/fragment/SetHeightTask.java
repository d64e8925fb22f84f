/*
 * Waits the number of milliseconds given as the first parameter off the UI thread. It then sets
 * the fragment's ViewPager height to the web view's vertical scroll range, so the pager fits the
 * page content. NoteFragment starts two of these for each loaded page, after 200 and 500 ms.
 */
package com.telvibex.android.fragment;

import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.telvibex.android.widget.NoteWebView;

class SetHeightTask extends AsyncTask<Integer, Void, Void> {

    final NoteFragment fragment;
    final NoteWebView noteWebView;

    SetHeightTask(NoteFragment fragment, NoteWebView noteWebView) {
        this.fragment = fragment;
        this.noteWebView = noteWebView;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        try {
            // If the sleep is interrupted, the stack trace is printed and the resize still
            // happens, just earlier.
            Thread.sleep(params[0]);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        fragment.viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, noteWebView.getComputeVerticalScrollRange()));
    }
}
