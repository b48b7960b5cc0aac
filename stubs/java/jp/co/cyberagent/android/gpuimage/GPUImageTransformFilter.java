package jp.co.cyberagent.android.gpuimage;

/**
 * Plain stand-in for GPUImage's GPUImageTransformFilter (old package, not served in this form):
 * keeps the 4x4 transform it is given; no GL.
 */
public class GPUImageTransformFilter extends GPUImageFilter {
    private float[] transform3D;

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }
}
