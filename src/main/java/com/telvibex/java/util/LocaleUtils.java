/*
 * Checks whether the device's default locale language is Chinese and can write the default
 * locale's fields to the log for inspection.
 */
package com.telvibex.java.util;

import android.util.Log;

import java.util.Locale;

public class LocaleUtils {
    /**
     * Compares the language code from Locale.getDefault() against three fixed strings. Any other
     * language returns false.
     */
    public static boolean isChineseLanguage() {
        final String localeLanguage = Locale.getDefault().getLanguage();
        return localeLanguage.equals("zh") || localeLanguage.equals("zh_CN") || localeLanguage.equals("zh_TW");
    }

    /**
     * Package-private diagnostic method. It writes the default locale's codes and display names as
     * one info message under the tag "language".
     */
    static void logLocalLanguage() {
        Log.i("language", "Locale.getDefault().getLanguage() -> " + Locale.getDefault().getLanguage() +
                "\nLocale.getDefault().getISO3Language() -> " + Locale.getDefault().getISO3Language() +
                "\nLocale.getDefault().getCountry() ->" + Locale.getDefault().getCountry() +
                "\nLocale.getDefault().getISO3Country() -> " + Locale.getDefault().getISO3Country() +
                "\nLocale.getDefault().toString() -> " + Locale.getDefault().toString() +
                "\nLocale.getDefault().getDisplayLanguage() -> " + Locale.getDefault().getDisplayLanguage() +
                "\nLocale.getDefault().getDisplayCountry() -> " + Locale.getDefault().getDisplayCountry() +
                "\nLocale.getDefault().getDisplayName() -> " + Locale.getDefault().getDisplayName());

    }
}
