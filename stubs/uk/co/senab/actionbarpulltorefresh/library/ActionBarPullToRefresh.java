// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh (a library not served with this
// API): the setup chain the app calls, ending in PullToRefreshLayout.setup.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        // The activity is dropped in this stub, unlike the library, which keeps it to place its
        // pull header over the action bar.
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private ViewGroup insertInto;
        private View[] pullableViews;
        private OnRefreshListener listener;

        SetupWizard() {
        }

        /** At setup, the group's children move into the layout, which takes their place. */
        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            insertInto = viewGroup;
            return this;
        }

        /** Without this, every child of the layout is pullable. */
        public SetupWizard theseChildrenArePullable(View... views) {
            pullableViews = views;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            if (insertInto != null) {
                while (insertInto.getChildCount() > 0) {
                    View child = insertInto.getChildAt(0);
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    insertInto.removeViewAt(0);
                    layout.addView(child, params);
                }
                insertInto.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layout.setUp(pullableViews, listener);
        }
    }
}
