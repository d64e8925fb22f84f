/*
 * Sends sign-up and availability-check requests through a Retrofit session interface and reports
 * the outcome of each sign-up on the default EventBus. There are two sign-up paths: the standard
 * one sends auth action "web", and the social one maps a SocialNetwork to "twitter", "facebook" or
 * "weibo". Both follow the same order on success: save cookies, store the user and auth token in
 * UserSession, then post an event. On failure, the HTTP status picks which event is built. The
 * nested event classes carry the outcome, so subscribers inspect flags instead of status codes.
 * The email and username checks skip the bus and hand the raw response to a caller-supplied
 * callback.
 */
package com.telvibex.java.controller;

import android.content.Context;
import android.widget.Toast;

import com.telvibex.R;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.model.User;
import com.telvibex.java.network.api.SessionInterface;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.SignUpResponse;
import com.telvibex.java.session.UserSession;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpController extends BaseController {

    private static final String TAG = SignUpController.class.getSimpleName();

    /**
     * Reassigned on every getInstance call, so it only ever holds the most recently built
     * controller.
     */
    private static SignUpController instance;
    private SessionInterface sessionInterface;
    private Context context;

    /**
     * Each call builds a new controller, and with it a new Retrofit service proxy, rather than
     * reusing the stored one.
     */
    public static SignUpController getInstance(Context context) {
        instance = new SignUpController(context);
        return instance;
    }

    public SignUpController(Context context) {
        // Only the application context is kept, so pending network callbacks do not hold on to a
        // short-lived caller such as an Activity; it is used later for the toast and its string
        // resource.
        this.context = context.getApplicationContext();
        // restAdapter comes from BaseController and must be ready before this constructor runs,
        // because the service proxy is created here once per controller.
        sessionInterface = restAdapter.create(SessionInterface.class);
    }

    /**
     * Sign up with standard signup method
     * @param username      a text for username
     * @param password      a text for password
     * @param fullName      a text for Full Name
     * @param email         a text for e-mail
     */
    public void signUpWithoutSocialNetworks(String username, String password, String fullName, String email) {

        // Arguments go in the order action, username, password, full name, email, token, token
        // secret; the standard path sends "web" with both token fields empty.
        sessionInterface.signUp("web", username, password, fullName, email,
                "", "", new Callback<SignUpResponse>() {

                    @Override
                    public void success(SignUpResponse signUpResponse, Response response) {
                        Object event;
                        // An HTTP success is not enough: a null body or a body whose isSuccesss is
                        // false still yields a generic error event.
                        if (signUpResponse == null || !signUpResponse.isSuccesss()) {

                            event = ApiResponseEvent.genericErrorEvent();
                        } else {

                            // Cookies and the session are stored before the event is posted, so a
                            // subscriber reacting to the sign-up-ok event already finds the user
                            // and auth token in UserSession.
                            saveCookie(response.getHeaders());
                            User user = signUpResponse.getUser();
                            String authToken = signUpResponse.getAuthToken();
                            UserSession.getInstance().saveSession(user, authToken);
                            event = SignUpResponseEvent.newSignUpOkEvent(user);
                        }
                        // Exactly one event is posted per request, whichever branch ran.
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Object event;
                        // A null response means no HTTP reply arrived at all, so there is no
                        // status or error body to read.
                        if (retrofitError.getResponse() == null) {

                            event = ApiResponseEvent.genericErrorEvent();
                        } else {

                            SignUpResponse signUpResult = (SignUpResponse) retrofitError.getBodyAs(SignUpResponse.class);
                            int status = retrofitError.getResponse().getStatus();
                            // A 400 yields an event flagged wrongParameters, whose error payload
                            // is read as a single string through getErrorMessage.
                            if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                                event = SignUpResponseEvent.newWrongParametersEventWithErrorMessage(signUpResult);
                            } else if (status == 422) {
                                event = SignUpResponseEvent.newWrongParametersEventWithErrorMessages(signUpResult);
                            } else {

                                event = ApiResponseEvent.genericErrorEvent();
                            }
                        }

                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Sign up using only a Facebook token
     */
    public void signUpWithFacebookTokenOnly(String facebookToken) {

        // The four credential fields are sent as empty strings, so the server receives only the
        // Facebook token; the Weibo variant below works the same way.
        signUpWithFacebookToken("", "", "", "", facebookToken);
    }

    /**
     * Sign up using only a Weibo token
     */
    public void signUpWithWeiboTokenOnly(String weiboToken) {

        signUpWithWeiboToken("", "", "", "", weiboToken);
    }

    /**
     * Sign up using only a Twitter token and its secret
     */
    public void signUpWithTwitterTokenOnly(String twitterToken, String twitterTokenSecret) {

        // Twitter needs both the token and its secret; the Facebook and Weibo paths pass an empty
        // secret instead.
        signUpWithTwitterToken("", "", "", "", twitterToken, twitterTokenSecret);
    }

    /**
     * Sign up with Facebook
     * @param username      a text for username
     * @param password      a text for password
     * @param fullName      a text for Full Name
     * @param email         a text for e-mail
     * @param facebookToken a text for Facebook Token
     */
    public void signUpWithFacebookToken(String username, String password, String fullName, String email, String facebookToken) {

        signUpWithSocialNetwork(username, password, fullName, email,
                SocialNetwork.FACEBOOK, facebookToken, "");
    }

    /**
     * Sign up with Weibo
     * @param username      a text for username
     * @param password      a text for password
     * @param fullName      a text for Full Name
     * @param email         a text for e-mail
     * @param weiboToken    a text for Weibo Token
     */
    public void signUpWithWeiboToken(String username, String password, String fullName, String email, String weiboToken) {

        signUpWithSocialNetwork(username, password, fullName, email,
                SocialNetwork.WEIBO, weiboToken, "");
    }

    /**
     * Sign up with Twitter
     * @param username      a text for username
     * @param password      a text for password
     * @param fullName      a text for Full Name
     * @param email         a text for e-mail
     * @param twitterToken  a text for Twitter Token
     */
    public void signUpWithTwitterToken(String username, String password, String fullName, String email, String twitterToken, String twitterSecretToken) {

        signUpWithSocialNetwork(username, password, fullName, email,
                SocialNetwork.TWITTER, twitterToken, twitterSecretToken);
    }

    public void signUpWithSocialNetwork(final String username, final String password, final String fullName,
                                        final String email,
                                        final SocialNetwork socialNetwork, final String socialNetworkToken,
                                        final String twitterTokenSecret) {

        // Maps the network to the action string the server expects; for example,
        // SocialNetwork.FACEBOOK becomes "facebook" in the first request argument.
        String authAction = "";
        if (socialNetwork == SocialNetwork.TWITTER) {
            authAction = "twitter";
        } else if (socialNetwork == SocialNetwork.FACEBOOK) {
            authAction = "facebook";
        } else if (socialNetwork == SocialNetwork.WEIBO) {
            authAction = "weibo";
        } else {
            // Any other value, including null, throws here, synchronously and before any request
            // is sent, so no event is posted.
            throw new IllegalStateException("social network not implemented yet");
        }
        // authAction is reassigned above, so it is not effectively final; this final copy lets the
        // anonymous callback read it for the toast text.
        final String finalAuthAction = authAction;
        sessionInterface.signUp(authAction, username, password, fullName, email,
                socialNetworkToken, twitterTokenSecret, new Callback<SignUpResponse>() {

                    @Override
                    public void success(SignUpResponse signUpResponse, Response response) {
                        Object event;
                        if (signUpResponse == null || !signUpResponse.isSuccesss()) {

                            event = ApiResponseEvent.genericErrorEvent();
                        } else {

                            saveCookie(response.getHeaders());
                            User user = signUpResponse.getUser();
                            String authToken = signUpResponse.getAuthToken();
                            UserSession.getInstance().saveSession(user, authToken);
                            // Unlike the standard path, the success event records which network
                            // was used, so one subscriber can tell the social sign-ups apart.
                            event = SignUpWithSocialNetworksResponseEvent.newSignUpOkEvent(user, socialNetwork);
                        }
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Object event;
                        // This path passes the RetrofitError into the generic error event, while
                        // the standard path builds it without arguments.
                        if (retrofitError.getResponse() == null) {

                            event = ApiResponseEvent.genericErrorEvent(retrofitError);
                        } else {

                            SignUpResponse signUpResult = (SignUpResponse) retrofitError.getBodyAs(SignUpResponse.class);
                            int status = retrofitError.getResponse().getStatus();
                            if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                                // On a 400, the user sees a toast made of the localized sign-up
                                // error text followed by the action name, e.g. "... twitter", in
                                // addition to the posted event.
                                Toast.makeText(context, context.getString(R.string.toast_home_error_sign_up) + " " + finalAuthAction, Toast.LENGTH_LONG).show();
                                event = SignUpWithSocialNetworksResponseEvent.newRequiredParametersEvent(socialNetwork);
                            } else if (retrofitError.getResponse().getStatus() == 422) {
                                event = SignUpWithSocialNetworksResponseEvent.newServerSideValidationsEvent(socialNetwork, signUpResult);
                            } else if (retrofitError.getResponse().getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                // A 401 is reported as an invalid token for this network; any
                                // other status becomes a generic error.
                                event = SignUpWithSocialNetworksResponseEvent.newInvalidTokenEvent(socialNetwork);
                            } else {

                                event = ApiResponseEvent.genericErrorEvent(retrofitError);
                            }
                        }

                        EventBus.getDefault().post(event);
                    }
                });
    }


    /**
     * The result goes only to the callback, never to the EventBus. A null callback is allowed, in
     * which case the reply is dropped after its cookies are saved.
     */
    public void checkEmailIsTaken(String email, final ApiResponseCallback<SignUpResponse> callback) {

        String userLanguage = getUserDeviceCurrentLanguage();

        // The request sends the device language and the fixed client string "android" along with
        // the email.
        sessionInterface.checkEmailIsTaken(userLanguage, "android", email, new Callback<SignUpResponse>() {
            @Override
            public void success(SignUpResponse signUpResponse, Response response) {
                saveCookie(response.getHeaders());
                // Cookies are saved on any HTTP success, whatever the body says; deciding whether
                // the email is taken is left to the caller.
                if (callback != null) {
                    callback.onSuccess(signUpResponse);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (callback != null) {
                    callback.onError(retrofitError);
                }
            }
        });
    }

    /**
     * Mirrors checkEmailIsTaken with the username endpoint: same language and client arguments,
     * same optional callback.
     */
    public void checkUsernameIsTaken(String username, final ApiResponseCallback<SignUpResponse> callback) {

        String userLanguage = getUserDeviceCurrentLanguage();

        sessionInterface.checkUsernameIsTaken(userLanguage, "android", username, new Callback<SignUpResponse>() {
            @Override
            public void success(SignUpResponse signUpResponse, Response response) {
                saveCookie(response.getHeaders());
                if (callback != null) {
                    callback.onSuccess(signUpResponse);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (callback != null) {
                    callback.onError(retrofitError);
                }
            }
        });
    }

    /**
     * Each factory sets socialNetwork and sets at most one of the three failure flags; the success
     * event sets none of them and sets signUpOk instead.
     */
    public static class SignUpWithSocialNetworksResponseEvent extends SignUpResponseEvent {
        private SocialNetwork socialNetwork;
        private boolean requiredParameters;
        private boolean serverSideValidations;
        private boolean invalidToken;

        private SignUpWithSocialNetworksResponseEvent() {
            super();
        }

        private SignUpWithSocialNetworksResponseEvent(SignUpResponse signUpResult) {
            super(signUpResult);
        }

        /**
         * The private constructors leave the fields that come from SignUpResponseEvent unset, so
         * each factory assigns signUpOk and user itself.
         */
        public static SignUpWithSocialNetworksResponseEvent newSignUpOkEvent(User user, SocialNetwork socialNetwork) {
            SignUpWithSocialNetworksResponseEvent event = new SignUpWithSocialNetworksResponseEvent();
            event.signUpOk = true;
            event.user = user;
            event.socialNetwork = socialNetwork;
            return event;
        }

        /**
         * Built without a response body, so getResponse returns null and the error-message getters
         * must not be called on this event.
         */
        public static SignUpWithSocialNetworksResponseEvent newRequiredParametersEvent(SocialNetwork socialNetwork) {
            SignUpWithSocialNetworksResponseEvent event = new SignUpWithSocialNetworksResponseEvent();
            event.signUpOk = false;
            event.requiredParameters = true;
            event.socialNetwork = socialNetwork;
            return event;
        }

        /**
         * The only social failure event that carries the server body, which is needed for
         * getErrorMessages to work.
         */
        public static SignUpWithSocialNetworksResponseEvent newServerSideValidationsEvent(SocialNetwork socialNetwork, SignUpResponse signUpResult) {
            SignUpWithSocialNetworksResponseEvent event = new SignUpWithSocialNetworksResponseEvent(signUpResult);
            event.signUpOk = false;
            event.serverSideValidations = true;
            event.socialNetwork = socialNetwork;
            return event;
        }

        /**
         * Also carries no body; subscribers learn only the network whose token was rejected.
         */
        public static SignUpWithSocialNetworksResponseEvent newInvalidTokenEvent(SocialNetwork socialNetwork) {
            SignUpWithSocialNetworksResponseEvent event = new SignUpWithSocialNetworksResponseEvent();
            event.signUpOk = false;
            event.invalidToken = true;
            event.socialNetwork = socialNetwork;
            return event;
        }

        public boolean isRequiredParameters() {
            return requiredParameters;
        }

        public boolean isServerSideValidations() {
            return serverSideValidations;
        }

        public boolean isInvalidToken() {
            return invalidToken;
        }

        public SocialNetwork getSocialNetwork() {
            return socialNetwork;
        }
    }


    /**
     * Extends BaseApiResponse so it can override getErrorMessage, reading it from the wrapped
     * SignUpResponse rather than from itself.
     */
    public static class SignUpResponseEvent extends BaseApiResponse {
        protected User user;
        protected SignUpResponse response;
        protected boolean signUpOk;
        private boolean wrongParameters;

        /**
         * A success event carries the user but no response, so its error getters would dereference
         * a null response.
         */
        public static SignUpResponseEvent newSignUpOkEvent(User user) {
            SignUpResponseEvent event = new SignUpResponseEvent();
            event.signUpOk = true;
            event.user = user;
            return event;
        }

        /**
         * Used for HTTP 400; wrongParameters is true here.
         */
        public static SignUpResponseEvent newWrongParametersEventWithErrorMessage(SignUpResponse signUpResult) {
            SignUpResponseEvent event = new SignUpResponseEvent(signUpResult);
            event.signUpOk = false;
            event.wrongParameters = true;
            event.response = signUpResult;
            return event;
        }

        /**
         * Used for HTTP 422; despite the name, wrongParameters is set false, and a subscriber
         * tells this case from the 400 case by that flag.
         */
        public static SignUpResponseEvent newWrongParametersEventWithErrorMessages(SignUpResponse signUpResult) {
            SignUpResponseEvent event = new SignUpResponseEvent(signUpResult);
            event.signUpOk = false;
            event.wrongParameters = false;
            event.response = signUpResult;
            return event;
        }


        private SignUpResponseEvent() {
        }

        /**
         * Stores the parsed error body that the two getters below read.
         */
        private SignUpResponseEvent(SignUpResponse signUpResult) {
            this.response = signUpResult;
        }

        public boolean isSignUpOk() {
            return signUpOk;
        }

        public boolean isWrongParameters() {
            return wrongParameters;
        }

        public SignUpResponse getResponse() {
            return response;
        }

        /**
         * The cast is unchecked and succeeds only when the server sent the error payload as a map
         * from field name to message list, as in the 422 case.
         */
        public Map<String, ArrayList<String>> getErrorMessages() {
            return (Map<String, ArrayList<String>>) response.getErrorMessage();
        }

        @Override
        public String getErrorMessage() {
            // The cast succeeds only when the error payload is a plain string, as in the 400 case;
            // otherwise it throws ClassCastException.
            return (String) response.getErrorMessage();
        }

        public User getUser() {
            return user;
        }
    }
}
