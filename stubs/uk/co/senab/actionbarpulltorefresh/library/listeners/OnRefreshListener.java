// Stand-in for ActionBar-PullToRefresh's OnRefreshListener (a library not served with this API):
// told when a pull starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    void onRefreshStarted(View view);
}
