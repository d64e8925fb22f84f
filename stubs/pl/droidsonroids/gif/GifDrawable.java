// Stand-in for android-gif-drawable's GifDrawable (the library decodes GIFs in native code, which
// can't load here): shows the still image it wraps (the placeholder of the animation) and keeps
// the play state that start, stop and reset set.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class GifDrawable extends Drawable implements Animatable {

    private final Drawable still;
    private boolean running;

    public GifDrawable(Drawable still) {
        this.still = still;
    }

    @Override
    public void start() {
        // Only the flag changes; no frames advance, so draw shows the same still whether running
        // or not.
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Rewinds to the first frame, which is the still shown. */
    public void reset() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        still.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        still.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return still.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return still.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        still.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        still.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return still.getOpacity();
    }
}
