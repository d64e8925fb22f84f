package com.telvibex.java.manager;

/**
 * Holds the constants for the QQ login, an app id and a requested scope, for other code to read.
 */
public class QQManager {

    public static final String APP_ID = "YOUR_QQ_APP_ID";
    public static final String SCOPE = "get_user_info";
    private static final String TAG = QQManager.class.getSimpleName();

}
