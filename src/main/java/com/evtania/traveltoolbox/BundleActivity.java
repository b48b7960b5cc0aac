/*
 * Shows a three-column grid of twelve tool icons and starts each tool's activity on tap. When a
 * tool needs location, camera, audio or storage permissions that are not yet granted, it opens a
 * permission screen instead. onCreate builds the grid, then initUtilities sets up preferences,
 * config settings, a lifecycle-bound TaskScheduler whose LiveData this activity observes, and a
 * billing helper. The subscribe image posts a SubscrToPro task through scheduleTask, and other
 * code can post tasks the same way or observe them through getTaskInfoForObserve. Exceptions in
 * these paths are recorded to Crashlytics instead of being thrown.
 */
package com.evtania.traveltoolbox;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.traveltoolbox.airplane.AirplaneMainActivity;
import com.evtania.traveltoolbox.fl.FLMainActivity;
import com.evtania.traveltoolbox.gps_stamp.GpsStampMainActivity;
import com.evtania.traveltoolbox.gps_test.GpsTestMainActivity;
import com.evtania.traveltoolbox.ler.LerMainActivity;
import com.evtania.traveltoolbox.li.LIMainActivity;
import com.evtania.traveltoolbox.magneto.MMMainActivity;
import com.evtania.traveltoolbox.magnifier.MGMainActivity;
import com.evtania.traveltoolbox.billing.model.AppTaskInfo;
import com.evtania.traveltoolbox.billing.model.Enums;
import com.evtania.traveltoolbox.nightmode.NightModeMainActivity;
import com.evtania.traveltoolbox.observer.TaskScheduler;
import com.evtania.traveltoolbox.preferences.ConfigSettings;
import com.evtania.traveltoolbox.speedometer.SMMainActivity;
import com.evtania.traveltoolbox.utils.AppManager;
import com.evtania.traveltoolbox.utils.GridSpacingItemDecoration;
import com.evtania.traveltoolbox.weather_app.WeatherMainActivity;

public class BundleActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preferences file named by R.string.preference_file_key, opened once in initUtilities
     * together with its editor.
     */
    public SharedPreferences SharedPrefs;
    public SharedPreferences.Editor SharedPrefsEditor;
    /**
     * Created in initUtilities and read in onCreate to set the billing layout visibility, so
     * initUtilities must run before that read.
     */
    public ConfigSettings configSettings;

    private String dialogText;

    private NestedScrollView scrollView;
    private ConstraintLayout billingLyt;
    private ImageView billingImg;
    /**
     * Wraps the id and parameter in an AppTaskInfo and hands it to the scheduler. Before
     * initUtilities creates the scheduler, the call does nothing, and any exception is recorded
     * rather than passed back to the caller.
     */
    public void scheduleTask(Enums.AppTaskName taskId, Object param) {

        try {
            if (taskScheduler != null) {
                AppTaskInfo taskInfo = new AppTaskInfo(taskId, param);
                taskScheduler.scheduleTask(taskInfo);
            }
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    /**
     * Gives callers the scheduler's LiveData to observe tasks. It returns null while no scheduler
     * exists, so callers must check for null.
     */
    public LiveData<AppTaskInfo> getTaskInfoForObserve() {
        if (taskScheduler != null) {
            return taskScheduler.getAppTask();
        }
        return null;
    }

    /**
     * Kept so that initUtilities attaches taskInfoObserver only once, even if it is called again.
     */
    private LiveData<AppTaskInfo> taskInfoChanged;
    /**
     * Registered as a lifecycle observer in initUtilities, and the null check there stops it from
     * being added twice.
     */
    private BillingAdapterPrepare billingAdapterPrepare = null;
    private TaskScheduler taskScheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundle);

        scrollView = findViewById(R.id.scrollView);

        RecyclerView _recyclerView = findViewById(R.id.recView);
        // The tile count never changes, so adapter updates never need to resize the RecyclerView
        // itself.
        _recyclerView.setHasFixedSize(true);

        // Three columns, so the twelve icons fill four rows.
        _recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        MainAdapter adapter = new MainAdapter();
        _recyclerView.setAdapter(adapter);

        // The span count of 3 here must match the GridLayoutManager's column count above.
        _recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                3, 10, false));

        // Must run before the configSettings read below, which would otherwise be null.
        initUtilities();

        billingLyt = findViewById(R.id.topLyt);
        billingImg = findViewById(R.id.imgSubscribe);
        // Clicks go to onClick below, which checks the view id.
        billingImg.setOnClickListener(this);

        if (configSettings.getSubscribeAnnually()) {
            billingLyt.setVisibility(View.GONE);
        } else {
            billingLyt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives each AppTaskInfo the scheduler's LiveData emits while this activity is at least
     * started. Exceptions thrown while handling a task are recorded rather than thrown.
     */
    Observer<AppTaskInfo> taskInfoObserver = new Observer<AppTaskInfo>() {
        @Override
        public void onChanged(@Nullable AppTaskInfo taskInfo) {

            try {

                switch (taskInfo.appTaskName) {

                }
            } catch (Exception ex) {
                NVApplication.firebaseCrashlytics.recordException(ex);
            }
        }
    };

    /**
     * Tile positions are fixed indexes into arrImgs, and the click switch in onBindViewHolder
     * relies on the same order, so reordering one means reordering the other.
     */
    private class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * One icon per tile, in the order the launch switch expects: position 0 is the compass and
         * position 11 is the GPS test.
         */
        private int[] arrImgs = {
                R.drawable.app_selector_compass,
                R.drawable.app_selector_speedometer,
                R.drawable.app_selector_ler,
                R.drawable.app_selector_magnifier,
                R.drawable.app_selector_flashlight,
                R.drawable.app_selector_location_info,
                R.drawable.app_selector_magnetometer,
                R.drawable.app_selector_airplane,
                R.drawable.app_selector_gps_stamp,
                R.drawable.app_selector_night_mode,
                R.drawable.app_selector_weather,
                R.drawable.app_selector_gps_test,
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each tile is a bare ImageView, and RegularViewHolder casts itemView back to
            // ImageView, so the view type must stay ImageView.
            ImageView mainLyt = new ImageView(parent.getContext());

            // Padding is given in dp and converted to pixels through AppManager: 4 on the left and
            // right, 20 on the top and bottom.
            int sidePad = (int) AppManager.getInstance().pxFromDp(4);
            int verticalPad = (int) AppManager.getInstance().pxFromDp(20);
            mainLyt.setPadding(sidePad, verticalPad, sidePad, verticalPad);

            return new RegularViewHolder(mainLyt);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final RegularViewHolder regular = (RegularViewHolder) holder;

            regular.img.setImageResource(arrImgs[position]);
            // The lambda captures the bound position, so a tap on the tile at position 9 calls
            // openNighModeApp. A position with no case does nothing.
            regular.itemView.setOnClickListener(v -> {
                switch (position) {
                    case 0:
                        openCompassApp();
                        break;
                    case 1:
                        openSpeedometerApp();
                        break;
                    case 2:
                        openLerApp();
                        break;
                    case 3:
                        openMagnifierApp();
                        break;
                    case 4:
                        openFlashlightApp();
                        break;
                    case 5:
                        openLocationInfoApp();
                        break;
                    case 6:
                        openMagnetometerApp();
                        break;
                    case 7:
                        openAirplaneApp();
                        break;
                    case 8:
                        openGpsStampApp();
                        break;
                    case 9:
                        openNighModeApp();
                        break;
                    case 10:
                        openWeatherApp();
                        break;
                    case 11:
                        openGpsTestApp();
                        break;
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the icon array, so adding a tile needs both a new icon and a new
            // switch case.
            return arrImgs.length;
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {

            ImageView img;

            RegularViewHolder(View itemView) {
                super(itemView);
                img = (ImageView) itemView;
            }
        }
    }

    /**
     * Opens MainActivity only when both coarse and fine location are granted; otherwise it starts
     * PermissionsActivity with order 1. Each location-based opener below follows the same pattern
     * with its own order value, from 1 up to 9 for the GPS stamp tool, and that value is the only
     * extra passed.
     */
    private void openCompassApp() {

        if (ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(BundleActivity.this, MainActivity.class);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(BundleActivity.this, PermissionsActivity.class);
            myIntent.putExtra("order", 1);
            startActivity(myIntent);
        }
    }

    /**
     * Same location check; the fallback carries order 2.
     */
    private void openSpeedometerApp() {

        if (ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(BundleActivity.this, SMMainActivity.class);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(BundleActivity.this, PermissionsActivity.class);
            myIntent.putExtra("order", 2);
            startActivity(myIntent);
        }
    }

    /**
     * Checks the camera only. The fallback is CameraPermissionActivity rather than
     * PermissionsActivity, and it carries no order extra.
     */
    private void openMagnifierApp() {
        if (ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(BundleActivity.this, MGMainActivity.class);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(BundleActivity.this, CameraPermissionActivity.class);
            startActivity(myIntent);
        }
    }

    /**
     * Same location check; the fallback carries order 3.
     */
    private void openLerApp() {

        if (ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(BundleActivity.this, LerMainActivity.class);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(BundleActivity.this, PermissionsActivity.class);
            myIntent.putExtra("order", 3);
            startActivity(myIntent);
        }
    }

    /**
     * The magnetometer and the flashlight (next) start without any permission check.
     */
    private void openMagnetometerApp() {

        Intent myIntent = new Intent(BundleActivity.this, MMMainActivity.class);
        startActivity(myIntent);
    }

    private void openFlashlightApp() {

        Intent myIntent = new Intent(BundleActivity.this, FLMainActivity.class);
        startActivity(myIntent);
    }

    /**
     * Same location check; the fallback carries order 5.
     */
    private void openAirplaneApp() {

        if (ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(BundleActivity.this, AirplaneMainActivity.class);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(BundleActivity.this, PermissionsActivity.class);
            myIntent.putExtra("order", 5);
            startActivity(myIntent);
        }
    }

    /**
     * Needs storage write, audio recording and camera all granted. If any one is missing, it goes
     * to PermissionsActivity with order 6.
     */
    private void openNighModeApp() {

        if (ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(BundleActivity.this, NightModeMainActivity.class);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(BundleActivity.this, PermissionsActivity.class);
            myIntent.putExtra("order", 6);
            startActivity(myIntent);
        }
    }

    /**
     * Order 4 here, although this tile sits at grid position 5; the order values do not follow the
     * grid positions.
     */
    private void openLocationInfoApp() {
        if (ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(BundleActivity.this, LIMainActivity.class);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(BundleActivity.this, PermissionsActivity.class);
            myIntent.putExtra("order", 4);
            startActivity(myIntent);
        }
    }

    /**
     * Same location check; the fallback carries order 7.
     */
    private void openWeatherApp() {

        if (ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(BundleActivity.this, WeatherMainActivity.class);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(BundleActivity.this, PermissionsActivity.class);
            myIntent.putExtra("order", 7);
            startActivity(myIntent);
        }
    }

    /**
     * Same location check; the fallback carries order 8.
     */
    private void openGpsTestApp() {

        if (ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(BundleActivity.this, GpsTestMainActivity.class);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(BundleActivity.this, PermissionsActivity.class);
            myIntent.putExtra("order", 8);
            startActivity(myIntent);
        }
    }

    /**
     * Needs location plus the camera; if any of the three is missing, the fallback carries order
     * 9.
     */
    private void openGpsStampApp() {

        if (ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(BundleActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent myIntent = new Intent(BundleActivity.this, GpsStampMainActivity.class);
            startActivity(myIntent);
        } else {
            Intent myIntent = new Intent(BundleActivity.this, PermissionsActivity.class);
            myIntent.putExtra("order", 9);
            startActivity(myIntent);
        }
    }

    /**
     * Each step is guarded by a null check, so repeated calls reuse the existing objects instead
     * of registering duplicate lifecycle observers. An exception stops the remaining steps and is
     * only recorded, which leaves the later fields null.
     */
    private void initUtilities() {
        try {
            if (SharedPrefs == null) {
                SharedPrefs = getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPrefsEditor = SharedPrefs.edit();
            }

            if (configSettings == null) {
                configSettings = new ConfigSettings(this);
            }

            //--- Start task handler\scheduler ----------------------
            if (taskScheduler == null) {
                taskScheduler = new TaskScheduler(this);
                // Registering it lets the scheduler receive this activity's lifecycle events.
                getLifecycle().addObserver(taskScheduler);
            }

            if (taskInfoChanged == null) {
                // Needs the scheduler created just above. Observing with this activity as the
                // owner removes the observer when the activity is destroyed.
                taskInfoChanged = taskScheduler.getAppTask();
                taskInfoChanged.observe(this, taskInfoObserver);
            }
            //--- Finish task handler\scheduler ----------------------

            if (billingAdapterPrepare == null) {
                billingAdapterPrepare = new BillingAdapterPrepare(this);
                getLifecycle().addObserver(billingAdapterPrepare);
            }

        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onClick(View view) {

        try {

            // Disabling the tapped view at once stops rapid taps from scheduling duplicate
            // subscription tasks until it is re-enabled 200 ms later.
            view.setEnabled(false);

            if (view.getId() == R.id.imgSubscribe) {
                scheduleTask(Enums.AppTaskName.SubscrToPro, "annually");
                // The return still runs the finally block, so the view is re-enabled on every
                // path.
                return;
            }
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        } finally {
            // The Handler is made on the UI thread where onClick runs, so the view is re-enabled
            // on that same thread 200 ms later.
            new Handler().postDelayed(() -> view.setEnabled(true), 200);
        }
    }

}
