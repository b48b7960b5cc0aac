/*
 * Asks for camera permission and opens MGMainActivity once it is granted, either from the dialog
 * result or on resume after the user grants it in system settings. If the dialog ends without a
 * grant, it shows an info layout instead.
 */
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

import com.evtania.traveltoolbox.magnifier.MGMainActivity;

public class CameraPermissionActivity extends AppCompatActivity {

    private View layInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_permission);

        layInfo = findViewById(R.id.layInfo);

        // Request code 100 must match the case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.CAMERA },
                100);
    }

    /**
     * Opens this package's system app details page, and onResume rechecks the grant when the user
     * comes back.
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

        // Catches a grant made outside the dialog, such as in system settings.
        if (ContextCompat.checkSelfPermission(CameraPermissionActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            callMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        switch (requestCode) {
            case 100: {

                // A cancelled request gives no results, which grants nothing.
                boolean ok = grantResults.length > 0;

                // Any entry that is not granted fails the whole request.
                for (int i = 0; i < grantResults.length; i++) {

                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        ok = false;
                        break;
                    }
                }

                if (ok) {
                    callMainActivity();
                }
                else {
                    // Shows the info layout, which holds the route to system settings.
                    layInfo.setVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }

    private void callMainActivity() {
        // Both the permission result and onResume may get here; the first one finishes this screen.
        if (isFinishing())
            return;
        Intent myIntent = new Intent(CameraPermissionActivity.this,
                MGMainActivity.class);
        startActivity(myIntent);

        // Finishing removes this screen from the back stack, so pressing back in the magnifier
        // does not return here.
        finish();
    }
}
