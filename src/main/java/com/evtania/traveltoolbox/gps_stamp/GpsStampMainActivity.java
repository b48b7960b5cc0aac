/*
 * Runs a camera screen that shows a live preview through a GPU filter chain, overlays it with
 * coordinates, address, local and GMT time, date, a compass and a road image, and saves photos
 * that combine the frame and those overlays into one JPEG. onCreate binds the views and builds the
 * location client, sensors and listeners. onResume opens the camera through CameraLoader, installs
 * the filter chain, and starts a one-second timer, the sensors and location updates; onPause
 * reverses this and stores settings through UserDefaults. Zoom is split between the camera's own
 * zoom ratios and a scale transform in the filter chain. Accelerometer movement marks focus as
 * needed, and the timer tick runs the focus pass. Each location fix updates the coordinate text, a
 * geomagnetic field kept in AppManager, and a background reverse-geocoding task that fills in the
 * address.
 */
package com.evtania.traveltoolbox.gps_stamp;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtania.traveltoolbox.NVApplication;
import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.gps_stamp.utils.AppManager;
import com.evtania.traveltoolbox.gps_stamp.utils.CameraGridView;
import com.evtania.traveltoolbox.gps_stamp.utils.CameraLoader;
import com.evtania.traveltoolbox.gps_stamp.utils.CompassMagnetic;
import com.evtania.traveltoolbox.gps_stamp.utils.CoordinateConverter;
import com.evtania.traveltoolbox.gps_stamp.utils.FileManager;
import com.evtania.traveltoolbox.gps_stamp.utils.UserDefaults;
import com.evtania.traveltoolbox.gps_stamp.whiteballance.EffectItem;
import com.evtania.traveltoolbox.gps_stamp.whiteballance.EffectsContainer;
import com.evtania.traveltoolbox.gps_stamp.whiteballance.EffectsDialog;
import com.evtania.traveltoolbox.gps_stamp.widgets.RotateImageViewN;
import com.evtania.traveltoolbox.gps_stamp.widgets.RoundedRotateImageView;
import com.evtania.traveltoolbox.gps_stamp.widgets.StartPointSeekBar;
import com.evtania.traveltoolbox.nightmode.widgets.TextViewWithFont;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity serves as its own click, sensor, location, connection and settings-check listener.
 * The four SeekBar callbacks are empty because both sliders report through StartPointSeekBar
 * listeners set in onCreate.
 */
public class GpsStampMainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, ResultCallback<LocationSettingsResult> {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * onResume replaces the patterns of these three formats according to AppManager's format types
     * and sets the GMT one to UTC. Locale.US keeps weekday names and AM/PM markers in English
     * whatever the device language is.
     */
    final private SimpleDateFormat gmtTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    final private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    final private SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
    final private SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.US);
    private View viewAnim;
    private RelativeLayout dialogContainer;
    private TextView txtLat, txtLng, lblLat, lblLng, txtExposure, txtTime, txtGMTTime, txtDate, txtCourse;
    private ImageView imgCompass, compassBtn, imgFocus, road, btnCapture, imgLand;
    private TextViewWithFont focusBtn, txtFlash;
    private RotateImageViewN flashIcon, btnSwitchCamera;
    private View btnGrid, autoFocusDoneView, flashBtn, layInfo;
    private View roadBtn;
    private ImageView btnSettings;
    protected static final String TAG = "NarKira";
    private RoundedRotateImageView imgGallery;
    private OrientationEventListener myOrientationEventListener;
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected Location mCurrentLocation;
    protected LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Set to true only in the result callback of a requestLocationUpdates call. onResume restarts
     * updates only when it is true.
     */
    protected Boolean mRequestingLocationUpdates = false;
    /**
     * Upper limit of currentZoom. zoomIn clamps the zoom to the range 1 to 35.
     */
    private static final float TOTAL_ZOOM = 35;
    private static final long AD_INTERVAL = 60000;
    /**
     * Request code passed to startResolutionForResult when location settings need the user's
     * approval.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private CompassMagnetic compass;
    private TextView txtInfo, txtZoom;
    private ImageView txtLightMode;
    private boolean hasFlash;
    private RelativeLayout layRoot;
    private View bottomViews, bottomBar;
    private ViewGroup layCompass;
    private ViewGroup layInfoSettings;
    private CameraGridView cameraGrid;
    private StartPointSeekBar zoomSlider, lightSlider;
    private long lastCapture;
    private TextView txtAddress;
    private ViewGroup captureLayout;
    /**
     * Computed in initScreenSize as the screen width and width * 16 / 9, and used as the size of
     * the GPU preview view.
     */
    private int previewHeight;
    private int previewWidth;
    private Geocoder geocoder;
    private Handler handler;
    private Timer timer;
    private boolean isActivityPaused;
    private boolean showGrid = true;
    /**
     * Exposure as a percentage from 0 to 100. It is shown in txtExposure and mapped onto the
     * camera's compensation range by setExposure.
     */
    private float exposureValue;
    private float zoomValue;
    private boolean loadAddress = true;
    private boolean isRecording;
    /**
     * Only 0, 90 or 270, set from the orientation listener. Used to rotate overlay views, passed
     * to saveToPictures, and used to rotate the captured bitmap.
     */
    private int screenDegree = 0;
    private File recordFile;
    private boolean isFlashOn;
    private boolean mInitialized;
    /**
     * currentZoom is the total magnification requested by the user. currentScale is the part of it
     * applied by the GPU transform filter after the camera's own zoom, recomputed by updateZoom.
     */
    private float mLastX = 0, mLastY = 0, mLastZ = 0, currentZoom = 1, currentScale = 1;
    private SensorManager mSensorManager;
    private Sensor mAccel;
    /**
     * needFocus is set by needFocus() and cleared by autoFocus() once a focus pass has actually
     * started. The timer checks it every second.
     */
    private long lastNeedFocus;
    private boolean needFocus;
    /**
     * Hides the focus indicator. It is posted one second after a focus result, and touchFocus
     * removes any pending post so an old hide cannot take away a new indicator.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };
    private GPUImageView mGPUImageView;
    /**
     * Both are replaced each time setFilter or setBWFilter builds a new chain, so updateZoom and
     * recording always reach the current instances.
     */
    private GPUImageTransformFilter scaleFilter;
    private GPUImageMovieWriter mMovieWriter;
    /**
     * When true, touch focus is ignored and accelerometer movement triggers focus. When false,
     * only taps on the preview start focusing.
     */
    private boolean autoFocusEnabled;
    /**
     * Default positions recorded on the first layout. rotateViews moves the views back to these
     * points when the screen returns to 0 degrees.
     */
    private PointF pointExpBottomViews = new PointF();
    private PointF settingsLayPoint = new PointF();
    private PointF pointExpDialogContainer = new PointF();
    private boolean roadEnabled;
    private boolean compassEnabled;
    private CameraLoader cameraLoader;

    /**
     * The client reports to this activity through onConnected and onConnectionFailed. onStart
     * connects it and onStop disconnects it.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void stopLocationUpdates() {
        // The flag stays set, so onResume after a pause without a stop requests updates again.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient,
                this
        );
    }

    /**
     * Asks for updates every 10 s, at most every 5 s, with high accuracy.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Wraps mLocationRequest, so it must run after createLocationRequest, as it does in onCreate.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * A new GPUImageView is created on every resume because onPause removes the old one. It is
     * inserted at child index 0 so it lies beneath every overlay, and it is sized previewWidth by
     * previewHeight.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(previewWidth, previewHeight));
        cameraLoader.setGpuImageView(mGPUImageView);
        // Only ACTION_DOWN starts a touch focus, and only when auto focus is off. Returning false
        // leaves the event unconsumed.
        mGPUImageView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                float touchMajor = motionEvent.getTouchMajor();
                float touchMinor = motionEvent.getTouchMinor();

                // The touch ellipse as a rectangle in view coordinates. For example, x 500, y 800,
                // major 40 and minor 20 give (480, 790, 520, 810).
                Rect touchRect = new Rect(
                        (int) (x - touchMajor / 2),
                        (int) (y - touchMinor / 2),
                        (int) (x + touchMajor / 2),
                        (int) (y + touchMinor / 2));
                // The raw screen point is used only to place the focus indicator. The rectangle is
                // used for the camera focus area.
                touchFocus(touchRect, new Point((int) rawX, (int) rawY));
            }
            return false;
        });
    }

    /**
     * The chain is the transform filter, which applies the GPU zoom scale, followed by the movie
     * writer. updateZoom runs at the end so the new transform filter starts with the current scale
     * and not the identity.
     */
    private void setFilter() {
        List<GPUImageFilter> list = new LinkedList<GPUImageFilter>();
        scaleFilter = new GPUImageTransformFilter();
        list.add(scaleFilter);
        mMovieWriter = new GPUImageMovieWriter();
        list.add(mMovieWriter);
        GPUImageFilterGroup chainFilter = new GPUImageFilterGroup(list);
        mGPUImageView.setFilter(chainFilter);
        updateZoom();
    }

    /**
     * The same chain as setFilter, but with a saturation filter at 0.0 between the transform and
     * the writer, which renders the preview in grayscale.
     */
    private void setBWFilter() {
        List<GPUImageFilter> list = new LinkedList<GPUImageFilter>();
        scaleFilter = new GPUImageTransformFilter();
        list.add(scaleFilter);
        list.add(new GPUImageSaturationFilter(0.0f));
        mMovieWriter = new GPUImageMovieWriter();
        list.add(mMovieWriter);
        GPUImageFilterGroup chainFilter = new GPUImageFilterGroup(list);
        mGPUImageView.setFilter(chainFilter);
        updateZoom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_stamp_main_acitivty);
        // The preview size has to be known before initGpuImageView, which uses it in onResume.
        initScreenSize();

        cameraGrid = findViewById(R.id.cameraGrid);
        zoomSlider = findViewById(R.id.zoomSlider);
        lightSlider = findViewById(R.id.lightSlider);
        layInfo = findViewById(R.id.layInfo);
        autoFocusDoneView = findViewById(R.id.autofocuseDoneView);
        imgCompass = findViewById(R.id.imgCompass);
        txtCourse = findViewById(R.id.txtCourse);
        focusBtn = findViewById(R.id.focusBtn);
        roadBtn = findViewById(R.id.roadBtn);
        compassBtn = findViewById(R.id.compassBtn);
        btnSettings = findViewById(R.id.btnSettings);
        txtExposure = findViewById(R.id.txtExposure);
        txtInfo = findViewById(R.id.txtInfo);
        txtZoom = findViewById(R.id.txtZoom);
        txtLightMode = findViewById(R.id.txtLightMode);
        dialogContainer = findViewById(R.id.dialogContainer);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        imgFocus = findViewById(R.id.imgFocus);
        road = findViewById(R.id.road);
        layCompass = findViewById(R.id.layCompass);
        flashBtn = findViewById(R.id.flashBtn);
        bottomBar = findViewById(R.id.bottomBar);
        bottomViews = findViewById(R.id.bottomViews);
        txtFlash = findViewById(R.id.txtFlash);
        flashIcon = findViewById(R.id.flashIcon);
        btnGrid = findViewById(R.id.btnGrid);
        btnCapture = findViewById(R.id.btnCapture);
        imgGallery = findViewById(R.id.imgGallery);
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        txtAddress = findViewById(R.id.txtAddress);
        txtLat = findViewById(R.id.txtLat);
        txtLng = findViewById(R.id.txtLng);
        txtGMTTime = findViewById(R.id.txtGMTTime);
        txtTime = findViewById(R.id.txtTime);
        txtDate = findViewById(R.id.txtDate);
        lblLat = findViewById(R.id.lblLat);
        lblLng = findViewById(R.id.lblLng);
        layInfoSettings = findViewById(R.id.layInfoSettings);
        imgLand = findViewById(R.id.imgLand);
        captureLayout = findViewById(R.id.captureLayout);

        // A one-shot listener that removes itself on the first layout. It gives dialogContainer
        // the same left margin and width as txtLightMode, so the white balance panel lines up
        // under its button.
        txtLightMode.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                txtLightMode.removeOnLayoutChangeListener(this);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) dialogContainer.getLayoutParams();
                rlp.leftMargin = left;
                rlp.width = right - left;
                dialogContainer.requestLayout();
            }
        });

        txtLightMode.setOnClickListener(this);
        btnGrid.setOnClickListener(this);
        flashBtn.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        focusBtn.setOnClickListener(this);
        roadBtn.setOnClickListener(this);
        compassBtn.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        // The compass drives the arrow image and the azimuth text once started in onResume.
        compass = new CompassMagnetic(this);
        compass.setArrowImageView(imgCompass);
        compass.setAzimuthTextView(txtCourse, true);
        geocoder = new Geocoder(this, Locale.getDefault());

        // The order matters: the settings request wraps the location request, which needs the
        // client to exist first.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

        // A one-shot listener that records the default positions of the movable views after the
        // first full layout. The API-level branch is needed because removeOnGlobalLayoutListener
        // only exists from Jelly Bean, and older versions use the deprecated name.
        btnSwitchCamera.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btnSwitchCamera.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    btnSwitchCamera.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                pointExpBottomViews.set(bottomViews.getX(), bottomViews.getY());
                settingsLayPoint.set(layInfoSettings.getX(), layInfoSettings.getY());
                // The x value comes from txtLightMode and the y value from dialogContainer.
                // rotateViews also uses this x value to compute the panel's y position in
                // landscape.
                pointExpDialogContainer.set(txtLightMode.getX(), dialogContainer.getY());
            }
        });

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraLoader = new CameraLoader(this);

        btnSwitchCamera.setOnClickListener(this);
        // With fewer than two cameras there is nothing to switch to. INVISIBLE keeps the button's
        // space in the layout.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }

        // Maps the sensor angle into buckets: 315 to 44 gives 0, 45 to 134 gives 90, 135 to 224
        // gives 0 again, and 225 to 314 gives 270. For example, 100 gives 90, 200 gives 0 and 300
        // gives 270. -1 is ORIENTATION_UNKNOWN and is ignored.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == -1) return;
                if (orientation >= 315 || orientation < 45) {
                    screenDegree = 0;
                } else {
                    if (orientation < 135) {
                        screenDegree = 90;
                    } else if (orientation < 225) {
                        screenDegree = 0;
                    } else {
                        screenDegree = 270;
                    }
                }
                rotateViews(screenDegree);
            }
        };

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Each press passes a signed value to zoomIn, which adds value / 100 to the current zoom.
        zoomSlider.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onOnSeekBarValueChange(StartPointSeekBar slider, double newValue) {
            }

            @Override
            public void onSeekBarPressed(double newValue) {
                if (!(zoomValue < 1) && !(zoomValue > TOTAL_ZOOM)) {
                    zoomValue += newValue;
                }
                zoomIn((float) newValue);
            }
        });

        // Each press moves exposureValue by newValue / 10, but only away from a bound it has not
        // yet reached. The result is then clamped to 0 to 100. For example, 95 with newValue 80
        // becomes 103, which is clamped to 100.
        lightSlider.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onOnSeekBarValueChange(StartPointSeekBar slider, double newValue) {
            }

            @Override
            public void onSeekBarPressed(double newValue) {
                if (newValue > 0 && exposureValue < 100) {
                    exposureValue += newValue / 10;
                }
                if (newValue < 0 && exposureValue > 0) {
                    exposureValue += newValue / 10;
                }
                exposureValue = exposureValue > 100 ? 100 : exposureValue;
                exposureValue = exposureValue < 0 ? 0 : exposureValue;
                setExposure();
            }
        });

        // The keys and defaults here match those written by saveUserDefaults.
        showGrid = UserDefaults.getBoolean(this, "show_grid", true);
        currentZoom = UserDefaults.getFloat(this, "currentZoom", 1);
        currentScale = UserDefaults.getFloat(this, "currentScale", 1);
        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        roadEnabled = UserDefaults.getBoolean(this, "roadEnabled", true);
        compassEnabled = UserDefaults.getBoolean(this, "compassEnabled", true);
        road.setVisibility(roadEnabled ? View.VISIBLE : View.GONE);
        layCompass.setVisibility(compassEnabled ? View.VISIBLE : View.GONE);

        // Camera-specific state is restored by the loader and saved again through
        // cameraLoader.saveState in onPause.
        cameraLoader.restoreState(this);

        // The selected state of the grid button means the grid is hidden.
        btnGrid.setSelected(!showGrid);

        focusBtn.setText(autoFocusEnabled ? "ON" : "OFF");

        // The done indicator appears after one second. The flag is checked again inside the
        // delayed task in case auto focus was turned off in the meantime.
        if (autoFocusEnabled) {
            new Handler().postDelayed(() -> {
                if (autoFocusEnabled) {
                    autoFocusDoneView.setVisibility(View.VISIBLE);
                }
            }, 1000);
        } else {
            autoFocusDoneView.setVisibility(View.GONE);
        }

        updateGrid();
    }

    /**
     * Returns early when imgGallery already targets this degree, so repeated orientation events do
     * not restart the animations. The rotation applied is the opposite of the screen degree,
     * except that 270 uses +90: screen 90 gives -90, screen 270 gives 90 and screen 0 gives 0.
     */
    private void rotateViews(int screenDegree) {
        if (screenDegree == imgGallery.getTargetDegree()) return;
        int degree = -screenDegree;
        if (screenDegree == 270) degree = 90;
        int y = 0;
        int x = 0;
        // Moves the compass by half its height and width so it stays in place after turning. At 0
        // degrees both offsets stay 0, which resets the translation.
        switch (degree) {
            case -90:
                x = layCompass.getHeight() / 2;
                y = -layCompass.getWidth() / 2;
                break;
            case 90:
                x = -layCompass.getHeight() / 2;
                y = -layCompass.getWidth() / 2;
                break;
        }

        // Every view rotates over 300 ms with linear timing, so the views move together.
        bottomViews.animate().rotation(degree).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        dialogContainer.animate().rotation(degree).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        focusBtn.animate().rotation(degree).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        roadBtn.animate().rotation(degree).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        compassBtn.animate().rotation(degree).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        road.animate().rotation(degree).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        layCompass.animate().rotation(degree).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        layInfoSettings.animate().rotation(degree).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        layCompass.animate().translationY(y).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        layCompass.animate().translationX(x).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        autoFocusDoneView.animate().rotation(degree).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        txtFlash.animate().rotation(degree).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        // These custom views take the screen degree itself and handle their own rotation, unlike
        // the views above, which are animated directly.
        imgGallery.setDegree(screenDegree);
        flashIcon.setDegree(screenDegree);
        btnSwitchCamera.setDegree(screenDegree);

        // In the two landscape cases, the bottom views, the info settings and the dialog are moved
        // to side positions computed from the preview size and bottomBar height. At 0 degrees they
        // return to the positions recorded in onCreate.
        if (screenDegree == 270) {
            bottomViews.animate().x(-bottomViews.getWidth() / 2 + bottomViews.getHeight() / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            bottomViews.animate().y((mGPUImageView.getHeight() - bottomViews.getHeight() - bottomBar.getHeight()) / 2 + 75).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            layInfoSettings.animate().x(mGPUImageView.getWidth() / 2 - layInfoSettings.getHeight() / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            layInfoSettings.animate().y((mGPUImageView.getHeight() - layInfoSettings.getHeight() - bottomBar.getHeight()) / 2 - 45).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            dialogContainer.animate().x(-dialogContainer.getWidth() / 2 + dialogContainer.getHeight()).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            dialogContainer.animate().y((-pointExpDialogContainer.x - dpToPixel(8)) / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        } else
            if (screenDegree == 90) {
                bottomViews.animate().x(mGPUImageView.getWidth() - bottomViews.getWidth() / 2 - bottomViews.getHeight() / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                bottomViews.animate().y((mGPUImageView.getHeight() - bottomViews.getHeight() - bottomBar.getHeight()) / 2 + 75).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                layInfoSettings.animate().x(-mGPUImageView.getWidth() / 2 + layInfoSettings.getHeight() / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                layInfoSettings.animate().y((mGPUImageView.getHeight() - layInfoSettings.getHeight() - bottomBar.getHeight()) / 2 - 45).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                dialogContainer.animate().x(mGPUImageView.getWidth() - dialogContainer.getWidth() / 2 - dialogContainer.getHeight()).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                dialogContainer.animate().y((-pointExpDialogContainer.x - dpToPixel(8)) / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            } else {
                bottomViews.animate().x(pointExpBottomViews.x).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                bottomViews.animate().y(pointExpBottomViews.y).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                layInfoSettings.animate().x(settingsLayPoint.x).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                layInfoSettings.animate().y(settingsLayPoint.y).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                dialogContainer.animate().x(pointExpDialogContainer.x).setDuration(300).setInterpolator(new LinearInterpolator()).start();
                dialogContainer.animate().y(pointExpDialogContainer.y).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            }
    }

    /**
     * Maps the percentage onto the compensation range with range = max - min - 1, truncates toward
     * zero, and then adds 1 to any result above -1. With min -12 and max 12 the range is 23. Then
     * 50% gives -0.5, which truncates to 0 and becomes 1; 0% gives -12; and 100% gives 11, which
     * becomes 12. Any exception, such as a missing camera, is swallowed after the label has
     * already been updated.
     */
    private void setExposure() {
        txtExposure.setText(String.format(Locale.US, "%d%%", (int) exposureValue));

        try {
            Camera.Parameters parameters = getCamera().getParameters();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            int currentExposure = parameters.getExposureCompensation();
            int range = max - min - 1;

            int newExposure = (int) ((Math.abs(range) * (exposureValue / 100)) + min);
            if (newExposure > -1) newExposure++;

            // Parameters are written only when the value changes, and the loader is told the new
            // value so it can restore it.
            if (currentExposure != newExposure && newExposure != 0) {
                parameters.setExposureCompensation(newExposure);
                cameraLoader.setCurrentExposure(newExposure);
                getCamera().setParameters(parameters);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Called from onPause, so toggles and zoom persist across pauses as well as restarts.
     */
    private void saveUserDefaults() {
        UserDefaults.putFloat(this, "currentZoom", currentZoom);
        UserDefaults.putFloat(this, "currentScale", currentScale);
        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "show_grid", showGrid);
        UserDefaults.putBoolean(this, "roadEnabled", roadEnabled);
        UserDefaults.putBoolean(this, "compassEnabled", compassEnabled);
        cameraLoader.saveState(this);
    }

    /**
     * The white balance button is shown only when the loader reports support for it. This is
     * checked again after a camera switch.
     */
    private void updateEffectButtons() {
        if (cameraLoader.supportWhiteBalance()) {
            txtLightMode.setVisibility(View.VISIBLE);
        } else {
            txtLightMode.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size. The view must already be laid
     * out, because createBitmap rejects a width or height of zero.
     */
    public Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * The inverse of the exposure mapping: (current - min) / |max - min| * 100. For example, min
     * -12, max 12 and current 0 give 50. The label and exposureValue are updated only when the
     * loader reports exposure support.
     */
    private void updateExposureSeekBar() {
        if (cameraLoader.supportExposure()) {
            Camera.Parameters parameters = getCamera().getParameters();
            int currentExposure = cameraLoader.getCurrentExposure();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            int range = Math.abs(max - min);
            int progress = (int) ((((float) (currentExposure - min)) / range) * 100);
            txtExposure.setText(String.format(Locale.US, "%d%%", progress));
            exposureValue = progress;
        }
    }

    @Override
    protected void onPause() {
        // Teardown roughly mirrors onResume: the timer, location, compass, flash, recording and
        // sensors are stopped, then the camera is released and the preview view removed.
        super.onPause();

        stopTimer();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        isActivityPaused = true;
        compass.stop();
        // turnOffFlash only acts while isFlashOn is true, so this is a no-op when the torch is
        // already off.
        turnOffFlash();
        if (isRecording) {
            isRecording = false;
            mMovieWriter.stopRecording();
        }

        mSensorManager.unregisterListener(this);

        // The camera is released before the GPU view is paused and removed. onResume builds a new
        // view and opens the camera again.
        cameraLoader.releaseCamera();

        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        myOrientationEventListener.disable();
        saveUserDefaults();
    }

    @Override
    protected void onResume() {
        // The format patterns come from AppManager: type 0 gives month-first dates and 24-hour
        // time, and any other value gives day-first dates and 12-hour time with AM/PM.
        super.onResume();

        isActivityPaused = false;
        imgFocus.setVisibility(View.GONE);

        dateFormat.applyPattern(AppManager.getInstance().dateFormatType == 0 ? "MM.dd.yyyy" : "dd.MM.yyyy");
        timeFormat.applyPattern(AppManager.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
        gmtTimeFormat.applyPattern(AppManager.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
        gmtTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        startTimer();
        // If the view or camera fails to open, a toast is shown and the rest of resume is skipped,
        // so no filter, sensors, orientation tracking or location restart happen.
        try {
            initGpuImageView();
            cameraLoader.openCamera();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            return;
        }
        updateEffectButtons();
        updateExposureSeekBar();
        // Runs after openCamera because updateZoom, called inside setFilter, reads the camera
        // parameters.
        setFilter();

        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }
        compass.start();
        mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);
        // Updates are restarted only if an earlier request succeeded. On a first start,
        // onConnected requests them instead.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        displayImage(false);

        FileManager.getInstance().initPhotosPaths();

        updateLocationUI();
    }

    /**
     * Loads the thumbnail of the most recent photo, if there is one, into the gallery button. With
     * animation, viewAnim fades to full opacity over 200 ms and is reset to transparent when the
     * animation ends, which gives a flash effect after a capture.
     */
    private void displayImage(boolean showAnimation) {
        String lastImage = FileManager.getInstance().getLastPhotoUri();
        if (lastImage != null)
            ImageLoader.getInstance().displayImage(lastImage, imgGallery);
        if (showAnimation) {
            viewAnim.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles change fields that saveUserDefaults persists on pause. The flash state is not
        // saved.
        switch (v.getId()) {
            case R.id.txtLightMode:
                showWBDialog();
                break;
            case R.id.btnGrid:
                showGrid = !showGrid;
                btnGrid.setSelected(!showGrid);
                updateGrid();
                break;
            case R.id.flashBtn:
                // On devices without a flash, a toast is shown and the button state stays
                // unchanged.
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isFlashOn) {
                    flashBtn.setSelected(false);
                    turnOffFlash();
                } else {
                    flashBtn.setSelected(true);
                    turnOnFlash();
                }
                break;
            case R.id.btnCapture:
                capture();
                break;
            case R.id.imgGallery:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.btnSettings:
                GpsStampSettingsActivity.start(this);
                break;
            // Turns the torch off before switching, then reapplies zoom, white balance button
            // visibility and exposure for the newly opened camera.
            case R.id.btnSwitchCamera:
                if (getCamera() != null) {
                    if (isFlashOn) {
                        turnOffFlash();
                    }
                    cameraLoader.switchCamera();
                    updateZoom();
                    updateEffectButtons();
                    updateExposureSeekBar();
                }
                break;
            case R.id.roadBtn:
                roadEnabled = !roadEnabled;
                if (roadEnabled) {
                    road.setVisibility(View.VISIBLE);
                } else {
                    road.setVisibility(View.GONE);
                }
                break;
            case R.id.compassBtn:
                compassEnabled = !compassEnabled;
                if (compassEnabled) {
                    layCompass.setVisibility(View.VISIBLE);
                } else {
                    layCompass.setVisibility(View.GONE);
                }
                break;
            case R.id.focusBtn:
                autoFocusEnabled = !autoFocusEnabled;
                focusBtn.setText(autoFocusEnabled ? "ON" : "OFF");
                if (autoFocusEnabled) {
                    autoFocusDoneView.setVisibility(View.VISIBLE);
                } else {
                    autoFocusDoneView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void updateGrid() {
        cameraGrid.setShowOnlyTarget(!showGrid);
    }

    /**
     * Works as a toggle: if the panel already has children, it is closed and the button background
     * cleared. Otherwise the camera's supported white balance modes are listed. Each label comes
     * from a string resource whose name is the mode with '-' replaced by '_', such as
     * "cloudy-daylight" becoming cloudy_daylight, and the raw mode name is used when no such
     * resource exists.
     */
    private void showWBDialog() {
        if (dialogContainer.getChildCount() > 0) {
            dialogContainer.removeAllViews();
            txtLightMode.setBackgroundColor(0x00000000);
        } else {
            if (getCamera() != null) {
                txtLightMode.setBackgroundColor(0xFF24292D);
                final Camera.Parameters parameters;
                try {
                    parameters = getCamera().getParameters();
                } catch (Exception e) {
                    return;
                }
                final List<String> effects = parameters.getSupportedWhiteBalance();
                String curEffect = parameters.getWhiteBalance();

                if (effects != null && !effects.isEmpty()) {
                    List<EffectItem> effectItems = new ArrayList<EffectItem>();
                    for (String effect : effects) {
                        int resId = getResources().getIdentifier(effect.replace('-', '_'), "string", getPackageName());
                        if (resId == 0) {
                            effectItems.add(new EffectItem(effect, effect));
                        } else {
                            effectItems.add(new EffectItem(effect, getResources().getString(resId)));
                        }
                    }
                    // The index of the current mode marks the initial selection. indexOf returns
                    // -1 when the mode is not in the list.
                    EffectsContainer container = new EffectsContainer(effectItems, effects.indexOf(curEffect));
                    EffectsDialog dialog = new EffectsDialog();
                    dialog.setParentView(dialogContainer, container);
                    // When the dialog is dismissed, the chosen mode is applied to the camera and
                    // recorded in the loader. Failures are ignored, so the camera keeps its old
                    // mode.
                    dialog.setOnDismissListener(item -> {
                        txtLightMode.setBackgroundColor(0x00000000);
                        try {
                            parameters.setWhiteBalance(item.getName());
                            cameraLoader.setCurrentWhiteBalance(item.getName());
                            getCamera().setParameters(parameters);
                        } catch (Exception e) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Torch mode keeps the light on continuously. isFlashOn and the labels change only if
     * setParameters succeeds.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(parameters);
                isFlashOn = true;
                toggleButtonImage();
                txtFlash.setText("ON");
            } catch (Exception e) {

            }
        }
    }

    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(parameters);
                isFlashOn = false;
                toggleButtonImage();
                txtFlash.setText("OFF");
            } catch (Exception e) {

            }
        }
    }

    private void toggleButtonImage() {
        flashBtn.setSelected(isFlashOn);
        txtFlash.setSelected(isFlashOn);
    }

    /**
     * Without storage permission, capture asks for it and stops here; onRequestPermissionsResult
     * calls capture again once permission is granted. While recording, or in continuous-picture
     * focus mode, the picture is taken at once. Otherwise an autofocus pass runs first and the
     * picture is taken whatever its result. If reading the parameters throws, the picture is taken
     * anyway.
     */
    private void capture() {
        if (checkPermissionsForCapture()) {
            if (getCamera() == null) return;
            lastCapture = System.currentTimeMillis();
            if (isRecording) {
                takePicture();
            } else {
                try {
                    Camera.Parameters params = getCamera().getParameters();
                    if (params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        takePicture();
                    } else {
                        getCamera().autoFocus((b, camera) -> takePicture());
                    }
                } catch (Exception e) {
                    takePicture();
                }
            }
        }
    }

    /**
     * The file name is the current time in milliseconds with ".jpg". The frame is delivered to the
     * callback as a bitmap.
     */
    private void takePicture() {
        final String folderName = getString(R.string.folder_name);
        final String name = System.currentTimeMillis() + ".jpg";
        mGPUImageView.saveToPictures(folderName, name, screenDegree, (bitmap) -> {
            // For 90 and 270 the frame is turned back by -screenDegree. It is then shown in
            // imgLand so the snapshot of captureLayout contains it, and imgLand is cleared again
            // afterwards.
            if (screenDegree != 0 && screenDegree != 180) {
                Matrix matrix = new Matrix();
                matrix.postRotate(-screenDegree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            imgLand.setImageBitmap(bitmap);
            Bitmap composite = captureView(captureLayout);
            imgLand.setImageBitmap(null);

            // The final path is Pictures/<folder_name>/<time>.jpg in public external storage.
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File saveFile = new File(directory, folderName + "/" + name);
            saveFile.getParentFile().mkdirs();
            // Saved as JPEG at quality 100. If the file cannot be written, the error is logged and
            // the photo is not registered.
            try (FileOutputStream out = new FileOutputStream(saveFile)) {
                composite.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // The photo is registered with FileManager before the thumbnail refresh, so
            // displayImage picks up this new photo.
            FileManager.getInstance().addPhoto(saveFile);
            displayImage(true);

            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
            image.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
            image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // The bucket is the photo's folder: its id is the hash of the lowercased folder path,
            // its display name the lowercased folder name.
            image.put(MediaStore.Images.Media.BUCKET_ID, saveFile.getParentFile().toString().toLowerCase(Locale.US).hashCode());
            image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, saveFile.getParentFile().getName().toLowerCase(Locale.US));
            // The "_data" column holds the absolute file path.
            image.put("_data", saveFile.getAbsolutePath());
            addToGallery(saveFile, image);
        });
    }

    /**
     * Inserts the MediaStore row and then asks the media scanner to index the file. The scan
     * callback does nothing, and any exception is ignored.
     */
    private void addToGallery(File saveFile, ContentValues image) {
        try {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            MediaScannerConnection.scanFile(GpsStampMainActivity.this,
                    new String[]{saveFile.getAbsolutePath()}, null, (s, uri) -> {
                    });
        } catch (Exception e) {
        }
    }


    /**
     * Builds Pictures/<folder_name>/IMG_<yyyyMMdd_HHmmss>.jpg for images or VID_<...>.mp4 for
     * videos. Returns null when the folder cannot be created or the type is neither constant.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), getString(R.string.folder_name)
        );
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Adds value / 100 to the zoom, so a press value of 50 adds 0.5, then clamps to 1 to 35.
     * currentScale is set to the full zoom first, and updateZoom then splits it between the camera
     * and the GPU when the camera supports zoom.
     */
    public void zoomIn(float value) {
        currentZoom += value / 100;
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Zoom ratios are in hundredths, so 100 means 1x. Below the last ratio, the camera's zoom step
     * alone is used and the GPU scale is 1. At the last step the GPU adds the remainder. For
     * example, with a top ratio of 400 and currentZoom 8, the scale is 8 / 4 = 2. If zoom is
     * unsupported or the camera throws, currentScale keeps its previous value.
     */
    private void updateZoom() {
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> ratios = parameters.getZoomRatios();
                // An empty ratio list is treated as a single 1x step, so index 0 is used.
                if (ratios == null || ratios.size() == 0) {
                    ratios = new ArrayList<Integer>();
                    ratios.add(100);
                }
                int index = getCurrentZoomIndex(ratios);
                if (parameters.getZoom() != index) {
                    parameters.setZoom(index);
                    getCamera().setParameters(parameters);
                }
                if (index < ratios.size() - 1) {
                    currentScale = 1.0f;
                } else {
                    float camZoom = (float) ratios.get(index) / 100;
                    currentScale = currentZoom / camZoom;
                }
            }
        } catch (Exception e) {
        }

        // Applies currentScale uniformly on all three axes through a 4x4 transform. It is skipped
        // if the filter chain has not been built yet.
        float[] mat = new float[16];
        android.opengl.Matrix.setIdentityM(mat, 0);
        android.opengl.Matrix.scaleM(mat, 0, currentScale, currentScale, currentScale);
        if (scaleFilter != null) scaleFilter.setTransform3D(mat);

        // The label always shows the full requested zoom with one decimal, such as "2.5x".
        txtZoom.setText(String.format(Locale.US, "%.1fx", currentZoom));
    }

    /**
     * Returns the first step i where ratios[i] / 100 <= currentZoom <= ratios[i + 1] / 100, or the
     * last index otherwise. With ratios [100, 150, 200]: 1.7 gives 1, 1.5 gives 0 because the
     * first matching boundary wins, and 3.0 gives 2. A single-ratio list returns 0.
     */
    private int getCurrentZoomIndex(List<Integer> ratios) {
        for (int i = 0; i < ratios.size() - 1; i++) {
            double lower = (double) ratios.get(i) / 100;
            double upper = (double) ratios.get(i + 1) / 100;
            if (lower <= currentZoom && currentZoom <= upper) {
                return i;
            }
        }
        return ratios.size() - 1;
    }

    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);
        if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
            needFocus();
        }
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    /**
     * A new Handler is created on each resume and the tick is posted at once, so times appear
     * without a one-second delay.
     */
    private void startTimer() {
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Each tick refreshes the time labels, runs a pending focus pass and schedules itself one
     * second later until stopTimer removes it.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            if (needFocus)
                autoFocus();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Records that focus is wanted and when. The next timer tick starts the pass.
     */
    private void needFocus() {
        needFocus = true;
        lastNeedFocus = new Date().getTime();
    }

    /**
     * Focuses only in AUTO or MACRO mode. needFocus is cleared only when a pass starts, so in
     * other modes the flag stays set and every tick checks again. The result image is shown and
     * hidden one second later.
     */
    private void autoFocus() {
        if (getCamera() != null) {
            try {
                final String focusMode = getCamera().getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus((success, camera) -> {
                        imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                        focusHandler.postDelayed(focusRunnable, 1000);
                    });
                    needFocus = false;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps view coordinates to the camera area space from -1000 to 1000 with integer arithmetic.
     * For example, a left edge of 480 on a 1080 px wide view gives 480 * 2000 / 1080 - 1000 =
     * -112. The area gets weight 1000. The focus mode is set to AUTO so the autoFocus pass
     * requested at the end can run. The indicator is centred on the raw touch point.
     */
    private void touchFocus(Rect rect, Point p) {
        if (getCamera() != null) {
            try {
                focusHandler.removeCallbacks(focusRunnable);
                imgFocus.setImageResource(R.drawable.focus);
                Camera.Parameters parameters = getCamera().getParameters();
                if (parameters.getMaxNumFocusAreas() != 0) {
                    Rect focusRect = new Rect();
                    focusRect.set(rect.left * 2000 / mGPUImageView.getWidth() - 1000,
                            rect.top * 2000 / mGPUImageView.getHeight() - 1000,
                            rect.right * 2000 / mGPUImageView.getWidth() - 1000,
                            rect.bottom * 2000 / mGPUImageView.getHeight() - 1000);
                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                    meteringAreas.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(meteringAreas);
                    getCamera().setParameters(parameters);
                    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layout.setMargins(p.x - imgFocus.getWidth() / 2, p.y - imgFocus.getHeight() / 2, 0, 0);
                    imgFocus.setVisibility(View.VISIBLE);
                    imgFocus.setLayoutParams(layout);
                }
            } catch (Exception e) {
                // If the camera rejects the area, the failure image is shown and hidden after one
                // second. needFocus is still requested below.
                imgFocus.setImageResource(R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }
            needFocus();
        }
    }

    /**
     * Assumes a 16:9 preview. For example, a 1080 px wide screen gives a 1920 px high preview.
     */
    public void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        previewWidth = dm.widthPixels;
        previewHeight = previewWidth * 16 / 9;
    }

    /**
     * Request code 100 matches the case handled in onRequestPermissionsResult.
     */
    private boolean checkPermissionsForCapture() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        switch (requestCode) {
            case 100: {
                if (granted) {
                    new Handler().postDelayed(() -> {
                        if (mGPUImageView != null) {
                            capture();
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onBackPressed() {
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    /**
     * Hides the info panel and opens this app's system details page, where the user can grant
     * permissions.
     */
    public void btnTurnOn_Click(View view) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Converts dp using densityDpi / 160. For example, 8 dp at 480 dpi gives 24 px.
     */
    public float dpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Resets exposure to 50% and zoom to 1x, then reapplies both to the camera and the labels.
     */
    public void onResetClicked(View view) {
        exposureValue = 50;
        currentZoom = 1;
        currentScale = 1;
        updateZoom();
        setExposure();
    }

    boolean doubleBackToExitPressedOnce = false;

    /**
     * Interval of the location request. The fastest allowed interval is half of it, 5 s.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Returns silently when neither fine nor coarse location is granted.
     * mRequestingLocationUpdates becomes true only when the request's result arrives.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    mRequestingLocationUpdates = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        startLocationUpdates();

        if (mCurrentLocation == null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // getLastLocation may return null when no fix is known yet
            if (mCurrentLocation != null) {
                Log.i(TAG, mCurrentLocation.getLatitude() + "");
            }
            updateLocationUI();
            checkLocationSettings();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        mCurrentLocation = location;
        updateLocationUI();
    }

    /**
     * Does nothing until a fix exists. The geomagnetic field is built from latitude, longitude,
     * altitude and the current time, and stored in AppManager.
     */
    private void updateLocationUI() {
        if (mCurrentLocation != null) {
            try {
                AppManager.getInstance().geomagneticField = new GeomagneticField((float) mCurrentLocation.getLatitude(), (float) mCurrentLocation.getLongitude(), (float) mCurrentLocation.getAltitude(), System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (AppManager.getInstance().isCoordinatesVisible) {
                lblLat.setVisibility(View.VISIBLE);
                lblLng.setVisibility(View.VISIBLE);
                txtLat.setVisibility(View.VISIBLE);
                txtLng.setVisibility(View.VISIBLE);
                // The label is reset to "Latitude" and the longitude row shown on every call, so
                // switching back from UTM or MGRS restores the two-row layout.
                lblLat.setText("Latitude");
                lblLng.setVisibility(View.VISIBLE);
                txtLng.setVisibility(View.VISIBLE);
                // cordType picks the notation. Cases 5 and 6 give one combined value, so the
                // longitude row is hidden and the latitude label renamed. Values outside 0 to 6
                // leave the previous texts.
                switch (AppManager.getInstance().cordType) {
                    case 0:
                        txtLat.setText(CoordinateConverter.decDegs(mCurrentLocation.getLatitude()));
                        txtLng.setText(CoordinateConverter.decDegs(mCurrentLocation.getLongitude()));
                        break;
                    case 1:
                        txtLat.setText(CoordinateConverter.decDegsMicro(mCurrentLocation.getLatitude(), true));
                        txtLng.setText(CoordinateConverter.decDegsMicro(mCurrentLocation.getLongitude(), false));
                        break;
                    case 2:
                        txtLat.setText(CoordinateConverter.decMins(mCurrentLocation.getLatitude(), true));
                        txtLng.setText(CoordinateConverter.decMins(mCurrentLocation.getLongitude(), false));
                        break;
                    case 3:
                        txtLat.setText(CoordinateConverter.degMinSecs(mCurrentLocation.getLatitude(), true));
                        txtLng.setText(CoordinateConverter.degMinSecs(mCurrentLocation.getLongitude(), false));
                        break;
                    case 4:
                        txtLat.setText(CoordinateConverter.decMinSecs(mCurrentLocation.getLatitude(), true));
                        txtLng.setText(CoordinateConverter.decMinSecs(mCurrentLocation.getLongitude(), false));
                        break;
                    case 5:
                        txtLat.setText(CoordinateConverter.utmFromLatLon(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                        txtLng.setText("");
                        lblLng.setVisibility(View.GONE);
                        txtLng.setVisibility(View.GONE);
                        lblLat.setText("UTM");
                        break;
                    case 6:
                        txtLat.setText(CoordinateConverter.mgrsFromLatLon(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                        txtLng.setText("");
                        lblLng.setVisibility(View.GONE);
                        txtLng.setVisibility(View.GONE);
                        lblLat.setText("MGRS, USNG");
                        break;
                }
            } else {
                txtLng.setVisibility(View.GONE);
                txtLat.setVisibility(View.GONE);
                lblLng.setVisibility(View.GONE);
                lblLat.setVisibility(View.GONE);
            }
            // When enabled, getAddress starts a lookup unless one is already running.
            if (AppManager.getInstance().isAddressVisible) {
                txtAddress.setVisibility(View.VISIBLE);
                getAddress();
            } else {
                txtAddress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The check runs asynchronously and its result is delivered to onResult on this activity.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );
        result.setResultCallback(this);
    }

    /**
     * loadAddress works as an in-flight guard, so at most one lookup runs at a time; onPostExecute
     * sets it back. The thread pool executor lets the task run in parallel instead of queuing on
     * AsyncTask's serial executor.
     */
    private void getAddress() {
        if (loadAddress) {
            loadAddress = false;
            GetAddressTask task = new GetAddressTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
    }

    /**
     * A non-static inner class, so it reads the activity's geocoder and writes txtAddress
     * directly.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {

        @Override
        protected String doInBackground(Double... values) {
            if (!isOnline()) {
                return "";
            }
            try {
                List<Address> addresses =
                        geocoder.getFromLocation(values[0], values[1], 1);
                if (addresses.size() == 0) {
                    return "";
                } else {
                    Address address = addresses.get(0);
                    String addressLine = address.getAddressLine(0);
                    String adminArea = address.getAdminArea();
                    String locality = address.getLocality();
                    String countryName = address.getCountryName();
                    String postalCode = address.getPostalCode();
                    String addressText = "";
                    if (addressLine != null && addressLine.length() > 0 && !addressLine.contentEquals("Unnamed Road"))
                        addressText += addressLine;
                    else {
                        if (adminArea != null && adminArea.length() > 0)
                            addressText += adminArea + ", ";
                        if (locality != null && locality.length() > 0)
                            addressText += locality + ", ";
                        if (countryName != null && countryName.length() > 0)
                            addressText += countryName + ", ";
                        if (postalCode != null && postalCode.length() > 0)
                            addressText += postalCode + ", ";
                        if (addressText.length() > 0)
                            addressText = addressText.substring(0, addressText.length() - 2);
                    }
                    return addressText;
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty result keeps any address already shown and hides the view only if it has
            // never shown one.
            super.onPostExecute(s);
            loadAddress = true;
            if (txtAddress == null)
                return;
            if (s.length() > 0) {
                txtAddress.setText(s);
                txtAddress.setVisibility(View.VISIBLE);
            } else if (txtAddress.getText().length() == 0) {
                txtAddress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called on every timer tick. Each label follows its AppManager visibility flag. The date
     * reads as the uppercased English weekday followed by the date in the chosen pattern.
     */
    private void updateTimes() {
        Date date = new Date();
        if (AppManager.getInstance().isDateVisible) {
            txtDate.setVisibility(View.VISIBLE);
            txtDate.setText(String.format("%s %s", dayOfWeekFormat.format(date).toUpperCase(Locale.US), dateFormat.format(date)));
        } else {
            txtDate.setVisibility(View.GONE);
        }
        if (AppManager.getInstance().isTimeVisible) {
            txtTime.setVisibility(View.VISIBLE);
            txtTime.setText(String.format("LOCAL %s", timeFormat.format(date)));
        } else {
            txtTime.setVisibility(View.GONE);
        }
        if (AppManager.getInstance().isGmtTimeVisible) {
            txtGMTTime.setVisibility(View.VISIBLE);
            txtGMTTime.setText(String.format("GMT %s", gmtTimeFormat.format(date)));
        } else {
            txtGMTTime.setVisibility(View.GONE);
        }
    }

    /**
     * Reports only whether the active network is connected or connecting, not whether the geocoder
     * service can be reached.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
