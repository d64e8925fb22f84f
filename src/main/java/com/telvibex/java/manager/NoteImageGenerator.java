/*
 * Renders an HTML note into a PNG file off screen. generateBitmap scales the requested size by
 * screen density, lays out a private web view at that size and loads the HTML. When the page
 * finishes, a delayed step draws the view into a bitmap, saves it and hands the file to the
 * listener, or null on failure. The output size is stored in fields shared by both steps, so
 * calling generateBitmap again before the first capture changes the size that capture uses.
 */
package com.telvibex.java.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvibex.android.TelvibexApplication;
import com.telvibex.android.widget.NoteWebView;
import com.telvibex.java.util.ImageUtils;

import java.io.File;

public class NoteImageGenerator {
    private static final String TAG = NoteImageGenerator.class.getSimpleName();
    private NoteWebView webview;
    private final NoteImageGeneratorListener listener;
    private Handler handler;
    /**
     * Base size in density-independent units; generateBitmap converts it to pixels.
     */
    private static final int DEFAULT_WIDTH = 612;
    private static final int DEFAULT_HEIGHT = 612;
    private int outputHeight;
    private int outputWidth;

    public NoteImageGenerator(NoteImageGeneratorListener listener) {
        this.listener = listener;
        // Handler() binds to the looper of the constructing thread, so construction must happen on
        // a looper thread such as the main thread; capture then runs there.
        handler = new Handler();
        // Built on the application object, so the view is never tied to the activity that asked
        // for the image.
        webview = new NoteWebView(TelvibexApplication.getInstance());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Waits 100 ms after the page finishes loading before capturing, giving the view
                // time to render.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        captureBitmapFromView();
                    }
                }, 100);
            }
        });
    }

    public void generateBitmap(Context context, String html) {
        generateBitmap(context, html, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public void generateBitmap(Context context, String html, int width, int height) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160. For example, at 480 dpi the factor is 3.0, so 612 becomes
        // 1836 pixels; at 213 dpi, 612 gives 814.725, which floor turns into 814.
        outputWidth = (int) Math.floor(width * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        outputHeight = (int) Math.floor(height * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        // Manual layout gives the view its size, since it is never attached to a window that would
        // measure it.
        webview.layout(0, 0, outputWidth, outputHeight);
        webview.updateWithHTML(html);
    }

    private void captureBitmapFromView() {
        Log.d(TAG, "webview height " + webview.getContentHeight());
        try {
            // Uses the stored output size, not the content height logged above, so content taller
            // than the box is cut off.
            Bitmap bmp = Bitmap.createBitmap(outputWidth, outputHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            webview.draw(c);
            File imageFile = ImageUtils.saveToInternalStorage(TelvibexApplication.getInstance(), bmp, "NoteImageGenerator", "note.png", true);
            listener.onNoteBitmapFileGenerated(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onNoteBitmapFileGenerated(null);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            listener.onNoteBitmapFileGenerated(null);
        }
    }

    public interface NoteImageGeneratorListener {
        /**
         * Called on the handler's thread; file is null when drawing or saving failed.
         */
        void onNoteBitmapFileGenerated(File file);
    }
}
