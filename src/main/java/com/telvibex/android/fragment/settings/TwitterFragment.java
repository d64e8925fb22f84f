/*
 * Shows a single settings row whose switch links a Twitter account to the backend or unlinks it,
 * and in share mode it also runs the linking flow itself. Each switch change goes to
 * pressedSettingsSwitch. Turning it on leads to userWantsToLoginWithTwitter, which either sends
 * the held token through sendTwitterTokenToAPI or asks TwitterManager to log in, whose results
 * come back through this fragment's listener methods. Turning it off opens
 * DisconnectDialogFragment, whose confirm button calls unlinkTwitter. All these paths share
 * fromError, which is set just before code flips the switch itself so the listener skips that one
 * change.
 */
package com.telvibex.android.fragment.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.telvibex.R;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.SocialController;
import com.telvibex.java.manager.TwitterManager;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ShareNoteManager;

import retrofit.RetrofitError;

public class TwitterFragment extends BaseFragment implements TwitterManager.TwitterManagerListener {

    private static final String TAG                     = TwitterFragment.class.getSimpleName();
    /**
     * Returned from getCallbackUrl. It is package-private, so other classes in this package can
     * read it.
     */
    static final String         CALLBACK_URL            = "oauth://settings.notegraphytwitter";

    /**
     * Obtained in onCreate with this fragment passed as listener. It supplies the token and secret
     * that sendTwitterTokenToAPI sends.
     */
    private TwitterManager      twitterManager;

    /**
     * A one-shot flag: while it is true, the next switch change is consumed by the listener, which
     * resets it, instead of reaching pressedSettingsSwitch.
     */
    private boolean             fromError;

    /**
     * These fields are package-private so TwitterFragment$$ViewInjector can assign them in inject
     * and null them in reset.
     */
    @InjectView(R.id.setting_title) TextView settingTitle;
    @InjectView(R.id.setting_subtitle) TextView settingSubtitle;
    @InjectView(R.id.setting_switch) Switch     settingSwitch;

    /**
     * Factory for creating instances of this fragment. Use this instead of
     * constructor
     */
    public static TwitterFragment newInstance() {
        TwitterFragment fragment = new TwitterFragment();
        return fragment;
    }

    /**
     * @see android.support.v4.app.Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because this fragment is registered as listener, login outcomes arrive in
        // onTwitterLoggedInSuccess, onTwitterLoggedError or
        // pleaseLaunchThisIntentToRequestLoginToTwitter.
        twitterManager = TwitterManager.getInstance(this);
        twitterManager.onCreate(getActivity().getIntent());

        fromError = false;
    }

    @Override
    protected int getLayoutId() {
        // Uses the shared switch row layout, whose ids are the ones the view injector looks up.
        return R.layout.item_settings_switch;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In share mode the loading dialog appears at once, because linking may start below
        // without any press.
        if (isShareEnabled()) {
            getBaseActivity().showLoadingDialog(getString(R.string.logging_twitter_loading));
        }

        // set UI accordingly
        if (UserSession.getInstance().isTwitterEnabled()) {
            setEnabledUI(true);
        } else {
            setEnabledUI(false);
        }

        // The listener is attached only after the initial setEnabledUI, so restoring the saved
        // state with setChecked is not treated as a press.
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips exactly one change, the one that code rather than the user caused, and
                // clears the flag for the next one.
                if (fromError) {
                    fromError = false;
                } else {
                    pressedSettingsSwitch();
                }
            }
        });

        // In share mode on its first visit, linking starts right away instead of waiting for the
        // user to turn the switch on.
        if (isShareEnabled() && isShareFirstTime()) {
            // if this is an activity started by an intent, and it si the first time
            // start the linking of the social, othwerwise wait for the user to activate
            // the switch

            if (fromError) {
                fromError = false;
            } else {
                userWantsToLoginWithTwitter();
            }
        }
    }

    /**
     * Runs with the switch's new state already applied, so isChecked tells which way the user
     * moved it.
     */
    public void pressedSettingsSwitch() {
        if (settingSwitch.isChecked()) {
            // connect to twitter
            userWantsToLoginWithTwitter();
        } else if (getFragmentManager().findFragmentByTag(TAG) == null) {
            // Asks once: a turned screen restores its dialog, and the switch's restored off state
            // comes here as well.
            // disconnect from twitter
            DisconnectDialogFragment disconnectDialogFragment = new DisconnectDialogFragment();
            // Setting the target lets the dialog reach back to this fragment.
            disconnectDialogFragment.setTargetFragment(this, 0);
            // It is shown under TAG, which is the tag the check above looks for.
            disconnectDialogFragment.show(getFragmentManager(), TAG);
        }
    }

    /**
     * On success, the session's Twitter flag and TwitterManager's token information are cleared
     * and the switch stays off. On failure, the switch is turned back on, with fromError set first
     * so that change does not reopen the disconnect dialog.
     */
    private void unlinkTwitter() {
        if (getBaseActivity() != null) {
            getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));
        }

        SocialController.getInstance().unlinkShareMethod("twitter", new BaseController.ApiResponseCallback<BaseApiResponse>() {

            @Override
            public void onSuccess(BaseApiResponse response) {
                // twitter is now disconnected
                UserSession.getInstance().saveTwitter(false);
                twitterManager.closeAndClearTokenInformation();
                if (getBaseActivity() != null) {
                    getBaseActivity().dismissLoadingDialog();
                }
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                fromError = true;
                if (getBaseActivity() != null) {
                    setEnabledUI(true);
                    getBaseActivity().dismissLoadingDialog();
                    getBaseActivity().showGenericErrorMessage();
                }
            }
        });
    }

    /**
     * Sets up the UI for twitter. If the enabled is true the UI for deactivating
     * the setting is used, otherwise the UI for enabling it is used
     * 
     * @param enabled
     *            indicates whether there is an active connection or not
     */
    private void setEnabledUI(boolean enabled) {
        if (enabled) {
            settingTitle.setText(getString(R.string.settings_twitter_title_enabled));
            settingSubtitle.setText(getString(R.string.settings_twitter_subtitle_enabled));
        } else {
            settingTitle.setText(getString(R.string.settings_twitter_title_disabled));
            settingSubtitle.setText(getString(R.string.settings_twitter_subtitle_disabled));
        }
        // CompoundButton notifies its listener only when setChecked actually changes the state.
        // Callers therefore set fromError only when they know the state will flip.
        settingSwitch.setChecked(enabled);
    }

    /**
     * getBaseActivity is used here without a null check, so this must run only while the fragment
     * is attached, as it is from onViewCreated and the switch listener.
     */
    private void userWantsToLoginWithTwitter() {
        getBaseActivity().showLoadingDialog(getString(R.string.logging_twitter_loading));
        // send the existing token to the server, or log in with twitter first
        if (twitterManager.isSessionValid()) {
            sendTwitterTokenToAPI();
        } else {
            twitterManager.connectToTwitter();
        }
    }

    /**
     * Reached directly when TwitterManager already holds a valid session, or from
     * onTwitterLoggedInSuccess after a fresh login. The token and secret are read before the
     * backend call.
     */
    private void sendTwitterTokenToAPI() {
        String token = twitterManager.getAuthToken();
        String tokenSecret = twitterManager.getAuthTokenSecret();

        if (getBaseActivity() != null) {
            getBaseActivity().showLoadingDialog(getString(R.string.logging_twitter_loading));
        }
        // connect with telvibex backend
        SocialController.getInstance().linkShareMethod("twitter", token, tokenSecret,
                        new BaseController.ApiResponseCallback<BaseApiResponse>() {

                            @Override
                            public void onSuccess(BaseApiResponse response) {
                                // The session records the link before any UI check, so it is kept
                                // even if the fragment has been detached by the time the response
                                // arrives.
                                UserSession.getInstance().saveTwitter(true);
                                // In share mode, success ends the activity with result code 33
                                // instead of updating the switch.
                                if (isShareEnabled() && getBaseActivity() != null) {
                                    // finish this activity and return the twitter result
                                    disableShareWithResult(33);
                                } else {
                                    if (getBaseActivity() != null) {
                                        getBaseActivity().dismissLoadingDialog();
                                        // If the switch is off when linking succeeds, it is turned
                                        // on to match, with the flag set first so the listener
                                        // skips that change.
                                        if (!settingSwitch.isChecked()) {
                                            fromError = true;
                                            setEnabledUI(true);
                                        }
                                    }

                                }
                            }

                            @Override
                            public void onError(RetrofitError retrofitError) {
                                // error while connecting to server
                                twitterManager.closeAndClearTokenInformation();
                                // Set before the switch is turned off below, so that change does
                                // not open the disconnect dialog; only a switch that is on changes.
                                fromError = settingSwitch.isChecked();
                                // The token is cleared and the flag is set before this check, so
                                // both happen even when no activity is left for toasts or UI.
                                if (getBaseActivity() == null) {
                                    return;
                                }
                                // Status 409 gets its own already-linked message. Any other
                                // status, or a failure with no response at all, shows the generic
                                // enable-failed text followed by the Twitter title.
                                if (retrofitError != null && retrofitError.getResponse() != null) {
                                    if (retrofitError.getResponse().getStatus() == 409) {
                                        Toast.makeText(getActivity(), getString(R.string.settings_twitter_already_linked_error),
                                                        Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.toast_error_social_enable) + " "
                                                                        + getString(R.string.title_settings_twitter),
                                                        Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.toast_error_social_enable) + " "
                                                                    + getString(R.string.title_settings_twitter),
                                                    Toast.LENGTH_LONG).show();
                                }
                                // Share mode reports RESULT_CANCELED to the caller; otherwise the
                                // switch is rolled back to off.
                                if (isShareEnabled()) {
                                    disableShareWithResult(Activity.RESULT_CANCELED);
                                } else {
                                    if (getBaseActivity() != null) {
                                        getBaseActivity().dismissLoadingDialog();
                                        setEnabledUI(false);

                                    }
                                }
                            }
                        });
    }

    @Override
    public void onTwitterLoggedInSuccess() {
        // A fresh login goes straight to the backend link.
        sendTwitterTokenToAPI();
    }

    @Override
    public void onTwitterLoggedError(Exception e) {
        // Handled like a backend failure: share mode cancels, and otherwise the error is shown and
        // the switch is turned off.
        if (isShareEnabled()) {
            disableShareWithResult(Activity.RESULT_CANCELED);
        } else {
            if (getBaseActivity() != null) {
                getBaseActivity().dismissLoadingDialog();
                getBaseActivity().showErrorMessage(getString(R.string.logging_twitter_error));
                // The flag is set only when the switch is on, because setEnabledUI(false) notifies
                // the listener only if it changes the state.
                fromError = settingSwitch.isChecked();
                setEnabledUI(false);
            }
        }
    }

    @Override
    public void pleaseLaunchThisIntentToRequestLoginToTwitter(final Intent intent) {
        // The hosting activity is finished right after starting this intent, so nothing in this
        // fragment waits for the login's result.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (isShareEnabled()) {
            ShareNoteManager.getInstance().setIsFirstTime(false);
        }
        startActivity(intent);
        if (getBaseActivity() != null) {
            getBaseActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_CANCELED is handled: the backend link is removed, and in share mode the same
        // code is passed on as the activity's result. Any other code is ignored here.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (getBaseActivity() != null) {
                unlinkTwitter();
            }
            if (isShareEnabled()) {
                disableShareWithResult(resultCode);
            }
        }
    }

    @Override
    public String getCallbackUrl() {
        // Answers the listener's callback URL query with CALLBACK_URL.
        return CALLBACK_URL;
    }

    /**
     * Confirms before unlinking. It is static, so the framework can recreate it; its buttons reach
     * fromError and unlinkTwitter through its target fragment.
     */
    public static class DisconnectDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The target was set by pressedSettingsSwitch before show, and the buttons below
            // depend on it.
            final TwitterFragment host = (TwitterFragment) getTargetFragment();

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // alert_disconnect_social is used as a format string, with the Twitter title filling
            // its placeholder.
            String title = String.format(getString(R.string.alert_disconnect_social), getString(R.string.title_settings_twitter));
            builder.setMessage(title)
                            .setPositiveButton(R.string.alert_disconnect_social_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The switch is already off from the user's press, so
                                    // confirming only has to run the unlink, and only while the
                                    // host is attached.
                                    if (host.getBaseActivity() != null) {
                                        host.unlinkTwitter();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancelling turns the switch back on, so the flag is set
                                    // first to stop that change from reaching
                                    // pressedSettingsSwitch and opening this dialog again.
                                    host.fromError = true;
                                    if (host.getBaseActivity() != null) {
                                        // reset the "enabled" status of twitter
                                        host.setEnabledUI(true);
                                    }
                                }
                            });
            // Create the AlertDialog object and return it
            return builder.create();
        }

    }
}
