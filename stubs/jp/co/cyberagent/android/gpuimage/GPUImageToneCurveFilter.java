// Stand-in for GPUImage's GPUImageToneCurveFilter (the library filters images with OpenGL, which
// can't run here): keeps the control points of its curves.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    /**
     * Null until set; the library's curves start as the points (0,0), (0.5,0.5), (1,1).
     */
    private PointF[] rgbCompositeControlPoints;
    private PointF[] redControlPoints;
    private PointF[] greenControlPoints;
    private PointF[] blueControlPoints;

    public void setRgbCompositeControlPoints(PointF[] points) {
        rgbCompositeControlPoints = points;
    }

    public void setRedControlPoints(PointF[] points) {
        redControlPoints = points;
    }

    public void setGreenControlPoints(PointF[] points) {
        greenControlPoints = points;
    }

    public void setBlueControlPoints(PointF[] points) {
        blueControlPoints = points;
    }
}
