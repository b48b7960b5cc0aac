package jp.co.cyberagent.android.gpuimage;

/**
 * Plain stand-in for the movie writer filter of the old GPUImage package (not served: the
 * published 2.x has none). It records nothing, so stopping has nothing to finish.
 */
public class GPUImageMovieWriter extends GPUImageFilter {
    public void stopRecording() {
    }
}
