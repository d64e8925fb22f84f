/*
 * Hosts SignUpFragment under an action bar with an Up button and builds intents for opening the
 * screen. Beyond the plain intent, three builders preload credentials from a Facebook, Twitter or
 * Weibo login. Each starts from getCallingIntent and adds values under the public EXTRA_ keys, so
 * readers of the intent can use the same names. Up navigates to the parent screen, and every start
 * logs an analytics event.
 */
package com.telvibex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.SignUpFragment;
import com.telvibex.java.controller.SignUpController;

public class SignUpActivity extends BaseActivity {
    private static final String TAG = SignUpActivity.class.getSimpleName();

    /**
     * Carries the earlier social sign-up response. Because it goes through putExtra,
     * SignUpWithSocialNetworksResponseEvent must be Serializable or Parcelable.
     */
    public static final String EXTRA_PREVIOUS_SIGNUP_RESPONSE = "signup_response_event";

    /**
     * ----------------------------------
     * Facebook preloaded data
     * ----------------------------------
     */
    public static final String EXTRA_FACEBOOK_TOKEN = "facebook_token";

    /**
     * Adds the Facebook access token and the previous server response to the plain sign-up intent.
     */
    public static Intent getCallingIntentAfterFacebookLogin(Context context, String accessToken, SignUpController.SignUpWithSocialNetworksResponseEvent previousServerResponse) {
        Intent intent = getCallingIntent(context);
        intent.putExtra(EXTRA_FACEBOOK_TOKEN, accessToken);
        intent.putExtra(EXTRA_PREVIOUS_SIGNUP_RESPONSE, previousServerResponse);
        return intent;
    }

    /**
     * ----------------------------------
     * Twitter preloaded data
     * ----------------------------------
     */
    public static final String EXTRA_TWITTER_TOKEN = "twitter_token";
    public static final String EXTRA_TWITTER_TOKEN_SECRET = "twitter_token_secret";

    /**
     * Stores both the Twitter token and its secret, plus the previous response.
     */
    public static Intent getCallingIntentAfterTwitterLogin(Context context, String accessToken, String tokenSecret, SignUpController.SignUpWithSocialNetworksResponseEvent previousServerResponse) {
        Intent intent = getCallingIntent(context);
        intent.putExtra(EXTRA_TWITTER_TOKEN, accessToken);
        intent.putExtra(EXTRA_TWITTER_TOKEN_SECRET, tokenSecret);
        intent.putExtra(EXTRA_PREVIOUS_SIGNUP_RESPONSE, previousServerResponse);
        return intent;
    }

    /**
     * ----------------------------------
     * Weibo preloaded data
     * ----------------------------------
     */
    public static final String EXTRA_WEIBO_TOKEN = "weibo_token";
    public static final String EXTRA_WEIBO_NAME = "weibo_name";
    public static final String EXTRA_WEIBO_USERNAME = "weibo_username";

    /**
     * Name and username are added only when non-null, so a reader sees a missing extra instead of
     * a null value. Unlike the Facebook and Twitter builders, no previous server response is
     * attached.
     */
    public static Intent getCallingIntentAfterWeiboLogin(Context context, String accessToken, String name, String userName) {
        Intent intent = getCallingIntent(context);
        intent.putExtra(EXTRA_WEIBO_TOKEN, accessToken);
        if (name != null) {
            intent.putExtra(EXTRA_WEIBO_NAME, name);
        }
        if (userName != null) {
            intent.putExtra(EXTRA_WEIBO_USERNAME, userName);
        }
        return intent;
    }

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, SignUpActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Adds the fragment only on first creation. After a recreation the FragmentManager
        // restores the existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SignUpFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Up is handled here and reported as consumed; every other item is passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown. Use NavUtils to allow users
                // to navigate up one level in the application structure.
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The event name is the same string as TelvibexFragmentActivity.KEY_SIGNUP.
        FlurryAgent.logEvent("Email sign up screen opened");
    }

}
