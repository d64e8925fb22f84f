/*
 * Signs users in with a username and password or a social network token. It stores the returned
 * user and auth token in UserSession and reports the outcome as an event on the default EventBus.
 * Both paths call the same session endpoint with an app or network name and send empty strings for
 * fields that don't apply. A reply not marked successful becomes a generic error, and a 401
 * becomes an invalid-credentials or user-doesn't-exist event. The two nested classes carry these
 * outcomes, and logout sends its request without acting on the result.
 */
package com.telvibex.java.controller;

import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.model.User;
import com.telvibex.java.network.api.SessionInterface;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.LoginResponse;
import com.telvibex.java.session.UserSession;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginController extends BaseController {

    private static final String TAG = LoginController.class.getSimpleName();

    private static LoginController instance;
    private SessionInterface sessionInterface;

    /**
     * A new controller, and with it a new adapter, is built on every call.
     */
    public static LoginController getInstance() {
        instance = new LoginController();
        return instance;
    }

    public LoginController() {
        sessionInterface = restAdapter.create(SessionInterface.class);
    }

    /**
     * Password login sends app "web" with empty Twitter token fields.
     */
    public void loginWithoutSocialNetworks(String username, String password, String registrationId) {
        String app = "web";
        String twitterOauthToken = "";
        String twitterOauthTokenSecret = "";

        sessionInterface.login(app, username, password, twitterOauthToken, twitterOauthTokenSecret, registrationId, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                Object event;

                // A null body or one not marked successful gives a generic error, and in that case
                // no cookie or session is saved.
                if (loginResponse != null && loginResponse.isSuccesss()) {
                    saveCookie(response.getHeaders());
                    User user = loginResponse.getUser();
                    String authToken = loginResponse.getAuthToken();

                    // The session is saved before the event is posted, so subscribers and later
                    // requests, whose interceptor reads the token each time, see the new token.
                    UserSession.getInstance().saveSession(user, authToken);

                    event = LoginResponseEvent.newLoginOkEvent(user);
                } else {
                    event = ApiResponseEvent.genericErrorEvent();
                }

                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                Object event;

                // With no HTTP response the error itself goes into the event; a 401 becomes the
                // invalid-credentials event, and any other status, such as 500, becomes a generic
                // error with the RetrofitError.
                Response response = error.getResponse();
                if (response == null) {
                    event = ApiResponseEvent.genericErrorEvent(error);
                } else  {
                    if (error.getResponse().getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        event = LoginResponseEvent.newInvalidUserOrPasswordEvent();
                    } else {
                        event =  ApiResponseEvent.genericErrorEvent(error);
                    }
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Facebook and Weibo send an empty token secret; only Twitter passes one.
     */
    public void loginWithFacebook(String facebookToken, String registrationId) {
        loginWithSocialNetwork(SocialNetwork.FACEBOOK, facebookToken, "", registrationId);
    }

    public void loginWithTwitter(String twitterToken, String twitterTokenSecret, String registrationId) {
        loginWithSocialNetwork(SocialNetwork.TWITTER, twitterToken, twitterTokenSecret, registrationId);
    }

    public void loginWithWeibo(String weiboToken, String registrationId) {
        loginWithSocialNetwork(SocialNetwork.WEIBO, weiboToken, "", registrationId);
    }

    /**
     * Username and password are sent empty. A null network matches no branch and throws
     * IllegalStateException before any request is made.
     */
    public void loginWithSocialNetwork(final SocialNetwork  socialNetwork,
                                       String oauthToken, String oauthTokenSecret, String registrationId) {
        String username = "";
        String password = "";
        String network;

        if (socialNetwork == SocialNetwork.TWITTER) {
            network = "twitter";
        } else if (socialNetwork == SocialNetwork.FACEBOOK) {
            network = "facebook";
        } else if (socialNetwork == SocialNetwork.WEIBO) {
            network = "weibo";
        } else {
            throw new IllegalStateException("social network not implemented yet");
        }

        // socialNetwork is captured so that every resulting event names the network used.
        sessionInterface.login(network, username, password, oauthToken, oauthTokenSecret, registrationId, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                Object event;

                if (loginResponse != null && loginResponse.isSuccesss()) {
                    saveCookie(response.getHeaders());
                    User user = loginResponse.getUser();
                    String authToken = loginResponse.getAuthToken();

                    UserSession.getInstance().saveSession(user, authToken);

                    event = LoginWithSocialNetworksResponseEvent.newLoginOkEvent(user, socialNetwork);
                } else {
                    event = ApiResponseEvent.genericErrorEvent();
                }

                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                Object event;

                Response response = error.getResponse();
                if (response == null) {
                    event = ApiResponseEvent.genericErrorEvent(error);
                } else if (error.getResponse().getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    event = LoginWithSocialNetworksResponseEvent.newUserDoesntExistEvent(socialNetwork);
                } else {
                    event =  ApiResponseEvent.genericErrorEvent(error);
                }

                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Both callbacks are empty, so the result is ignored, and this method does not clear the local
     * session.
     */
    public void logout(String registrationId) {
        sessionInterface.logout(registrationId, new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    //
    // Nested helper classes
    //

    public static class LoginWithSocialNetworksResponseEvent {

        /**
         * Only the factory methods build events, so each event is either ok with a user or not ok
         * with userDoesntExist set.
         */
        private LoginWithSocialNetworksResponseEvent() {
        }

        public static LoginWithSocialNetworksResponseEvent newLoginOkEvent(User user, SocialNetwork socialNetwork) {
            LoginWithSocialNetworksResponseEvent event = new LoginWithSocialNetworksResponseEvent();
            event.loginOk = true;
            event.user = user;
            event.socialNetwork = socialNetwork;

            return event;
        }

        /**
         * The user stays null in this event.
         */
        public static LoginWithSocialNetworksResponseEvent newUserDoesntExistEvent(SocialNetwork socialNetwork) {
            LoginWithSocialNetworksResponseEvent event = new LoginWithSocialNetworksResponseEvent();
            event.loginOk = false;
            event.userDoesntExist = true;
            event.socialNetwork = socialNetwork;

            return event;
        }

        public boolean isLoginOk() {
            return loginOk;
        }

        public boolean isUserDoesntExist() {
            return userDoesntExist;
        }

        public SocialNetwork getSocialNetwork() {
            return socialNetwork;
        }

        public User getUser() {
            return user;
        }

        /**
         * Fields a factory doesn't set keep their defaults, false or null.
         */
        private boolean loginOk;
        private boolean userDoesntExist;
        private SocialNetwork socialNetwork;
        private User user;
    }

    public static class LoginResponseEvent {

        /**
         * Only the factories build events, so loginOk and invalidUserOrPassword are never both
         * true.
         */
        private LoginResponseEvent() {
        }

        public static LoginResponseEvent newLoginOkEvent(User user) {
            LoginResponseEvent event = new LoginResponseEvent();
            event.loginOk = true;
            event.user = user;

            return event;
        }

        /**
         * The user stays null in this event.
         */
        public static LoginResponseEvent newInvalidUserOrPasswordEvent() {
            LoginResponseEvent event = new LoginResponseEvent();
            event.loginOk = false;
            event.invalidUserOrPassword = true;

            return event;
        }

        public User getUser() {
            return user;
        }

        public boolean isLoginOk() {
            return loginOk;
        }

        public boolean isInvalidUserOrPassword() {
            return invalidUserOrPassword;
        }

        private boolean loginOk;
        private boolean invalidUserOrPassword;
        private User user;
    }
}
