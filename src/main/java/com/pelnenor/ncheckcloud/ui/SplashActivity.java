/*
 * Shows a splash layout and, each time it starts, checks the storage, camera and location
 * permissions, then opens TitleActivity after a short pause once camera and location are granted.
 * requestPermission collects the missing permissions through addPermission. If any of them needs a
 * rationale, it shows a dialog whose OK button requests them and whose Cancel closes the activity;
 * otherwise it requests them at once or, with none missing, goes straight on.
 * onRequestPermissionsResult then either continues or finishes, and onStop sets the logging status
 * from the storage permission.
 */
package com.pelnenor.ncheckcloud.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.util.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    /**
     * Links the ActivityCompat.requestPermissions calls to the matching branch of
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

    }

    /**
     * Called by the rationale dialog's OK button; the list of missing permissions is copied into a
     * String array for the request.
     */
    private void onPermissionRationaleAccepted(final List permissions, final DialogInterface dialog, final int which) {
        String[] permissionsArr = (String[]) permissions.toArray(new String[0]);
        ActivityCompat.requestPermissions(SplashActivity.this, permissionsArr, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
    }

    /**
     * Adds the permission to the list only when it is not granted, and returns false only when
     * that missing permission also needs a rationale. A granted permission returns true and leaves
     * the list untouched.
     */
    private boolean addPermission(final List<String> permissionsList, final String permission) {
        boolean ret = true;
        int permissionGranted = ContextCompat.checkSelfPermission(this, permission);
        if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // A rationale is needed, except for the location permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && !permission.equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Cancel on the rationale dialog closes the dialog and finishes the splash without opening
     * TitleActivity.
     */
    private void onPermissionRationaleCancelled(final DialogInterface dialog, final int which) {
        dialog.cancel();
        finish();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openTitleActivity() {
        try {
            // This runs on the background thread started in startTitleActivity, so the pause does
            // not block the UI thread.
            Thread.sleep(500);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
        // The splash finishes right after starting TitleActivity, so Back does not return to it.
        final Intent intent = new Intent(SplashActivity.this, TitleActivity.class);
        startActivity(intent);
        SplashActivity.this.finish();
    }

    private void requestPermission() {
        // Labels of missing permissions that need a rationale; only the size of this list is
        // checked below.
        final List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();

        // Ensure that the application can write to external storage
        addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!addPermission(permissionsList, android.Manifest.permission.CAMERA)) {
            permissionsNeeded.add("Camera");
        }
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("Get event location");

        // There are three outcomes: a rationale dialog when any missing permission needs one, a
        // direct request when some are missing but none needs one, or going straight on when all
        // three are granted.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permission_rationale).setCancelable(false).setPositiveButton(R.string.ok, (dialog, which) -> onPermissionRationaleAccepted(permissionsList, dialog, which)).setNegativeButton(R.string.msg_cancel, (dialog, which) -> onPermissionRationaleCancelled(dialog, which));
                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning here leaves the request to the dialog's OK button.
                return;
            }
            final String[] permArray = permissionsList.toArray(new String[0]);
            ActivityCompat.requestPermissions(this, permArray, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            startTitleActivity();
        }
    }

    private void startTitleActivity() {
        // Each call starts a new thread, and that thread opens TitleActivity after its pause.
        new Thread(() -> openTitleActivity()).start();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Both required permissions default to their current state. One that was already
                // granted, and so was absent from the request, then counts as passing.
                final Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(android.Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA));
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION));
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for CAMERA and ACCESS_FINE_LOCATION

                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    startTitleActivity();

                } else {
                    // Permission Denied
                    Toast.makeText(SplashActivity.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    // The storage result plays no part in this decision; only camera and location
                    // must both be granted to continue.
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the checks repeat each time the activity becomes visible.
        requestPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When the splash stops, logging is switched on or off to match whether write access to
        // external storage is granted.
        if (ContextCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            LoggerUtil.setLoggingStatus(true);
        } else {
            LoggerUtil.setLoggingStatus(false);
        }
    }

}
