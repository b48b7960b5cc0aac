package jp.co.cyberagent.android.gpuimage;

/**
 * Plain stand-in for GPUImage's GPUImageSaturationFilter (old package, not served in this form):
 * keeps the saturation it is given (0 grey, 1 unchanged); no GL.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }
}
