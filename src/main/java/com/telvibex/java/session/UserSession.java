/*
 * Persists the signed-in user's session and settings in Android SharedPreferences and exposes them
 * through one lazily created shared instance. Values live in two preference files: the session
 * file holds the user (as Gson JSON), auth token, cookie, social-network flags, note defaults,
 * Facebook pages and the push registration ID, while the API file holds the base URL and the
 * show-empty-newsfeed flag. Every getter reads the file afresh, and every setter writes through an
 * editor with commit(). clearSession() closes the third-party sessions, clears notifications and
 * wipes only the session file, so the API file survives logout.
 */
package com.telvibex.java.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvibex.android.TelvibexApplication;
import com.telvibex.android.notification.PushNotificationController;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.manager.EvernoteManager;
import com.telvibex.java.manager.FacebookManager;
import com.telvibex.java.manager.TumblrManager;
import com.telvibex.java.manager.TwitterManager;
import com.telvibex.java.model.FacebookPage;
import com.telvibex.java.model.User;

import java.util.Arrays;
import java.util.List;

/** This class only manages and holds the user session */
public class UserSession {

    /** Shared file name */
    private static final String SHARED_SESSION_FILE_NAME = "session_user_telvibex";

    /** Shared user key */
    private static final String SHARED_USER_KEY = "user_session_key";

    /** Shared cookie key */
    private static final String SHARED_COOKIE_KEY = "cookie_key";

    /** Shared authtoken key */
    private static final String SHARED_AUTH_TOKEN_KEY = "auth_token_session_key";

    /** Shared twitter key */
    private final static String SHARED_TWITTER = "twitter";

    /** Shared tumblr key */
    private final static String SHARED_TUMBLR = "tumblr";

    /** Shared facebook key */
    private final static String SHARED_FACEBOOK = "facebook";

    /** Shared facebook pages key */
    private final static String SHARED_MANAGE_PAGES = "manage_pages";

    /** Shared weibo key */
    private final static String SHARED_WEIBO = "weibo";

    /** Shared evernote key */
    private final static String SHARED_EVERNOTE = "evernote";

    /** Shared newsletters key */
    private final static String SHARED_RECEIVE_NEWSLETTERS = "receive_newsletters";

    /** Shared private note key */
    private final static String SHARED_PRIVATE_NOTES_BY_DEFAULT = "private_notes";

    /** Shared allow comments key */
    private final static String SHARED_ALLOW_COMMENTS_BY_DEFAULT = "allow_comments";

    /** Shared pages info key */
    private final static String SHARED_FACEBOOK_PAGES = "facebook_pages";

    /** Shared default page info key */
    private final static String SHARED_FACEBOOK_DEFAULT_PAGE = "facebook_default_page";

    /** Shared API base file name */
    private static final String SHARED_API_BASE_FILE_NAME = "api_base";

    /** Shared API key for the current url*/
    private static final String SHARED_API_URL = "api_url";

    private static final String SHARED_SHOW_EMPTY_NEWSFEED = "show_empty_newsfeed";

    private final static String IS_COMING_FROM_FACEBOOK = "is_coming_from_facebook";

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private final static String PUSH_KIND = "push_kind";
    private final static String PUSH_COUNTER = "push_counter";

    /**
     * Created on the first getInstance() call and kept for the life of the process; the class
     * itself holds no other state, since all values are read from preferences.
     */
    private static UserSession instance;

    private UserSession() {}

    /**
     * Lazy creation: the first call builds the object, and later calls return the same one.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    protected SharedPreferences.Editor getPreferencesEditor() {
        return getPreferences().edit();
    }

    /**
     * Looks the session file up through the application object on each call, in private mode, so
     * it works without an Activity context.
     */
    public SharedPreferences getPreferences() {
        return TelvibexApplication.getInstance().getSharedPreferences(SHARED_SESSION_FILE_NAME, Context.MODE_PRIVATE);
    }

    protected  SharedPreferences.Editor getPreferencesAPIEditor() {
        return getPreferencesAPI().edit();
    }

    /**
     * A separate file from the session one, so editor.clear() in clearSession() leaves the API URL
     * and newsfeed flag untouched.
     */
    public SharedPreferences getPreferencesAPI() {
        return TelvibexApplication.getInstance().getSharedPreferences(SHARED_API_BASE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Active only when a user can be deserialized and the token is non-empty; after clearSession()
     * both reads fall back to their empty defaults, so this returns false.
     */
    public boolean isSessionActive() {
        User user = getUser();
        String authToken = getAuthToken();

        if (user == null || TextUtils.isEmpty(authToken) || TextUtils.isEmpty(String.valueOf(user.getUserId()))) {
            return false;
        }
        return true;
    }

    /**
     * User and token are written in two separate commits, user first.
     */
    public void saveSession(User user, String authtoken) {
        saveUser(user);
        saveAuthToken(authtoken);
    }

    /**
     * Order: controllers and third-party managers are reset and notifications cleared first, then
     * every key in the session file is removed. That includes the social flags, note defaults,
     * Facebook pages, cookie and the registration ID stored by storeRegistrationId().
     */
    public void clearSession() {
        BaseController.setMustReload();
        FacebookManager.closeAndClearFacebookSession();
        TwitterManager.getInstance(null).closeAndClearTokenInformation();
        EvernoteManager.getInstance().closeAndClearTokenInformation();
        TumblrManager.getInstance(null).closeAndClearTokenInformation();

        //also clear push notifications.
        PushNotificationController.getInstance().clearNotifications();

        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.clear();
        editor.commit();
    }

    /**
     * Gson returns null for the empty default string, so this yields null when no user was saved;
     * isSessionActive() relies on that.
     */
    public User getUser() {
        String jsonUser = getPreferences().getString(SHARED_USER_KEY, "");
        Gson gson = new Gson();
        return gson.fromJson(jsonUser, User.class);
    }

    /**
     * A null user is serialized by Gson as the text "null", which getUser() reads back as null.
     */
    public void saveUser(User user) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        Gson gson = new Gson();
        String jsonUser = gson.toJson(user);
        editor.putString(SHARED_USER_KEY, jsonUser);
        editor.commit();
    }

    public void saveLoginComingFromFB(boolean isComingFromFb) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(IS_COMING_FROM_FACEBOOK, isComingFromFb);
        editor.commit();
    }

    /**
     * Defaults to false when nothing was saved or after clearSession().
     */
    public boolean getIsUserComingFromFacebookLogin() {
        return getPreferences().getBoolean(IS_COMING_FROM_FACEBOOK, false);
    }

    /**
     * Returns an empty string when no token was saved, which isSessionActive() treats as logged
     * out.
     */
    public String getAuthToken() {
        return getPreferences().getString(SHARED_AUTH_TOKEN_KEY, "");
    }

    public void saveAuthToken(String authtoken) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putString(SHARED_AUTH_TOKEN_KEY, authtoken);
        editor.commit();
    }

    //Cookie
    public String getCookie() {
        return getPreferences().getString(SHARED_COOKIE_KEY, "");
    }

    public void saveCookie(String cookie) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putString(SHARED_COOKIE_KEY, cookie);
        editor.commit();
    }

    /**
     * The social-network flags below all default to false. Their key strings double as the names
     * matched in saveSocialSharedMethods().
     */
    public boolean isTwitterEnabled() {
        return getPreferences().getBoolean(SHARED_TWITTER, false);
    }

    public void saveTwitter(boolean twitter) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(SHARED_TWITTER, twitter);
        editor.commit();
    }

    public boolean isTumblrEnabled() {
        return getPreferences().getBoolean(SHARED_TUMBLR, false);
    }

    public void saveTumblr(boolean tumblr) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(SHARED_TUMBLR, tumblr);
        editor.commit();
    }

    public boolean isEvernoteEnabled() {
        return getPreferences().getBoolean(SHARED_EVERNOTE, false);
    }

    public void saveEvernote(boolean evernote) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(SHARED_EVERNOTE, evernote);
        editor.commit();
    }

    public boolean isFacebookEnabled() {
        return getPreferences().getBoolean(SHARED_FACEBOOK, false);
    }

    public void saveFacebookEnabledStatus(boolean facebookEnabled) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(SHARED_FACEBOOK, facebookEnabled);
        editor.commit();
    }

    public boolean isFacebookPagesEnabled() {
        return getPreferences().getBoolean(SHARED_MANAGE_PAGES, false);
    }

    public void saveFacebookPagesEnabledStatus(boolean facebookPagesEnabled) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(SHARED_MANAGE_PAGES, facebookPagesEnabled);
        editor.commit();
    }

    public void saveWeiboEnabledStatus(boolean weibo) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(SHARED_WEIBO, weibo);
        editor.commit();
    }

    public boolean isWeiboEnabled() {
        return getPreferences().getBoolean(SHARED_WEIBO, false);
    }

    /**
     * Each network is set from whether its key name appears in the array, so absent names turn
     * flags off. Example: {"twitter","evernote"} sets twitter and evernote true and facebook,
     * tumblr and weibo false. The manage_pages flag is never touched here, and a null array leaves
     * every flag unchanged.
     */
    public void saveSocialSharedMethods(String[] socialSharedBy) {
        if(socialSharedBy != null) {
            List<String> socialSharedList = Arrays.asList(socialSharedBy);
            saveTwitter(socialSharedList.contains(SHARED_TWITTER));
            saveFacebookEnabledStatus(socialSharedList.contains(SHARED_FACEBOOK));
            saveTumblr(socialSharedList.contains(SHARED_TUMBLR));
            saveWeiboEnabledStatus(socialSharedList.contains(SHARED_WEIBO));
            saveEvernote(socialSharedList.contains(SHARED_EVERNOTE));
        }
    }

    public void saveReceiveNewsletters(boolean shouldReceive) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(SHARED_RECEIVE_NEWSLETTERS, shouldReceive);
        editor.commit();
    }

    /**
     * Defaults to true, so a user with no saved choice counts as subscribed.
     */
    public boolean isReceiveNewsletters() {
        return getPreferences().getBoolean(SHARED_RECEIVE_NEWSLETTERS, true);
    }

    public void savePrivateNotesByDefault(boolean noteVisibility) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(SHARED_PRIVATE_NOTES_BY_DEFAULT, noteVisibility);
        editor.commit();
    }

    /**
     * Defaults to false, while the allow-comments default below is true.
     */
    public boolean isPrivateNotesByDefault() {
        return getPreferences().getBoolean(SHARED_PRIVATE_NOTES_BY_DEFAULT, false);
    }

    public void saveAllowCommentsByDefault(boolean allowComments) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean(SHARED_ALLOW_COMMENTS_BY_DEFAULT, allowComments);
        editor.commit();
    }

    public boolean isAllowCommentsByDefault() {
        return getPreferences().getBoolean(SHARED_ALLOW_COMMENTS_BY_DEFAULT, true);
    }

    /**
     * The list is stored as one JSON array string, replacing any earlier list.
     */
    public void saveFacebookPages(List<FacebookPage> pages) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        Gson gson = new Gson();
        String jsonPages = gson.toJson(pages);
        editor.putString(SHARED_FACEBOOK_PAGES, jsonPages);
        editor.commit();
    }

    /**
     * The TypeToken supplies the full generic List<FacebookPage> type that Gson needs at runtime.
     * With nothing saved, the empty string yields null rather than an empty list.
     */
    public List<FacebookPage> getFacebookPages() {
        String jsonPages = getPreferences().getString(SHARED_FACEBOOK_PAGES, "");
        Gson gson = new Gson();
        return gson.fromJson(jsonPages, new TypeToken<List<FacebookPage>>(){}.getType());
    }

    /**
     * The stored value is a page ID string, empty when none was chosen.
     */
    public String getFacebookDefaultPage() {
        return getPreferences().getString(SHARED_FACEBOOK_DEFAULT_PAGE, "");
    }

    public void saveFacebookDefaultPage(String defaultPageId) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putString(SHARED_FACEBOOK_DEFAULT_PAGE, defaultPageId);
        editor.commit();
    }


    /*
    *
    * API BASE URL
    * */
    public String getApiUrl() {
        // Used only when the API file has no saved URL.
        String defaultUrl = "https://api-host.example";

        return getPreferencesAPI().getString(SHARED_API_URL, defaultUrl);
    }

    /**
     * Written to the API file, so a URL set here survives clearSession().
     */
    public void saveApiUrl(String url) {
        SharedPreferences.Editor editor = getPreferencesAPIEditor();
        editor.putString(SHARED_API_URL, url);
        editor.commit();
    }

    /**
     * Defaults to true and lives in the API file, so logout does not reset it.
     */
    public boolean getShowEmptyNewsfeed() {
        return getPreferencesAPI().getBoolean(SHARED_SHOW_EMPTY_NEWSFEED, true);
    }

    public void saveShowEmptyNewsfeed(boolean showEmpyNewsfeed) {
        SharedPreferences.Editor editor = getPreferencesAPIEditor();
        editor.putBoolean(SHARED_SHOW_EMPTY_NEWSFEED, showEmpyNewsfeed);
        editor.commit();
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     * (registrationId) ID issued by GCM to the application.
     */
    public void storeRegistrationId(Context context, String regId) {
        // The current versionCode is stored alongside the ID so getRegistrationId() can detect an
        // app update.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Reads versionCode from this app's own PackageInfo. A lookup failure is rethrown as an
     * unchecked RuntimeException, so callers get no checked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An unset ID yields an empty string without any version lookup.
        if (registrationId.isEmpty()) {
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            // Example: an ID stored under versionCode 12 and read under 13 returns an empty
            // string. A missing stored version reads as Integer.MIN_VALUE and is treated as stale
            // in the same way.
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Ignores the context argument and returns the session file, so the registration ID is
        // erased by clearSession() along with the rest of the session.
        return UserSession.getInstance().getPreferences();
    }

}
