/*
 * Wraps the Retrofit users API so that screens can load, edit, follow and search users without
 * touching HTTP or storage directly. Most public methods send one asynchronous request. On success
 * they store the response headers through saveCookie, write the returned users into
 * UsersRepository, and report back either by posting EventBus UI events or through the caller's
 * ApiResponseCallback. Each stored user is tagged with a type number (0 to 6) and with follower
 * and following link ids, so that different lists can share one table. UserSession holds the
 * logged-in user and is updated by the profile and settings calls.
 */
package com.telvibex.java.controller;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.telvibex.R;
import com.telvibex.java.database.repository.UsersRepository;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.event.ShowEmptyViewEvent;
import com.telvibex.java.event.StopLoadingUIEvent;
import com.telvibex.java.event.UpdateUserUIEvent;
import com.telvibex.java.model.User;
import com.telvibex.java.network.api.UsersInterface;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.UserResponse;
import com.telvibex.java.network.response.UsersResponse;
import com.telvibex.java.session.UserSession;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UsersController extends BaseController {

    /**
     * Set by getInstance but never read inside this class.
     */
    private static UsersController instance;
    private UsersInterface usersInterface;

    /**
     * Builds a new controller, and therefore a new API proxy, on every call and overwrites the
     * stored instance, so two calls return different objects.
     */
    public static UsersController getInstance() {
        instance = new UsersController();
        return instance;
    }

    public UsersController() {
        // restAdapter is inherited from BaseController and is already set up when this body runs,
        // because the superclass constructor finishes first. Every request in this class goes
        // through this proxy.
        usersInterface = restAdapter.create(UsersInterface.class);
    }

    /**
     * Posts the cached copy of the logged-in user at once, which is null if it is not in the DB,
     * and then fetches a fresh copy. On success subscribers receive UpdateUserUIEvent twice, first
     * cached and then fresh. A user must already be in UserSession, because its id is read here.
     */
    public void getUser(Context context) {
        final UsersRepository usersRepository = new UsersRepository(context);
        final User userFromDB = usersRepository.getUser(UserSession.getInstance().getUser().getUserId());
        //update UI
        UpdateUserUIEvent event = new UpdateUserUIEvent(userFromDB);
        EventBus.getDefault().post(event);

        //request logged in user
        usersInterface.getUser(new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                // Headers are stored before any DB or session write. The same step follows every
                // successful request below except changeAvatar and savePushToken.
                saveCookie(response.getHeaders());
                //if user exists in DB, delete old
                if (usersRepository.getUser(userResponse.getUser().getUserId()) != null) {
                    usersRepository.delete(usersRepository.getUser(userResponse.getUser().getUserId()));
                }

                User userFromResponse = userResponse.getUser();
                // The -1 link ids and type 2 mark a standalone profile row, as opposed to follower
                // (type 1), following (type 0) or search rows (types 3 to 6). This keeps the row
                // out of the list queries that clear those types.
                userFromResponse.setUserFollowerId(-1);
                userFromResponse.setUserFollowingId(-1);
                userFromResponse.setType(2);

                //add user to DB
                usersRepository.create(userFromResponse);

                // The session copy comes from the response. Share methods and the newsletter flag
                // are saved as separate session entries, so screens can read them without the
                // whole user.
                UserSession.getInstance().saveUser(userResponse.getUser());
                UserSession.getInstance().saveSocialSharedMethods(
                        userResponse.getUser().getShareMethods());
                UserSession.getInstance().saveReceiveNewsletters(
                        userResponse.getUser().isReceiveNewsletters());


                UpdateUserUIEvent event = new UpdateUserUIEvent(userResponse.getUser());
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure only a log line is written, and the UI keeps the cached user posted
                // earlier.
                Log.d("TELVIBEX-ITEMS", "fail");
            }
        });
    }

    /**
     * Same cache-then-network flow for any user id, but it leaves UserSession untouched. The
     * cached event may carry null when this user was never stored.
     */
    public void getUser(final Context context, int userId) {
        final UsersRepository usersRepository = new UsersRepository(context);
        final User userFromDB = usersRepository.getUser(userId);
        //update UI
        UpdateUserUIEvent event = new UpdateUserUIEvent(userFromDB);
        EventBus.getDefault().post(event);

        //request user
        usersInterface.getUser(String.valueOf(userId), new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                saveCookie(response.getHeaders());
                //if user exists in DB, delete old
                if (usersRepository.getUser(userResponse.getUser().getUserId()) != null) {
                    usersRepository.delete(usersRepository.getUser(userResponse.getUser().getUserId()));
                }

                User userFromResponse = userResponse.getUser();
                userFromResponse.setUserFollowerId(-1);
                userFromResponse.setUserFollowingId(-1);
                userFromResponse.setType(2);

                //add user to DB
                usersRepository.create(userFromResponse);

                UpdateUserUIEvent event = new UpdateUserUIEvent(userResponse.getUser());
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // An HTTP 404 response means the account is gone, and only a toast is shown. Any
                // other failure, including network errors that have no response, posts the generic
                // error event instead. Both paths end with the log line.
                if (retrofitError != null &&
                    retrofitError.getResponse() != null &&
                    retrofitError.getResponse().getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {

                    Toast.makeText(context, context.getString(R.string.toast_account_deleted),
                            Toast.LENGTH_LONG).show();

                } else {
                    ApiResponseEvent event = ApiResponseEvent.genericErrorEvent();
                    EventBus.getDefault().post(event);
                }
                Log.d("TELVIBEX-ITEMS", "fail");
            }
        });
    }

    /**
     * The boolean is sent as 1 or 0. Only a 204 No Content status counts as success, and only then
     * is the session flag changed. Any other status passed to success leads to onError(null), so
     * callbacks must accept a null error.
     */
    public void receiveNewsletters(final boolean receiveNewsletters, final ApiResponseCallback<UserResponse> apiResponseCallback) {
        usersInterface.receiveNewsletters(receiveNewsletters? 1 : 0, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                if (response != null && response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                    //success
                    saveCookie(response.getHeaders());
                    UserSession.getInstance().saveReceiveNewsletters(receiveNewsletters);
                    apiResponseCallback.onSuccess(userResponse);
                } else {
                    apiResponseCallback.onError(null);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                apiResponseCallback.onError(retrofitError);
            }
        });
    }

    /**
     * The three strings are forwarded unchecked, so any match or validation is left to the server.
     * Success again requires status 204, and nothing local changes beyond the stored cookie.
     */
    public void changePassword(String oldPassword, String newPassword, String confirmNewPassword,
                               final ApiResponseCallback<UserResponse> apiResponseCallback) {

        usersInterface.changePassword(oldPassword, newPassword, confirmNewPassword,
                new Callback<UserResponse>() {
                    @Override
                    public void success(UserResponse userResponse, Response response) {
                        if (response != null && response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                            //success
                            saveCookie(response.getHeaders());
                            apiResponseCallback.onSuccess(userResponse);
                        } else {
                            apiResponseCallback.onError(null);
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        apiResponseCallback.onError(retrofitError);
                    }
                });
    }

    /**
     * A null argument means the field is left unchanged. After a 204, only the non-null values are
     * copied onto the session user. For example, updateUser(null, null, null, null, null, null,
     * "Oslo", cb) changes only the city. The repository row is not updated here.
     */
    public void updateUser(final String username, final String fullName,
                           final String email, final String bio, final String web,
                           final String gender, final String city,
                           final ApiResponseCallback<UserResponse> apiResponseCallback) {

        usersInterface.updateUser(username, fullName, email, bio, web, gender, city,
                new Callback<UserResponse>() {
                    @Override
                    public void success(UserResponse userResponse, Response response) {
                        if (response != null && response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                            //success
                            saveCookie(response.getHeaders());

                            // The session user is edited in place and saved back, so later reads
                            // of UserSession see the new values even though the response body is
                            // not used.
                            User user = UserSession.getInstance().getUser();
                            if (username != null)
                                user.setUsername(username);

                            if (fullName != null)
                                user.setFullName(fullName);

                            if (email != null)
                                user.setEmail(email);

                            if (bio != null)
                                user.setBio(bio);

                            if (web != null)
                                user.setWeb(web);

                            if (gender != null)
                                user.setGender(gender);

                            if (city != null)
                                user.setCity(city);

                            UserSession.getInstance().saveUser(user);

                            apiResponseCallback.onSuccess(userResponse);
                        } else {
                            apiResponseCallback.onError(null);
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        apiResponseCallback.onError(retrofitError);
                    }
                });
    }

    /**
     * No status or body check is done, and no cookie is stored. Any Retrofit success goes straight
     * to onSuccess, and a failure passes the RetrofitError on unchanged.
     */
    public void changeAvatar(String avatarBase64, final ApiResponseCallback<UserResponse> apiResponseCallback) {
        usersInterface.changeAvatar(avatarBase64, new Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                apiResponseCallback.onSuccess(userResponse);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                apiResponseCallback.onError(retrofitError);
            }
        });
    }

    /**
     * Success is decided by the body's isSuccesss flag, not by the HTTP status. Only then are the
     * toast shown, the cookie stored and the user's following flag set to true in the DB. Both a
     * false flag and a transport failure reach onError(null), so the RetrofitError is not passed
     * on.
     */
    public void follow(final Context context, final int userId, final String userName,
                       final ApiResponseCallback<BaseApiResponse> apiResponseCallback) {
        usersInterface.follow(userId, new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
                if (baseApiResponse.isSuccesss()) {
                    //success
                    Toast.makeText(context, context.getString(R.string.toast_following) + " " + userName,
                            Toast.LENGTH_LONG).show();
                    saveCookie(response.getHeaders());
                    UsersRepository usersRepository = new UsersRepository(context);
                    usersRepository.updateFollowing(userId, true);
                    apiResponseCallback.onSuccess(baseApiResponse);
                } else {
                    apiResponseCallback.onError(null);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                apiResponseCallback.onError(null);
            }
        });
    }

    /**
     * Mirror of follow. It shows the stop-following toast and sets the stored following flag to
     * false.
     */
    public void unfollow(final Context context, final int userId, final String userName,
                         final ApiResponseCallback<BaseApiResponse> apiResponseCallback) {
        usersInterface.unfollow(userId, new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse baseApiResponse, Response response) {
                if (baseApiResponse.isSuccesss()) {
                    Toast.makeText(context, context.getString(R.string.toast_stop_following) + " " + userName,
                            Toast.LENGTH_LONG).show();
                    saveCookie(response.getHeaders());
                    UsersRepository usersRepository = new UsersRepository(context);
                    usersRepository.updateFollowing(userId, false);
                    apiResponseCallback.onSuccess(baseApiResponse);
                } else {
                    apiResponseCallback.onError(null);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                apiResponseCallback.onError(null);
            }
        });
    }

    /**
     * Changes only the local following flag and sends no request. Use it when the server state is
     * already known.
     */
    public void updateUserFollowingState(final Context context, User user, boolean following) {
        UsersRepository usersRepository = new UsersRepository(context);
        usersRepository.updateFollowing(user.getUserId(), following);
    }

    /**
     * userId is used to get followers of.
     *
     * @param context use it to create a repository to perform db operations on user.
     * @param userId  of user to get followers of.
     */
    public void getFollowers(final Context context, final int userId, final int pagingId) {
        // The second query value is always 0, and pagingId is the cursor: 0 asks for the first
        // page, and a later call passes the id taken from the previous PaginatedUIEvent. Stored
        // followers of userId are cleared only when page 0 arrives successfully, so a failed
        // refresh keeps the old list.
        usersInterface.getFollowers(userId, 0, pagingId, new Callback<UsersResponse>() {
            @Override
            public void success(UsersResponse usersResponse, Response response) {
                saveCookie(response.getHeaders());
                UsersRepository usersRepository = new UsersRepository(context);
                if (pagingId == 0) {
                    usersRepository.deleteFollowers(userId);
                }

                List<User> users = usersResponse.getUsers();
                // The next cursor is taken before the loop. If the page's last user has pagingId
                // 42, the next call sends 42. An empty page gives 0.
                int newLastPagingId = calculateLastUserPagingId(users);

                for (User user : users) {
                    // Each row links back to userId as a follower of it, with no following link,
                    // and type 1. This lets the repository query and clear this list separately
                    // from others.
                    user.setUserFollowerId(userId);
                    user.setUserFollowingId(-1);
                    user.setType(1);
                    usersRepository.create(user);
                }

                // Events go out in this order: the next cursor, stop loading, then whether this
                // page was empty. On failure only stop loading is posted, so the empty view is
                // left as it was.
                PaginatedUIEvent event = new PaginatedUIEvent(newLastPagingId);
                EventBus.getDefault().post(event);
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);

                ShowEmptyViewEvent showEmptyViewEvent = new ShowEmptyViewEvent(users.isEmpty());
                EventBus.getDefault().post(showEmptyViewEvent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("TELVIBEX-ITEMS", "fail");
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        });
    }

    /**
     * Unlike the follower and following lists, the cursor here is the last user's id rather than
     * its pagingId.
     */
    public void search(final Context context, String query, final int pagingId) {
        final UsersRepository usersRepository = new UsersRepository(context);

        // Only a first page (pagingId 0) clears the earlier search rows, before the request is
        // sent, so they are gone even if the request then fails; later pages append.
        if (pagingId == 0) {
            usersRepository.deleteSearch();
        }

        usersInterface.search(query, 0, pagingId, new Callback<UsersResponse>() {
            @Override
            public void success(UsersResponse usersResponse, Response response) {
                saveCookie(response.getHeaders());
                // A fresh repository is built inside the callback. Rows are tagged type 3 and
                // their link ids are kept as the server sent them.
                UsersRepository usersRepository = new UsersRepository(context);

                List<User> users = usersResponse.getUsers();
                // With users whose ids end in 7, 12 and 31, the next page request sends 31. An
                // empty or null list gives 0.
                int newLastUserId = calculateLastUserId(users);

                for (User user : users) {
                    user.setType(3);
                    usersRepository.create(user);
                }

                PaginatedUIEvent event = new PaginatedUIEvent(newLastUserId);
                EventBus.getDefault().post(event);
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);

                ShowEmptyViewEvent showEmptyViewEvent = new ShowEmptyViewEvent(users.isEmpty());
                EventBus.getDefault().post(showEmptyViewEvent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("TELVIBEX-ITEMS", "fail");
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        });
    }

    /**
     * Not paged: each successful call replaces every stored Facebook search row (type 4) and posts
     * a cursor of 0. No empty-view event is sent, and on failure the earlier rows stay.
     */
    public void searchFacebook(final Context context) {
        usersInterface.searchOnFacebook(new Callback<UsersResponse>() {
            @Override
            public void success(UsersResponse usersResponse, Response response) {
                saveCookie(response.getHeaders());
                UsersRepository usersRepository = new UsersRepository(context);
                usersRepository.deleteSearchFacebook();

                List<User> users = usersResponse.getUsers();

                for (User user : users) {
                    user.setType(4);
                    usersRepository.create(user);
                }

                PaginatedUIEvent event = new PaginatedUIEvent(0);
                EventBus.getDefault().post(event);
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("TELVIBEX-ITEMS", "fail");
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        });
    }

    /**
     * Same replace-all flow as searchFacebook, for Twitter results stored as type 5.
     */
    public void searchTwitter(final Context context) {
        usersInterface.searchOnTwitter(new Callback<UsersResponse>() {
            @Override
            public void success(UsersResponse usersResponse, Response response) {
                saveCookie(response.getHeaders());
                UsersRepository usersRepository = new UsersRepository(context);
                usersRepository.deleteSearchTwitter();

                List<User> users = usersResponse.getUsers();

                for (User user : users) {
                    user.setType(5);
                    usersRepository.create(user);
                }

                PaginatedUIEvent event = new PaginatedUIEvent(0);
                EventBus.getDefault().post(event);
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("TELVIBEX-ITEMS", "fail");
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        });
    }

    /**
     * The email set is sent as is, and matching users replace all earlier contact search rows as
     * type 6. Like the other social searches, it posts cursor 0 and no empty-view event.
     */
    public void searchContacts(final Context context, Set<String> emails) {
        usersInterface.searchOnContacts(emails, new Callback<UsersResponse>() {
            @Override
            public void success(UsersResponse usersResponse, Response response) {
                saveCookie(response.getHeaders());
                UsersRepository usersRepository = new UsersRepository(context);
                usersRepository.deleteSearchContacts();

                List<User> users = usersResponse.getUsers();

                for (User user : users) {
                    user.setType(6);
                    usersRepository.create(user);
                }

                PaginatedUIEvent event = new PaginatedUIEvent(0);
                EventBus.getDefault().post(event);
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("TELVIBEX-ITEMS", "fail");
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        });
    }

    /**
     * userId is used to get follows of.
     *
     * @param context use it to create a repository to perform db operations on user.
     * @param userId  of user to get follows of.
     */
    public void getFollowing(final Context context, final int userId, final int pagingId) {
        // Mirror of getFollowers. Rows are linked through the following id instead, stored as type
        // 0, and page 0 clears the existing following list of userId only after a successful
        // reply.
        usersInterface.getFollowing(userId, 0, pagingId, new Callback<UsersResponse>() {
            @Override
            public void success(UsersResponse usersResponse, Response response) {
                saveCookie(response.getHeaders());
                UsersRepository usersRepository = new UsersRepository(context);
                if (pagingId == 0) {
                    usersRepository.deleteFollowing(userId);
                }

                List<User> users = usersResponse.getUsers();
                int newLastPagingId = calculateLastUserPagingId(users);

                for (User user : users) {
                    user.setUserFollowerId(-1);
                    user.setUserFollowingId(userId);
                    user.setType(0);
                    usersRepository.create(user);
                }

                PaginatedUIEvent event = new PaginatedUIEvent(newLastPagingId);
                EventBus.getDefault().post(event);
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);

                ShowEmptyViewEvent showEmptyViewEvent = new ShowEmptyViewEvent(users.isEmpty());
                EventBus.getDefault().post(showEmptyViewEvent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("TELVIBEX-ITEMS", "fail");
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        });
    }

    /**
     * The callback receives the raw Response, so only its status is checked: 204 is logged as
     * saved, and anything else logs the status and reason. No cookie or session change is made,
     * and no caller is notified.
     */
    public void savePushToken(final String pushToken) {
        usersInterface.savePushToken(pushToken, new Callback<Response>() {
            @Override
            public void success(Response apiResponse, Response response) {
                if (apiResponse.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
                    Log.d("TELVIBEX-ITEMS", "push token saved succesfully");
                } else {
                    Log.d("TELVIBEX-ITEMS",
                            "something went wrong saving push token:\n" +
                                    apiResponse.getStatus() + "\n" + apiResponse.getReason());
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("TELVIBEX-ITEMS", "fail saving push token");

                // A network failure has no HTTP response, so only the first log line is written in
                // that case.
                Response response = retrofitError.getResponse();
                if (response != null) {
                    Log.d("TELVIBEX-ITEMS", response.getReason() + " " + response.getStatus());
                }

            }
        });
    }

    /**
     * Returns the last element's pagingId, relying on the server's order, or 0 for a null or empty
     * list. For example, users with pagingIds 40, 41 and 42 give 42.
     */
    private int calculateLastUserPagingId(List<User> users) {
        int newLastPagingId = 0;
        if (users != null && users.size() > 0) {
            newLastPagingId = users.get(users.size() - 1).getPagingId();
        }

        return newLastPagingId;
    }

    /**
     * Same rule as calculateLastUserPagingId but reads userId. This cursor is used only by search.
     */
    private int calculateLastUserId(List<User> users) {
        int newLastUserId = 0;
        if (users != null && users.size() > 0) {
            newLastUserId = users.get(users.size() - 1).getUserId();
        }

        return newLastUserId;
    }
}
