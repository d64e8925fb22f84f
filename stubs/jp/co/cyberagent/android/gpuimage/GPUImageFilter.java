// Stand-in for GPUImage's GPUImageFilter (the library filters images with OpenGL, which can't run
// here): the base of the filters, which only keep their settings.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
