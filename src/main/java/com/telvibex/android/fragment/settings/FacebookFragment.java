/*
 * Drives a settings screen whose switch links or unlinks the user's Facebook account with the
 * app's backend. Turning the switch on either sends the current session token or starts a login
 * through the hidden LoginButton, which reads public_profile and email. The session status
 * callback then asks once for manage_pages and publish_actions and sends the token through
 * SocialController.linkShareMethod when Facebook is not yet enabled. Turning the switch off asks
 * for confirmation in DisconnectDialogFragment before calling unlinkShareMethod. Lifecycle calls
 * are forwarded to FacebookManager, and four boolean flags keep the callbacks in step; in share
 * mode the activity is finished with a result instead.
 */
package com.telvibex.android.fragment.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.telvibex.R;
import com.telvibex.android.activity.settings.FacebookActivity;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.SocialController;
import com.telvibex.java.manager.FacebookManager;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ShareNoteManager;

import java.util.Arrays;

import retrofit.RetrofitError;

public class FacebookFragment extends BaseFragment {

    /**
     * Also serves as the fragment-manager tag for both dialogs, which pressedSettingsSwitch checks
     * to avoid a second disconnect dialog.
     */
    private final static String TAG = FacebookFragment.class.getSimpleName();

    /**
     * Package-private so the view injector can assign these four fields.
     */
    @InjectView(R.id.setting_title) TextView settingTitle;
    @InjectView(R.id.setting_subtitle) TextView settingSubtitle;
    @InjectView(R.id.setting_switch) Switch settingSwitch;
    @InjectView(R.id.facebook_button) LoginButton realFacebookBtn;

    private Activity activity;
    // Set before a programmatic switch change so the next switch callback is ignored
    private boolean fromError;
    /**
     * True while a link request is in flight; onAttach then leaves the loading dialog showing.
     */
    private boolean sendingToken;
    /**
     * Limits the status callback to a single publish-permission request; a canceled activity
     * result resets it.
     */
    private boolean publishPermissionRequested;
    private FacebookManager facebookManager;
    /**
     * Set when a login or permission activity comes back canceled, so the next session callback is
     * skipped once.
     */
    private boolean canceled;
    private Session.NewPermissionsRequest newPermissionsRequest;

    public static FacebookFragment newInstance() {
        FacebookFragment fragment = new FacebookFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so this fragment-based request replaces the one onAttach
        // built with the activity.
        newPermissionsRequest = new Session.NewPermissionsRequest(this, Arrays.asList("manage_pages", "publish_actions"));
        fromError = false;
        canceled = false;
        publishPermissionRequested = false;
        sendingToken = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback runs on each session state change and uses the flags to pick at most one
        // action.
        facebookManager = FacebookManager.getInstance(getActivity(), new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState sessionState, Exception e) {
                if (canceled) {
                    canceled = false;
                } else {
                    if (facebookManager.isSessionValid()) {
                        // Example: the session is valid, publish permissions are missing and none
                        // were requested, so a request goes out. On the next callback the flag is
                        // already true, so the else branch sends the token even if the permissions
                        // were refused.
                        if (!facebookManager.hasPublishPermissions(Arrays.asList("manage_pages", "publish_actions")) && !publishPermissionRequested) {
                            publishPermissionRequested = true;
                            if (getActivity() != null) {
                                newPermissionsRequest = new Session.NewPermissionsRequest(getActivity(), Arrays.asList("manage_pages", "publish_actions"));
                            }
                            facebookManager.requestNewPublushPermissions(newPermissionsRequest);

                        } else {
                            if (!UserSession.getInstance().isFacebookEnabled()) {
                                sendFacebookTokenToAPI();
                            }
                        }
                    }
                }
            }
        });
        // Must follow getInstance, which registers the status callback this fragment depends on.
        facebookManager.onCreate(savedInstanceState);


        // Share mode starts the login by itself, but only on its first pass and only while
        // Facebook is not enabled.
        if (ShareNoteManager.getInstance().isShare() && ShareNoteManager.getInstance().isFirstTime() && !UserSession.getInstance().isFacebookEnabled()) {
            userWantsToLoginWithFacebook();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Sends the login activity's result to this fragment's onActivityResult. It relies on
        // super.onCreateView having already inflated and bound the views.
        realFacebookBtn.setFragment(this);
        realFacebookBtn.setReadPermissions(Arrays.asList("public_profile", "email"));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        facebookManager.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled login or permission screen drops the session and turns the switch off.
        // Because fromError is not set first, the switch listener runs.
        if (resultCode == FragmentActivity.RESULT_CANCELED) {
            publishPermissionRequested = false;
            canceled = true;
            Session.getActiveSession().closeAndClearTokenInformation();
            getBaseActivity().dismissLoadingDialog();
            settingSwitch.setChecked(false);
            if (ShareNoteManager.getInstance().isShare()) {
                ShareNoteManager.getInstance().setIsFirstTime(false);
                ShareNoteManager.getInstance().setShare(false);
                getBaseActivity().setResult(FragmentActivity.RESULT_CANCELED);
                getBaseActivity().finish();
            }
        }
        // The result is forwarded to the manager only after the local cancel handling, and session
        // validity is read after it.
        facebookManager.onActivityResult(requestCode, resultCode, data);
        if (facebookManager.isSessionValid()) {
            // In share mode the activity ends with RESULT_CANCELED, both here and in the canceled
            // branch above.
            if (ShareNoteManager.getInstance().isShare()) {
                ShareNoteManager.getInstance().setIsFirstTime(false);
                ShareNoteManager.getInstance().setShare(false);
                getBaseActivity().setResult(FragmentActivity.RESULT_CANCELED);
                getBaseActivity().finish();
            } else {
                getBaseActivity().dismissLoadingDialog();
                setEnabledUI(true);
            }
        } else if (resultCode != FragmentActivity.RESULT_CANCELED && getBaseActivity() != null) {
            setEnabledUI(false);
            getBaseActivity().dismissLoadingDialog();
            getBaseActivity().showErrorMessage(getString(R.string.logging_facebook_error));
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // If the fragment is attached while a link request is running, the loading dialog stays
        // until that request answers.
        if (!sendingToken) {
            getBaseActivity().dismissLoadingDialog();
        }

        newPermissionsRequest = new Session.NewPermissionsRequest(this.activity, Arrays.asList("manage_pages", "publish_actions"));

    }

    @Override
    public void onDetach() {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissLoadingDialog();
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        facebookManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        facebookManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookManager.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_facebook;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs before the listener is attached, so the setChecked call inside setEnabledUI
        // cannot start pressedSettingsSwitch.
        if (UserSession.getInstance().isFacebookEnabled()) {
            setEnabledUI(true);
        } else {
            setEnabledUI(false);
        }

        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // One flagged change is swallowed and the flag is cleared, so the next user toggle
                // acts again.
                if (fromError) {
                    fromError = false;
                } else {
                    pressedSettingsSwitch();
                }
            }
        });

    }

    public void pressedSettingsSwitch() {
        // Checked means link. Unchecked means disconnect, unless the user came from a Facebook
        // login, in which case an info dialog is shown and the switch is set back on.
        if (settingSwitch.isChecked()) {
            userWantsToLoginWithFacebook();
        } else if (UserSession.getInstance().getIsUserComingFromFacebookLogin() == false){
            // Asks once: a turned screen restores its dialog, and the switch's restored off state
            // comes here as well.
            if(UserSession.getInstance().isFacebookEnabled() && getFragmentManager().findFragmentByTag(TAG) == null) {
                DisconnectDialogFragment disconnectDialogFragment = new DisconnectDialogFragment();
                disconnectDialogFragment.setTargetFragment(this, 0);
                disconnectDialogFragment.show(getFragmentManager(), TAG);
            }
        } else {
            FacebookLoginDialogFragment facebookDialogFragment = new FacebookLoginDialogFragment();
            facebookDialogFragment.show(getFragmentManager(), TAG);
            setEnabledUI(true);
        }
    }

    private void unlinkFacebook(){
        // In share mode nothing is unlinked and no request is sent.
        if (!ShareNoteManager.getInstance().isShare()) {
            if (getBaseActivity() != null) {
                getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));
            }
            SocialController.getInstance().unlinkShareMethod("facebook", new BaseController.ApiResponseCallback<BaseApiResponse>() {
                @Override
                public void onSuccess(BaseApiResponse response) {
                    // On success the stored status, the Facebook session and the UI all go to
                    // disabled.
                    UserSession.getInstance().saveFacebookEnabledStatus(false);
                    FacebookManager.closeAndClearFacebookSession();
                    if (getBaseActivity() != null) {
                        getBaseActivity().dismissLoadingDialog();
                    }

                    setEnabledUI(false);
                }

                @Override
                public void onError(RetrofitError retrofitError) {
                    // Set before the UI is restored, so a switch change caused by the restore does
                    // not reopen a flow.
                    fromError = true;
                    if (getBaseActivity() != null) {
                        getBaseActivity().dismissLoadingDialog();
                        getBaseActivity().showGenericErrorMessage();
                    }
                    if (UserSession.getInstance().isFacebookEnabled()) {
                        setEnabledUI(true);
                    } else {
                        setEnabledUI(false);
                    }
                }
            });
        }
    }

    private void userWantsToLoginWithFacebook() {
        // Runs when not in share mode, or in share mode only on its first pass. For example, share
        // mode with first-time already false does nothing.
        if ((ShareNoteManager.getInstance().isShare() && ShareNoteManager.getInstance().isFirstTime()) || (!ShareNoteManager.getInstance().isShare())) {
            // Clearing the first-time flag here keeps the share-mode automatic login in
            // onActivityCreated from running again.
            ShareNoteManager.getInstance().setIsFirstTime(false);
            getBaseActivity().showLoadingDialog(getString(R.string.logging_facebook_loading));
            if (facebookManager.isSessionValid()) {
                sendFacebookTokenToAPI();
            } else {
                // Starts the button's login. Its outcome comes back through onActivityResult and
                // the session status callback.
                realFacebookBtn.performClick();
            }
        }
    }

    private void sendFacebookTokenToAPI() {
        sendingToken = true;
        String token = facebookManager.getFacebookToken();
        SocialController.getInstance().linkShareMethod("facebook", token, "", new BaseController.ApiResponseCallback<BaseApiResponse>() {
            @Override
            public void onSuccess(BaseApiResponse response) {
                sendingToken = false;
                UserSession.getInstance().saveFacebookEnabledStatus(true);
                // Share mode hands off with FacebookActivity.REQUEST_CODE_FACEBOOK; otherwise the
                // screen stays and its loading dialog is closed.
                if (isShareEnabled()) {
                    disableShareWithResult(FacebookActivity.REQUEST_CODE_FACEBOOK);
                } else {
                    if (getBaseActivity() != null) {
                        getBaseActivity().dismissLoadingDialog();
                        // The switch can be off when linking began from the status callback rather
                        // than the switch. fromError is set so that turning it on does not call
                        // pressedSettingsSwitch.
                        if (!settingSwitch.isChecked()) {
                            fromError = true;
                            if (getBaseActivity() != null) {
                                setEnabledUI(true);
                            }

                        }
                    }
                }
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                sendingToken = false;
                // The UI is set to disabled below, so fromError keeps that switch change from
                // starting the disconnect path.
                fromError = true;
                UserSession.getInstance().saveFacebookEnabledStatus(false);
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    // HTTP 409 gets its own already-linked message. Every other failure, including
                    // one with no response, gets the generic enable error.
                    if (retrofitError.getResponse().getStatus() == 409) {
                        if (getBaseActivity() != null) {
                            Toast.makeText(getBaseActivity(), getBaseActivity().getString(R.string.settings_facebook_already_linked_error), Toast.LENGTH_LONG).show();
                            setEnabledUI(false);
                        }
                    } else {
                        if (getBaseActivity() != null) {
                            Toast.makeText(getBaseActivity(), getString(R.string.toast_error_social_enable) + " " + getString(R.string.title_settings_facebook), Toast.LENGTH_LONG).show();
                            setEnabledUI(false);
                        }
                    }
                } else {
                    if (getBaseActivity() != null) {
                        Toast.makeText(getBaseActivity(), getString(R.string.toast_error_social_enable) + " " + getString(R.string.title_settings_facebook), Toast.LENGTH_LONG).show();
                        setEnabledUI(false);
                    }
                }
                // Outside share mode a failed link is followed by unlinkFacebook, and the loading
                // dialog is dismissed afterward.
                if (isShareEnabled()) {
                    disableShareWithResult(FragmentActivity.RESULT_CANCELED);
                } else {
                    if (getBaseActivity() != null) {
                        unlinkFacebook();
                        getBaseActivity().dismissLoadingDialog();
                    }
                }
            }
        });
    }

    /**
     * Does nothing once the fragment is detached. setChecked calls the switch listener only when
     * the state changes, so callers set fromError first where needed.
     */
    private void setEnabledUI(boolean enabled) {
        if (getActivity() != null) {
            if (enabled) {
                settingTitle.setText(getString(R.string.settings_facebook_title_enabled));
                settingSubtitle.setText(getString(R.string.settings_facebook_subtitle_enabled));
            } else {
                settingTitle.setText(getString(R.string.settings_facebook_title_disabled));
                settingSubtitle.setText(getString(R.string.settings_facebook_subtitle_disabled));
            }
            settingSwitch.setChecked(enabled);
        }
    }

    /**
     * Static dialogs, so the system can make them again; one that acts on the fragment reaches it
     * as its target fragment. This one only informs. Its single button closes it.
     */
    public static class FacebookLoginDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String title = String.format(getString(R.string.alert_login_with_social), getString(R.string.title_settings_facebook));
            builder.setMessage(title).setPositiveButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            return builder.create();
        }
    }

    /**
     * Confirms a disconnect and acts on the FacebookFragment set as its target.
     */
    public static class DisconnectDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The host comes from the target fragment that pressedSettingsSwitch sets before
            // showing the dialog.
            final FacebookFragment host = (FacebookFragment) getTargetFragment();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String title = String.format(getString(R.string.alert_disconnect_social), getString(R.string.title_settings_facebook));
            builder.setMessage(title).setPositiveButton(R.string.alert_disconnect_social_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming unlinks only while the host has a base activity.
                    if (host.getBaseActivity() != null)
                        host.unlinkFacebook();
                }
            }).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Canceling puts the switch back to the stored status; fromError stops that
                    // change from reopening this dialog.
                    host.fromError = true;
                    if (host.getBaseActivity() != null) {
                        if (UserSession.getInstance().isFacebookEnabled()) {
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
