/*
 * Drives the legacy Camera API for a GPUImageView: restoreState loads the camera id, exposure and
 * white balance, openCamera opens that camera, sets continuous focus and the remembered settings
 * and passes it with a display-corrected rotation to the view, releaseCamera frees it, and
 * saveState writes the settings back. setGpuImageView must be called before openCamera.
 */
package com.evtania.traveltoolbox.gps_stamp.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens and releases the device camera for the GPU preview. It remembers the chosen camera, the
 * exposure compensation and the white balance, applies them on every open, and keeps them across
 * starts through saveState/restoreState.
 */
public class CameraLoader {
    /**
     * Read once in the constructor; switchCamera cycles cameraId over 0 to NumberOfCameras - 1.
     */
    public int NumberOfCameras;
    private final Activity activity;
    private GPUImageView gpuImageView;
    private Camera camera;
    private int cameraId;
    private int currentExposure;
    private String currentWhiteBalance;

    public CameraLoader(Activity activity) {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Throws when the camera cannot be opened.
     */
    public void openCamera() {
        // cameraId comes from restoreState or switchCamera and stays 0 until one of them changes
        // it.
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Zero and null are the unset values, so only exposure and white balance that differ from
        // them are written into the parameters.
        if (currentExposure != 0) parameters.setExposureCompensation(currentExposure);
        if (currentWhiteBalance != null) parameters.setWhiteBalance(currentWhiteBalance);
        camera.setParameters(parameters);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Front cameras are mirrored, so the display rotation is added there and subtracted for
        // back cameras; e.g. with the display turned 90°, a back sensor at 90° gives 0 and a front
        // sensor at 270° gives (270 + 90) % 360 = 0.
        int orientation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        gpuImageView.setUpCamera(camera, orientation, front, false);
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Goes on to the next camera, round the list.
     */
    public void switchCamera() {
        releaseCamera();
        // With two cameras, id 1 wraps back to 0.
        cameraId = (cameraId + 1) % NumberOfCameras;
        openCamera();
    }

    public boolean supportWhiteBalance() {
        if (camera == null) return false;
        List<String> modes = camera.getParameters().getSupportedWhiteBalance();
        return modes != null && !modes.isEmpty();
    }

    public boolean supportExposure() {
        if (camera == null) return false;
        Camera.Parameters parameters = camera.getParameters();
        // A compensation range of 0..0 means the camera has no exposure control.
        return parameters.getMinExposureCompensation() != 0 || parameters.getMaxExposureCompensation() != 0;
    }

    public int getCurrentExposure() {
        return currentExposure;
    }

    public void setCurrentExposure(int currentExposure) {
        this.currentExposure = currentExposure;
    }

    public void setCurrentWhiteBalance(String currentWhiteBalance) {
        this.currentWhiteBalance = currentWhiteBalance;
    }

    public void saveState(Context context) {
        UserDefaults.putInt(context, "cameraId", cameraId);
        UserDefaults.putInt(context, "currentExposure", currentExposure);
        UserDefaults.putString(context, "currentWhiteBalance", currentWhiteBalance);
    }

    /**
     * Must run before openCamera for the saved camera and settings to apply; the defaults are
     * camera 0, no compensation and no white balance.
     */
    public void restoreState(Context context) {
        cameraId = UserDefaults.getInt(context, "cameraId", 0);
        currentExposure = UserDefaults.getInt(context, "currentExposure", 0);
        currentWhiteBalance = UserDefaults.getString(context, "currentWhiteBalance", null);
    }
}
