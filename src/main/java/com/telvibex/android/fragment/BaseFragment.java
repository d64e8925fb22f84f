/*
 * Base class for the app's fragments. It inflates the layout a subclass names in getLayoutId and
 * injects its views with ButterKnife. It keeps the fragment registered with the default EventBus
 * from onStart to onStop. In onCreate it starts a background GCM registration when no registration
 * id is stored. It also offers helpers that show errors on EditTexts, open dialogs about an
 * unconnected social network or a missing registration, set or clear the two share flags held by
 * the ShareNoteManager singleton, and finish the host activity with a result.
 */
package com.telvibex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telvibex.R;
import com.telvibex.android.activity.BaseActivity;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.GCMRegister;
import com.telvibex.java.util.ShareNoteManager;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    public static final int REQUEST_CODE_ENABLED_NETWORK = 30;
    /**
     * The GCM registration id. It is read in onCreate and replaced when a background registration
     * completes.
     */
    protected String regid;


    /**
     * The application context taken from the host activity, used for the registration lookups, so
     * the background callback does not reference the activity.
     */
    private Context context;
    private GoogleCloudMessaging gcm;


    /**
     * Return the layout id for the fragment
     *
     * @return this fragment layout id
     */
    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is null while the fragment is not attached, and context and gcm are then
        // left unset.
        if (getActivity() != null) {
            context = getActivity().getApplicationContext();
            gcm = GoogleCloudMessaging.getInstance(getActivity());
        }

        // Register for GCM in background if there is no stored registration id
        regid = UserSession.getInstance().getRegistrationId(context);
        // An empty stored id starts registration in the background; a non-empty one is used as it
        // is.
        if (regid.isEmpty()) {
            GCMRegister.registerInBackground(context, new GCMRegister.RegistrationComplete() {
                @Override
                public void onRegistrationComplete() {
                    // The new id is read back from UserSession and sent through
                    // UsersController.savePushToken, but only when it is non-null and non-empty.
                    regid = UserSession.getInstance().getRegistrationId(context);
                    Log.i("token", "new regId " + regid);
                    if (regid != null && !regid.isEmpty()) {
                        UsersController.getInstance().savePushToken(regid);
                    }

                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // Fills the concrete subclass's @InjectView fields from this root view; the subclass's
        // view injector does the binding.
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only while the fragment is started, and onStop unregisters it to
        // match.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gives every subclass at least one onEvent method, which EventBus needs at registration. As
     * an Object handler, it also receives every event posted while the fragment is registered.
     */
    public void onEvent(Object e) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected BaseActivity getBaseActivity() {
        // This is null when the fragment is not attached, and the cast fails if the host is not a
        // BaseActivity.
        return (BaseActivity) getActivity();
    }

    protected void showErrorOnEditText(EditText errorOnEditText, int errorMessageStringResource) {
        showErrorOnEditText(errorOnEditText, errorMessageStringResource, true);
    }

    protected void showErrorOnEditText(EditText errorOnEditText, String errorMessage) {
        showErrorOnEditText(errorOnEditText, errorMessage, true);
    }

    protected void showErrorOnEditText(EditText errorOnEditText, int errorMessageStringResource, boolean moveFocustoEditText) {
        // isAdded guards getString, which needs an attached activity; while detached the call does
        // nothing.
        if (isAdded()) {
            String errorMessage = getString(errorMessageStringResource);

            showErrorOnEditText(errorOnEditText, errorMessage, moveFocustoEditText);
        }
    }

    /**
     * A null EditText or a detached fragment shows nothing. Focus moves to the field only when
     * moveFocustoEditText is true.
     */
    protected void showErrorOnEditText(EditText errorOnEditText, String errorMessage, boolean moveFocustoEditText) {
        if (isAdded()) {
            if (errorOnEditText != null) {
                errorOnEditText.setError(errorMessage);
                if (moveFocustoEditText) {
                    errorOnEditText.requestFocus();
                }
            }
        }
    }

    /**
     * socialNetworkName is put into both the message and the title. The positive button opens
     * socialNetworkActivityClass, and cancel just closes the dialog.
     */
    protected void showDialogSocialNotEnabled(final String socialNetworkName, final Class<? extends Activity> socialNetworkActivityClass) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.alert_connect_social_search, socialNetworkName));
        String titleText = getString(R.string.publishnote_social_not_connected_warning_title, socialNetworkName);
        builder.setTitle(titleText);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.publishnote_social_not_connected_warning_go_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), socialNetworkActivityClass);
                startActivity(intent);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both share flags are set to true before the network's activity starts;
     * disableShareWithResult clears them again.
     */
    protected void enableSocialNetwork(Class<? extends Activity> socialNetworkActivityClass, int requestCode) {
        Intent intent = new Intent(getActivity(), socialNetworkActivityClass);
        ShareNoteManager.getInstance().setShare(true);
        ShareNoteManager.getInstance().setIsFirstTime(true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * TAG is the fragment-manager tag under which the dialog is shown.
     */
    protected void showAccesWarningDialog() {
        AskRegistrationDialogFragment askRegistrationDialog = new AskRegistrationDialogFragment();
        askRegistrationDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Clears both share flags, then finishes the host activity, while there is one, with the given
     * result.
     */
    protected void disableShareWithResult(int result) {
        ShareNoteManager.getInstance().setShare(false);
        ShareNoteManager.getInstance().setIsFirstTime(false);

        // A network's answer may come after its screen has gone; there is none left to finish then.
        if (getBaseActivity() != null) {
            // The result is set before finish so that it reaches the activity that started this
            // one.
            getBaseActivity().setResult(result);
            getBaseActivity().finish();
        }
    }

    /**
     * Reads the share flag set by enableSocialNetwork and cleared by disableShareWithResult.
     */
    protected boolean isShareEnabled() {
        return ShareNoteManager.getInstance().isShare();
    }

    protected boolean isShareFirstTime() {
        return ShareNoteManager.getInstance().isFirstTime();
    }


}
