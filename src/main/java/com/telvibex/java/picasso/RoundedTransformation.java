/*
 * A Picasso Transformation that cuts the centre square out of the source and paints it through a
 * circular mask onto a new ARGB_8888 bitmap. Outside the circle the output stays transparent.
 * key() includes the margin, so results with different margins are cached apart.
 */
package com.telvibex.java.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops an image to a circle centred in a square of its shorter side, for avatars. margin is the
 * transparent border in pixels left around the circle; 0 lets the circle touch the edges.
 */
public class RoundedTransformation implements Transformation {

    private final int margin;

    public RoundedTransformation(int margin) {
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // For a 300x200 source: size 200, left 50, top 0, so the middle 200x200 is used. With 301
        // wide, integer division still gives left 50, and the extra column on the right is
        // dropped.
        int size = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Moves the source so that its centre square lands on the output.
        Matrix matrix = new Matrix();
        matrix.setTranslate(-left, -top);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        // For size 200 and margin 10, the radius is 90 around (100,100). A margin over half the
        // size would give a negative radius, so it is held at 0 and nothing is drawn.
        float radius = size / 2f - margin;
        canvas.drawCircle(size / 2f, size / 2f, Math.max(radius, 0), paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso caches transformed images under this key, so the margin must be part of it.
        return "rounded(margin=" + margin + ")";
    }
}
