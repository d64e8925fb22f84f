/*
 * Runs a three-legged OAuth login against Twitter through twitter4j and keeps the resulting access
 * token, secret and user id in a private SharedPreferences file. When no token is stored,
 * connectToTwitter builds a client from the consumer key and secret, fetches a request token on a
 * worker thread, and hands the listener an ACTION_VIEW intent for the authentication page. When
 * the browser returns to the callback URL, onCreate exchanges the verifier for an access token,
 * stores it, and reports success or error on the listener activity's UI thread. The twitter and
 * requestToken fields on the singleton carry state between those two steps, so both must run on
 * the same instance in one process. sendTweet posts with that client, or with one rebuilt from the
 * stored credentials.
 */
package com.telvibex.java.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.telvibex.android.TelvibexApplication;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager {

    private static final String TAG = TwitterManager.class.getSimpleName();

    static final String EXTRA_OAUTH_VERIFIER = "oauth_verifier";
    static final String PREF_KEY_SECRET = "oauth_token_secret";
    static final String PREF_KEY_TOKEN = "oauth_token";
    static final String PREF_KEY_USER_ID = "oauth_user_id";
    /**
     * Consumer credentials used both for the request-token client and for the client rebuilt from
     * stored tokens; they are not final, so they can be reassigned before the first login.
     */
    static String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    static String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    static String PREFERENCE_NAME = "twitter_oauth";
    public static final int REQUEST_CODE = 101;
    /**
     * Created lazily by getInstance and shared by every caller, so the request token and client
     * survive between the login request and the callback.
     */
    private static TwitterManager instance;
    /**
     * Replaced on every getInstance call, so worker threads started earlier report to whichever
     * listener registered last.
     */
    private TwitterManagerListener listener;
    /**
     * Resolved when the singleton is created, so the TelvibexApplication instance must already
     * exist by then.
     */
    private SharedPreferences sharedPreferences = TelvibexApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    /**
     * Written by the worker thread in askForOAuthCredentials and read by onCreate when the
     * callback arrives.
     */
    private RequestToken requestToken;
    private Twitter twitter;

    public static TwitterManager getInstance(TwitterManagerListener listener) {
        if (instance == null)
            instance = new TwitterManager();

        // The listener is set even when the instance already exists, so each screen that calls
        // getInstance takes over the callbacks.
        instance.listener = listener;

        return instance;
    }

    private TwitterManager() {
    }

    /**
     * Call this with the intent that reached the activity; intents without data, or whose URI does
     * not start with the callback URL, are ignored. The listener must be non-null here, because
     * getCallbackUrl is called on it before any null check.
     */
    public void onCreate(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();

            if (uri != null && uri.toString().startsWith(listener.getCallbackUrl())) {
                // Twitter appends the verifier to the callback URL as a query parameter; it pairs
                // with the request token saved earlier.
                String verifier = uri.getQueryParameter(EXTRA_OAUTH_VERIFIER);

                // The token exchange is a network call, which Android does not allow on the main
                // thread, so it runs on a new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

                            SharedPreferences.Editor e = sharedPreferences.edit();
                            e.putString(PREF_KEY_TOKEN, accessToken.getToken());
                            e.putString(PREF_KEY_SECRET, accessToken.getTokenSecret());
                            e.putLong(PREF_KEY_USER_ID, accessToken.getUserId());
                            // commit writes synchronously, so the token is stored before the
                            // success callback runs, and isSessionValid already returns true
                            // inside that callback.
                            e.commit();

                            if (listener != null) {
                                // Callbacks are posted to the listener activity's UI thread, so
                                // the listener can touch views directly.
                                listener.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onTwitterLoggedInSuccess();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Catches any exception from the exchange or the preference writes and
                            // reports it on the UI thread instead of ending the worker thread.
                            Log.e(TAG, "onCreate", e);
                            if (listener != null) {
                                listener.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onTwitterLoggedError(e);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Does nothing, and fires no callback, when a token is already stored; clear it first to force
     * a new login.
     */
    public void connectToTwitter() {
        if (!isSessionValid()) {
            askForOAuthCredentials();
        }
    }

    private void askForOAuthCredentials() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_SECRET);
        Configuration configuration = configurationBuilder.build();
        // Builds a fresh client holding only the consumer credentials and replaces any cached one,
        // so later calls use this client.
        twitter = new TwitterFactory(configuration).getInstance();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passing the callback URL makes Twitter redirect back to it with
                    // oauth_verifier, which onCreate matches against the same URL.
                    requestToken = twitter.getOAuthRequestToken(listener.getCallbackUrl());

                    if (listener != null) {
                        // Unlike the error path, the intent is passed directly on the worker
                        // thread, not posted to the UI thread.
                        listener.pleaseLaunchThisIntentToRequestLoginToTwitter(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
                    }
                } catch (final TwitterException e) {
                    Log.e(TAG, "askForOAuthCredentials", e);
                    e.printStackTrace();

                    if (listener != null) {
                        listener.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTwitterLoggedError(e);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    public String getAuthToken() {
        return sharedPreferences.getString(PREF_KEY_TOKEN, null);
    }

    public String getAuthTokenSecret() {
        return sharedPreferences.getString(PREF_KEY_SECRET, null);
    }

    /**
     * Returns 0 when no user id is stored, and the value is boxed to a Long.
     */
    public Long getAuthUserId() {
        return sharedPreferences.getLong(PREF_KEY_USER_ID, 0);
    }

    /**
     * Only checks that a non-empty token is stored; it does not check the secret or ask the server
     * whether the token still works.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(getAuthToken());
    }

    /**
     * Removes all three stored values together, and the client built with them. commit writes
     * them synchronously.
     */
    public void closeAndClearTokenInformation() {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(TwitterManager.PREF_KEY_TOKEN);
        editor.remove(TwitterManager.PREF_KEY_SECRET);
        editor.remove(TwitterManager.PREF_KEY_USER_ID);

        editor.commit();
        twitter = null;
    }

    /**
     * Fire-and-forget: failures are only logged, and the listener hears nothing about success or
     * failure.
     */
    public void sendTweet(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getTwitterInstance().updateStatus(message);
                } catch (TwitterException e) {
                    Log.d(TAG, "error sending tweet", e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Lazily builds a client from the stored credentials, using an empty string for missing
     * values, and reuses it until they are cleared.
     */
    private Twitter getTwitterInstance() {
        // After a login in this process, this field still holds the client from
        // askForOAuthCredentials, so this branch runs only after a restart or after
        // closeAndClearTokenInformation.
        if (twitter == null) {
            String oauthAccessToken = sharedPreferences.getString(PREF_KEY_TOKEN, "");
            String oAuthAccessTokenSecret = sharedPreferences.getString(PREF_KEY_SECRET, "");

            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            Configuration configuration = configurationBuilder
                    .setOAuthConsumerKey(CONSUMER_KEY)
                    .setOAuthConsumerSecret(CONSUMER_SECRET)
                    .setOAuthAccessToken(oauthAccessToken)
                    .setOAuthAccessTokenSecret(oAuthAccessTokenSecret).build();

            twitter = new TwitterFactory(configuration).getInstance();
        }

        return twitter;
    }

    /**
     * The activity must be alive whenever a callback is posted to its UI thread. getCallbackUrl
     * must return the same value for the token request and for onCreate, or the returning intent
     * is ignored.
     */
    public interface TwitterManagerListener {
        Activity getActivity();

        void onTwitterLoggedInSuccess();

        void onTwitterLoggedError(Exception e);

        void pleaseLaunchThisIntentToRequestLoginToTwitter(Intent intent);

        String getCallbackUrl();
    }


}
