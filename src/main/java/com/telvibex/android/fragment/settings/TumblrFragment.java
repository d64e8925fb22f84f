/*
 * Runs the settings switch that links or unlinks the user's Tumblr account, and the same flow when
 * opened from note sharing. Turning the switch on logs in through TumblrManager if its session is
 * not valid, then sends the token pair to SocialController.linkShareMethod. Turning it off asks
 * for confirmation in DisconnectDialogFragment, then calls unlinkShareMethod. Each outcome is
 * saved with UserSession.saveTumblr and, in share mode, reported back through
 * disableShareWithResult. The fromError flag lets code change the switch without the listener
 * treating that change as a user press.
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
import com.telvibex.java.manager.TumblrManager;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ShareNoteManager;

import retrofit.RetrofitError;

public class TumblrFragment extends BaseFragment implements TumblrManager.TumblrManagerListener {

    private static final String TAG = TumblrFragment.class.getSimpleName();

    @InjectView(R.id.setting_title)
    TextView settingTitle;
    @InjectView(R.id.setting_subtitle)
    TextView settingSubtitle;
    @InjectView(R.id.setting_switch)
    Switch settingSwitch;
    private TumblrManager tumblrManager;
    // Set before changing the switch from code, so the listener skips the next change
    private boolean fromError;

    public static TumblrFragment newInstance() {
        TumblrFragment fragment = new TumblrFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance takes this fragment as its listener, so login results come back through the
        // TumblrManagerListener methods below.
        tumblrManager = TumblrManager.getInstance(this);
        tumblrManager.onCreate(getActivity().getIntent());
        fromError = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_switch;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In share mode the loading dialog is up before any login below starts.
        if (isShareEnabled() && getBaseActivity() != null) {
            getBaseActivity().showLoadingDialog(getString(R.string.logging_tumblr_loading));
        }
        // setEnabledUI runs before the listener is attached, so setting the switch from the saved
        // state is not seen as a press.
        if (UserSession.getInstance().isTumblrEnabled()) {
            setEnabledUI(true);
        } else {
            setEnabledUI(false);
        }
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is used up by one change, so only the change made right after it was
                // set is skipped.
                if (fromError) {
                    fromError = false;
                } else {
                    pressedSettingsSwitch();
                }
            }
        });
        // The first share-mode visit starts login straight away, without a press.
        if (isShareEnabled() && isShareFirstTime()) {
            userWantsToLoginWithTumblr();
        }
    }

    public void pressedSettingsSwitch() {
        // Reads the switch's new state: on starts login, off asks before unlinking.
        if (settingSwitch.isChecked()) {
            userWantsToLoginWithTumblr();
        } else if (getFragmentManager().findFragmentByTag(TAG) == null) {
            // Asks once: a turned screen restores its dialog, and the switch's restored off state
            // comes here as well.
            DisconnectDialogFragment disconnectDialogFragment = new DisconnectDialogFragment();
            disconnectDialogFragment.setTargetFragment(this, 0);
            disconnectDialogFragment.show(getFragmentManager(), TAG);
        }
    }

    /**
     * Confirms the unlink. Cancelling turns the switch back on without starting a login. Static,
     * so the framework can recreate it; it reaches this screen as its target fragment.
     */
    public static class DisconnectDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The host is looked up each time the dialog is built, so a recreated dialog reaches
            // the current fragment.
            final TumblrFragment host = (TumblrFragment) getTargetFragment();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String title = String.format(getString(R.string.alert_disconnect_social),
                    getString(R.string.title_settings_tumblr));
            builder.setMessage(title)
                    .setPositiveButton(R.string.alert_disconnect_social_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Unlinking uses the host's activity for its loading dialog, so it
                            // runs only while the host is attached.
                            if (host.getBaseActivity() != null) {
                                host.unlinkTumblr();
                            }
                        }
                    })
                    .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Set before setEnabledUI(true) turns the switch back on, so the
                            // listener skips that change and does not start a login.
                            host.fromError = true;
                            if (host.getBaseActivity() != null) {
                                host.setEnabledUI(true);
                            }
                        }
                    });

            return builder.create();
        }
    }

    private void unlinkTumblr() {
        // The loading dialog stays up until one of the callbacks below dismisses it.
        getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));
        SocialController.getInstance().unlinkShareMethod("tumblr",
                new BaseController.ApiResponseCallback<BaseApiResponse>() {
                    @Override
                    public void onSuccess(BaseApiResponse response) {
                        // On success both the saved state and the manager's stored tokens are
                        // cleared; the switch is already off from the press.
                        UserSession.getInstance().saveTumblr(false);
                        tumblrManager.closeAndClearTokenInformation();
                        if (getBaseActivity() != null) {
                            getBaseActivity().dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(RetrofitError retrofitError) {
                        // The server kept the link, so the switch goes back on, and the flag makes
                        // the listener skip that change.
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
     * Sets the title, subtitle and switch together. setChecked calls the listener only when the
     * state really changes, so callers set fromError only in that case.
     */
    private void setEnabledUI(boolean enable) {
        if (enable) {
            settingTitle.setText(getString(R.string.settings_tumblr_title_enabled));
            settingSubtitle.setText(getString(R.string.settings_tumblr_subtitle_enabled));
        } else {
            settingTitle.setText(getString(R.string.settings_tumblr_title_disabled));
            settingSubtitle.setText(getString(R.string.settings_tumblr_subtitle_disabled));
        }
        settingSwitch.setChecked(enable);
    }

    private void userWantsToLoginWithTumblr() {
        getBaseActivity().showLoadingDialog(getString(R.string.logging_tumblr_loading));
        // A valid stored session skips the login screen and goes straight to linking.
        if (tumblrManager.isSessionValid()) {
            sendTumblrTokenToAPI();
        } else {
            // The login result comes back through onTumblrLoggedInSuccess or onTumblrLoggedError.
            tumblrManager.connectToTumblr();
        }
    }

    private void sendTumblrTokenToAPI() {
        String token = tumblrManager.getAuthToken();
        String tokenSecret = tumblrManager.getAuthTokenSecret();
        if (getBaseActivity() != null) {
            // Shown here as well because this method is also reached from onTumblrLoggedInSuccess.
            getBaseActivity().showLoadingDialog(getString(R.string.logging_tumblr_loading));
        }
        SocialController.getInstance().linkShareMethod("tumblr", token, tokenSecret,
                new BaseController.ApiResponseCallback<BaseApiResponse>() {
                    @Override
                    public void onSuccess(BaseApiResponse response) {
                        // Saved before the attach check, so the link state is kept even when the
                        // screen is gone.
                        UserSession.getInstance().saveTumblr(true);
                        if (getBaseActivity() != null) {
                            getBaseActivity().dismissLoadingDialog();
                            // When linking started from share mode or a stored session, the switch
                            // may still be off; it is turned on with the flag set so no second
                            // login starts.
                            if (!settingSwitch.isChecked()) {
                                fromError = true;
                                setEnabledUI(true);
                            }
                        }
                        if (isShareEnabled() && getBaseActivity() != null) {
                            disableShareWithResult(35);
                        }
                    }

                    @Override
                    public void onError(RetrofitError retrofitError) {
                        // A failed link clears both the saved state and the manager's stored
                        // tokens.
                        UserSession.getInstance().saveTumblr(false);
                        tumblrManager.closeAndClearTokenInformation();
                        if (getBaseActivity() == null) {
                            return;
                        }
                        // With no HTTP response, as on a network failure, the same toast is shown
                        // as for any status other than 409.
                        if (retrofitError != null && retrofitError.getResponse() != null) {
                            // 409: this Tumblr account is already linked
                            if (retrofitError.getResponse().getStatus() == 409) {
                                getBaseActivity().showErrorMessage(getString(R.string.settings_tumblr_already_linked_error));
                            } else {
                                Toast.makeText(getActivity(),
                                        getString(R.string.toast_error_social_enable) + " " + getString(R.string.title_settings_tumblr),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.toast_error_social_enable) + " " + getString(R.string.title_settings_tumblr),
                                    Toast.LENGTH_LONG).show();
                        }
                        if (getBaseActivity() != null) {
                            getBaseActivity().dismissLoadingDialog();
                            // Only a switch that is on changes here, and that change takes the flag.
                            fromError = settingSwitch.isChecked();
                            setEnabledUI(false);
                        }
                        if (isShareEnabled()) {
                            // Share mode gets RESULT_CANCELED when the link fails.
                            disableShareWithResult(Activity.RESULT_CANCELED);
                        }
                    }
                });
    }

    @Override
    public void onTumblrLoggedInSuccess() {
        sendTumblrTokenToAPI();
    }

    @Override
    public void onTumblrLoggedError(Exception e) {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissLoadingDialog();
            getBaseActivity().showErrorMessage(getString(R.string.logging_tumblr_error));
            // Same flag rule as in the link error path: the flag is set only if
            // setEnabledUI(false) will really change the switch.
            fromError = settingSwitch.isChecked();
            setEnabledUI(false);
        }
    }

    @Override
    public void pleaseLaunchThisIntentToRequestLoginToTumblr(Intent intent) {
        if (isShareEnabled()) {
            // Marks the share-mode first visit as used before the login screen opens.
            ShareNoteManager.getInstance().setIsFirstTime(false);
        }
        // TumblrManager.REQUEST_CODE is the request code for the login screen. onActivityResult
        // below reacts to the result code alone.
        startActivityForResult(intent, TumblrManager.REQUEST_CODE);
        if (getBaseActivity() != null) {
            getBaseActivity().finish();
        }
    }

    /**
     * Handed to TumblrManager through getCallbackUrl.
     */
    static final String CALLBACK_URL = "oauth://settings.notegraphytumblr";

    @Override
    public String getCallbackUrl() {
        return CALLBACK_URL;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result unlinks, whatever its requestCode; other result codes do nothing
        // here.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (getBaseActivity() != null) {
                unlinkTumblr();
            }
            if (isShareEnabled()) {
                // In share mode the cancel is passed on unchanged as RESULT_CANCELED.
                disableShareWithResult(resultCode);
            }
        }
    }
}
