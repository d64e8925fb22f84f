/*
 * Puts a plain-text clip on the system clipboard under a label read from the app's string
 * resources.
 */
package com.telvibex.java.util;

import android.content.ClipData;
import android.content.Context;

import com.telvibex.R;

/**
 * Puts text, such as a note's shortened link, on the system clipboard.
 */
public class ClipboardManager {

    public static void copyToClipboard(Context context, String text) {
        // Fully qualified because this class shares its simple name with the platform's
        // ClipboardManager.
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getString(R.string.note_clipboard_message), text);
        clipboard.setPrimaryClip(clip);
    }
}
