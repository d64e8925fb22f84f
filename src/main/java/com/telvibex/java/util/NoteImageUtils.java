/*
 * Downloads a note's full-size image and saves it to the device gallery on a background thread,
 * then reports the outcome with a toast.
 */
package com.telvibex.java.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.telvibex.R;
import com.telvibex.java.model.Note;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class NoteImageUtils {

    public static void saveNoteToGallery(final Context context, final Note note) {
        final String albumName = Environment.getExternalStorageDirectory() + "/Telvibex";
        final String externalImageName = note.getNoteId() + ".png";

        // Picasso's get() downloads synchronously, so the download and file writes run on a new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = Picasso.with(context).load(note.getFullImageUrl()).get();
                    // The bitmap first goes to a fixed internal file name, so each call overwrites
                    // the same temporary file before it is copied into the album.
                    final File file = ImageUtils.saveToInternalStorage(context, bitmap, "TemporalNotes", "noteToGallery.png", true);
                    // The text is chosen on the worker thread, but the toast is posted through
                    // runOnUiThread, which requires context to be an Activity; any other Context
                    // makes the cast throw.
                    final String toastText;
                    if (ImageUtils.saveFileImageToGallery(context, file, albumName, externalImageName)) {
                        toastText = context.getString(R.string.gallery_saved_ok);
                    } else {
                        toastText = context.getString(R.string.gallery_saved_error);
                    }

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    // An IOException from the download or save is only printed, so no toast
                    // appears.
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
