/*
 * Shows one step of the login flow. A single text field takes the username on page 0 and the
 * password on page 1, as chosen by numInstance. The hosting activity must implement both listener
 * interfaces, and onAttach captures it. Once the field is non-empty, the Next button or the
 * keyboard's send action passes the step number and the entered text to the activity. If the field
 * is empty, the Next button turns into an error label and stays unclickable until the user edits
 * the field. The social buttons report a network id to the same activity.
 */
package com.telvibex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.telvibex.R;

import java.util.Locale;

public class NewLoginPageFragment extends BaseFragment {

    private static final String TAG = NewLoginPageFragment.class.getSimpleName();
    /**
     * Both listeners point at the attached activity, set in onAttach, and are null before that.
     */
    public OnNextLoginStepListener nextLoginStepListener;
    public OnSocialNetworkLoginListener networkLoginListener;
    /**
     * Network id sent for Facebook; the Twitter handler sends 1.
     */
    public static final int FACEBOOK_NETWORK_ID = 0;

    @InjectView(R.id.recover_password_text)
    TextView recoverTextView;
    @InjectView(R.id.signup_edit_text)
    EditText loginEditText;
    @InjectView(R.id.signup_button_next)
    Button loginNextBtn;
    @InjectView(R.id.button_sign_up_facebook)
    public LoginButton realFacebookBtn;
    @InjectView(R.id.button_sign_up_twitter)
    public Button twitterButton;
    @InjectView(R.id.button_sign_up_facebook_facade)
    public Button fbButton;
    @InjectView(R.id.focusLayout)
    LinearLayout focusableLayout;


    /**
     * Kept in the saved state, so a fragment the framework recreates keeps its step.
     */
    private int numInstance;

    /**
     * Sets the step on the new instance. onSaveInstanceState and onCreate carry it across
     * recreation.
     */
    public static NewLoginPageFragment newInstance(int num) {
        NewLoginPageFragment fragment = new NewLoginPageFragment();
        fragment.setNumInstance(num);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_login_page_fragment_genesis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh fragment, so the value set by newInstance is kept.
        if (savedInstanceState != null) {
            numInstance = savedInstanceState.getInt("numInstance");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putInt("numInstance", numInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
    	getBaseActivity().dismissGenericProgressBar();

        // Gray "forgot" part followed by a bold "recover" part
        String str1 = getString(R.string.login_forgot);
        String str2 = getString(R.string.login_recover);

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(str1 + " " + str2);

        int color = getResources().getColor(R.color.actionbar_text_gray_disabled);
        ForegroundColorSpan mSpan = new ForegroundColorSpan(color);
        // If the first string is 6 characters long, the gray span covers indices 0 to 5. The bold
        // span starts at index 6, the joining space, and runs to the end of the text.
        spanTxt.setSpan(mSpan, 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), str1.length(), (str1 + " " + str2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        recoverTextView.setText(spanTxt);


        // Starts the button in its normal state; the block below dims it if the field is empty.
        loginNextBtn.setTextColor(getResources().getColor(R.color.holo_blue_dark));
        loginNextBtn.setText(R.string.sign_up_next_button);


        // On page 0 with an empty field, focusableLayout is also made focusable in touch mode, so
        // the layout itself can take focus.
        if (getNumInstance() == 0) {
            if (TextUtils.isEmpty(loginEditText.getText())) {
                loginNextBtn.setTextColor(getResources().getColor(R.color.actionbar_text_gray_disabled));
                focusableLayout.setFocusable(true);
                focusableLayout.setFocusableInTouchMode(true);
            }
        } else {
            if (TextUtils.isEmpty(loginEditText.getText())) {
                loginNextBtn.setTextColor(getResources().getColor(R.color.actionbar_text_gray_disabled));
            }
        }

        getBaseActivity().dismissGenericProgressBar();


        loginEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A send action keeps the soft keyboard visible and takes the same path as tapping
                // Next. Other actions return false, so their default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    loginNextBtn.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Page 0 uses plain text with the username hint. Page 1 adds the password variation, which
        // masks input, and sets a light sans-serif typeface with the password hint. Any other
        // number keeps the field's type and hint as inflated.
        switch (getNumInstance()) {
            case 0:
                loginEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                loginEditText.setHint(getBaseActivity().getBaseContext().getString(R.string.edit_text_username_label));

                break;
            case 1:
                loginEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                loginEditText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                loginEditText.setHint(getBaseActivity().getBaseContext().getString(R.string.edit_text_password_label));
                break;
            default:
                break;
        }

        loginEditText.addTextChangedListener(new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
            // Any edit clears an error left by showErrorMsgById: the color, the label and
            // clickability are restored before the text changes.
            loginNextBtn.setTextColor(getResources().getColor(R.color.holo_blue_dark));
            loginNextBtn.setClickable(true);
            loginNextBtn.setText(R.string.sign_up_next_button);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {      
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the field dims the button again but leaves it clickable, so a tap then
            // shows the blank-field error through isFieldValidated.
            if (s.length() == 0) {
                loginNextBtn.setTextColor(getResources().getColor(R.color.gray_low_opacity));
            }
        }
    }); 

    }

    @OnClick(R.id.recover_password_text)
    void goToRecoverPassword() {
    	// Logs the event, then appends the default locale's language code to the URL, so a French
    	// locale gives lang=fr. The page is then opened with ACTION_VIEW.
    	FlurryAgent.logEvent("Email log in password recovery");
        Locale current = Locale.getDefault();
        String url = "https://app.example/password/new?android" + "&lang=" + current.getLanguage();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick(R.id.signup_button_next)


    public void onNextClickListener() {
        // Only a non-empty field reaches the activity. The step number tells the activity whether
        // the text is the username or the password.
        if (isFieldValidated()) {

            nextLoginStepListener.onNextLoginStepClick(getNumInstance(), loginEditText.getText().toString());
        }
    }

    /**
     * Returns true for any non-empty text, whitespace included. Otherwise it logs which field was
     * blank and shows the matching error on the Next button.
     */
    public boolean isFieldValidated() {
        if (!TextUtils.isEmpty(loginEditText.getText())) {
            return true;
        } else {
        	if (getNumInstance() == 0) {
        		FlurryAgent.logEvent("Email log in email blank");
            	showErrorMsgById(R.string.login_username_required_error);
        	} else {
        		FlurryAgent.logEvent("Email log in password blank");
        		showErrorMsgById(R.string.login_password_required_error);
        	}
            return false;
        }
    }

    public void setNumInstance(int numInstance) {
        this.numInstance = numInstance;
    }

    public int getNumInstance() {
        return numInstance;
    }

    public interface OnNextLoginStepListener {
        public void onNextLoginStepClick(int position, String text);
    }

    public interface OnSocialNetworkLoginListener {
        public void onSocialNetworkLoginListenerClick(int networkId);
    }

    @Override
    public void onAttach(Activity a) {
        // Both casts must succeed. A missing interface is rethrown as a ClassCastException that
        // names the activity.
        super.onAttach(a);
        try {
            nextLoginStepListener = (OnNextLoginStepListener) a;
            networkLoginListener = (OnSocialNetworkLoginListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString() + " must implement listener interface");
        }
    }

    /**
     * Errors appear on the Next button itself. Making the button unclickable stops repeat taps
     * until beforeTextChanged restores it.
     */
    public void showErrorMsgById(int errorStringId) {
        loginNextBtn.setTextColor(getResources().getColor(R.color.magenta_error_msg));
        loginNextBtn.setText(errorStringId);
        loginNextBtn.setClickable(false);
    }

    /**
     * Same as showErrorMsgById, but with literal text instead of a string resource.
     */
    public void showErrorMsgByString(String msg) {
        loginNextBtn.setTextColor(getResources().getColor(R.color.magenta_error_msg));
        loginNextBtn.setText(msg);
        loginNextBtn.setClickable(false);
    }

    public String getRegId() {
        return regid;
    }

    @OnClick(R.id.button_sign_up_facebook_facade)
    public void pressedLoginWithFacebookFacadeButton() {
    	FlurryAgent.logEvent("Facebook register button tapped");
        networkLoginListener.onSocialNetworkLoginListenerClick(FACEBOOK_NETWORK_ID);
    }

    @OnClick(R.id.button_sign_up_twitter)
    public void pressedLoginWithTwitterButton() {
    	FlurryAgent.logEvent("Twitter register button tapped");
        // 1 identifies Twitter
        networkLoginListener.onSocialNetworkLoginListenerClick(1);
    }

}
