/*
 * Base activity built on LeanplumFragmentActivity that holds the analytics event names as public
 * string constants. Most event names in the first groups are readable sentences; from the newsfeed
 * group onward they are lowercase identifiers. onStart and onStop do nothing beyond the
 * superclass.
 */
package com.telvibex.android.activity;

import com.leanplum.activities.LeanplumFragmentActivity;

public class TelvibexFragmentActivity extends LeanplumFragmentActivity {

    /*
    ====================================
    FLURRY EVENTS
    ====================================
     */
    public static final String KEY_GENESIS = "Main screen opened";
    /**
     * Twitter sign-up funnel, from the button tap through to the email screen. Each value is the
     * exact event name logged, so editing a value renames the event.
     */
    public static final String KEY_TWITTER_SIGNUP_TAPPED = "Twitter register button tapped";
    public static final String KEY_TWITTER_SIGNUP = "Twitter registration";
    public static final String KEY_TWITTER_LOGIN_SUCCESS = "Twitter log in success";
    public static final String KEY_TWITTER_ENTER_MAIL = "Twitter enter your email screen viewed";
    /**
     * Facebook events cover only the error, the tap and a successful log-in.
     */
    public static final String KEY_FACEBOOK_SIGNUP_ERROR = "Facebook registration error";
    public static final String KEY_FACEBOOK_SIGNUP_TAPPED = "Facebook register button tapped";
    public static final String KEY_FACEBOOK_LOGIN_SUCCESS = "Facebook log in";
    public static final String KEY_LOGIN = "Email log in screen opened";
    /**
     * Email log-in validation failures: blank email, blank password, or an error returned for the
     * email.
     */
    public static final String KEY_MAIL_LOGIN_USERNAME_REQUIRED = "Email log in email blank";
    public static final String KEY_MAIL_LOGIN_PASSWORD_REQUIRED = "Email log in password blank";
    public static final String KEY_MAIL_LOGIN_ERROR = "Email log in email error";
    public static final String KEY_MAIL_LOGIN_TAPPED = "Email log in tapped";
    public static final String KEY_MAIL_LOGIN_SUCCESS = "Email log in success";
    public static final String KEY_MAIL_LOGIN_RECOVER_PASSWORD = "Email log in password recovery";
    /**
     * Must equal the literal that SignUpActivity.onStart logs; keep the two in step.
     */
    public static final String KEY_SIGNUP = "Email sign up screen opened";
    public static final String KEY_MAIL_SIGNUP_USERNAME_REQUIRED = "Email sign up username blank";
    /**
     * The name says username taken, and the value is used exactly as written.
     */
    public static final String KEY_MAIL_SIGNUP_USERNAME_TAKEN = "Email username email taken";
    public static final String KEY_MAIL_SIGNUP_MAIL_TAKEN = "Email sign up email taken";
    public static final String KEY_MAIL_SIGNUP_BTN_TAPPED = "Email sign up button tapped";
    public static final String KEY_MAIL_SIGNUP_SUCCESS = "Email sign up success";

    // Read mode
    /**
     * KEY_READ_MODE equals the literal NoteActivity logs in onStart. Keep the two in step.
     */
    public static final String KEY_READ_MODE = "Single note selected";

    // Gallery
    public static final String KEY_GALLERY_PUBLISHED = "Display published notes";
    /**
     * Gallery views by list kind: published, showcased, favorites and drafts.
     */
    public static final String KEY_GALLERY_SHOWCASED = "Display showcased notes";
    public static final String KEY_GALLERY_FAVORITES = "Display favorite notes";
    public static final String KEY_GALLERY_DRAFT = "Display draft notes";

    // Explore
    public static final String KEY_EXPLORE_LATEST = "Display latest notes";
    /**
     * One event per Explore category: latest, inspiration, laugh, story and feelings.
     */
    public static final String KEY_EXPLORE_INSPIRATION = "Display inspiration notes";
    public static final String KEY_EXPLORE_LAUGH = "Display laugh notes";
    public static final String KEY_EXPLORE_STORY = "Display story notes";
    public static final String KEY_EXPLORE_FEELINGS = "Display feeling notes";

    // Newsfeed
    public static final String KEY_NEWSFEED = "newsfeed";
    /**
     * From here on, values are short lowercase identifiers rather than sentences.
     */
    public static final String KEY_NOTIFICATIONS = "notifications";

    // Share Note
    public static final String KEY_SHARE = "share";

    // Create note
    public static final String KEY_WRITE = "write";
    /**
     * Steps of creating a note: writing, publishing, tags, style and settings.
     */
    public static final String KEY_PUBLISH = "publish";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_STYLE = "style";
    public static final String KEY_SETTINGS = "settings";

    // Settings
    public static final String KEY_SETTINGS_EVERNOTE = "settings_evernote";
    /**
     * The constant's name is spelled FACEBOK, but its value is settings_facebook; callers must use
     * the name as it stands.
     */
    public static final String KEY_SETTINGS_FACEBOK = "settings_facebook";
    public static final String KEY_SETTINGS_TWITTER = "settings_twitter";
    public static final String KEY_SETTINGS_TUMBLR = "settings_tumblr";
    public static final String KEY_SETTINGS_WEIBO = "settings_weibo";
    public static final String KEY_SETTINGS_NEWSLETTER = "settings_newsletter";
    public static final String KEY_SETTINGS_EDIT_PROFILE = "settings_edit_profile";
    public static final String KEY_SETTINGS_FACEBOK_PAGES = "settings_facebook_pages";
    public static final String KEY_SETTINGS_PRIVACY = "settings_privacy";
    public static final String KEY_SETTINGS_CHANGE_PASSWORD = "settings_change_password";

    // Explore screen
    public static final String KEY_WARNING_ACCESS = "Open Explore Access tapped in warning dialog";
    /**
     * Open Explore events record a guest opening the screen or trying author, create, like, share,
     * comment or info actions.
     */
    public static final String KEY_OPEN_EXPLORE_OPENED = "Open Explore opened";
    public static final String KEY_OPEN_EXPLORE_SEE_AUTHOR = "Open Explore tried to access user profile";
    public static final String KEY_OPEN_EXPLORE_CREATE_NOTE = "Open Explore tried to create note";
    public static final String KEY_OPEN_EXPLORE_LIKE_NOTE = "Open Explore tried to like note";
    public static final String KEY_OPEN_EXPLORE_SHARE_NOTE = "Open Explore tried to share note";
    public static final String KEY_OPEN_EXPLORE_COMMENT_NOTE = "Open Explore tried to comment note";
    public static final String KEY_OPEN_EXPLORE_SEE_NOTE = "Open Explore tried to see note info";

    // Note Info
    public static final String KEY_THANKS_DIALOG = "thanks_dialog";
    /**
     * Note-info dialogs and lists, including followers and following.
     */
    public static final String KEY_MORE_DIALOG = "more_dialog";
    public static final String KEY_THANKS_LIST = "thanks_list";
    public static final String KEY_COMMENTS_LIST = "comments_list";
    public static final String KEY_FOLLOWING = "following";
    public static final String KEY_FOLLOWER = "follower";
    public static final String KEY_ARTISTS_LIST = "artists_list";
    public static final String KEY_ARTIST = "artist";

    // Add Friends
    public static final String KEY_SHARE_DIALOG = "share_dialog";
    /**
     * Friend-finding sources: phone contacts, Facebook, Twitter and user search.
     */
    public static final String KEY_FIND_FRIENDS = "find_friends";
    public static final String KEY_PHONE_CONTACTS = "phone_contacts";
    public static final String KEY_FACEBOOK_FRIENDS = "facebook_friends";
    public static final String KEY_TWITTER_FRIENDS = "twitter_friends";
    public static final String KEY_SEARCH_USER = "search_user";

    /**
     * Only delegates to the superclass; subclasses that override this must still call super so the
     * Leanplum base runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Only delegates to the superclass; overriding subclasses must keep the super call.
        super.onStop();
    }

}
