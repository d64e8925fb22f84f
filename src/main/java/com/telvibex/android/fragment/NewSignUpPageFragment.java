/*
 * Runs one page of a multi-page sign-up form, where numInstance picks the field: 0 for e-mail, 1
 * for username, 2 for password. The Next button, the keyboard send action and a return from
 * Facebook login all lead to validateCurrentPage. That method checks the text locally, asks
 * SignUpController whether an e-mail or username is taken, and only then hands the text to the
 * attached activity through OnNextSignUpStepListener. Only page 0 creates the Facebook and Twitter
 * managers, forwards lifecycle events and activity results to them, and sends the tokens it gets
 * to LoginController. Errors appear on the Next button itself, which turns magenta and unclickable
 * until the text changes. Holding two fingers on the page for three seconds opens a hidden dialog
 * chain that can replace the stored API URL.
 */
package com.telvibex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.NewGenesisActivity;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.LoginController;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.manager.FacebookManager;
import com.telvibex.java.manager.TwitterManager;
import com.telvibex.java.model.User;
import com.telvibex.java.network.response.SignUpResponse;
import com.telvibex.java.session.UserSession;

import java.util.Arrays;

import retrofit.RetrofitError;

public class NewSignUpPageFragment extends BaseFragment implements TwitterManager.TwitterManagerListener {

    private static final String TAG = NewSignUpPageFragment.class.getSimpleName();
    /**
     * Handed to TwitterManager through getCallbackUrl.
     */
    static final String CALLBACK_URL = "oauth://callback.example";
    @InjectView(R.id.button_sign_up_facebook_facade)
    public Button fbButton;
    @InjectView(R.id.button_sign_up_facebook)
    public LoginButton realFacebookBtn;
    @InjectView(R.id.button_sign_up_twitter)
    public Button twitterButton;
    @InjectView(R.id.signup_edit_text)
    EditText signUpEditText;
    @InjectView(R.id.signup_button_next)
    Button signUpNextBtn;
    @InjectView(R.id.focusLayout)
    LinearLayout focusableLayout;
    /**
     * Page index set by newInstance and saved under the key numInstance so that a recreated
     * fragment keeps it; every page-specific branch reads it through getNumInstance.
     */
    private int numInstance;
    /**
     * Rebuilt in onCreate, onAttach and the session status callback, each time for the
     * manage_pages and publish_actions permissions; only the status callback passes it to the
     * manager.
     */
    private Session.NewPermissionsRequest newPermissionsRequest;
    private SignUpController.SignUpWithSocialNetworksResponseEvent signUpWithSocialNetworksResponseEvent;
    private long easterEggTime;
    private long easterEggStartTime;
    /**
     * A fresh task is created each time a finger lifts, because an AsyncTask instance can be
     * executed only once.
     */
    private EasterEggTask easterEggTask;
    private boolean easterEggShowing;
    /**
     * Number of pointers currently down on the root view, kept by the touch listener; reaching two
     * starts the hold timer.
     */
    private int fingerCounter;

    // - Facebook
    public FacebookManager facebookManager;
    /**
     * Set when the Facebook login activity returns cancelled, so the next session status callback
     * is ignored once and then the flag is cleared.
     */
    private boolean canceled;
    /**
     * Guards the publish-permission request so it is made only once, until a cancelled login or a
     * new onCreate resets it.
     */
    private boolean publishPermissionRequested;
    public TwitterManager twitterManager;
    /**
     * The attaching activity, cast in onAttach; it receives each accepted value together with the
     * page index.
     */
    public OnNextSignUpStepListener listener;

    public NewSignUpPageFragment() {
        // Required empty public constructor
    }

    /**
     * The index must be set before the fragment is added, because onCreate reads it to decide
     * whether to build the social login managers.
     */
    public static NewSignUpPageFragment newInstance(int numInstance) {
        NewSignUpPageFragment fragment = new NewSignUpPageFragment();
        fragment.setNumInstance(numInstance);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_signup_page_fragment_genesis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fingerCounter = 0;
        super.onCreate(savedInstanceState);
        // A page the framework recreates gets its index back from the saved state.
        if (savedInstanceState != null) {
            numInstance = savedInstanceState.getInt("numInstance");
        }
        // Only the e-mail page (index 0) sets up Facebook and Twitter; on other pages
        // facebookManager and twitterManager stay null, which is why the lifecycle forwarding
        // below is gated on index 0 too.
        if (getNumInstance() == 0) {
            newPermissionsRequest = new Session.NewPermissionsRequest(this, Arrays.asList("manage_pages", "publish_actions"));

            facebookManager = FacebookManager.getInstance(getActivity(), new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState sessionState, Exception e) {
                    // After a cancelled login this callback fires once more; the flag makes that
                    // call a no-op and resets itself.
                    if (canceled) {
                        canceled = false;
                    } else {
                        if (facebookManager.isSessionValid()) {
                            // A valid session without publish rights triggers one permission
                            // request, built against the current activity when there is one and
                            // skipped if the fragment is not added. If the rights are already
                            // granted, or the request has already been made, the token goes to the
                            // server login instead.
                            if (!facebookManager.hasPublishPermissions(Arrays.asList("manage_pages", "publish_actions"))
                                    && !publishPermissionRequested) {
                                publishPermissionRequested = true;
                                if (getActivity() != null) {
                                    newPermissionsRequest = new Session.NewPermissionsRequest(getActivity(), Arrays.asList("manage_pages", "publish_actions"));
                                }
                                if (isAdded()) {
                                    facebookManager.requestNewPublushPermissions(newPermissionsRequest);
                                }
                            } else {
                                checkFacebookUserExistsInTelvibex();
                            }
                        }
                    }
                }
            });

            // Passes the saved bundle so the manager can restore its session state.
            facebookManager.onCreate(savedInstanceState);

            twitterManager = TwitterManager.getInstance(this);
            twitterManager.onCreate(getActivity().getIntent());


        }

        // These resets and the new EasterEggTask apply to every page, not just page 0.
        canceled = false;
        publishPermissionRequested = false;

        easterEggTask = new EasterEggTask();

        easterEggShowing = false;
    }


    @OnClick(R.id.signup_button_next)
    public void onNextClickListener() {
        validateCurrentPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The real LoginButton is tied to this fragment so the login it starts reports back to
        // this fragment's onActivityResult. The visible facade button only triggers it through
        // performClick.
        realFacebookBtn.setFragment(this);
        realFacebookBtn.setReadPermissions(Arrays.asList("public_profile", "email"));

        if (rootView != null) {
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every finger going down raises the count, and reaching exactly two starts
                    // the three-second EasterEggTask. Every finger lifting lowers the count,
                    // cancels the task and replaces it. The dialog therefore opens only if two
                    // fingers stay down for the whole wait. Example: two fingers down gives 2 and
                    // starts the task; one lifts after a second, the count drops to 1 and the task
                    // is cancelled before onPostExecute.
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            fingerCounter++;
                            if (fingerCounter == 2) {
                                // The status check keeps a running task from being executed again,
                                // which AsyncTask does not allow.
                                if (easterEggTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    easterEggTask.execute();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            fingerCounter++;
                            if (fingerCounter == 2) {
                                if (easterEggTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    easterEggTask.execute();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            fingerCounter--;
                            easterEggTask.cancel(true);
                            easterEggTask = new EasterEggTask();
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            fingerCounter--;
                            easterEggTask.cancel(true);
                            easterEggTask = new EasterEggTask();
                            break;
                    }
                    // Returning true consumes every touch on the root view, so the later up and
                    // pointer events keep arriving at this listener.
                    return true;
                }
            });
        }

        return rootView;
    }

    public void setText(String mailText) {
        if (signUpEditText != null) {
            signUpEditText.setText(mailText);
        }
    }

    public String getText() {
        return signUpEditText != null ? signUpEditText.getText().toString() : "";
    }

    /**
     * Fill required fields with user's information.
     *
     * @param user
     */
    private void fillFieldsWithUserInfo(User user) {
        // Page 0 is prefilled with the e-mail and page 1 with the username; empty values, and page
        // 2, leave the field untouched.
        if (getNumInstance() == 0 && !TextUtils.isEmpty(user.getEmail())) {
            signUpEditText.setText(user.getEmail());
        } else if (getNumInstance() == 1 && !TextUtils.isEmpty(user.getUsername())) {
            signUpEditText.setText(user.getUsername());
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signUpNextBtn.setTextColor(getResources().getColor(R.color.holo_blue_dark));
        signUpNextBtn.setText(R.string.sign_up_next_button);


        // Fill with user information if there is any
        User user = ((NewGenesisActivity) getActivity()).getPreviousSignUpUser();
        // The cast assumes the host is NewGenesisActivity. A user kept from an earlier sign-up
        // fills the field, and after a Facebook login the page validates itself at once, which can
        // move straight on to the next step.
        if (user != null) {
            fillFieldsWithUserInfo(user);
            if (((NewGenesisActivity) getBaseActivity()).isComingFromFacebookLogin()) {
                validateCurrentPage();
            }
        }


        // An empty field only greys the Next label and leaves its clickability alone, so tapping
        // it still validates and shows the matching error. Only page 0 shows the social buttons.
        if (getNumInstance() != 0) {
            if (TextUtils.isEmpty(signUpEditText.getText())) {
                signUpNextBtn.setTextColor(getResources().getColor(R.color.actionbar_text_gray_disabled));
            }
            fbButton.setVisibility(View.GONE);
            twitterButton.setVisibility(View.GONE);

        } else {
            if (TextUtils.isEmpty(signUpEditText.getText())) {
                signUpNextBtn.setTextColor(getResources().getColor(R.color.actionbar_text_gray_disabled));
                focusableLayout.setFocusable(true);
                focusableLayout.setFocusableInTouchMode(true);
            }
            fbButton.setVisibility(View.VISIBLE);
            twitterButton.setVisibility(View.VISIBLE);
        }


        signUpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the send action is handled; returning false for any other action lets the
                // editor apply its default behaviour. The window is asked to keep the soft
                // keyboard visible while validation runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    validateCurrentPage();
                    handled = true;
                }
                return handled;
            }
        });

        // Sets the input type and hint for each page; an index outside 0 to 2 keeps whatever the
        // layout defines.
        switch (getNumInstance()) {
            case 0:
                // E-mail
                signUpEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                signUpEditText.setHint(getBaseActivity().getBaseContext().getString(R.string.edit_text_email_label));
                break;
            case 1:
                // Username
                signUpEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                signUpEditText.setHint(getBaseActivity().getBaseContext().getString(R.string.edit_text_username_label));
                break;
            case 2:
                // Password
                signUpEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Setting the password input type changes the field's typeface, so the light
                // sans-serif face is applied after it.
                signUpEditText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                signUpEditText.setHint(getBaseActivity().getBaseContext().getString(R.string.edit_text_password_label));
                break;
        }


        signUpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears an error shown on the Next button: blue colour, clickable again
                // and the normal label.
                signUpNextBtn.setTextColor(getResources().getColor(R.color.holo_blue_dark));
                signUpNextBtn.setClickable(true);
                signUpNextBtn.setText(R.string.sign_up_next_button);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field greys the label with a different colour from the initial grey,
                // but the button stays clickable.
                if (s.length() == 0) {
                    signUpNextBtn.setTextColor(getResources().getColor(R.color.gray_low_opacity));
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only page 0 owns a FacebookManager, so the forward is skipped on other pages, where the
        // manager is null.
        if (getNumInstance() == 0) {
            facebookManager.onResume();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting here makes a host that lacks the listener fail at attach time, with a message
        // naming the activity, rather than on the first Next.
        try {
            listener = (OnNextSignUpStepListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNextSignUpStepListener");
        }
        // The permission request is rebuilt against the newly attached activity.
        if (getNumInstance() == 0) {
            newPermissionsRequest = new Session.NewPermissionsRequest(activity, Arrays.asList("manage_pages", "publish_actions"));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getNumInstance() == 0) {

            // A cancelled Facebook login clears the request flag so permissions can be asked for
            // again, sets canceled so the next status callback is ignored, wipes the token and
            // closes the loading dialog. The result is still forwarded to the manager. An invalid
            // session after a non-cancelled result is reported as a login error, so a cancel
            // closes the dialog without any message.
            if (isActivityForResultComingFromFacebookLogin(requestCode)) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    publishPermissionRequested = false;
                    canceled = true;

                    Session.getActiveSession().closeAndClearTokenInformation();

                    getBaseActivity().dismissLoadingDialog();
                }
                facebookManager.onActivityResult(requestCode, resultCode, data);
                if (!facebookManager.isSessionValid()) {
                    if (resultCode != Activity.RESULT_CANCELED) {
                        getBaseActivity().dismissLoadingDialog();
                        getBaseActivity().showErrorMessage(getString(R.string.logging_facebook_error));
                    }
                }
            } else {
                // Any non-OK Twitter result closes the loading dialog and shows the error; an OK
                // result is not acted on here.
                if (isActivityForResultComingFromTwitterLogin(requestCode)) {
                    if (resultCode != Activity.RESULT_OK) {
                        getBaseActivity().dismissLoadingDialog();
                        getBaseActivity().showErrorMessage(getString(R.string.logging_twitter_error));
                    }
                }
            }

        }
    }

    /**
     * Uses the same code that pleaseLaunchThisIntentToRequestLoginToTwitter passes to
     * startActivityForResult, so the two stay matched.
     */
    private boolean isActivityForResultComingFromTwitterLogin(int requestCode) {
        return requestCode == TwitterManager.REQUEST_CODE;
    }

    /**
     * Facebook results are recognised by the Facebook SDK's default authorize request code.
     */
    private boolean isActivityForResultComingFromFacebookLogin(int requestCode) {
        return requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same page-0 gate as onResume.
        if (getNumInstance() == 0) {
            facebookManager.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getNumInstance() == 0) {
            facebookManager.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved for every page so onCreate can restore the index after recreation; the manager
        // state exists only on page 0.
        outState.putInt("numInstance", numInstance);
        if (getNumInstance() == 0) {
            facebookManager.onSaveInstanceState(outState);
        }
    }

    public void goToMainActivity() {
        // The host activity is finished right after the start, so it is not left behind
        // MainActivity.
        startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
        getActivity().finish();
    }

    @OnClick(R.id.button_sign_up_facebook_facade)
    public void pressedLoginWithFacebookFacadeButton() {
        FlurryAgent.logEvent("Facebook register button tapped");
        userWantsToLoginWithFacebook();
    }

    @OnClick(R.id.button_sign_up_twitter)
    public void pressedLoginWithTwitterButton() {
        FlurryAgent.logEvent("Twitter register button tapped");
        userWantsToLoginWithTwitter();
    }

    /**
     * With a valid session the stored token goes straight to the server login; otherwise the
     * hidden real LoginButton is clicked to start the Facebook login.
     */
    public void userWantsToLoginWithFacebook() {
        getBaseActivity().showLoadingDialog(getString(R.string.logging_facebook_loading));

        if (facebookManager.isSessionValid()) {
            checkFacebookUserExistsInTelvibex();
        } else {
            realFacebookBtn.performClick();
        }
    }

    /**
     * Mirrors the Facebook path: a valid Twitter session goes straight to the server login,
     * otherwise the manager is asked to connect.
     */
    public void userWantsToLoginWithTwitter() {
        if (getBaseActivity() != null) {
            getBaseActivity().showLoadingDialog(getString(R.string.logging_twitter_loading));
        }

        if (twitterManager.isSessionValid()) {
            checkTwitterUserExistsInTelvibex();
        } else {
            twitterManager.connectToTwitter();
            FlurryAgent.logEvent("Twitter registration");
        }
    }

    /**
     * The session is checked again because the status callback also calls this. The loading dialog
     * is then shown, even if it is already up, and the Facebook token is sent with regid to
     * LoginController.
     */
    private void checkFacebookUserExistsInTelvibex() {
        if (facebookManager.isSessionValid()) {
            if (getBaseActivity() != null) {
                getBaseActivity().showLoadingDialog(getString(R.string.logging_facebook_loading));
            }

            String facebookToken = facebookManager.getFacebookToken();

            LoginController.getInstance().loginWithFacebook(facebookToken, regid);


        }
    }

    /**
     * Sends the Twitter token and secret with regid to LoginController only when the session is
     * valid.
     */
    private void checkTwitterUserExistsInTelvibex() {
        if (twitterManager.isSessionValid()) {
            getBaseActivity().showLoadingDialog(getString(R.string.logging_twitter_loading));

            String twitterToken = twitterManager.getAuthToken();
            String twitterTokenSecret = twitterManager.getAuthTokenSecret();

            LoginController.getInstance().loginWithTwitter(twitterToken, twitterTokenSecret, regid);
        }
    }


    private void goToSignUpAfterFacebookLogin(String token, SignUpController.SignUpWithSocialNetworksResponseEvent signUpResponseEvent) {
        startActivity(NewGenesisActivity.getCallingIntentAfterFacebookLogin(getActivity(), token, signUpResponseEvent));
    }

    private void goToSignUpAfterTwitterLogin(String twitterToken, String twitterTokenSecret, SignUpController.SignUpWithSocialNetworksResponseEvent signUpWithSocialNetworksResponseEvent) {
        FlurryAgent.logEvent("Twitter enter your email screen viewed");
        startActivity(NewGenesisActivity.getCallingIntentAfterTwitterLogin(getActivity(), twitterToken, twitterTokenSecret, signUpWithSocialNetworksResponseEvent));
    }

    /**
     * A login reported by the Twitter manager leads to the same server login as an already valid
     * session.
     */
    @Override
    public void onTwitterLoggedInSuccess() {
        checkTwitterUserExistsInTelvibex();
    }

    @Override
    public void onTwitterLoggedError(Exception e) {
        getBaseActivity().dismissLoadingDialog();
        getBaseActivity().showErrorMessage(getString(R.string.logging_twitter_error));
    }

    /**
     * Uses REQUEST_CODE so onActivityResult can recognise the reply as Twitter's.
     */
    @Override
    public void pleaseLaunchThisIntentToRequestLoginToTwitter(Intent intent) {
        startActivityForResult(intent, TwitterManager.REQUEST_CODE);
    }

    @Override
    public String getCallbackUrl() {
        return CALLBACK_URL;
    }

    /**
     * Shows a progress bar, then asks the server. A taken e-mail becomes an error on the Next
     * button, a free one is passed to the listener with this page index, and a network error shows
     * the generic message. Both callbacks dismiss the progress bar.
     */
    private void checkIsEmailTakenOnServer(final String email) {
        getBaseActivity().showGenericProgressBar();

        SignUpController.getInstance(getActivity()).checkEmailIsTaken(email, new BaseController.ApiResponseCallback<SignUpResponse>() {
            @Override
            public void onSuccess(SignUpResponse response) {
                if (response.isTaken()) {
                    showErrorMsgById(R.string.sign_up_email_taken_error);
                    FlurryAgent.logEvent("Email sign up email taken");
                } else {
                    listener.onNextSignUpStepClick(numInstance, email);
                }
                getBaseActivity().dismissGenericProgressBar();
            }

            @Override
            public void onError(RetrofitError error) {
                showErrorMsgById(R.string.generic_error);
                getBaseActivity().dismissGenericProgressBar();
            }

        });
    }

    /**
     * Same flow as the e-mail check, using the username endpoint and error; in onSuccess the
     * listener runs before the progress bar is dismissed.
     */
    private void checkIsUsernameTakenOnServer(final String username) {
        getBaseActivity().showGenericProgressBar();

        SignUpController.getInstance(getActivity()).checkUsernameIsTaken(username, new BaseController.ApiResponseCallback<SignUpResponse>() {
            @Override
            public void onSuccess(SignUpResponse response) {
                if (response.isTaken()) {
                    showErrorMsgById(R.string.sign_up_username_taken_error);
                    FlurryAgent.logEvent("Email username email taken");
                } else {
                    listener.onNextSignUpStepClick(numInstance, username);
                }
                getBaseActivity().dismissGenericProgressBar();
            }

            @Override
            public void onError(RetrofitError error) {
                showErrorMsgById(R.string.generic_error);
                getBaseActivity().dismissGenericProgressBar();
            }

        });
    }

    /**
     * An index outside 0 to 2 matches no case, so Next and the send action do nothing on such a
     * page.
     */
    private void validateCurrentPage() {
        switch (getNumInstance()) {
            case 0:
                validateMail();
                break;
            case 1:
                validateUserName();
                break;
            case 2:
                validatePassword();
                break;
        }
    }

    /**
     * The format is checked locally first, so only well-formed addresses reach the server.
     */
    private void validateMail() {
        String email = signUpEditText.getText().toString();
        if (!User.isValidEmail(email)) {
            showErrorMsgById(R.string.sign_up_email_regex_error);
        } else {
            checkIsEmailTakenOnServer(email);
        }
    }

    /**
     * The local rule is User.isValidUsername with the app resources; a failure shows the
     * username-required message.
     */
    private void validateUserName() {
        String username = signUpEditText.getText().toString();
        if (!User.isValidUsername(username, getResources())) {
            showErrorMsgById(R.string.login_username_required_error);
        } else {
            checkIsUsernameTakenOnServer(username);
        }
    }

    /**
     * The password has no server check. Empty input shows the password hint as the error; input
     * shorter than sign_up_password_min_length shows the too-short message with that length filled
     * in; anything else goes straight to the listener. Example: with a minimum of 6, a 4-character
     * password shows the too-short error with 6 inserted.
     */
    private void validatePassword() {
        String password = signUpEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showErrorMsgById(R.string.sign_up_hint_password);
        } else if (password.length() < getResources().getInteger(R.integer.sign_up_password_min_length)) {
            showErrorMsgByString(String.format(getString(R.string
                            .sign_up_password_too_short_error),
                    getResources().getInteger(R.integer.sign_up_password_min_length)));
        } else {
            listener.onNextSignUpStepClick(
                    getNumInstance(),
                    password);
        }
    }

    /**
     * An error replaces the Next label and disables the button; the text watcher's
     * beforeTextChanged is what enables it again.
     */
    public void showErrorMsgById(int error) {
        signUpNextBtn.setTextColor(getResources().getColor(R.color.magenta_error_msg));
        signUpNextBtn.setText(error);
        signUpNextBtn.setClickable(false);
    }

    /**
     * Same display as showErrorMsgById, for an already formatted message.
     */
    public void showErrorMsgByString(String error) {
        signUpNextBtn.setTextColor(getResources().getColor(R.color.magenta_error_msg));
        signUpNextBtn.setText(error);
        signUpNextBtn.setClickable(false);
    }


    public void setNumInstance(int numInstance) {
        this.numInstance = numInstance;
    }

    public int getNumInstance() {
        return numInstance;
    }

    /**
     * Implemented by the host activity, which onAttach enforces; called with the page index and
     * the accepted text.
     */
    public interface OnNextSignUpStepListener {
        public void onNextSignUpStepClick(int numInstance, String inputText);
    }

    /**
     * First hidden dialog. One fixed code opens EasterEggDialogSecond; another saves a fixed API
     * URL and calls BaseController.setMustReload; any other input just closes it.
     */
    public static class EasterEggDialogFirst extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_easter_egg, null);

            ((TextView) layout.findViewById(R.id.easter_egg_title)).setText("Enter Code");

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText input = (EditText) layout.findViewById(R.id.easter_egg_edit_text);
                            String text = input.getText().toString();

                            // The dialog is dismissed before the code is acted on, and the second
                            // dialog is shown through the activity's fragment manager.
                            EasterEggDialogFirst.this.dismiss();
                            if ("6683".equals(text)) {
                                EasterEggDialogSecond secondDialog = new EasterEggDialogSecond();
                                secondDialog.show(getActivity().getSupportFragmentManager(), "");
                            } else if ("1337".equals(text)) {
                                UserSession.getInstance().saveApiUrl("https://service.example");
                                BaseController.setMustReload();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            dialog.setView(layout);
            return dialog.create();
        }
    }

    public static class EasterEggDialogSecond extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_easter_egg, null);

            ((TextView) layout.findViewById(R.id.easter_egg_title)).setText("Enter Endpoint");

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText input = (EditText) layout.findViewById(R.id.easter_egg_edit_text);
                            String text = input.getText().toString();

                            EasterEggDialogSecond.this.dismiss();
                            // Only input that URLUtil accepts as a valid URL is saved as the API
                            // URL and followed by setMustReload; anything else is dropped
                            // silently.
                            if (URLUtil.isValidUrl(text)) {
                                UserSession.getInstance().saveApiUrl(text);
                                BaseController.setMustReload();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            dialog.setView(layout);
            return dialog.create();
        }
    }

    /**
     * Sleeps three seconds off the UI thread. cancel(true) from the touch listener interrupts the
     * sleep, and a cancelled task skips onPostExecute, so the dialog appears only after an
     * uninterrupted hold.
     */
    private class EasterEggTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Log.d("EASTER EGG", "do in background");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("EASTER EGG", "post execute");
            // getView guards against the fragment's view being destroyed during the wait.
            if (getView() != null) {
                EasterEggDialogFirst dialog = new EasterEggDialogFirst();
                dialog.show(getActivity().getSupportFragmentManager(), "");
            }
        }
    }


}
