/*
 * Shows one settings row whose switch links or unlinks the user's Evernote account through the
 * API, and keeps the row in step with the session's Evernote flag. Turning the switch on gets a
 * token, either from a still-valid EvernoteManager session or from a new connection, and sends it
 * with linkShareMethod. Turning it off asks for confirmation in DisconnectDialogFragment and then
 * calls unlinkShareMethod. The fromError flag lets code change the switch without the change
 * listener treating it as a user press. In a share flow, the login starts without a tap on the
 * first pass, and a link attempt ends through disableShareWithResult.
 */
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

import com.evernote.client.android.EvernoteSession;
import com.telvibex.R;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.SocialController;
import com.telvibex.java.manager.EvernoteManager;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ShareNoteManager;

import org.apache.http.HttpStatus;

import retrofit.RetrofitError;

public class EvernoteFragment extends BaseFragment {
    /**
     * Also the fragment-manager tag of the disconnect dialog, which pressedSettingsSwitch looks up
     * so that it never shows a second one.
     */
    private static final String TAG = EvernoteFragment.class.getSimpleName();
    @InjectView(R.id.setting_title)
    TextView settingTitle;
    @InjectView(R.id.setting_subtitle)
    TextView settingSubtitle;
    @InjectView(R.id.setting_switch)
    Switch settingSwitch;
    /**
     * When true, the next switch change is swallowed and the flag is reset. Restoring the switch
     * after a failure or a cancel therefore does not start a new link or unlink.
     */
    public boolean fromError;
    static final String CALLBACK_URL = "oauth://settings.notegraphytwitter";
    private EvernoteManager evernoteManager;
    /**
     * Handed to the manager when a new connection is needed; it stays null until
     * setEvernoteSession is called.
     */
    private EvernoteSession evernoteSession;

    public static EvernoteFragment newInstance() {
        EvernoteFragment fragment = new EvernoteFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared manager is prepared with the current activity before any session check or
        // connection in this fragment uses it.
        evernoteManager = EvernoteManager.getInstance();
        evernoteManager.onCreate(getActivity());
        fromError = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_switch;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The row is filled from the session flag before the listener is attached, so this first
        // setChecked does not count as a press.
        if (UserSession.getInstance().isEvernoteEnabled()) {
            setEnabledUI(true);
        } else {
            setEnabledUI(false);
        }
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

        // On the first pass of a share flow the login starts without the user touching the switch.
        if (ShareNoteManager.getInstance().isShare() && ShareNoteManager.getInstance().isFirstTime()) {
            userWantsToLoginWithEvernote();
        }
    }

    public void pressedSettingsSwitch() {
        if (settingSwitch.isChecked()) {
            userWantsToLoginWithEvernote();
        } else {
            // The confirmation dialog appears only when Evernote is enabled in the session.
            // Switching off otherwise does nothing.
            // Asks once: a turned screen restores its dialog, and the switch's restored off state
            // comes here as well.
            if (UserSession.getInstance().isEvernoteEnabled() && getFragmentManager().findFragmentByTag(TAG) == null) {
                // The dialog gets this fragment as its target, so its buttons can reach this
                // fragment again after both are recreated.
                DisconnectDialogFragment disconnectDialogFragment = new DisconnectDialogFragment();
                disconnectDialogFragment.setTargetFragment(this, 0);
                disconnectDialogFragment.show(getFragmentManager(), TAG);
            }
        }

    }

    private void unlinkEvernote() {
        // Every UI step checks for the activity, because the screen may be gone by the time the
        // call or its callback runs.
        if (getBaseActivity() != null) {
            getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));
        }
        SocialController.getInstance().unlinkShareMethod("evernote", new BaseController.ApiResponseCallback<BaseApiResponse>() {

            @Override
            public void onSuccess(BaseApiResponse response) {
                setEnabledUI(false);
                // With the flag saved as false, a later switch-off no longer opens the
                // confirmation dialog.
                UserSession.getInstance().saveEvernote(false);
                evernoteManager.closeAndClearTokenInformation();
                if (getBaseActivity() != null) {
                    getBaseActivity().dismissLoadingDialog();
                }

            }

            @Override
            public void onError(RetrofitError retrofitError) {
                // Sets fromError before setEnabledUI(true) turns the switch back on, so that
                // change does not start a login; the row again shows the account as linked.
                fromError = true;
                if (getBaseActivity() != null) {
                    if (!settingSwitch.isChecked()) {
                        setEnabledUI(true);
                    }
                    getBaseActivity().dismissLoadingDialog();
                    getBaseActivity().showGenericErrorMessage();
                }
            }
        });
    }


    /**
     * Also sets the switch, which fires the change listener whenever the checked state actually
     * changes. Nothing changes while no activity is attached.
     */
    public void setEnabledUI(boolean enable) {
        if (getBaseActivity() != null) {
            if (enable) {
                settingTitle.setText(getString(R.string.settings_evernote_title_enabled));
                settingSubtitle.setText(getString(R.string.settings_evernote_subtitle_enabled));
            } else {
                settingTitle.setText(getString(R.string.settings_evernote_title_disabled));
                settingSubtitle.setText(getString(R.string.settings_evernote_subtitle_disabled));
            }
            settingSwitch.setChecked(enable);
        }

    }
    private void userWantsToLoginWithEvernote() {
        if (getBaseActivity() != null)
            getBaseActivity().showLoadingDialog(getString(R.string.logging_evernote_loading));
        // A still-valid session skips the connection and sends its token straight away; otherwise
        // the manager connects using the session given through setEvernoteSession.
        if (evernoteManager.isSessionValid()) {
            sendEvernoteTokenToAPI();
        } else {
            evernoteManager.connectToEvernote(evernoteSession);
        }
    }

    private void sendEvernoteTokenToAPI() {
        // Once the first share pass is over, a share flow sends nothing to the API; the loading
        // dialog both callers opened closes, and the row shows off.
        if (!ShareNoteManager.getInstance().isFirstTime() && ShareNoteManager.getInstance().isShare()) {
            if (getBaseActivity() != null) {
                getBaseActivity().dismissLoadingDialog();
            }
            setEnabledUI(false);
            return;
        }
        // The token sent is whatever the manager holds: that of the valid session, or one stored
        // by connectToEvernote.
        String token = evernoteManager.getAuthToken();
        SocialController.getInstance().linkShareMethod("evernote", token, "", new BaseController.ApiResponseCallback<BaseApiResponse>() {
            @Override
            public void onSuccess(BaseApiResponse response) {
                UserSession.getInstance().saveEvernote(true);
                // In a share flow the result goes to disableShareWithResult, and the row is not
                // updated here.
                if (isShareEnabled()) {
                    disableShareWithResult(32);
                } else if (getBaseActivity() != null) {
                    getBaseActivity().dismissLoadingDialog();

                    setEnabledUI(true);
                    if (!settingSwitch.isChecked()) {
                        fromError = true;
                    }
                }
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                fromError = true;
                // Nothing is shown once the screen has been left.
                if (getBaseActivity() != null) {
                    if (retrofitError != null && retrofitError.getResponse() != null) {

                        // A 409 Conflict response gets a message dialog of its own; any other
                        // status, or no response at all, gets the generic enable-failed toast.
                        if (retrofitError.getResponse().getStatus() == HttpStatus.SC_CONFLICT) {
                            getBaseActivity().showErrorMessage(getString(R.string.settings_evernote_already_linked_error));
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.toast_error_social_enable) + " " + getString(R.string.title_settings_evernote), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_error_social_enable) + " " + getString(R.string.title_settings_evernote), Toast.LENGTH_LONG).show();
                    }
                }
                // Outside a share flow, a failed link is also undone on the API side through
                // unlinkEvernote, and the row shows off.
                if (isShareEnabled()) {
                    disableShareWithResult(Activity.RESULT_CANCELED);
                } else if (getBaseActivity() != null) {
                    unlinkEvernote();
                    getBaseActivity().dismissLoadingDialog();
                    setEnabledUI(false);
                }
            }
        });
    }

    public void setEvernoteSession(EvernoteSession evernoteSession) {
        this.evernoteSession = evernoteSession;
    }

    /**
     * Stores a token obtained elsewhere, opens the loading dialog and runs the same API step as a
     * valid session would; the share check at the start of that step still applies.
     */
    public void connectToEvernote(String authToken) {
        evernoteManager.setAuthToken(authToken);
        if (getBaseActivity() != null)
            getBaseActivity().showLoadingDialog(getString(R.string.logging_evernote_loading));
        sendEvernoteTokenToAPI();
    }

    /**
     * Static, so the system can make it again; its buttons act on its target fragment.
     */
    public static class DisconnectDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Read from the target set before show, which the fragment manager keeps across
            // recreation.
            final EvernoteFragment host = (EvernoteFragment) getTargetFragment();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String title = String.format(getString(R.string.alert_disconnect_social), getString(R.string.title_settings_evernote));
            builder.setMessage(title)
                    .setPositiveButton(R.string.alert_disconnect_social_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The user reached this dialog by turning the switch off, so
                            // confirming only needs the unlink call.
                            if (host.getBaseActivity() != null) {
                                host.unlinkEvernote();
                            }
                        }
                    })
                    .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Sets fromError before the row is restored from the session flag, so
                            // turning the switch back on does not start a login.
                            host.fromError = true;
                            if (host.getBaseActivity() != null) {
                                if (UserSession.getInstance().isEvernoteEnabled()) {
                                    host.setEnabledUI(true);
                                } else {
                                    host.setEnabledUI(false);
                                }
                            }

                        }
                    });

            return builder.create();
        }
    }

}
