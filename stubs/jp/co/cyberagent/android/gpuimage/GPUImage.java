// Stand-in for GPUImage's GPUImage (the library filters images with OpenGL and native code, which
// can't run here): keeps the image and the filter, and hands back the image it was given.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter;

    /**
     * No OpenGL ES 2.0 check; the library's constructor throws IllegalStateException without it.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Without a GL renderer, the filter is not applied: the image comes back as given. */
    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
