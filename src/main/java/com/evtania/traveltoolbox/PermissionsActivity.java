package com.evtania.traveltoolbox;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evtania.traveltoolbox.airplane.AirplaneMainActivity;
import com.evtania.traveltoolbox.gps_stamp.GpsStampMainActivity;
import com.evtania.traveltoolbox.gps_test.GpsTestMainActivity;
import com.evtania.traveltoolbox.ler.LerMainActivity;
import com.evtania.traveltoolbox.li.LIMainActivity;
import com.evtania.traveltoolbox.nightmode.NightModeMainActivity;
import com.evtania.traveltoolbox.speedometer.SMMainActivity;
import com.evtania.traveltoolbox.weather_app.WeatherMainActivity;

/**
 * Requests the permissions of the tool given by the extra "order" (see BundleActivity), then opens
 * that tool. If a permission is denied, it shows an info panel instead.
 */
public class PermissionsActivity extends AppCompatActivity {

    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

    private View layInfo;
    private String[] permissions;
    private Class<?> tool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_permission);

        layInfo = findViewById(R.id.layInfo);

        permissions = LOCATION;
        switch (getIntent().getIntExtra("order", 1)) {
            case 1: tool = MainActivity.class; break;
            case 2: tool = SMMainActivity.class; break;
            case 3: tool = LerMainActivity.class; break;
            case 4: tool = LIMainActivity.class; break;
            case 5: tool = AirplaneMainActivity.class; break;
            case 6:
                tool = NightModeMainActivity.class;
                permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA };
                break;
            case 7: tool = WeatherMainActivity.class; break;
            case 8: tool = GpsTestMainActivity.class; break;
            case 9:
                tool = GpsStampMainActivity.class;
                permissions = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA };
                break;
        }

        // Request code 100 must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 100);
    }

    /**
     * Opens this app's system settings page so the user can grant the permissions after denying
     * them.
     */
    public void btnTurnOn_Click(View v) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecks on every resume, so returning from Settings with the permissions granted
        // continues to the tool.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return;
        }
        callMainActivity();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode != 100)
            return;
        // A cancelled request gives no results, which grants nothing.
        int[] results = grantResults.length > 0 ? grantResults : new int[] { PackageManager.PERMISSION_DENIED };
        for (int result : results) {
            // A single denied entry is enough to show the info panel instead of continuing.
            if (result != PackageManager.PERMISSION_GRANTED) {
                layInfo.setVisibility(View.VISIBLE);
                return;
            }
        }
        callMainActivity();
    }

    private void callMainActivity() {
        // Both the permission result and onResume may get here; the first one finishes this screen.
        if (isFinishing())
            return;
        startActivity(new Intent(this, tool));

        // Finishing means Back from the tool skips this screen.
        finish();
    }
}
