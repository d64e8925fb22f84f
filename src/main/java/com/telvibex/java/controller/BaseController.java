/*
 * Shared base for the API controllers. Each instance builds a Retrofit RestAdapter whose endpoint
 * comes from UserSession and whose interceptor adds session data to every request. Subclasses pass
 * response headers to saveCookie to keep the server session id. They can also read the static
 * mustReload flags in getInstance to decide when to rebuild a cached controller, and setMustReload
 * raises every flag.
 */
package com.telvibex.java.controller;

import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.session.UserSession;

import java.util.List;
import java.util.Locale;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;

public class BaseController {

    private static final String TAG = BaseController.class.getSimpleName();
    protected RestAdapter restAdapter;

    /**
     * Eleven flags, one per slot; FavoriteController reads and clears index 9.
     */
    protected static boolean[] mustReload = new boolean[]{false,false,false,false,false,false,
            false,false,false,false,false};

    /**
     * Static and rewritten by every constructor, so it holds the URL read by the most recently
     * built controller.
     */
    public static String TELVIBEX_API_URL;

    public BaseController() {
        TELVIBEX_API_URL = UserSession.getInstance().getApiUrl();

        // The endpoint is fixed when the adapter is built, so a changed API URL reaches only
        // controllers built afterwards.
        this.restAdapter = new RestAdapter.Builder()
                .setRequestInterceptor(createSessionRequestInterceptor())
                .setEndpoint(TELVIBEX_API_URL)
                .build();
    }

    /**
     * Request interceptor in charge of:
     * 1. Add cookies
     * 2. Add language
     * 3. Add app (= android)
     * 4. Add auth_token
     */
    protected RequestInterceptor createSessionRequestInterceptor() {
        // Token, language and cookie are read on each request, not when the adapter is built, so a
        // login or cookie saved later applies to requests from adapters that already exist.
        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                String authToken = UserSession.getInstance().getAuthToken();
                String lang = getUserDeviceCurrentLanguage();
                String cookie = UserSession.getInstance().getCookie();

                //Adding cookie header
                request.addHeader("Cookie", cookie);
                //Adding lang api param
                request.addQueryParam("lang", lang);
                //Adding app api param
                request.addQueryParam("app", "android");
                //Adding auth_token api param
                request.addQueryParam("auth_token", authToken);
            }
        };
        return interceptor;
    }

    protected String getUserDeviceCurrentLanguage() {
        // Gives a language code such as "en", sent as the lang query parameter.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Only Set-Cookie headers whose value contains "_session_id" are stored; the name check is
     * case-sensitive, so a header named "set-cookie" is skipped.
     */
    protected void saveCookie(List<Header> cookies) {
        for (Header header : cookies) {
            if ("Set-Cookie".equals(header.getName()) && header.getValue().contains("_session_id")) {
                String cookie = header.getValue();
                UserSession.getInstance().saveCookie(cookie);
            }
        }
    }

    /**
     * Every controller that checks its flag rebuilds on its next getInstance call.
     */
    public static void setMustReload() {
        for (int i = 0 ; i<mustReload.length ; i++) {
            mustReload[i] = true;
        }
    }

    //
    // Nested helper classes
    //

    public interface ApiResponseCallback<T extends BaseApiResponse> {
        /**
         * Called after the controller has finished its own handling of a successful response, such
         * as storing it.
         */
        void onSuccess(T response);

        void onError(RetrofitError error);
    }

    /**
     * LoginController maps each value to the network name it sends to the login endpoint.
     */
    public static enum SocialNetwork {
        FACEBOOK, TWITTER, WEIBO;
    }
}
