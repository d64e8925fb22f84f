/*
 * Holds Weibo OAuth2 constants and, in a lazily created singleton, a token and user id that
 * callers set and read back. Nothing here sends a request; both values exist only in memory and
 * are lost when the process ends.
 */
package com.telvibex.java.manager;

public class WeiboManager {

    private static final String TAG = WeiboManager.class.getSimpleName();

    public static final String WEIBO_BASE = "https://api.weibo.com";

    public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";
    public static final String APP_SECRET   = "YOUR_WEIBO_APP_SECRET";
    /**
     * Concatenated without URL encoding into AUTH_URL, and it has to match the redirect address
     * registered for the app key.
     */
    public static final String REDIRECT_URL = "http://127.0.0.1:3000/auth/weibo/callback";

    // OAuth2 authorization URL requesting an authorization code
    public static final String AUTH_URL = "https://api.weibo.com/oauth2/authorize?client_id="
            + APP_KEY + "&redirect_uri=" + REDIRECT_URL + "&response_type=code";

    private static WeiboManager instance;

    /**
     * Both values start as null until a caller sets them.
     */
    private String weiboToken;
    private String weiboUId;

    public static WeiboManager getInstance() {
        if (instance == null) {
            instance = new WeiboManager();
        }

        return instance;
    }

    public String getWeiboToken() {
        return weiboToken;
    }

    public void setWeiboToken(String weiboToken) {
        this.weiboToken = weiboToken;
    }

    public String getWeiboUId() {
        return weiboUId;
    }

    public void setWeiboUId(String weiboUId) {
        this.weiboUId = weiboUId;
    }
}
