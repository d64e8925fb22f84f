// Stand-in for GPUImage's GPUImageFilterGroup (the library filters images with OpenGL, which
// can't run here): keeps the filters it chains.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        // A null list throws here; the library treats it as an empty one.
        this.filters = new ArrayList<GPUImageFilter>(filters);
    }
}
