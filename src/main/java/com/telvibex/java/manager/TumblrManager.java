/*
 * Runs the Tumblr OAuth login through one shared instance. connectToTumblr, when no token is
 * stored, builds a consumer and provider and fetches a request token on a worker thread. It then
 * asks the listener to open the authorization page. The browser redirects to the callback URL, and
 * the screen passes that intent to onCreate. onCreate exchanges the verifier for an access token
 * on another thread, stores the token and secret in private preferences, and reports the result on
 * the listener's UI thread. Both steps must run on this same instance, because the consumer and
 * provider carry the request token between them.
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

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

/**
 * Manages all of Telvibex interaction with Tumblr services/sdk
 *
 */
public class TumblrManager {

    public static final int REQUEST_CODE = 101;
    private static final String TAG = TumblrManager.class.getSimpleName();
    static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    static String REQUEST_TOKEN_URL = "http://www.tumblr.com/oauth/request_token";
    static String ACCESS_TOKEN_URL = "http://www.tumblr.com/oauth/access_token";
    static String AUTH_URL = "http://www.tumblr.com/oauth/authorize";

    static String PREFERENCE_NAME = "tumblr_oauth";
    static final String PREF_KEY_TOKEN = "oauth_token";
    static final String PREF_KEY_SECRET = "oauth_token_secret";
    /**
     * Shared across screens, so the consumer and provider from the request step are still there
     * when the callback reaches onCreate.
     */
    private static TumblrManager instance;
    private SharedPreferences sharedPreferences;
    /**
     * Replaced by every getInstance call. Background work reads it only when it finishes, so
     * results reach whichever listener registered last.
     */
    private TumblrManagerListener listener;

    /**
     * singleton instance, the listener is replaced on every call
     */
    public static TumblrManager getInstance(TumblrManagerListener listener) {
        if (instance == null) {
            // create a new session
            instance = new TumblrManager();
        }
        instance.listener = listener;
        return instance;
    }

    /**
     * constructor
     */
    private TumblrManager() {
        // Token and secret live in private preferences, so a login survives restarts and
        // isSessionValid needs no network.
        sharedPreferences = TelvibexApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void onCreate(Intent intent) {
        if (intent != null) {
            final Uri uri = intent.getData();
            // Only an intent whose data URI begins with the callback URL is handled; other launch
            // intents are ignored. The listener must already be set, since getCallbackUrl is read
            // before any null check.
            if (uri != null && uri.toString().startsWith(listener.getCallbackUrl())) {
                // The verifier from the redirect shows that the user approved the request token;
                // the access token exchange below needs it.
                final String verifier = uri.getQueryParameter("oauth_verifier");
                // The token exchange is network I/O, so it runs on a new thread rather than the
                // caller's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Relies on the consumer and provider left by askForOAuthCredentials.
                            // On success, the consumer holds the access token and secret that are
                            // saved next.
                            provider.retrieveAccessToken(consumer, verifier);
                            SharedPreferences.Editor e = sharedPreferences.edit();
                            e.putString(PREF_KEY_TOKEN, consumer.getToken());
                            e.putString(PREF_KEY_SECRET, consumer.getTokenSecret());
                            // Saved before the success callback, so isSessionValid already returns
                            // true when the listener runs.
                            e.commit();
                            if (listener != null) {
                                // Posted to the listener's activity so the callback runs on the UI
                                // thread and can touch views.
                                listener.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onTumblrLoggedInSuccess();
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            // Any failure is logged and reported through onTumblrLoggedError, and
                            // nothing is stored in that case.
                            Log.e(TAG, "onCreate", e);
                            if (listener != null) {
                                listener.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onTumblrLoggedError(e);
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
     * Request to login to Tumblr
     */
    public void connectToTumblr() {
        // A stored token skips the whole flow, so closeAndClearTokenInformation must run first to
        // force a fresh login.
        if (!isSessionValid()) {
            askForOAuthCredentials();
        }
    }

    /**
     * Set anew by each askForOAuthCredentials call. A second login start replaces the pending
     * request token that onCreate would exchange.
     */
    CommonsHttpOAuthConsumer consumer;

    CommonsHttpOAuthProvider provider;

    private void askForOAuthCredentials() {
        // Fresh objects for every attempt, so no token from an earlier attempt carries over.
        consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        provider = new CommonsHttpOAuthProvider(REQUEST_TOKEN_URL, ACCESS_TOKEN_URL, AUTH_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no listener, no request token is fetched and no callback fires.
                    if (listener != null) {
                        // Fetches a request token bound to the callback URL and returns the
                        // authorization page URL built from it.
                        String authUrl = provider.retrieveRequestToken(consumer, listener.getCallbackUrl());
                        // Called on the worker thread, not through runOnUiThread like the error
                        // callbacks.
                        listener.pleaseLaunchThisIntentToRequestLoginToTumblr(new Intent(
                                Intent.ACTION_VIEW, Uri.parse(authUrl)));
                    }
                } catch (final OAuthMessageSignerException e) {
                    // All four signpost exceptions are handled the same way: logged, then passed
                    // to onTumblrLoggedError on the UI thread.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTumblrLoggedError(e);
                            }
                        });
                    }
                } catch (final OAuthNotAuthorizedException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTumblrLoggedError(e);
                            }
                        });
                    }
                } catch (final OAuthExpectationFailedException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTumblrLoggedError(e);
                            }
                        });
                    }
                } catch (final OAuthCommunicationException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTumblrLoggedError(e);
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
        // OAuth request signing needs the secret together with the token; it is null until a login
        // completes.
        return sharedPreferences.getString(PREF_KEY_SECRET, null);
    }

    /**
     * @return true if a token is stored
     */
    public boolean isSessionValid() {
        // Checks only that a token is stored; the token is not verified with the server.
        return !TextUtils.isEmpty(getAuthToken());
    }

    /**
     * Closes the local session and clears the session token from local cache
     */
    public void closeAndClearTokenInformation() {
        // Removes both keys in one commit, so the next connectToTumblr starts a new login.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(PREF_KEY_TOKEN);
        editor.remove(PREF_KEY_SECRET);
        editor.commit();
    }

    /**
     * notify our activity of any important results of callbacks
     */
    public static interface TumblrManagerListener {
        /**
         * @return the activity used to run callbacks with {@link Activity#runOnUiThread(Runnable)}
         */
        public Activity getActivity();

        /**
         * @return the callback URL/scheme that will go back to our app
         */
        public String getCallbackUrl();

        /**
         * if we succeeded
         */
        public void onTumblrLoggedInSuccess();

        /**
         * Receives an ACTION_VIEW intent for the authorization page, and is invoked on a
         * background thread.
         */
        public void pleaseLaunchThisIntentToRequestLoginToTumblr(Intent intent);

        /**
         * if there was an error
         *
         * @param exception
         */
        public void onTumblrLoggedError(Exception exception);
    }

}
