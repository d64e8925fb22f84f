/*
 * Holds in-memory, process-wide share state for a note: a share flag, a first-time flag, and for
 * each network, whether it was clicked and whether its first click is still pending. Callers read
 * and write the flags through the getters and setters on the single instance. Nothing is
 * persisted, so the values reset whenever a new instance is built.
 */
package com.telvibex.java.util;

public class ShareNoteManager {

    /**
     * The single shared instance. setInstance() can replace it, or set it to null so the next
     * getInstance() rebuilds it with defaults.
     */
    private static ShareNoteManager instance;

    /**
     * Starts false; isFirstTime starts true.
     */
    private boolean share;
    private boolean isFirstTime;

    /**
     * Per-network "clicked" flags, all starting false. isClickWeibo is not assigned in
     * getInstance() and keeps Java's default of false.
     */
    private boolean isClickFB;
    private boolean isClickFBPages;
    private boolean isClickTwitter;
    private boolean isClickTumblr;
    private boolean isClickEvernote;
    private boolean isClickWeibo;

    /**
     * Per-network first-click flags, each set to true when the instance is created.
     */
    private boolean isFirstClickFB;
    private boolean isFirstClickFBPages;
    private boolean isFirstClickTwitter;
    private boolean isFirstClickTumblr;
    private boolean isFirstClickEvernote;
    private boolean isFirstClickWeibo;

    /**
     * Defaults are applied only when a new instance is created. Later calls return the existing
     * object with whatever values were last set.
     */
    public static ShareNoteManager getInstance() {
        if (instance == null) {
            instance = new ShareNoteManager();
            instance.share = false;
            instance.isFirstTime = true;

            instance.isClickFB = false;
            instance.isClickFBPages = false;
            instance.isClickTwitter = false;
            instance.isClickTumblr = false;
            instance.isClickEvernote = false;

            instance.isFirstClickFB = true;
            instance.isFirstClickFBPages = true;
            instance.isFirstClickTwitter = true;
            instance.isFirstClickTumblr = true;
            instance.isFirstClickEvernote = true;
            instance.isFirstClickWeibo = true;
        }

        return instance;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setIsFirstTime(boolean isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    public boolean isClickFBPages() {
        return isClickFBPages;
    }

    public void setIsClickFBPages(boolean isClickFBPages) {
        this.isClickFBPages = isClickFBPages;
    }

    /**
     * Passing null discards all current flags, so the next getInstance() starts from the defaults
     * again.
     */
    public static void setInstance(ShareNoteManager instance) {
        ShareNoteManager.instance = instance;
    }

    public boolean isClickFB() {
        return isClickFB;
    }

    public void setIsClickFB(boolean isClickFB) {
        this.isClickFB = isClickFB;
    }

    public boolean isClickTwitter() {
        return isClickTwitter;
    }

    public void setIsClickTwitter(boolean isClickTwitter) {
        this.isClickTwitter = isClickTwitter;
    }

    public boolean isClickTumblr() {
        return isClickTumblr;
    }

    public void setIsClickTumblr(boolean isClickTumblr) {
        this.isClickTumblr = isClickTumblr;
    }

    public boolean isClickEvernote() {
        return isClickEvernote;
    }

    public void setIsClickEvernote(boolean isClickEvernote) {
        this.isClickEvernote = isClickEvernote;
    }

    public boolean isClickWeibo() {
        return isClickWeibo;
    }

    public void setIsClickWeibo(boolean clickWeibo) {
        isClickWeibo = clickWeibo;
    }

    public boolean isFirstClickFB() {
        return isFirstClickFB;
    }

    public void setIsFirstClickFB(boolean isFirstClickFB) {
        this.isFirstClickFB = isFirstClickFB;
    }

    public boolean isFirstClickFBPages() {
        return isFirstClickFBPages;
    }

    public void setIsFirstClickFBPages(boolean isFirstClickFBPages) {
        this.isFirstClickFBPages = isFirstClickFBPages;
    }

    public boolean isFirstClickTwitter() {
        return isFirstClickTwitter;
    }

    public void setIsFirstClickTwitter(boolean isFirstClickTwitter) {
        this.isFirstClickTwitter = isFirstClickTwitter;
    }

    public boolean isFirstClickTumblr() {
        return isFirstClickTumblr;
    }

    public void setIsFirstClickTumblr(boolean isFirstClickTumblr) {
        this.isFirstClickTumblr = isFirstClickTumblr;
    }

    public boolean isFirstClickEvernote() {
        return isFirstClickEvernote;
    }

    public void setIsFirstClickEvernote(boolean isFirstClickEvernote) {
        this.isFirstClickEvernote = isFirstClickEvernote;
    }

    public boolean isFirstClickWeibo() {
        return isFirstClickWeibo;
    }

    public void setIsFirstClickWeibo(boolean isFirstClickWeibo) {
        this.isFirstClickWeibo = isFirstClickWeibo;
    }
}
