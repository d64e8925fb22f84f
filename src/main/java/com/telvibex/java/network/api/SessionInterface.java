/*
 * Retrofit calls for the session's life. login and signUp POST form fields and answer with the new
 * session's data, logout DELETEs it, and the two availability checks GET with query parameters and
 * answer a SignUpResponse. String fields left null are omitted by Retrofit, so one method serves
 * both password and network logins.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.LoginResponse;
import com.telvibex.java.network.response.SignUpResponse;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Log-in, log-out, sign-up and the availability checks. auth_action is "web" for username and
 * password, or the network ("facebook", "twitter", "weibo") whose token is sent.
 */
public interface SessionInterface {

    /**
     * For "web" the oauth fields may be null, and for a network the username and password may be
     * null; Retrofit drops null fields. push_token comes from the parameter named registrationId,
     * the id that GCMRegister stores in the session.
     */
    @FormUrlEncoded
    @POST("/api/v2/session.json")
    void login(@Field("auth_action") String network, @Field("username") String username,
               @Field("password") String password, @Field("oauth_token") String oauthToken,
               @Field("oauth_token_secret") String oauthTokenSecret,
               @Field("push_token") String registrationId, Callback<LoginResponse> callback);

    /**
     * The registration id goes in the query, because this DELETE sends no form body.
     */
    @DELETE("/api/v2/session.json")
    void logout(@Query("push_token") String registrationId, Callback<BaseApiResponse> callback);

    /**
     * twitterTokenSecret is sent as oauth_token_secret, and socialToken as oauth_token.
     */
    @FormUrlEncoded
    @POST("/api/v2/users/sign_up.json")
    void signUp(@Field("auth_action") String authAction, @Field("username") String username,
                @Field("password") String password, @Field("full_name") String fullName,
                @Field("email") String email, @Field("oauth_token") String socialToken,
                @Field("oauth_token_secret") String twitterTokenSecret,
                Callback<SignUpResponse> callback);

    /**
     * Both checks answer a SignUpResponse; lang and app are passed through as given.
     */
    @GET("/api/v2/users/email_taken.json")
    void checkEmailIsTaken(@Query("lang") String lang, @Query("app") String app,
                           @Query("email") String email, Callback<SignUpResponse> callback);

    @GET("/api/v2/users/username_taken.json")
    void checkUsernameIsTaken(@Query("lang") String lang, @Query("app") String app,
                              @Query("username") String username, Callback<SignUpResponse> callback);
}
