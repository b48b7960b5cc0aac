package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Plain stand-in for GPUImage's GPUImageView (the old jp.co.cyberagent.android.gpuimage package,
 * not served in this form). A plain black view with no GL: it holds the camera and filter it is
 * given, and saveToPictures hands the listener a bitmap of the view's size on the main thread.
 */
public class GPUImageView extends FrameLayout {

    public interface OnPictureSavedListener {
        void onPictureSaved(Bitmap bitmap);
    }

    private Camera camera;
    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void onPause() {
        camera = null;
    }

    public void saveToPictures(String folderName, String fileName, int degree, final OnPictureSavedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            listener.onPictureSaved(bitmap);
        });
    }
}
