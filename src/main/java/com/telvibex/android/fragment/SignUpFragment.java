/*
 * Validates an e-mail, username and password form and sends it to SignUpController, choosing the
 * controller call by which social-network token the host activity's intent carries. On a fresh
 * start, onViewCreated prefills the form from an earlier social sign-up response and from a Weibo
 * username in the same intent. attemptSignUp checks the fields in order and stops at the first
 * failure; otherwise it shows a loading dialog that either onEvent closes. A successful response
 * opens MainActivity and finishes this screen, while failures show the server's message, its
 * per-field messages joined by line, or a generic error.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.SignUpActivity;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.model.User;

import java.util.ArrayList;

/**
 * Single-form sign-up of the older flow (e-mail, username, password). A Facebook, Twitter or Weibo
 * token passed to SignUpActivity is sent with the form, and the data that network gave prefills it.
 */
public class SignUpFragment extends BaseFormFragment {

    private EditText emailEditText;
    private EditText usernameEditText;
    private EditText passwordEditText;

    public SignUpFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_up;
    }

    @Override
    public MenuItem getMenuButtonToEnable() {
        // Returns null because this form enables no menu button.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailEditText = (EditText) view.findViewById(R.id.sign_up_email);
        usernameEditText = (EditText) view.findViewById(R.id.sign_up_username);
        passwordEditText = (EditText) view.findViewById(R.id.sign_up_password);
        Button signUpButton = (Button) view.findViewById(R.id.sign_up_button);

        // Prefills only on a fresh start, so the prefill is applied once and the user's edits are
        // kept when the view is recreated.
        if (savedInstanceState == null) {
            User user = getPreviousUser();
            if (user != null) {
                emailEditText.setText(user.getEmail());
                usernameEditText.setText(user.getUsername());
            }
            // Applied after the earlier response's data, so a Weibo username wins over the
            // username that response gave.
            String weiboUsername = getActivity().getIntent().getStringExtra(SignUpActivity.EXTRA_WEIBO_USERNAME);
            if (weiboUsername != null) {
                usernameEditText.setText(weiboUsername);
            }
        }

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignUp();
            }
        });
        fieldsThatMustBeFilled(signUpButton, emailEditText, usernameEditText, passwordEditText);
    }

    /**
     * Reads the serializable social sign-up response passed in the intent. Returns null when there
     * is none or it holds no response, so callers must check.
     */
    private User getPreviousUser() {
        SignUpController.SignUpWithSocialNetworksResponseEvent previous = (SignUpController.SignUpWithSocialNetworksResponseEvent)
                getActivity().getIntent().getSerializableExtra(SignUpActivity.EXTRA_PREVIOUS_SIGNUP_RESPONSE);
        if (previous != null && previous.getResponse() != null) {
            return previous.getResponse().getUser();
        }
        return null;
    }

    private void attemptSignUp() {
        // Errors from the last attempt are cleared first, so only the current failure shows.
        clearErrorsOnEditTexts(emailEditText, usernameEditText, passwordEditText);
        String email = emailEditText.getText().toString();
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // The minimum length comes from a resource. For example, with 6, a 5-character password
        // fails and the error message is formatted with 6.
        int minLength = getResources().getInteger(R.integer.sign_up_password_min_length);

        // Checks run e-mail, username, then password, and each failure returns at once, so only
        // the first invalid field is marked and nothing is sent.
        if (!User.isValidEmail(email)) {
            showErrorOnEditText(emailEditText, R.string.sign_up_email_regex_error);
            return;
        }
        if (!User.isValidUsername(username, getResources())) {
            // Only a blank username is logged to analytics; any other invalid username just shows
            // the error.
            if (TextUtils.isEmpty(username)) {
                FlurryAgent.logEvent("Email sign up username blank");
            }
            showErrorOnEditText(usernameEditText, R.string.login_username_required_error);
            return;
        }
        if (password.length() < minLength) {
            showErrorOnEditText(passwordEditText, String.format(getString(R.string.sign_up_password_too_short_error), minLength));
            return;
        }

        FlurryAgent.logEvent("Email sign up button tapped");
        // Either onEvent below dismisses this dialog, whichever response arrives.
        getBaseActivity().showLoadingDialog(getString(R.string.sign_up_loading));

        // The full name is the one the social network gave, else the username.
        String fullName = getActivity().getIntent().getStringExtra(SignUpActivity.EXTRA_WEIBO_NAME);
        User user = getPreviousUser();
        // A Weibo name is kept even when it is empty, and the empty check below then swaps in the
        // username. For example, a Weibo name of "" with username "ana" sends "ana".
        if (fullName == null && user != null) {
            fullName = user.getFullName();
        }
        if (TextUtils.isEmpty(fullName)) {
            fullName = username;
        }

        String facebookToken = getActivity().getIntent().getStringExtra(SignUpActivity.EXTRA_FACEBOOK_TOKEN);
        String twitterToken = getActivity().getIntent().getStringExtra(SignUpActivity.EXTRA_TWITTER_TOKEN);
        String weiboToken = getActivity().getIntent().getStringExtra(SignUpActivity.EXTRA_WEIBO_TOKEN);
        SignUpController signUpController = SignUpController.getInstance(getActivity());
        // Only the first non-empty token is sent, in the order Facebook, Twitter, Weibo; with
        // none, the plain sign-up is used.
        if (!TextUtils.isEmpty(facebookToken)) {
            signUpController.signUpWithFacebookToken(username, password, fullName, email, facebookToken);
        } else if (!TextUtils.isEmpty(twitterToken)) {
            // Twitter also needs its token secret, which is read from the intent only on this
            // branch.
            String twitterTokenSecret = getActivity().getIntent().getStringExtra(SignUpActivity.EXTRA_TWITTER_TOKEN_SECRET);
            signUpController.signUpWithTwitterToken(username, password, fullName, email, twitterToken, twitterTokenSecret);
        } else if (!TextUtils.isEmpty(weiboToken)) {
            signUpController.signUpWithWeiboToken(username, password, fullName, email, weiboToken);
        } else {
            signUpController.signUpWithoutSocialNetworks(username, password, fullName, email);
        }
    }

    /**
     * Also receives the social sign-up's events, which extend this one.
     */
    public void onEvent(SignUpController.SignUpResponseEvent event) {
        // Every outcome first closes the loading dialog shown by attemptSignUp.
        getBaseActivity().dismissLoadingDialog();
        if (event.isSignUpOk()) {
            FlurryAgent.logEvent("Email sign up success");
            startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
            // Finishing removes the sign-up screen, so back does not return to the form.
            getActivity().finish();
        } else if (event.isWrongParameters()) {
            // Wrong parameters come with a single message taken from the event.
            getBaseActivity().showErrorMessage(event.getErrorMessage());
        } else if (event.getResponse() != null) {
            // Field validations: every message the server gave, one per line.
            StringBuilder messages = new StringBuilder();
            // Every field's messages are joined by newlines with no leading newline, in the map's
            // value order. For example, {email:[a], username:[b, c]} gives "a\nb\nc".
            for (ArrayList<String> fieldMessages : event.getErrorMessages().values()) {
                for (String message : fieldMessages) {
                    messages.append(messages.length() > 0 ? "\n" : "").append(message);
                }
            }
            getBaseActivity().showErrorMessage(messages.toString());
        } else {
            // With no response to read, only the generic message can be shown.
            getBaseActivity().showGenericErrorMessage();
        }
    }

    /**
     * Any other API response also closes the loading dialog.
     */
    public void onEvent(ApiResponseEvent event) {
        getBaseActivity().dismissLoadingDialog();
    }
}
