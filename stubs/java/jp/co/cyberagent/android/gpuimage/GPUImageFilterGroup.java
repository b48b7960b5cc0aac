package jp.co.cyberagent.android.gpuimage;

import java.util.List;

/**
 * Plain stand-in for GPUImage's GPUImageFilterGroup (old package, not served in this form): keeps
 * the filters it is given, in order; no GL.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }
}
