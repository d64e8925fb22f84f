/*
 * Runs sign-up and log-in with Facebook on the older entry screen. goToFacebook shows a loading
 * dialog, then either logs in with an existing Facebook session or opens one, whose result arrives
 * in onActivityResult. The server's answers come back as EventBus events: a login for an unknown
 * Facebook user turns into a token-only sign-up, and a successful login or sign-up opens
 * MainActivity and finishes this activity. FacebookManager is obtained through getInstance and is
 * given this fragment's lifecycle calls.
 */
package com.telvibex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.NewGenesisActivity;
import com.telvibex.android.activity.SignUpActivity;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.LoginController;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.manager.FacebookManager;
import com.telvibex.java.session.UserSession;

import java.util.Arrays;

/**
 * Entry screen of the older flow outside Chinese, twin of GenesisChineseFragment with Facebook in
 * place of Weibo: sign up with Facebook or e-mail, or log in. GenesisActivity forwards the Facebook
 * login result to onActivityResult.
 */
public class GenesisFragment extends BaseFragment {

    /**
     * This is set in onCreate and used by every handler; onResume, onPause, onDestroy and
     * onSaveInstanceState are forwarded to it in step with this fragment.
     */
    private FacebookManager facebookManager;

    public GenesisFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookManager = FacebookManager.getInstance(getActivity());
        // The same bundle that onSaveInstanceState below fills is handed back here.
        facebookManager.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_genesis;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button_sign_up_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFacebook();
            }
        });
        view.findViewById(R.id.button_sign_up_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SignUpActivity.getCallingIntent(getActivity()));
            }
        });
        view.findViewById(R.id.text_view_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(NewGenesisActivity.getCallingIntent(getActivity()));
            }
        });
    }

    public void goToFacebook() {
        FlurryAgent.logEvent("Facebook register button tapped");
        // The dialog stays up until a login or sign-up answer, a failed or cancelled Facebook
        // login, or an ApiResponseEvent dismisses it.
        getBaseActivity().showLoadingDialog(getString(R.string.logging_facebook_loading));
        // A valid session skips the Facebook login screen, whose result comes back through
        // onActivityResult.
        if (facebookManager.isSessionValid()) {
            loginWithFacebook();
        } else {
            facebookManager.openSessionForRead(getActivity(), Arrays.asList("public_profile", "email"));
        }
    }

    private void loginWithFacebook() {
        // regid comes from the superclass and is passed unchanged; the answer returns as
        // LoginWithSocialNetworksResponseEvent.
        LoginController.getInstance().loginWithFacebook(facebookManager.getFacebookToken(), regid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookManager.onActivityResult(requestCode, resultCode, data);
        // The session is checked again after FacebookManager has processed the result; a valid
        // session goes straight to the server login, with the dialog still shown.
        if (facebookManager.isSessionValid()) {
            loginWithFacebook();
        } else {
            getBaseActivity().dismissLoadingDialog();
            // A cancelled login closes the dialog silently; any other failed result also shows the
            // Facebook error.
            if (resultCode != Activity.RESULT_CANCELED) {
                getBaseActivity().showErrorMessage(getString(R.string.logging_facebook_error));
            }
        }
    }

    public void onEvent(LoginController.LoginWithSocialNetworksResponseEvent event) {
        if (event.isLoginOk()) {
            getBaseActivity().dismissLoadingDialog();
            UserSession.getInstance().saveLoginComingFromFB(true);
            goToMainActivity();
        } else if (event.isUserDoesntExist() && event.getSocialNetwork() == BaseController.SocialNetwork.FACEBOOK) {
            // The dialog stays up through the token-only sign-up that follows.
            SignUpController.getInstance(getActivity()).signUpWithFacebookTokenOnly(facebookManager.getFacebookToken());
        } else {
            getBaseActivity().dismissLoadingDialog();
            // Any other failure, including an unknown user from another network, closes the dialog
            // and shows the generic error.
            getBaseActivity().showGenericErrorMessage();
        }
    }

    public void onEvent(SignUpController.SignUpWithSocialNetworksResponseEvent event) {
        // The dialog is dismissed first because every branch below either ends the flow or leaves
        // the screen.
        getBaseActivity().dismissLoadingDialog();
        if (event.isSignUpOk()) {
            UserSession.getInstance().saveLoginComingFromFB(true);
            goToMainActivity();
        } else if (event.isInvalidToken()) {
            // Clearing the session makes the next tap open a fresh Facebook login, because
            // goToFacebook no longer finds a valid session.
            FacebookManager.closeAndClearFacebookSession();
            getBaseActivity().showErrorMessage(getString(R.string.logging_facebook_error));
        } else if (event.isRequiredParameters() || event.isServerSideValidations()) {
            // The server needs more data: the sign-up form asks for it and keeps the token.
            startActivity(SignUpActivity.getCallingIntentAfterFacebookLogin(getActivity(), facebookManager.getFacebookToken(), event));
        } else {
            getBaseActivity().showGenericErrorMessage();
        }
    }

    public void onEvent(ApiResponseEvent event) {
        // An API failure only closes the dialog; no message is shown here.
        getBaseActivity().dismissLoadingDialog();
    }

    public void goToMainActivity() {
        startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
        // finish() takes this screen off the stack, so back does not return to sign-up.
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        facebookManager.onResume();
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
}
