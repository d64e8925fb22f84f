/*
 * Two independent file helpers for note images. One writes a bitmap as PNG into an app-private
 * folder. The other copies such a file into a public album and has the media scanner index it.
 * Neither throws: a failure is logged and reported as null or false, and closeQuietly releases the
 * streams on every path.
 */
package com.telvibex.java.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes note images to app-private storage and copies them to a public folder the gallery shows.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Saves the bitmap as a PNG named fileName in the app-private folder dirName (created when
     * missing). With overwrite false an existing file is returned as it is. The bitmap is left
     * untouched for the caller. Returns null when there is no bitmap or the write fails.
     */
    public static File saveToInternalStorage(Context context, Bitmap bitmap, String dirName,
                                             String fileName, boolean overwrite) {
        // getDir creates the folder when it is missing. Android places it as app_ plus dirName
        // inside the app's data folder.
        File directory = context.getDir(dirName, Context.MODE_PRIVATE);
        File file = new File(directory, fileName);
        // Checked before the bitmap, so with overwrite false an existing file is returned even
        // when the bitmap is null.
        if (file.exists() && !overwrite) {
            return file;
        }
        if (bitmap == null) {
            return null;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect. A false from compress returns
            // null.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "could not save " + file, e);
            return null;
        } finally {
            // Runs on every exit, including the returns inside try.
            closeQuietly(out);
        }
    }

    /**
     * Copies the file to albumPath/imageName (the folder is created when missing) and asks the
     * media scanner to add it to the gallery. Returns whether the copy was made.
     */
    public static boolean saveFileImageToGallery(Context context, File file, String albumPath,
                                                 String imageName) {
        if (file == null || !file.exists()) {
            return false;
        }
        File album = new File(albumPath);
        // isDirectory is also false when a plain file has that name; mkdirs then fails and no copy
        // is tried.
        if (!album.isDirectory() && !album.mkdirs()) {
            return false;
        }
        File image = new File(album, imageName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(image);
            // Copies in 8 KB chunks until read returns -1 at the end of the file, writing only the
            // count read each time, so the last short chunk isn't padded.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "could not copy " + file + " to " + image, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        // Called only after both streams are closed, so the scanner finds the whole file. The MIME
        // type is always PNG, matching what saveToInternalStorage writes, and no completion
        // callback is passed.
        MediaScannerConnection.scanFile(context, new String[]{image.getAbsolutePath()},
                new String[]{"image/png"}, null);
        return true;
    }

    /**
     * Accepts null, because an open may have thrown before the stream was assigned; errors from
     * close are dropped.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
