package jp.co.cyberagent.android.gpuimage;

/**
 * Plain stand-in for GPUImage's GPUImageFilter (the old jp.co.cyberagent.android.gpuimage
 * package, not served in this form): a filter in a chain, no GL.
 */
public class GPUImageFilter {
}
