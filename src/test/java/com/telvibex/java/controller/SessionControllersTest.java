/*
 * Drives the app's sign-up, login and avatar controllers against an ApiServer started for each
 * test, whose URL setUp saves into the shared UserSession before any controller call. Results come
 * back either as EventBus events caught by the onEvent overloads or as ApiResponseCallback
 * arguments, and both are appended to the events list in arrival order. next then runs the main
 * looper until the first item appears, checks its type and removes it, so a test reads results
 * strictly in the order they came.
 */
package com.telvibex.java.controller;

import android.os.Looper;

import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.network.response.UserResponse;
import com.telvibex.java.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit.RetrofitError;
import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up, log-in and the account's avatar through the app's own controllers against the API
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionControllersTest {

    private ApiServer server;
    /**
     * Filled by the bus handlers and callbacks; next only ever consumes its head.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = ApiServer.start();
        UserSession.getInstance().saveApiUrl(server.getUrl());
        // EventBus finds the onEvent methods by name and parameter type, so each overload receives
        // only its own event class.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is static; unregistering keeps a finished test instance from collecting
        // events meant for later tests.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(SignUpController.SignUpResponseEvent event) {
        events.add(event);
    }

    public void onEvent(LoginController.LoginResponseEvent event) {
        events.add(event);
    }

    public void onEvent(ApiResponseEvent event) {
        events.add(event);
    }

    @Test
    public void signUpThenLogInStoreTheSession() throws Exception {
        SignUpController.getInstance(RuntimeEnvironment.getApplication())
                .signUpWithoutSocialNetworks("carla", "secret12", "Carla Ruiz", "carla@example.com");
        SignUpController.SignUpResponseEvent signedUp = next(SignUpController.SignUpResponseEvent.class);
        assertTrue(signedUp.isSignUpOk());
        UserSession session = UserSession.getInstance();
        assertTrue(session.isSessionActive());
        assertEquals("carla", session.getUser().getUsername());
        // The session cookie must already carry the _session_id entry right after sign-up, before
        // any login.
        assertTrue(session.getCookie().contains("_session_id"));
        int userId = session.getUser().getUserId();
        String signUpToken = session.getAuthToken();

        LoginController.getInstance().loginWithoutSocialNetworks("carla", "secret12", "push-1");
        LoginController.LoginResponseEvent loggedIn = next(LoginController.LoginResponseEvent.class);
        assertTrue(loggedIn.isLoginOk());
        assertEquals(userId, session.getUser().getUserId());
        assertEquals("carla@example.com", session.getUser().getEmail());
        // Login must issue a fresh auth token for the same user id, which is why the sign-up token
        // was kept for comparison.
        assertNotEquals(signUpToken, session.getAuthToken());
        assertTrue(session.isSessionActive());
    }

    @Test
    public void wrongPasswordIsReportedAndStoresNoSession() throws Exception {
        LoginController.getInstance().loginWithoutSocialNetworks("nobody", "wrong", "push-1");
        LoginController.LoginResponseEvent event = next(LoginController.LoginResponseEvent.class);
        assertFalse(event.isLoginOk());
        assertTrue(event.isInvalidUserOrPassword());
        assertFalse(UserSession.getInstance().isSessionActive());
    }

    @Test
    public void aFailedAvatarUploadReachesTheCaller() throws Exception {
        // With the server stopped the request cannot connect, so the failure has to come back
        // through onError.
        server.stop();
        UsersController.getInstance().changeAvatar("aGk=", new BaseController.ApiResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                events.add(response);
            }

            @Override
            public void onError(RetrofitError error) {
                events.add(error);
            }
        });
        // next fails unless the first collected item is a RetrofitError, so a call to onSuccess
        // also fails the test.
        next(RetrofitError.class);
    }

    /** Idles the main looper, where Retrofit delivers its callbacks, until an event arrives. */
    private <T> T next(Class<T> type) throws InterruptedException {
        // At most 400 rounds of a 25 ms sleep, roughly ten seconds, before giving up.
        for (int i = 0; i < 400 && events.isEmpty(); i++) {
            // Runs what is queued on the main looper, where the handlers then get their items; the
            // sleep gives the network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Covers both a timeout and an unexpected first item; the message lists everything
        // collected so far.
        if (events.isEmpty() || !type.isInstance(events.get(0))) {
            fail("expected " + type.getSimpleName() + ", got " + events);
        }
        return type.cast(events.remove(0));
    }
}
