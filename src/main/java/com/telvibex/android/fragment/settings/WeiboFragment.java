package com.telvibex.android.fragment.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.telvibex.android.fragment.WeiboLoginDialogFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.SocialController;
import com.telvibex.java.manager.WeiboManager;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.WeiboAuth;
import com.telvibex.java.session.UserSession;

import retrofit.RetrofitError;

/**
 * Fragment that manages the linking and unlinking of a Weibo account to the
 * TelviBex account. First it checks if the user if logged in or not. If it is
 * not, it opens a login dialog to ask for the Weibo credentials. Once the
 * credentials are validated it it sent to the TelviBex server.
 * 
 */
public class WeiboFragment extends BaseFragment {

    private static final String TAG = WeiboFragment.class.getSimpleName();

    private WeiboLoginDialogFragment loginDialogFragment;
    /**
     * True while a link request waits for its reply. It keeps onAttach from dismissing the loading
     * dialog that request shows.
     */
    private boolean                  sendingToken;
    /**
     * Swallows the single change event that follows a programmatic setChecked, as in the switch
     * listener below.
     */
    private boolean                  fromError;

    @InjectView(R.id.setting_title) TextView settingTitle;
    @InjectView(R.id.setting_subtitle) TextView settingSubtitle;
    @InjectView(R.id.setting_switch) Switch     settingSwitch;

    public static WeiboFragment newInstance() {
        WeiboFragment fragment = new WeiboFragment();
        return fragment;
    }

    /**
     * @see android.support.v4.app.Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendingToken = false;
        fromError = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weibo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On attach, a leftover loading dialog is dismissed unless a link request is still
        // pending.
        if (!sendingToken) {
            getBaseActivity().dismissLoadingDialog();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // check status of account
        if (UserSession.getInstance().isWeiboEnabled()) {
            setEnabledUI(true);
        } else {
            setEnabledUI(false);
        }

        // Attached after the initial setEnabledUI so restoring state on creation does not start a
        // link or unlink.
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (fromError) {
                    fromError = false;
                } else {
                    pressedSettingsSwitch();
                }
            }
        });

        // Built once per view. A successful login goes straight to the backend link.
        loginDialogFragment = WeiboLoginDialogFragment.newInstance(new WeiboLoginDialogFragment.WeiboLoginListener() {
            @Override
            public void onLoginSucces(WeiboAuth weiboAuth) {
                String weiboToken = weiboAuth.getToken();
                // send to TelviBex server
                sendWeiboTokenToApi(weiboToken);
            }

            @Override
            public void onLoginFailed() {
                Toast.makeText(getActivity(), getString(R.string.logging_weibo_error), Toast.LENGTH_LONG).show();
                if (isShareEnabled()) {
                    disableShareWithResult(Activity.RESULT_CANCELED);
                }
            }

            @Override
            public void onCancel() {
                fromError = true; // ignore the next onChecked event
                // if the dialog just got dismissed, it means the user canceled
                // the login
                if (getBaseActivity() != null) {
                    // reset the "enabled" status of weibo based on the previous
                    // status
                    setEnabledUI(settingSwitch.isChecked() ? false : true);
                }
                if (isShareEnabled()) {
                    disableShareWithResult(Activity.RESULT_CANCELED);
                }
            }
        });

        // In share mode an already linked account finishes at once with result code 36. Otherwise
        // login starts on its own only on the first pass.
        if (isShareEnabled()) {
            if (UserSession.getInstance().isWeiboEnabled()) {
                disableShareWithResult(36);
            } else {
                if (isShareFirstTime()) {
                    userWantsToLinkWeibo();
                }
            }
        }
    }

    /**
     * Sets up the UI for Weibo. If the enabled is true the UI for deactivating
     * the setting is used, otherwise the UI for enabling it is used
     * 
     * @param enabled
     *            indicates whether there is an active connection or not
     */
    private void setEnabledUI(boolean enabled) {
        // Skipped while detached, since getString throws when the fragment has no activity.
        if (getActivity() != null) {
            if (enabled) {
                settingTitle.setText(getString(R.string.settings_weibo_title_enabled));
                settingSubtitle.setText(getString(R.string.settings_weibo_subtitle_enabled));
            } else {
                settingTitle.setText(getString(R.string.settings_weibo_title_disabled));
                settingSubtitle.setText(getString(R.string.settings_weibo_subtitle_disabled));
            }
            settingSwitch.setChecked(enabled);
        }
    }

    /**
     * Called when the setting switch changes. This method allows the user to
     * login or deactivate Weibo
     */
    public void pressedSettingsSwitch() {
        if (settingSwitch.isChecked()) {
            userWantsToLinkWeibo();
        } else if (getFragmentManager().findFragmentByTag(TAG) == null) {
            // Asks once: a turned screen restores its dialog, and the switch's restored off state
            // comes here as well.
            // disconnect from weibo
            DisconnectDialogFragment disconnectDialogFragment = new DisconnectDialogFragment();
            disconnectDialogFragment.setTargetFragment(this, 0);
            disconnectDialogFragment.show(getFragmentManager(), TAG);
        }
    }

    /**
     * If the user wants to link the weibo account, it starts the Weibo nogin
     * and then calls sendWeiboTokenToAPI
     */
    private void userWantsToLinkWeibo() {
        // A stored token is sent as is. A null or empty token means the user must log in through
        // the dialog first.
        String weiboToken = WeiboManager.getInstance().getWeiboToken();
        if (weiboToken == null || weiboToken.isEmpty()) {
            // log in with Weibo
            loginDialogFragment.show(getFragmentManager(), "weibo_login");
        } else {
            getBaseActivity().showLoadingDialog(getString(R.string.logging_weibo_loading));
            // connect with telvibex backend
            sendWeiboTokenToApi(weiboToken);
        }
    }

    /**
     * Unlinks on the backend. The enabled flag and token are cleared only once the server
     * confirms.
     */
    private void unlinkWeibo() {
        if (getBaseActivity() != null) {
            getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));
        }
        SocialController.getInstance().unlinkShareMethod("weibo", new BaseController.ApiResponseCallback<BaseApiResponse>() {

            @Override
            public void onSuccess(BaseApiResponse response) {
                // weibo is now disconnected
                UserSession.getInstance().saveWeiboEnabledStatus(false);
                WeiboManager.getInstance().setWeiboToken(null);
                if (getBaseActivity() != null) {
                    getBaseActivity().dismissLoadingDialog();
                }
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                // Set before the switch goes back on, so that change does not start a new link.
                fromError = true;
                if (getBaseActivity() != null) {
                    setEnabledUI(true);
                    getBaseActivity().dismissLoadingDialog();
                    getBaseActivity().showGenericErrorMessage();
                }
            }
        });
    }

    /*****************************************************************************
     * WEIBO
     *****************************************************************************/
    private void sendWeiboTokenToApi(final String weiboToken) {
        // Must be set before any reattach can happen, so onAttach leaves the loading dialog up.
        sendingToken = true;
        if (getBaseActivity() != null) {
            getBaseActivity().showLoadingDialog(getString(R.string.logging_weibo_loading));
        }
        // Weibo links with the token alone; the secret argument is passed empty.
        SocialController.getInstance().linkShareMethod("weibo", weiboToken, "", new BaseController.ApiResponseCallback<BaseApiResponse>() {

            @Override
            public void onSuccess(BaseApiResponse response) {
                sendingToken = false;
                // The token is stored only after the backend accepts it. On error it is cleared,
                // so the next attempt goes through the login dialog.
                WeiboManager.getInstance().setWeiboToken(weiboToken);
                UserSession.getInstance().saveWeiboEnabledStatus(true);
                if (getBaseActivity() != null) {
                    getBaseActivity().dismissLoadingDialog();
                    // A link started automatically in share mode leaves the switch off. Turn it on
                    // quietly.
                    if (!settingSwitch.isChecked()) {
                        fromError = true;
                        setEnabledUI(true);
                    }
                }
                if (isShareEnabled() && getBaseActivity() != null) {
                    // finish this activity and return the weibo result
                    disableShareWithResult(36);
                }

            }

            @Override
            public void onError(RetrofitError retrofitError) {
                sendingToken = false;
                // Set before setEnabledUI(false) below, so turning the switch off does not open
                // the disconnect dialog.
                fromError = true;
                WeiboManager.getInstance().setWeiboToken(null);
                if (getBaseActivity() == null) {
                    return;
                }
                // HTTP 409 (Conflict) gets the already-linked message. Other statuses and
                // responseless failures get the generic enable error.
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    if (retrofitError.getResponse().getStatus() == 409) {
                        Toast.makeText(getActivity(), getString(R.string.settings_weibo_already_linked_error), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_error_social_enable) + " "
                                        + getString(R.string.title_settings_weibo), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_error_social_enable) + " "
                                    + getString(R.string.title_settings_weibo), Toast.LENGTH_LONG).show();
                }
                if (getBaseActivity() != null) {
                    getBaseActivity().dismissLoadingDialog();
                    setEnabledUI(false);
                }
                if (isShareEnabled()) {
                    disableShareWithResult(Activity.RESULT_CANCELED);
                }
            }
        });
    }

    /**
     * Confirms before unlinking. Both the cancel button and dismissal restore the switch from the
     * saved status. Static, so the framework can recreate it; it reaches this screen as its target
     * fragment.
     */
    public static class DisconnectDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final WeiboFragment host = (WeiboFragment) getTargetFragment();

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String title = String.format(getString(R.string.alert_disconnect_social), getString(R.string.title_settings_weibo));
            builder.setMessage(title)
                            .setPositiveButton(R.string.alert_disconnect_social_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (host.getBaseActivity() != null) {
                                        host.unlinkWeibo();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    host.fromError = true;
                                    // Restored only while the session still says linked. If it
                                    // says unlinked, the switch stays off and fromError remains
                                    // set.
                                    if (host.getBaseActivity() != null && UserSession.getInstance().isWeiboEnabled()) {
                                        // reset the "enabled" status of weibo
                                        host.setEnabledUI(true);
                                    }
                                }
                            });
            // Create the AlertDialog object and return it
            return builder.create();
        }

        /**
         * @see android.support.v4.app.DialogFragment#onCancel(android.content.DialogInterface)
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            WeiboFragment host = (WeiboFragment) getTargetFragment();
            // A dismissal by back press or outside tap uses no button. The switch is restored from
            // the saved status, and fromError swallows the resulting change.
            host.fromError = true;
            if (UserSession.getInstance().isWeiboEnabled()) {
                host.setEnabledUI(true);
            } else {
                host.setEnabledUI(false);
            }
        }

    }

}
