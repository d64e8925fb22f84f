package com.telvibex.java.controller;

import com.telvibex.java.network.api.SocialInterface;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.FacebookPagesResponse;

import java.net.HttpURLConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Links and unlinks share methods and manages the Facebook page tied to the account. Every method
 * calls the callback without a null check, so it must not be null.
 */
public class SocialController extends BaseController {

    private static SocialController instance;
    private SocialInterface socialInterface;

    /**
     * Each call builds a new controller and replaces the stored one.
     */
    public static SocialController getInstance() {
        instance = new SocialController();
        return instance;
    }

    public SocialController() {
        socialInterface = restAdapter.create(SocialInterface.class);
    }

    /**
     * Deletes the connection between the user account and the given share method.
     * Anything but a 204 response is reported to the callback as an error.
     * @param method             the name of the social network
     * @param apiResponseCallback   a callback to get the result
     */
    public void unlinkShareMethod(final String method, final ApiResponseCallback<BaseApiResponse> apiResponseCallback) {
        socialInterface.unlinkShareMethod(method, new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
                // Unlinking counts as done only on status 204; any other successful status goes to
                // onError with a null error.
                if (response != null && response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                    saveCookie(response.getHeaders());
                    apiResponseCallback.onSuccess(baseApiResponse);
                } else {
                    // A null error tells the callback the server replied but not as expected, as
                    // opposed to a RetrofitError from a failed request.
                    apiResponseCallback.onError(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                apiResponseCallback.onError(error);
            }
        });

    }

    /**
     * Connect of given share method with the user account.
     * @param method                the name of the social network
     * @param token                 a text for standard tokens
     * @param twitterOrTumblrToken  a text only for Twitter or Tumblr secret tokens
     * @param apiResponseCallback   a callback to get the result
     */
    public void linkShareMethod(final String method, String token, String twitterOrTumblrToken, final ApiResponseCallback<BaseApiResponse> apiResponseCallback) {
        socialInterface.linkShareMethod(method, token, twitterOrTumblrToken, new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
                // Linking is judged by the body's success flag, not by the status code.
                if (baseApiResponse != null && baseApiResponse.isSuccesss()) {
                    saveCookie(response.getHeaders());
                    apiResponseCallback.onSuccess(baseApiResponse);
                } else {
                    apiResponseCallback.onError(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                apiResponseCallback.onError(error);
            }
        });
    }

    /**
     * Fetch information about Facebook pages related with current's user account
     * @param apiResponseCallback   a callback to get the result
     */
    public void getFacebookPages(final ApiResponseCallback<FacebookPagesResponse> apiResponseCallback) {
        socialInterface.getFacebookPages(new Callback<FacebookPagesResponse>() {
            @Override
            public void success(FacebookPagesResponse facebookPagesResponse, Response response) {
                // The pages body is passed on as is, without checking a success flag.
                saveCookie(response.getHeaders());
                apiResponseCallback.onSuccess(facebookPagesResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                apiResponseCallback.onError(error);
            }
        });
    }

    /**
     * Relates the Facebook page with the given id with the current user account
     * @param pageId                a Facebook Page id
     * @param apiResponseCallback   a callback to get the result
     */
    public void setFacebookPage(String pageId, final ApiResponseCallback<BaseApiResponse> apiResponseCallback) {
        // Success is judged by the body's flag, as in linkShareMethod.
        socialInterface.setFacebookPage(pageId, new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
                if (baseApiResponse.isSuccesss()) {
                    saveCookie(response.getHeaders());
                    apiResponseCallback.onSuccess(baseApiResponse);
                } else {
                    apiResponseCallback.onError(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                apiResponseCallback.onError(error);
            }
        });
    }

    /**
     * Remove relation between Facebook page previously set with user account
     * @param apiResponseCallback   a callback to get the result
     */
    public void removeFacebookPage(final ApiResponseCallback<BaseApiResponse> apiResponseCallback) {
        socialInterface.deleteFacebookPage(new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
                // As with unlinking, only 204 counts as removed.
                if (response != null && response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                    saveCookie(response.getHeaders());
                    apiResponseCallback.onSuccess(baseApiResponse);
                } else {
                    apiResponseCallback.onError(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                apiResponseCallback.onError(error);
            }
        });
    }

}
