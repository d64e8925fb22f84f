// Stand-in for GPUImage's GPUImageGrayscaleFilter (the library filters images with OpenGL, which
// can't run here): a filter with no settings.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
