/*
 * Test helpers that render an activity's decor view into a PNG under target/screenshots and turn a
 * view hierarchy into indented text, one visible view per line. The screenshot uses the size the
 * view had at its last layout. It is therefore only meaningful after the activity has been set up
 * and settled.
 */
package com.telvibex;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** For the start: draws an activity's window to a PNG and dumps its view tree as text. */
public final class Screens {

    private Screens() {}

    /** Needs @GraphicsMode(NATIVE). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Width and height come from the last layout. A view that was never laid out is 0x0, and
        // Bitmap.createBitmap rejects that with IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // The result of mkdirs is not checked, because it is also false when the directory already
        // exists. A directory that truly can't be made surfaces as an IOException from the
        // FileOutputStream.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    public static String dump(View view) {
        StringBuilder sb = new StringBuilder();
        dump(view, 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // A view that is invisible or gone is skipped together with its whole subtree, so children
        // of a hidden parent never appear in the dump.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // An id with no resource entry makes getResourceEntryName throw, and the catch
                // prints the id in hex instead.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Newlines are escaped so that each view stays on one line; a text of a, newline, b
            // prints as a\nb.
            sb.append(" \"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }
}
