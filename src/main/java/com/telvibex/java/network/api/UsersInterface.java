/*
 * Declares the Retrofit endpoints for user accounts, profiles, following and friend search. Each
 * method returns void and takes a Callback last, so Retrofit runs the call asynchronously and
 * hands the parsed body or the failure to that callback. Form-encoded methods send their @Field
 * values in the request body, while the GET methods put their parameters in the path or query
 * string.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.UserResponse;
import com.telvibex.java.network.response.UsersResponse;

import java.util.Set;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UsersInterface {

    /**
     * Takes the raw Retrofit Response rather than a Gson-mapped type, so the caller reads the
     * status and body itself.
     */
    @FormUrlEncoded
    @POST("/api/v2/users/push_token.json")
    void savePushToken(@Field("push_token") String pushToken,Callback<Response> callback);

    /**
     * Fetches the user whose id fills the {id} path segment; the overload below omits the id and
     * calls the bare users path.
     */
    @GET("/api/v2/users/{id}.json")
    void getUser(@Path("id") String id, Callback<UserResponse> callback);

    @GET("/api/v2/users.json")
    void getUser( Callback<UserResponse> callback);

    /**
     * updateUser, receiveNewsletters, changeAvatar and changePassword all PUT to the same path and
     * differ only in which form fields they send.
     */
    @FormUrlEncoded
    @PUT("/api/v2/users.json")
    void updateUser(@Field("username") String username, @Field("full_name") String fullName,
                    @Field("email") String email, @Field("bio") String bio,
                    @Field("web") String web, @Field("gender") String gender,
                    @Field("city") String city,
                    Callback<UserResponse> callback);

    @FormUrlEncoded
    @PUT("/api/v2/users.json")
    void receiveNewsletters(@Field("receive_newsletters") int receive, Callback<UserResponse> callback);

    @FormUrlEncoded
    @PUT("/api/v2/users.json")
    void changeAvatar(@Field("avatar") String value, Callback<UserResponse> callback);

    @FormUrlEncoded
    @PUT("/api/v2/users.json")
    void changePassword(@Field("current_password") String currentPassword
            , @Field("password") String password, @Field("password_confirmation") String passwordConfirmation,
                        Callback<UserResponse> callback);

    @FormUrlEncoded
    @POST("/api/v2/users/follow.json")
    void follow( @Field("id") int userId, Callback<BaseApiResponse> callback);

    @FormUrlEncoded
    @POST("/api/v2/users/unfollow.json")
    void unfollow( @Field("id") int userId,  Callback<BaseApiResponse> callback);

    /**
     * Unlike getFollowers, search sends its paging bounds min_id and max_id as form fields of a
     * POST; as primitive ints they can never be null, so both are always included.
     */
    @FormUrlEncoded
    @POST("/api/v2/explore/users/search.json")
    void search( @Field("query") String query,
                 @Field("min_id") int min_id, @Field("max_id") int max_id, Callback<UsersResponse> usersResponseCallback);

    /**
     * Retrofit expands the Set into one emails[] field per address, in the set's iteration order.
     */
    @FormUrlEncoded
    @POST("/api/v2/users/friends/contacts.json")
    void searchOnContacts( @Field("emails[]") Set<String> emailAddresses, Callback<UsersResponse> usersResponseCallback);

    @GET("/api/v2/users/friends/facebook.json")
    void searchOnFacebook( Callback<UsersResponse> usersResponseCallback);

    @GET("/api/v2/users/friends/twitter.json")
    void searchOnTwitter( Callback<UsersResponse> usersResponseCallback);

    @GET("/api/v2/users/{userId}/followers.json")
    void getFollowers(@Path("userId") int userId,@Query("min_id")  int min_id,@Query("max_id")  int max_id, Callback<UsersResponse> usersResponseCallback);

    @GET("/api/v2/users/{userId}/following.json")
    void getFollowing(@Path("userId") int userId,@Query("min_id")  int min_id,@Query("max_id")  int max_id, Callback<UsersResponse> usersResponseCallback);
}
