/*
 * Shared base for the app's screens. It provides a lazily built loading dialog, a full-window
 * spinner and error toasts. While the screen is in the foreground it listens on the default
 * EventBus and shows a toast for generic API errors. It also passes successful results for request
 * code 0 to a GalleryFragment in the container before normal result handling runs.
 */
package com.telvibex.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvibex.R;
import com.telvibex.android.fragment.GalleryFragment;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.util.ShareNoteManager;

import de.greenrobot.event.EventBus;

public class BaseActivity extends TelvibexFragmentActivity {

    @SuppressWarnings("unused")
    private static final String TAG = BaseActivity.class.getSimpleName();

    private ProgressDialog loadingDialog;
    private ProgressBar genericProgressBar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 0 is forwarded, and only when the container
        // currently holds a GalleryFragment; the superclass still receives every result
        // afterwards.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (fragment instanceof GalleryFragment) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with unregistration in onPause, so events reach this screen only
        // between resume and pause; the two calls must stay matched.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus dispatches by the parameter type of this onEvent method; subclasses may override it
     * to replace the generic toast.
     */
    public void onEvent(ApiResponseEvent event) {
        if (event.isGenericError()) {
            showGenericErrorMessage();
        }
    }

    /**
     * The one cached dialog is reused: its message is updated even when it is already visible, and
     * show is called only when it is hidden.
     */
    public void showLoadingDialog(String message) {
        ProgressDialog dialog = getLoadingDialog();
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissLoadingDialog() {
        getLoadingDialog().dismiss();
    }

    /**
     * Created on first use with a Holo dialog theme and a default "loading" text, which
     * showLoadingDialog later replaces.
     */
    public ProgressDialog getLoadingDialog() {
        if (loadingDialog == null) {
            Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog);
            loadingDialog = new ProgressDialog(dialogContext);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        return loadingDialog;
    }

    public void showErrorMessage(final String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    public void showGenericErrorMessage() {
        showErrorMessage(getString(R.string.toast_home_error_connection));
    }

    public void showGenericProgressBar() {
        getGenericProgressBar().setVisibility(View.VISIBLE);
    }

    public void dismissGenericProgressBar() {
        // INVISIBLE only hides the spinner; its wrapper stays attached to the window for later
        // calls to show it.
        getGenericProgressBar().setVisibility(View.INVISIBLE);
    }

    public ProgressBar getGenericProgressBar() {
        // Built once per activity, on the first call, and attached to this activity's root view.
        if (genericProgressBar == null) {
            genericProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            genericProgressBar.setIndeterminate(true);

            // A full-size RelativeLayout with centred gravity wraps the spinner, so the spinner
            // sits in the middle of the window rather than at the top left.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout rl = new RelativeLayout(this);
            rl.setGravity(Gravity.CENTER);
            rl.addView(genericProgressBar);
            // The wrapper is added to the root of the whole view tree, above the activity's own
            // content, so it overlays everything on screen.
            ViewGroup layout = (ViewGroup) findViewById(android.R.id.content).getRootView();
            layout.addView(rl, params);
        }
        return genericProgressBar;
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen ends any sharing flow in progress.
        if (ShareNoteManager.getInstance().isShare()) {
            ShareNoteManager.getInstance().setShare(false);
            ShareNoteManager.getInstance().setIsFirstTime(false);
        }
        super.onBackPressed();
    }

}
