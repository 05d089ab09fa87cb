/*
 * Runs the main attendance screen. Depending on the device's registration settings it shows a
 * camera preview, fingerprint buttons or plain record buttons, and turns a captured photo, a
 * fingerprint match or a button press into an event registered on the server. All capture paths
 * end in handleLocationRestrictions or start a ProcessEvent task directly. That task compresses
 * the image, adds location and time, calls DataService.registerEvent and reports the outcome
 * through toasts and the result fragment. The lifecycle owns the camera, the location updates and
 * a device-update ping started in onStart and shut down in onStop. Shared fields such as
 * eventType, isFrontCamera and cameraOrientation are set on the UI thread before a capture and
 * read later by background tasks.
 */
package com.pelnenor.ncheckcloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.util.Base64;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.CacheStorage;
import com.pelnenor.ncheckcloud.logic.CameraResolution;
import com.pelnenor.ncheckcloud.logic.GroupPersonStore;
import com.pelnenor.ncheckcloud.logic.MultifaceSession;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.bo.AuthenticationError;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceView;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventIdData;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventReport;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;
import com.pelnenor.ncheckcloud.logic.communication.bo.Eventlog;
import com.pelnenor.ncheckcloud.logic.communication.bo.GPSRequirementKey;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdDataSubType;
import com.pelnenor.ncheckcloud.logic.communication.bo.LocationSource;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;
import com.pelnenor.ncheckcloud.logic.communication.bo.PageData;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.logic.communication.bo.RegisterEventData;
import com.pelnenor.ncheckcloud.logic.communication.bo.SettingsKey;
import com.pelnenor.ncheckcloud.logic.communication.bo.UnIdentifiedIdData;
import com.pelnenor.ncheckcloud.store.TempEventStore;
import com.pelnenor.ncheckcloud.ui.dialog.TrustCertificateDialog;
import com.pelnenor.ncheckcloud.ui.fragment.CameraResolutionDialogFragment;
import com.pelnenor.ncheckcloud.ui.fragment.SelfEnrollFragment;
import com.pelnenor.ncheckcloud.util.AppSettings;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.CameraUtil;
import com.pelnenor.ncheckcloud.util.DateUtil;
import com.pelnenor.ncheckcloud.util.DebuggerUtil;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.FaceCropUtil;
import com.pelnenor.ncheckcloud.util.LocationUtil;
import com.pelnenor.ncheckcloud.util.LoggerUtil;
import com.pelnenor.ncheckcloud.util.NCheckLocation;
import com.pelnenor.ncheckcloud.util.NetworkUtil;
import com.pelnenor.ncheckcloud.util.NotificationUtil;
import com.pelnenor.ncheckcloud.util.SSLUtil;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The activity is its own navigation listener, TextureView surface listener and JPEG picture
 * callback, so onPictureTaken receives every still from the takePicture calls in the three capture
 * paths.
 */
public class MainActivity extends AutohideBarActivity
        implements NavigationView.OnNavigationItemSelectedListener, TextureView.SurfaceTextureListener, Camera.PictureCallback {

    /**
     * Tag under which the result SelfEnrollFragment is shown; onBackPressed and onStop look the
     * fragment up by this tag to dismiss it.
     */
    private static final String RESULT_TAG = "RESULT_TAG";
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    private NavigationView navigationView;
    private TextView txtHeader;
    private TextView txtSubHeader;
    private TextView txtRegistrationMode;
    private TextView txtPersonEmail;
    private TextView txtLocation;
    private ImageView imgRegistrationMode;
    private FloatingActionButton captureButton;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Checked in onResume to decide whether to start location updates; startLocationUpdates sets
     * it to false when the fine-location permission is missing.
     */
    private boolean isRequestingLocationUpdates;
    private Geocoder geocoder;
    private TextView headerText;
    private TextView headerSubText;
    private CircleImageView headerImage;
    private ImageView imgThumbnail;
    private Button captureCheckin;
    private Button captureCheckout;
    private Button nonBioRecordBtn;
    private Button nonBioCheckinBtn;
    private Button nonBioCheckoutBtn;
    private Button btnFingerprintRecord;
    private Button btnFingerprintCheckin;
    private Button btnFingerprintCheckout;
    /**
     * The open camera, or null when none is held. Each release path clears the preview callback,
     * stops the preview, releases the camera and nulls the field, so resetCamera can call
     * Camera.open again.
     */
    private Camera mCamera;
    private TextureView myTexture;
    /**
     * Facing of the current camera, written by getCamera and switchCurrentCamera. Image rotation
     * reads it to negate cameraOrientation for the front camera.
     */
    private boolean isFrontCamera = true;
    /**
     * Event type for the pending capture, set by the click handler before autofocus or the
     * biometric prompt and read when the picture or fingerprint callback fires. Null sends the
     * event without an explicit type.
     */
    private EventType eventType;
    /**
     * Set by initializeFingerPrint from BiometricManager.canAuthenticate. The fingerprint click
     * handlers act only when this flag and isBiometricTemplateAvailable are both true.
     */
    private boolean isBiometricScannerAvailable = false;
    private boolean isBiometricTemplateAvailable = false;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private Snackbar snackBar;
    private BiometricManager biometricManager;
    private ImageView personStatusView;
    private boolean isPlayShutter = false;
    private MediaPlayer shutterPlayer;
    private boolean isFaceCropEnabled = false;
    /**
     * Display orientation in degrees, computed in resetCamera. Captured stills are rotated by it
     * before upload, and the angle is negated for the front camera.
     */
    private int cameraOrientation;
    /**
     * Task started through the location-restriction and bypass paths; the other capture paths
     * start ProcessEvent instances without keeping them.
     */
    private ProcessEvent processEvent;
    private SelfEnrollFragment selfEnrollFragment;
    private View synchronizeProgressView;
    private SpeedDialView floatingActionMenu;
    private SpeedDialActionItem switchCameraButton;
    private SpeedDialActionItem multiFaceOffCameraButton;
    private SpeedDialActionItem multiFaceOnCameraButton;
    private SpeedDialActionItem infoButton;
    private SpeedDialActionItem aspectRatioButton;
    private SpeedDialActionItem flashOnButton;
    private SpeedDialActionItem flashOffButton;
    private ImageView nonBioImage;
    private View fingerprintView;
    private View nonbioView;
    /**
     * True between onResume and onPause. The success handler shows the result fragment only while
     * this is true.
     */
    private boolean isRunning;
    private LocationCallback locationCallback;
    /**
     * Created anew by schedulePingTask in each onStart. It is shut down in onStop, or in
     * performUpdateDeviceIfRequired when a certificate error occurs.
     */
    private ScheduledExecutorService scheduledPingTaskExecutor;

    private Timer checkUpdateTimer;

    /**
     * Desired flash state. resetCamera applies FLASH_MODE_ON only when this is true and the opened
     * camera supports it, and updateFloatingMenu shows the opposite toggle.
     */
    private boolean isFlashOn = false;
    /**
     * Stops a run of performUpdateDeviceIfRequired from overlapping another; the finally block of
     * that method clears it.
     */
    private boolean isUpdating = false;
    private ImageView imgLocation;
    private static final String default_notification_channel_id = "default";
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    private void handleUpdateClick(View view) {
        updateApp();
    }

    private void handleUpgradeClick(View view) {
        showUpgradeNow();
    }

    /**
     * Handles speed-dial picks. The camera switch and both flash toggles fall through to the
     * shared block at the end, which releases and reopens the camera so the new facing or flash
     * mode takes effect. Aspect ratio, multi-face and info return early.
     */
    private boolean handleFloatingActionSelected(SpeedDialActionItem actionItem) {
        if (actionItem.equals(switchCameraButton)) {
            switchCurrentCamera();
            // With no camera held there is nothing to release, so the camera is simply opened with
            // the new facing.
            if (mCamera == null) {
                resetCamera();
                floatingActionMenu.close();
                return false;
            }
        } else if (actionItem.equals(aspectRatioButton)) {
            List<CameraResolution> resolutions = CameraUtil.getResolutions(mCamera.getParameters());
            final CameraResolutionDialogFragment dlgCameraResolutions = new CameraResolutionDialogFragment();
            final int[] cameraResolution = SettingsUtil.getCamResolution(isFrontCamera);
            // Looks up the saved resolution for the current facing in the supported list. indexOf
            // returns -1 when it is absent, and Math.max turns that into 0, so the dialog
            // preselects the first entry.
            int pos = resolutions.indexOf(new CameraResolution(cameraResolution[0], cameraResolution[1]));
            pos = Math.max(pos, 0);
            // Stores the picked size for the current facing, then releases and reopens the camera
            // through resetCamera before closing the dialog.
            dlgCameraResolutions.setCameraResolutions(resolutions, pos, (selectedResolution) -> {
                // setting the camera resolution
                SettingsUtil.setCameraResolution(selectedResolution.getWidth(), selectedResolution.getHeight(), isFrontCamera);
                if (mCamera != null) {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
                resetCamera();
                dlgCameraResolutions.dismiss();
            });
            dlgCameraResolutions.setCancelable(true);
            dlgCameraResolutions.show(getSupportFragmentManager(), "Select  camera resolution");
            floatingActionMenu.close();
            return false;
        } else if (actionItem.equals(flashOnButton)) {
            isFlashOn = true;
            if (mCamera == null) {
                resetCamera();
                floatingActionMenu.close();
                return false;
            }
        } else if (actionItem.equals(flashOffButton)) {
            isFlashOn = false;
            if (mCamera == null) {
                resetCamera();
                floatingActionMenu.close();
                return false;
            }
        } else if (actionItem.equals(multiFaceOnCameraButton)) {

            // Switching multi-face on hides the check-in and check-out buttons, sets the group
            // icon on the capture button and starts an empty session. Nothing changes if the mode
            // is already on.
            boolean isMultiFaceMode = SettingsActivity.isMultifaceEnabled(this);
            if (!isMultiFaceMode) {
                captureCheckin.setVisibility(View.GONE);
                captureCheckout.setVisibility(View.GONE);
                captureButton.setImageResource(R.drawable.ic_people_white_48dp);
                captureButton.show();
                MultifaceSession.resetSession();
                SettingsActivity.setMultiFaceMode(this, true);
            }
            floatingActionMenu.close();
            updateFloatingMenu();
            return false;
        } else if (actionItem.equals(multiFaceOffCameraButton)) {
            boolean isMultiFaceMode = SettingsActivity.isMultifaceEnabled(this);
            if (isMultiFaceMode) {

                // A session in progress is reset on exit, so the user must confirm first; with no
                // session the mode is switched off at once.
                if (MultifaceSession.isSessionStarted()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.exit_multiface_session);
                    builder.setMessage(R.string.confirm_cancel_multiface_session).setCancelable(true).setPositiveButton(R.string.yes,
                            (dialog, id) -> exitMultifaceSession(dialog, id));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    SettingsActivity.setMultiFaceMode(this, false);
                    captureButton.setImageResource(R.drawable.ic_camera_alt_white_48dp);
                }
                // Restores the capture controls that match the registration and event-selection
                // settings.
                handleEventSelectionControls();
            }
            floatingActionMenu.close();
            updateFloatingMenu();
            return false;
        } else {
            // Opens the face-capture documentation on the configured server host over https.
            if (actionItem.equals(infoButton)) {
                String url = AppSettings.getRemoteURL(this);
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://" + url + "/documentation/en/clients.html#title-face-capture-view")));
            }
            return false;
        }
        // camera or flash changed: reopen the camera with the new settings
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        resetCamera();
        floatingActionMenu.close();
        return false;
    }

    /**
     * Disables the button until ProcessEvent or the multi-face path enables it again, so a second
     * tap cannot start another capture. A null eventType sends the event without an explicit type.
     */
    private void captureWithAutofocus(MediaPlayer mp, View view) {
        captureButton.setEnabled(false);
        eventType = null;
        // The picture is taken inside the autofocus callback whether or not focus succeeded, and
        // the JPEG arrives in onPictureTaken.
        mCamera.autoFocus((success, camera) -> takePictureForRecord(mp, success, camera));
    }

    /**
     * Works like the single capture button but records a check-in. Both selection buttons are
     * disabled together until the event finishes.
     */
    private void handleCheckinCapture(MediaPlayer mp, View view) {
        captureCheckin.setEnabled(false);
        captureCheckout.setEnabled(false);
        eventType = EventType.CHECKIN;
        mCamera.autoFocus((success, camera) -> takePictureForCheckin(mp, success, camera));
    }

    private void handleCheckoutCapture(MediaPlayer mp, View view) {
        captureCheckin.setEnabled(false);
        captureCheckout.setEnabled(false);
        eventType = EventType.CHECKOUT;
        mCamera.autoFocus((success, camera) -> takePictureForCheckout(mp, success, camera));
    }

    /**
     * Runs on confirmed exit from multi-face mode: clears the session, stores the mode as off and
     * restores the single-capture icon.
     */
    private void exitMultifaceSession(DialogInterface dialog, int id) {
        MultifaceSession.resetSession();
        SettingsActivity.setMultiFaceMode(this, false);
        captureButton.setImageResource(R.drawable.ic_camera_alt_white_48dp);
    }

    private void handleTouchLayoutClick(View view) {
        toggle();
    }

    /**
     * The shutter callback plays the sound only when it is enabled in settings; a null callback
     * makes takePicture skip it. The raw callback is null, so only the JPEG callback, this
     * activity, receives image data.
     */
    private void takePictureForRecord(MediaPlayer mp, boolean success, Camera camera) {
        mCamera.takePicture(isPlayShutter ? mp::start : null, null, MainActivity.this);
    }

    private void takePictureForCheckin(MediaPlayer mp, boolean success, Camera camera) {
        mCamera.takePicture(isPlayShutter ? mp::start : null, null, MainActivity.this);
    }

    private void takePictureForCheckout(MediaPlayer mp, boolean success, Camera camera) {
        mCamera.takePicture(isPlayShutter ? mp::start : null, null, MainActivity.this);
    }

    /**
     * Starts the system biometric prompt. The callback built in initializeFingerPrint handles the
     * result and reads eventType. The button stays disabled until the error callback or
     * ProcessEvent enables it again.
     */
    private void handleFingerprintRecordClick(View view) {
        if (isBiometricScannerAvailable && isBiometricTemplateAvailable) {
            eventType = null;
            btnFingerprintRecord.setEnabled(false);
            biometricPrompt.authenticate(promptInfo);

        }
    }

    private void handleFingerprintCheckinClick(View view) {
        if (isBiometricScannerAvailable && isBiometricTemplateAvailable) {
            eventType = EventType.CHECKIN;
            btnFingerprintCheckin.setEnabled(false);
            biometricPrompt.authenticate(promptInfo);
        }
    }

    private void handleFingerprintCheckoutClick(View view) {
        if (isBiometricScannerAvailable && isBiometricTemplateAvailable) {
            eventType = EventType.CHECKOUT;
            btnFingerprintCheckout.setEnabled(false);
            biometricPrompt.authenticate(promptInfo);
        }
    }

    /**
     * Records an event without biometrics, sending only location and time. When the device has
     * restricted locations, the bypass check runs first.
     */
    private void handleNonBioRecordClick(View view) {
        if (LocationUtil.isRestricted(DeviceSettings.getRestrictedLocations())) {
            handleLocationRestrictions(null, null, null);
        } else {
            // The empty varargs array makes doInBackground skip image processing and send an empty
            // id-data list.
            new ProcessEvent(getLocation(), null, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new byte[][]{});
        }
    }

    private void handleNonBioCheckinClick(View view) {
        if (LocationUtil.isRestricted(DeviceSettings.getRestrictedLocations())) {
            handleLocationRestrictions(null, EventType.CHECKIN, null);
        } else {
            new ProcessEvent(getLocation(), EventType.CHECKIN, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new byte[][]{});
        }
    }

    private void handleNonBioCheckoutClick(View view) {
        eventType = EventType.CHECKOUT;
        if (LocationUtil.isRestricted(DeviceSettings.getRestrictedLocations())) {
            handleLocationRestrictions(null, EventType.CHECKOUT, null);
        } else {
            new ProcessEvent(getLocation(), EventType.CHECKOUT, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new byte[][]{});
        }
    }

    /**
     * Runs on the ping executor thread on a fixed schedule. It sends the current device to the
     * server and, when local settings change, rebuilds the camera and registration UI on the main
     * thread.
     */
    private void performUpdateDeviceIfRequired() {
        if (isUpdating) {
            LoggerUtil.log(LOG_TAG, "Already updating");
            return;
        }
        isUpdating = true;
        LoggerUtil.log(LOG_TAG, "Update device");

        DebuggerUtil.simulateDelay();

        try {
            NCheckResponse<DeviceView> response = DataService.updateDevice(DeviceSettings.getDevice(false));
            if (response.getStatusCode() == NCheckResponseStatus.SUCCESS) {
                // DeviceSettings.updateDevice reports whether anything changed. The UI, including
                // the camera, is rebuilt only in that case.
                boolean isChanged = DeviceSettings.updateDevice(response.getReturnValue(), this);
                if (isChanged) {
                    runOnUiThread(this::refreshDeviceState);
                }
            }
        } catch (final SSLHandshakeException e) {
            // On a self-hosted server, a handshake failure stops the periodic ping, resets the UI
            // and fetches the server's certificate to compare it with the stored public key.
            if (!AppSettings.isCloud(this)) {
                scheduledPingTaskExecutor.shutdown();
                runOnUiThread(this::refreshDeviceStateAfterError);
                Pair<SSLSocketFactory, X509TrustManager> result = SSLUtil.getSslContextForCertificateFile(NetworkUtil.getCertificate(AppSettings.getRemoteURL(this)));
                final X509Certificate[] certificate = new X509Certificate[1];
                // Only the first accepted issuer returned for the server's certificate is checked
                // against the stored key.
                if (result.second.getAcceptedIssuers().length > 0) {
                    PublicKey storedKey = AppSettings.getPublicKey(this);
                    certificate[0] = result.second.getAcceptedIssuers()[0];
                    try {
                        // verify throws when the certificate does not check out against the stored
                        // key, and the catch block then asks the user whether to trust it.
                        certificate[0].verify(storedKey);
                    } catch (Exception ex) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TrustCertificateDialog dlg = new TrustCertificateDialog(MainActivity.this, ex.getClass().getName(),
                                        SSLUtil.getCertificateDetails(certificate[0], MainActivity.this), true, true, null,
                                        certificate[0].getNotAfter());
                                // Trusting stores the certificate's public key, restarts the ping
                                // and reinitializes DataService on a worker thread off the UI
                                // thread. Rejecting finishes the activity.
                                dlg.setPositiveButtonCallBack(() -> onCertificateTrusted(certificate));
                                dlg.setNegativeButtonCallback(() -> onCertificateRejected());
                                dlg.show();
                            }

                            private void onCertificateTrusted(X509Certificate[] trustedCertificate) {
                                if (trustedCertificate[0] != null)
                                    AppSettings.setPublicKey(MainActivity.this,
                                            trustedCertificate[0].getPublicKey());
                                schedulePingTask();
                                new Thread(() -> initializeDataService()).start();
                            }

                            private void initializeDataService() {
                                DataService.initialize(MainActivity.this, AppSettings.getConnectionParameters(MainActivity.this));
                            }

                            private void onCertificateRejected() {
                                finish();
                            }
                        });
                    }
                }
            }
        } finally {
            // Cleared on every outcome, including unchecked exceptions, so later scheduled runs
            // are not turned away by the guard.
            isUpdating = false;
        }

    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "ncheckReminderChannel";
            String description = "channel for ncheck notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("notifyNcheck", name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Sets the location indicator. With no location it shows the not-fixed icon. Otherwise it
     * shows green when the location is unrestricted or accepted, orange when it is outside but
     * bypassable and red when it is rejected, each in a GPS or a predefined-location variant
     * chosen by the location source.
     */
    private void updateLocationUI() {
        NCheckLocation location = getLocation();
        LocationSource loc = location == null ? LocationSource.NOT_AVAILABLE : location.getLocationSource();
        LocationUtil.LocationRestrictionInfo restrictionInfo = LocationUtil.checkInsideRestrictedArea(location, DeviceSettings.getRestrictedLocations());

        if (!restrictionInfo.isLocationAvailable()) {
            imgLocation.setImageResource(R.drawable.ic_gps_not_fixed_white_24dp);
            txtLocation.setText(R.string.location_not_available);
        } else {
            if (!restrictionInfo.isRestricted()) {
                txtLocation.setText(R.string.not_restricted);
                imgLocation.setImageResource(loc == LocationSource.GPS ? R.drawable.ic_gps_fixed_green_24dp : R.drawable.ic_predefined_location_green_24);
            } else {
                if (restrictionInfo.isAccepted()) {
                    imgLocation.setImageResource(loc == LocationSource.GPS ? R.drawable.ic_gps_fixed_green_24dp : R.drawable.ic_predefined_location_green_24);
                } else if (restrictionInfo.isBypassable()) {
                    imgLocation.setImageResource(loc == LocationSource.GPS ? R.drawable.ic_gps_fixed_orange_24dp : R.drawable.ic_predefined_location_orange_24);
                } else
                    imgLocation.setImageResource(loc == LocationSource.GPS ? R.drawable.ic_gps_fixed_red_24dp : R.drawable.ic_predefined_location_red_24);
                // Distances under 1000 are shown in meters together with accuracy; larger ones are
                // shown in kilometers, so 2500 becomes 2.5.
                if (restrictionInfo.getDistance() < 1000)
                    txtLocation.setText(getString(R.string.x_meters_away, restrictionInfo.getDistance(), restrictionInfo.getCurrentAccuracy()));
                else
                    txtLocation.setText(getString(R.string.x_k_meters_away, (restrictionInfo.getDistance() / 1000d)));
            }
        }
    }

    /**
     * Asks the server to enroll the face from an unidentified record and reports the
     * AuthenticationError result. Only OK dismisses the enroll snackbar.
     */
    private void enrollUnidentifiedBiometric(final long unidentifiedRecordId, final View view) {
        new AsyncTask<Void, Void, NCheckResponse<AuthenticationError>>() {
            @Override
            protected NCheckResponse<AuthenticationError> doInBackground(Void... binaries) {
                return DataService.enrollBiometricFromUnidentified(unidentifiedRecordId);
            }

            @Override
            protected void onPostExecute(NCheckResponse<AuthenticationError> result) {
                super.onPostExecute(result);
                // A null result or a non-success status shows the generic enroll failure.
                // AuthenticationError values not listed show nothing.
                if (result != null && result.getStatusCode() == NCheckResponseStatus.SUCCESS) {

                    switch (result.getReturnValue()) {
                        case OK:
                            Toast.makeText(MainActivity.this, getString(R.string.enroll_success), Toast.LENGTH_SHORT).show();
                            snackBar.dismiss();
                            break;
                        case DUPLICATE_FOUND:
                            Toast.makeText(MainActivity.this, R.string.duplicate_record, Toast.LENGTH_SHORT).show();
                            break;
                        case EXTRACTION_ERROR:
                            Toast.makeText(MainActivity.this, R.string.extraction_failed, Toast.LENGTH_SHORT).show();
                            break;
                        default:

                            break;
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.failed_to_enroll, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Takes the buttons from the shown dialog and gives them their own listeners instead of the
     * builder's auto-dismissing handling, so an empty comment keeps the dialog open.
     */
    private void bindBypassDialogButtons(final NCheckLocation location, final EventType eventType, final String empCode, byte[] imgData, final AlertDialog dialog, DialogInterface dialogInterface) {
        Button positiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view ->
                submitBypassComment(location, eventType, empCode, imgData, dialog, view));
        Button negativeButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(view -> cancelBypassDialog(dialog, view));
    }

    private void openTrialDownload(AlertDialog dialog, View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("")));
        dialog.dismiss();
    }

    /**
     * Picks the camera whose facing matches the saved facing and saves that facing again. If none
     * matches, it falls back to the last enumerated camera and saves its facing. With no cameras
     * it returns null, and the catch in resetCamera logs the resulting failure.
     */
    private Pair<Camera.CameraInfo, Integer> getCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        Pair<Camera.CameraInfo, Integer> defaultCamera = null;
        int currentCameraId = SettingsUtil.getCurrentCamera();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            // One CameraInfo object is refilled on each pass, so the returned pair and
            // isFrontCamera both describe the camera inspected last.
            isFrontCamera = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            defaultCamera = new Pair<>(cameraInfo, camIdx);

            if (currentCameraId == cameraInfo.facing) {
                isFrontCamera = currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
                SettingsUtil.setCurrentCamera(cameraInfo.facing);
                return new Pair<>(cameraInfo, camIdx);
            }
        }
        SettingsUtil.setCurrentCamera(cameraInfo.facing);
        return defaultCamera;
    }

    /**
     * Builds the event location from the GPS_REQUIREMENT device setting. ALWAYS_GPS returns null
     * without a fix, GPS_PREFERED falls back to the predefined location, and any other value uses
     * the predefined location. valueOf throws if the setting does not name a constant.
     */
    private NCheckLocation getLocation() {
        GPSRequirementKey gpsReq = GPSRequirementKey.valueOf(DeviceSettings.getDeviceSetting(SettingsKey.GPS_REQUIREMENT));
        NCheckLocation location = null;
        if (gpsReq == GPSRequirementKey.ALWAYS_GPS) {
            Location currentBestLocation = LocationUtil.getCurrentBestLocation();
            if (currentBestLocation != null) {
                String address = LocationUtil.getAddress();
                location = new NCheckLocation(currentBestLocation, address);
            }
        } else if (gpsReq == GPSRequirementKey.GPS_PREFERED) {
            Location currentBestLocation = LocationUtil.getCurrentBestLocation();
            if (currentBestLocation != null) {
                String address = LocationUtil.getAddress();
                location = new NCheckLocation(currentBestLocation, address);
            } else
                location = SettingsUtil.getPredefinedLocation(this);
        } else
            location = SettingsUtil.getPredefinedLocation(this);
        return location;
    }

    /**
     * Called after a device update changed settings. It reopens the camera and rebuilds the
     * registration views from the new values.
     */
    private void refreshDeviceState() {
        releaseCamera();
        resetCamera();
        resetRegistrationStatus();
    }

    /**
     * Chooses one of three control sets. Personal registration without biometrics shows the plain
     * record view. Personal registration with client verification and a scanner shows fingerprint
     * buttons. Every other case shows the camera preview. Manual event selection swaps the single
     * button for check-in and check-out buttons, except on group devices in multi-face mode.
     */
    private void handleEventSelectionControls() {
        // Enables the capture buttons again after a click handler disabled them.
        captureCheckin.setEnabled(true);
        captureCheckout.setEnabled(true);
        captureButton.setEnabled(true);
        if (DeviceSettings.isPersonalRegistration()) {
            if (Boolean.parseBoolean(DeviceSettings.getDeviceSetting(SettingsKey.ALLOW_WITHOUT_BIOMETRIC))) {
                captureCheckin.setVisibility(View.GONE);
                captureCheckout.setVisibility(View.GONE);
                captureButton.hide();
                myTexture.setVisibility(View.GONE);
                floatingActionMenu.hide();
                nonbioView.setVisibility(View.VISIBLE);

                if (isManualEventSelection()) {
                    nonBioRecordBtn.setVisibility(View.GONE);
                    nonBioCheckinBtn.setVisibility(View.VISIBLE);
                    nonBioCheckoutBtn.setVisibility(View.VISIBLE);

                } else {
                    nonBioRecordBtn.setVisibility(View.VISIBLE);
                    nonBioCheckinBtn.setVisibility(View.GONE);
                    nonBioCheckoutBtn.setVisibility(View.GONE);
                }
            } else {
                nonbioView.setVisibility(View.GONE);
                if (Boolean.parseBoolean(DeviceSettings.getDeviceSetting(SettingsKey.ALLOW_VERIFY_BY_CLIENT)) && this.isBiometricScannerAvailable) {
                    LoggerUtil.log(LOG_TAG, "handleEventSelectionControls builtis fingerprint available");
                    fingerprintView.setVisibility(View.VISIBLE);
                    myTexture.setVisibility(View.GONE);
                    captureCheckin.setVisibility(View.GONE);
                    captureCheckout.setVisibility(View.GONE);
                    captureButton.hide();
                    floatingActionMenu.hide();

                    if (isManualEventSelection()) {
                        btnFingerprintCheckin.setVisibility(View.VISIBLE);
                        btnFingerprintCheckout.setVisibility(View.VISIBLE);
                        btnFingerprintRecord.setVisibility(View.GONE);
                    } else {
                        btnFingerprintCheckin.setVisibility(View.GONE);
                        btnFingerprintCheckout.setVisibility(View.GONE);
                        btnFingerprintRecord.setVisibility(View.VISIBLE);
                    }
                } else {
                    LoggerUtil.log(LOG_TAG, "handleEventSelectionControls builtin fingerprint not available");
                    fingerprintView.setVisibility(View.GONE);
                    floatingActionMenu.show();
                    myTexture.setVisibility(View.VISIBLE);
                    if (isManualEventSelection()) {
                        captureCheckin.setVisibility(View.VISIBLE);
                        captureCheckout.setVisibility(View.VISIBLE);
                        captureButton.hide();
                    } else {
                        captureCheckin.setVisibility(View.GONE);
                        captureCheckout.setVisibility(View.GONE);
                        captureButton.show();
                    }
                }

            }
        } else {
            nonbioView.setVisibility(View.GONE);
            myTexture.setVisibility(View.VISIBLE);
            fingerprintView.setVisibility(View.GONE);
            floatingActionMenu.show();
            if (isManualEventSelection() && !SettingsActivity.isMultifaceEnabled(this)) {
                captureCheckin.setVisibility(View.VISIBLE);
                captureCheckout.setVisibility(View.VISIBLE);
                captureButton.hide();
            } else {
                captureCheckin.setVisibility(View.GONE);
                captureCheckout.setVisibility(View.GONE);
                captureButton.show();
            }
        }

    }

    /**
     * Only a location outside a bypassable restriction asks for a comment. Otherwise the event is
     * sent directly, and the server decides whether the location is acceptable.
     */
    private void handleLocationRestrictions(final byte[] imgData, final EventType eventType, final String empCode) {
        // The location is read once and passed to both the dialog and the task, so the bypass
        // comment and the event describe the same position.
        final NCheckLocation location = getLocation();
        LocationUtil.LocationRestrictionInfo restrictionInfo = LocationUtil.checkInsideRestrictedArea(location, DeviceSettings.getRestrictedLocations());
        if (!restrictionInfo.isAccepted() && restrictionInfo.isBypassable()) {
            View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_location_restriction, null);
            TextView txtUserTitle = dialogLayout.findViewById(R.id.txtUserTitle);
            TextView txtUserMessage = dialogLayout.findViewById(R.id.txtUserMessage);
            txtUserTitle.setText(restrictionInfo.isLocationAvailable() ? R.string.location_not_inside : R.string.location_not_available);
            txtUserMessage.setText(R.string.enter_bypass_comment);
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setPositiveButton(getString(R.string.msg_bypass), null)
                    .setNegativeButton(getString(R.string.msg_cancel), null)
                    .setView(dialogLayout)
                    .create();

            // requestFeature has to run before show installs the dialog's content.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Neither back nor an outside tap closes the dialog, so it ends only through its two
            // buttons: one starts the event, the other enables the controls again.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnShowListener((dialogInterface) ->
                    bindBypassDialogButtons(location, eventType, empCode, imgData, dialog, dialogInterface)
            );

            dialog.show();
        } else {
            processEvent = new ProcessEvent(location, eventType, empCode);
            processEvent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imgData);
        }
    }

    /**
     * Builds the biometric prompt at most once per resume. A null biometricManager marks that the
     * check is still needed, and both onResume and group registration reset it to null. Without
     * ALLOW_VERIFY_BY_CLIENT, all fingerprint state is cleared and the buttons are disabled.
     */
    @SuppressLint("NewApi")
    private void initializeFingerPrint() {

        btnFingerprintRecord.setEnabled(true);
        btnFingerprintCheckin.setEnabled(true);
        btnFingerprintCheckout.setEnabled(true);
        if (Boolean.parseBoolean(DeviceSettings.getDeviceSetting(SettingsKey.ALLOW_VERIFY_BY_CLIENT))) {

            LoggerUtil.log("LOG_TAG", "initializeFingerPrint biometricManager is null " + (biometricManager == null));

            if (biometricManager == null) {
                if (snackBar != null) {
                    snackBar.dismiss();
                }

                biometricManager = BiometricManager.from(this);

                // BIOMETRIC_WEAK accepts Class 2 or stronger sensors. Each outcome sets the
                // scanner and template flags. Unknown status and no enrolled finger leave the
                // scanner usable but show an indefinite snackbar.
                switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {

                    case BiometricManager.BIOMETRIC_SUCCESS:
                        LoggerUtil.log("LOG_TAG", "initializeFingerPrint BIOMETRIC_SUCCESS");
                        isBiometricScannerAvailable = true;
                        isBiometricTemplateAvailable = true;
                        break;
                    case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                        isBiometricScannerAvailable = true;
                        isBiometricTemplateAvailable = false;
                        if (snackBar != null) {
                            snackBar.dismiss();
                        }
                        snackBar = Snackbar.make(myTexture, getString(R.string.unknown_error_occured), Snackbar.LENGTH_INDEFINITE);
                        hideNavigationBar();
                        snackBar.show();
                        LoggerUtil.log("LOG_TAG", "initializeFingerPrint BIOMETRIC_STATUS_UNKNOWN.");
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        isBiometricScannerAvailable = false;
                        isBiometricTemplateAvailable = false;
                        Toast.makeText(this, R.string.no_fingerprint_hardware_detected, Toast.LENGTH_LONG).show();
                        LoggerUtil.log("LOG_TAG", "initializeFingerPrint BIOMETRIC_ERROR_NO_HARDWARE");
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        isBiometricScannerAvailable = false;
                        isBiometricTemplateAvailable = false;
                        Toast.makeText(this, R.string.fingerprint_hardware_currently_unavailable, Toast.LENGTH_LONG).show();
                        LoggerUtil.log("LOG_TAG", "initializeFingerPrint BIOMETRIC_ERROR_HW_UNAVAILABLE");
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        isBiometricScannerAvailable = true;
                        isBiometricTemplateAvailable = false;
                        if (snackBar != null) {
                            snackBar.dismiss();
                        }
                        snackBar = Snackbar.make(myTexture, getString(R.string.no_fingerprint_template_found), Snackbar.LENGTH_INDEFINITE);
                        hideNavigationBar();
                        snackBar.show();
                        LoggerUtil.log("LOG_TAG", "initializeFingerPrint BIOMETRIC_ERROR_NONE_ENROLLED");
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                        isBiometricScannerAvailable = false;
                        isBiometricTemplateAvailable = false;
                        Toast.makeText(this, R.string.security_update_required, Toast.LENGTH_LONG).show();
                        LoggerUtil.log("LOG_TAG", "initializeFingerPrint BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED");
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                        isBiometricScannerAvailable = false;
                        isBiometricTemplateAvailable = false;
                        Toast.makeText(this, R.string.unknown_error_occured, Toast.LENGTH_LONG).show();
                        LoggerUtil.log("LOG_TAG", "initializeFingerPrint BIOMETRIC_ERROR_UNSUPPORTED");
                        break;
                    default:
                        isBiometricScannerAvailable = false;
                        isBiometricTemplateAvailable = false;
                        Toast.makeText(this, R.string.unknown_error_occured, Toast.LENGTH_LONG).show();
                        LoggerUtil.log("LOG_TAG", "initializeFingerPrint default Unknown error occured.");
                        break;

                }
                if (isBiometricScannerAvailable && isBiometricTemplateAvailable) {

                    btnFingerprintRecord.setEnabled(true);
                    btnFingerprintCheckin.setEnabled(true);
                    btnFingerprintCheckout.setEnabled(true);
                    LoggerUtil.log("LOG_TAG", "initializeFingerPrint scanner available.");
                    // Authentication callbacks run on this single-thread executor, so any UI work
                    // inside them is posted with runOnUiThread.
                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, @NonNull final CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, getString(R.string.biomitric_prompt_finger_error, errorCode, errString), Toast.LENGTH_LONG).show();
                                    btnFingerprintCheckin.setEnabled(true);
                                    btnFingerprintCheckout.setEnabled(true);
                                    btnFingerprintRecord.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            runOnUiThread(() -> recordFingerprintEvent());
                        }

                        // A rejected finger is only logged. The prompt stays open for another try,
                        // so the buttons are not enabled again here.
                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            LoggerUtil.log(LOG_TAG, "Finger is not recognized.");
                        }

                        // Sends the event with the registered person's employee code and no image.
                        // It goes through the bypass check when the device has restricted
                        // locations.
                        private void recordFingerprintEvent() {
                            if (LocationUtil.isRestricted(DeviceSettings.getRestrictedLocations())) {
                                handleLocationRestrictions(null, eventType, DeviceSettings.getPerson().getEmployeeCode());
                            } else {
                                new ProcessEvent(getLocation(), eventType, DeviceSettings.getPerson().getEmployeeCode()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new byte[][]{});
                            }
                        }
                    });
                    BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
                    builder.setTitle(getResources().getString(R.string.biometric_propmpt_info_title));
                    builder.setSubtitle("");
                    builder.setDescription(getResources().getString(R.string.biometric_propmpt_info_desc));
                    builder.setNegativeButtonText(getResources().getString(R.string.msg_cancel));
                    // Because only BIOMETRIC_WEAK is allowed and device credentials are not, the
                    // negative button text set above is required; without it build() throws.
                    builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK);
                    promptInfo = builder.build();
                    btnFingerprintRecord.setEnabled(true);
                    btnFingerprintCheckin.setEnabled(true);
                    btnFingerprintCheckout.setEnabled(true);
                } else {
                    LoggerUtil.log("LOG_TAG", "initializeFingerPrint scanner not available.");
                    btnFingerprintRecord.setEnabled(false);
                    btnFingerprintCheckin.setEnabled(false);
                    btnFingerprintCheckout.setEnabled(false);
                }
            }
        }else {
            LoggerUtil.log("LOG_TAG", "initializeFingerPrint ALLOW_VERIFY_BY_CLIENT is disabled.");
            isBiometricScannerAvailable = false;
            isBiometricTemplateAvailable = false;
            biometricManager = null;
            promptInfo = null;
            btnFingerprintRecord.setEnabled(false);
            btnFingerprintCheckin.setEnabled(false);
            btnFingerprintCheckout.setEnabled(false);
            if (snackBar != null) {
                snackBar.dismiss();
            }
        }
    }

    /**
     * True only when a camera is open and lists FLASH_MODE_ON among its supported modes.
     * getSupportedFlashModes returns null on cameras without flash.
     */
    private boolean isFlashAvailable() {
        if (mCamera != null) {
            List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();
            if (flashModes != null) {
                for (String flashMode : flashModes) {
                    if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * True when MANUAL_CAPTURE_START is CHECK_IN_CHECKOUT_SELECTION. valueOf throws
     * IllegalArgumentException for a setting value that names no constant.
     */
    private boolean isManualEventSelection() {
        String manualMode = DeviceSettings.getDeviceSetting(SettingsKey.MANUAL_CAPTURE_START);
        SettingsKey.ManualCaptureStartTypes val = SettingsKey.ManualCaptureStartTypes.valueOf(manualMode);
        return (val == SettingsKey.ManualCaptureStartTypes.CHECK_IN_CHECKOUT_SELECTION);
    }

    private void refreshDeviceStateAfterError() {
        releaseCamera();
        resetCamera();
        resetRegistrationStatus();
    }

    /** Camera.open fails while this activity still holds the camera, so it is released first. */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Opens and configures the camera unless the device records without biometrics or face capture
     * is blocked. Picture size is set to the chosen preview size, and the texture view is resized
     * from the preview and screen sizes. Any failure, including having no camera, is only logged.
     */
    private void resetCamera() {
        if (DeviceSettings.isPersonalRegistration() && Boolean.parseBoolean(DeviceSettings.getDeviceSetting(SettingsKey.ALLOW_WITHOUT_BIOMETRIC))) {
            LoggerUtil.log(LOG_TAG, "Non bio attendance mode");
        } else if (!DeviceSettings.isBlocked(IdDataSubType.FACE)) {
            try {
                LoggerUtil.log(LOG_TAG, "Resetting camera");
                Pair<Camera.CameraInfo, Integer> camData = getCamera();
                int index = camData.second;
                Camera.CameraInfo cameraInfo = camData.first;
                mCamera = Camera.open(index);
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Combines the sensor's mounting angle with the current display rotation. The
                // result turns the preview and is kept for rotating captured stills.
                cameraOrientation = CameraUtil.getCameraOrientation(cameraInfo, display.getRotation());
                mCamera.setDisplayOrientation(cameraOrientation);
                Camera.Parameters parameters = mCamera.getParameters();
                Camera.Size previewSize = CameraUtil.getPreviewSize(parameters, isFrontCamera);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(previewSize.width, previewSize.height);
                if (isFlashOn && isFlashAvailable()) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                mCamera.setParameters(parameters);

                Point windowSize = new Point();
                display.getSize(windowSize);
                // Replaces the window size with the layout size that CameraUtil derives from the
                // preview and window dimensions.
                windowSize = CameraUtil.getLayoutParameters(previewSize.width, previewSize.height, windowSize.x, windowSize.y);
                ViewGroup.LayoutParams layoutParam = myTexture.getLayoutParams();
                layoutParam.width = windowSize.x;
                layoutParam.height = windowSize.y;
                myTexture.setLayoutParams(layoutParam);

                try {
                    // Needs an available texture. onResume calls resetCamera only once the texture
                    // exists, and onSurfaceTextureAvailable covers the later case. An IOException
                    // here leaves the camera open with no preview.
                    mCamera.setPreviewTexture(myTexture.getSurfaceTexture());
                    mCamera.startPreview();
                } catch (IOException ignored) {
                }
            } catch (Exception e) {
                LoggerUtil.log(LOG_TAG, "Cannot connect to camera service");
                LoggerUtil.log(LOG_TAG, e.toString());
            }
            // The flash item depends on the camera just opened, so the menu is rebuilt after every
            // open.
            updateFloatingMenu();
        } else {
            LoggerUtil.log(LOG_TAG, "Camera is blocked");
        }
    }

    /**
     * Unregistered devices hide the personal and switch-mode items, and registered group devices
     * hide the personal items. Only personal registration shows events and reports, and it returns
     * early to skip the final hide.
     */
    private void resetNavigationMenu() {
        Menu menu = navigationView.getMenu();
        MenuItem personalEventCapture = menu.findItem(R.id.nav_personal_events);
        MenuItem personalReports = menu.findItem(R.id.nav_personal_reports);
        MenuItem switchMode = menu.findItem(R.id.nav_reregister);
        if (DeviceSettings.isRegistered()) {
            switchMode.setVisible(true);
            if (DeviceSettings.isPersonalRegistration()) {
                personalEventCapture.setVisible(true);
                personalReports.setVisible(true);
                return;
            } else {
                personalEventCapture.setVisible(false);
            }
        } else {
            personalEventCapture.setVisible(false);
            switchMode.setVisible(false);
        }

        personalReports.setVisible(false);
    }

    /**
     * Rebuilds the header, capture controls and menus from DeviceSettings. A registered device
     * takes its header texts from getHeaders() indexes 0 and 1. Personal registration also shows
     * the e-mail and last event status and initializes fingerprint support, while group
     * registration clears all biometric state.
     */
    private void resetRegistrationStatus() {

        boolean multiface = SettingsActivity.isMultifaceEnabled(this);

        if (!DeviceSettings.isRegistered()) {
            captureButton.hide();
            captureCheckin.setVisibility(View.GONE);
            captureCheckout.setVisibility(View.GONE);
            headerImage.setImageResource(R.drawable.ic_person_black_48dp);
            headerText.setText("");
            txtHeader.setText("");
            txtSubHeader.setText("");
            headerSubText.setText("");
            updatePersonStatus(null);
            imgThumbnail.setVisibility(View.GONE);

        } else {
            if (DeviceSettings.getThumbnail() != null) {
                headerImage.setImageBitmap(BitmapUtil.toBitmap(DeviceSettings.getThumbnail()));
            } else {
                headerImage.setImageResource(R.drawable.ic_person_black_48dp);
            }
            headerText.setText(DeviceSettings.getHeaders()[0]);
            txtHeader.setText(DeviceSettings.getHeaders()[0]);
            headerSubText.setText(DeviceSettings.getHeaders()[1]);
            txtSubHeader.setText(DeviceSettings.getHeaders()[1]);

            imgThumbnail.setVisibility(View.VISIBLE);
            txtRegistrationMode.setText(AppSettings.getRemoteURL(this));
            imgRegistrationMode.setImageDrawable(AppSettings.isCloud(this) ?
                    getResources().getDrawable(R.drawable.ic_cloud_white_blackborder_24dp) :
                    getResources().getDrawable(R.drawable.ic_server_white_blackborder_24));


            if (DeviceSettings.isPersonalRegistration()) {
                txtPersonEmail.setVisibility(View.VISIBLE);
                txtPersonEmail.setText(DeviceSettings.getPerson().getEmail());
                if (DeviceSettings.getPerson().getEmail() == null) {
                    txtPersonEmail.setVisibility(View.GONE);
                }
                LoggerUtil.log(LOG_TAG, "Updating person status");
                updatePersonStatus(DeviceSettings.getLastEventlog() != null ? DeviceSettings.getLastEventlog().getEventType() : null);
                imgThumbnail.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_white_blackborder_24dp));
                initializeFingerPrint();
            } else {
                biometricManager = null;
                isBiometricScannerAvailable = false;
                isBiometricTemplateAvailable = false;
                txtPersonEmail.setVisibility(View.GONE);
                updatePersonStatus(null);
                imgThumbnail.setImageDrawable(getResources().getDrawable(R.drawable.ic_people_white_blackborder_24dp));
            }
            // Uses the single-capture icon unless this is a group device in multi-face mode.
            captureButton.setImageResource(DeviceSettings.isPersonalRegistration() || !multiface ? R.drawable.ic_camera_alt_white_48dp : R.drawable.ic_people_white_48dp);


            handleEventSelectionControls();

        }
        resetNavigationMenu();
        updateFloatingMenu();
    }


    /**
     * The first run comes 5 seconds after scheduling, then each run starts 300 seconds (five
     * minutes) after the previous one finishes. If a run throws, the executor suppresses all later
     * runs.
     */
    private void schedulePingTask() {
        scheduledPingTaskExecutor = Executors.newSingleThreadScheduledExecutor();
        scheduledPingTaskExecutor.scheduleWithFixedDelay(() -> performUpdateDeviceIfRequired(), 5, 300, TimeUnit.SECONDS);
    }

    /**
     * Offers self-enrollment from the unidentified record through the snackbar's action. The
     * navigation bar is hidden before the snackbar is shown.
     */
    private void showEnrollBiometricView(final long unidentifiedRecordId) {
        if (snackBar != null) {
            snackBar.dismiss();
        }
        snackBar = Snackbar.make(myTexture, getString(R.string.no_faces), Snackbar.LENGTH_LONG);
        snackBar.setAction(R.string.enroll, (view) -> enrollUnidentifiedBiometric(unidentifiedRecordId, view));
        hideNavigationBar();
        snackBar.show();
    }

    /**
     * Closes the drawer, then shows the upgrade dialog with a trial-download button and a cancel
     * button.
     */
    private void showUpgradeNow() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layoutView = inflater.inflate(R.layout.dialog_buy_now, null);
        Button downloadTrial = layoutView.findViewById(R.id.btn_download_trial);
        Button btnCancel = layoutView.findViewById(R.id.btn_cancel);
        builder.setView(layoutView);
        AlertDialog dialog = builder.create();

        downloadTrial.setOnClickListener((v) -> openTrialDownload(dialog, v));
        btnCancel.setOnClickListener((view) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Warns when Play services are missing but still tries to request updates. Any existing
     * registration of the callback is removed first, so repeated resumes do not add it twice.
     * Updates arrive on the calling thread's looper, which is the main looper when this runs from
     * onResume.
     */
    private void startLocationUpdates() {
        if (!LocationUtil.isGooglePlayServicesAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this, R.string.play_service_not_available, Toast.LENGTH_LONG).show();
        }

        LocationUtil.checkLocationProviderAvailability(MainActivity.this);
        // Begin polling for new location updates.

        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(MainActivity.this, R.string.location_permission_denied, Toast.LENGTH_LONG).show();
            isRequestingLocationUpdates = false;
        } else {
            LoggerUtil.log(LOG_TAG, "Location request made" + new Date());

            mFusedLocationClient.removeLocationUpdates(locationCallback);
            mFusedLocationClient.requestLocationUpdates(LocationUtil.locationRequest, locationCallback,
                    Looper.myLooper());
        }

        // Refreshes the indicator at once from the last stored location instead of waiting for the
        // first callback.
        updateLocationUI();
    }

    private void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Selects the first camera facing the other way from the current one and saves its facing.
     * When no such camera exists, the saved setting is left unchanged and isFrontCamera ends up
     * describing the last camera inspected.
     */
    private void switchCurrentCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        final int numberOfCameras = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < numberOfCameras; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if ((isFrontCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) || (!isFrontCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                SettingsUtil.setCurrentCamera(cameraInfo.facing);
                isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                return;
            }
            isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
    }

    /**
     * Opens the store app through the market scheme and falls back to the web page when no app can
     * handle that link.
     */
    private void updateApp() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Rebuilds the speed-dial from scratch. Switch camera and aspect ratio are always added, one
     * flash toggle only when flash is supported, a multi-face toggle only on registered group
     * devices, and info last.
     */
    private void updateFloatingMenu() {
        floatingActionMenu.clearActionItems();
        floatingActionMenu.addActionItem(switchCameraButton);
        floatingActionMenu.addActionItem(aspectRatioButton);

        if (isFlashAvailable()) {
            if (isFlashOn)
                floatingActionMenu.addActionItem(flashOffButton);
            else
                floatingActionMenu.addActionItem(flashOnButton);
        }

        if (DeviceSettings.isRegistered() && !DeviceSettings.isPersonalRegistration()) {
            if (SettingsActivity.isMultifaceEnabled(this)) {
                floatingActionMenu.addActionItem(multiFaceOffCameraButton);
            } else {
                floatingActionMenu.addActionItem(multiFaceOnCameraButton);
            }
        }
        floatingActionMenu.addActionItem(infoButton);


    }

    /**
     * On registered group devices, loads the group members into GroupPersonStore and starts a
     * fresh multi-face session behind a progress dialog that cannot be cancelled.
     */
    private void updateGroupUsers() {
        if (DeviceSettings.isRegistered() && !DeviceSettings.isPersonalRegistration()) {

            new AsyncTask<Void, Void, Void>() {
                ProgressDialog progressDialog;

                @Override
                protected Void doInBackground(Void... identifyTaskParameters) {
                    NCheckResponse<PageData<Person>> res = DataService.getDeviceGroupUsers();
                    if (res != null && res.getStatusCode() == NCheckResponseStatus.SUCCESS) {
                        GroupPersonStore.loadData(res.getReturnValue().getData());
                        MultifaceSession.resetSession();
                    } else {
                        LoggerUtil.log(LOG_TAG, "Cannot obtain group status");
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setTitle(getString(R.string.progress));
                    progressDialog.setMessage(getString(R.string.check_registration_status));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }.execute();
        }
    }


    /**
     * Null hides the status icon. CHECKIN and CHECKOUT set their own icons, and any other type
     * shows the view with whatever icon it already had.
     */
    private void updatePersonStatus(EventType status) {
        LoggerUtil.log(LOG_TAG, "Person status: " + status);
        if (status != null) {

            switch (status) {
                case CHECKIN:
                    personStatusView.setImageResource(R.drawable.ic_checkin);
                    break;
                case CHECKOUT:
                    personStatusView.setImageResource(R.drawable.ic_checkout);
                    break;
                default:
                    break;
            }

            personStatusView.setVisibility(View.VISIBLE);
        }else {
            personStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a non-empty comment; otherwise the dialog stays open and the field shows an error.
     * The comment goes to ProcessEvent through the four-argument constructor.
     */
    private void submitBypassComment(final NCheckLocation location, final EventType eventType, final String empCode, byte[] imgData, final AlertDialog dialog, View view) {
        EditText edtComment = (view.getRootView().findViewById(R.id.edtComment));
        if (edtComment.getText().length() > 0) {
            processEvent = new ProcessEvent(edtComment.getText().toString(), location, eventType, empCode);
            processEvent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imgData);
            dialog.dismiss();
        } else
            edtComment.setError(getString(R.string.enter_a_bypass_comment));
    }

    /**
     * Cancelling enables again every capture and fingerprint button that the triggering click
     * disabled.
     */
    private void cancelBypassDialog(AlertDialog dialog, View view) {
        captureButton.setEnabled(true);
        captureCheckin.setEnabled(true);
        captureCheckout.setEnabled(true);
        btnFingerprintCheckin.setEnabled(true);
        btnFingerprintCheckout.setEnabled(true);
        btnFingerprintRecord.setEnabled(true);
        dialog.dismiss();
    }

    private void exitApp(DialogInterface dialog, int id) {
        finish();
    }

    /**
     * The checks run in a fixed order. An open drawer is closed first. Next a shown result
     * fragment is dismissed, which also finishes personal devices. Then an active multi-face
     * session is reopened. Only after that is exit confirmed on group devices or default back
     * handling used on personal ones.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().findFragmentByTag(RESULT_TAG) != null) {
            captureButton.setEnabled(true);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(RESULT_TAG);
            if (fragment != null) {
                ((DialogFragment) fragment).dismiss();
            }
            if (DeviceSettings.isPersonalRegistration()) {
                finish();
            }

        } else if (!DeviceSettings.isPersonalRegistration() &&  SettingsActivity.isMultifaceEnabled(this) && MultifaceSession.isSessionStarted()) {
            startActivity(new Intent(this, MultiFaceSessionActivity.class));
        } else {
            if (!DeviceSettings.isPersonalRegistration()) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(getString(R.string.are_you_sure_you_want_to_exit))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), (dialog, id) -> exitApp(dialog, id))
                        .setNegativeButton(getString(R.string.no), null)
                        .show();
            } else
                super.onBackPressed();
        }
    }

    /**
     * Reopens the camera so the display orientation and preview layout are recomputed for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        resetCamera();
    }

    /**
     * Binds the views, builds the speed-dial items and wires the capture, drawer and location
     * callbacks. Camera, location and registration UI start later in onStart and onResume.
     */
    @SuppressLint("CallSuper")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        myTexture = findViewById(R.id.texture_preview);

        findViewById(R.id.touch_layout).setOnClickListener((view) -> handleTouchLayoutClick(view));
        navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        headerImage = headerView.findViewById(R.id.itemPersonImage);
        headerText = headerView.findViewById(R.id.headerText);
        txtHeader = findViewById(R.id.txt_registration_to);
        txtPersonEmail = findViewById(R.id.txt_person_email);
        txtSubHeader = findViewById(R.id.txt_customer);
        txtRegistrationMode = findViewById(R.id.txt_registration_mode);
        headerSubText = headerView.findViewById(R.id.headerSubText);
        imgRegistrationMode = findViewById(R.id.img_registration_mode);
        imgThumbnail = findViewById(R.id.img_registration_to);
        imgLocation = findViewById(R.id.img_location);
        txtLocation = findViewById(R.id.txt_location);

        Button footerButton = findViewById(R.id.footer_button);
        Button buyNow = findViewById(R.id.btn_buy_now);
        createNotificationChannel();

        buyNow.setVisibility(View.GONE);

        footerButton.setOnClickListener((view) -> handleUpdateClick(view));
        buyNow.setOnClickListener((view) -> handleUpgradeClick(view));

        personStatusView = findViewById(R.id.image_person_status);
        synchronizeProgressView = findViewById(R.id.synchronize_progress_view);
        // One MediaPlayer plays the shutter sound for all capture buttons and is released in
        // onDestroy.
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.shutter_sound);
        shutterPlayer = mp;
        // Items get random ids from a clock-seeded generator. handleFloatingActionSelected tells
        // them apart with equals on the item objects.
        Random rand = new Random(System.currentTimeMillis());
        floatingActionMenu = findViewById(R.id.fab_menu);
        switchCameraButton = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE),
                R.drawable.ic_switch_camera_white_24dp)
                .create();
        aspectRatioButton = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE),
                R.drawable.ic_aspect_ratio_white_24dp)
                .create();

        flashOnButton = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE),
                R.drawable.ic_flash_on_white_24dp)
                .create();

        flashOffButton = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE),
                R.drawable.ic_flash_off_white_24dp)
                .create();

        multiFaceOnCameraButton = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE),
                R.drawable.ic_people_white_24dp)
                .create();

        multiFaceOffCameraButton = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE),
                R.drawable.ic_people_off_white_24dp)
                .create();

        infoButton = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE),
                R.drawable.ic_info_outline_white_24dp)
                .create();

        floatingActionMenu.setOnActionSelectedListener((actionItem) -> handleFloatingActionSelected(actionItem));
        updateFloatingMenu();

        captureButton = findViewById(R.id.button_capture);
        captureCheckin = findViewById(R.id.button_checkin);
        captureCheckout = findViewById(R.id.button_checkout);

        captureButton.setOnClickListener((View v) -> captureWithAutofocus(mp, v));
        captureCheckin.setOnClickListener((view) -> handleCheckinCapture(mp, view));
        captureCheckout.setOnClickListener((view) -> handleCheckoutCapture(mp, view));
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        isRequestingLocationUpdates = false;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Addresses are resolved with a US locale.
        geocoder = new Geocoder(getApplicationContext(), Locale.US);
        // Each update stores the latest location in LocationUtil and resolves its address on a
        // separate thread, because Geocoder blocks. The indicator is refreshed on the UI thread
        // even when the result holds no location.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult.getLastLocation() != null) {
                    LoggerUtil.log(LOG_TAG, "Location update received");
                    LocationUtil.setLocation(locationResult.getLastLocation());
                    new Thread(() -> resolveAddress()).start();
                }

                runOnUiThread(() -> refreshLocationUi());

            }

            private void refreshLocationUi() {
                updateLocationUI();
            }

            private void resolveAddress() {
                try {
                    // Asks for at most one address and stores its first line. The
                    // NullPointerException catch covers the case where no best location is stored.
                    List<Address> addresses = geocoder.getFromLocation(
                            LocationUtil.getCurrentBestLocation().getLatitude(), LocationUtil.getCurrentBestLocation().getLongitude(),
                            1);

                    if (addresses != null && addresses.size() > 0) {

                        LocationUtil.setAddress(addresses.get(0).getAddressLine(0));

                    }
                } catch (IOException ioException) {

                    LoggerUtil.log(LOG_TAG, ioException.toString());
                } catch (NullPointerException nullPointerException) {
                    LoggerUtil.log(LOG_TAG, nullPointerException.toString());
                }
            }


        };
         new LocationSettingsRequest.Builder().addLocationRequest(LocationUtil.locationRequest);
    }

    /**
     * Clears the multi-face session and frees the shutter player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MultifaceSession.resetSession();
        if (shutterPlayer != null) {
            shutterPlayer.release();
        }
    }

    /**
     * nav_about returns without closing the drawer. nav_reregister hands RESULT_OK to the caller
     * and finishes the activity.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent intent = null;
        final int id = item.getItemId();
        Toast toast = null;
        switch (id) {
            case R.id.nav_preferences:
                intent = new Intent(this, SettingsActivity.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
                intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                startActivity(intent);
                break;
            case R.id.nav_personal_events:
                intent = new Intent(this, EventActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_personal_reports:
                if (DeviceSettings.isPersonalRegistration()) {
                    intent = new Intent(this, ReportActivity.class);
                    startActivity(intent);
                } else {
                    toast = Toast.makeText(MainActivity.this, R.string.device_not_registered_to_person, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case R.id.nav_signin:
                if (DeviceSettings.isRegistered()) {
                    intent = new Intent(this, WebControlpanelActivity.class);
                    startActivity(intent);
                } else {
                    toast = Toast.makeText(MainActivity.this, "Device not registered!", Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case R.id.nav_about:
                // versionName stays empty when the package lookup fails.
                String versionName = "";
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = info != null ? info.versionName : null;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                new AlertDialog.Builder(MainActivity.this)
                        .setIcon(R.drawable.logo)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.about_message, versionName))
                        .setCancelable(true)
                        .setOnCancelListener((DialogInterface di) -> {
                        })
                        .show();
                return true;
            case R.id.nav_reregister:
                setResult(Activity.RESULT_OK);
                finish();
            default:
                break;
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Undoes what onResume started: clears preview callbacks, releases the camera when the texture
     * is available, cancels the update timer, stops location updates and closes the result
     * fragment.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
        LoggerUtil.log(LOG_TAG, "OnPause");
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
        if (myTexture.isAvailable() && mCamera != null) {
            LoggerUtil.log(LOG_TAG, "releasing the camera in on stop");
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        if (checkUpdateTimer != null) {
            checkUpdateTimer.cancel();
            checkUpdateTimer = null;
        }
        stopLocationUpdates();
        if (selfEnrollFragment != null && selfEnrollFragment.isVisible())
            selfEnrollFragment.dismiss();
    }

    /**
     * Receives the JPEG from every takePicture call. Group devices in multi-face mode first
     * refresh the member list, then hand a compressed, rotated bitmap to MultiFaceSessionActivity.
     * Otherwise the preview is restarted, since taking a picture stops it, and the bytes go to
     * ProcessEvent.
     */
    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {

        if (!DeviceSettings.isPersonalRegistration() && SettingsActivity.isMultifaceEnabled(this)) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... binaries) {
                    NCheckResponse<PageData<Person>> res = DataService.getDeviceGroupUsers();
                    if (res != null && res.getStatusCode() == NCheckResponseStatus.SUCCESS) {
                        GroupPersonStore.loadData(res.getReturnValue().getData());
                        // A session already in progress keeps its state; otherwise a fresh one is
                        // started.
                        if (!MultifaceSession.isSessionStarted()) MultifaceSession.resetSession();
                    } else {
                        LoggerUtil.log(LOG_TAG, "Cannot obtain group status");
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    synchronizeProgressView.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    synchronizeProgressView.setVisibility(View.GONE);
                    Bitmap bp1 = BitmapUtil.toBitmap(bytes);
                    bp1 = BitmapUtil.compressToConstantSize(bp1, MainActivity.this);
                    bp1 = BitmapUtil.rotate(bp1, isFrontCamera ? -cameraOrientation : cameraOrientation);
                    MultifaceSession.setCapturedImage(bp1);
                    startActivity(new Intent(MainActivity.this, MultiFaceSessionActivity.class));
                    captureButton.setEnabled(true);
                    btnFingerprintRecord.setEnabled(true);
                    btnFingerprintCheckout.setEnabled(true);
                    btnFingerprintCheckin.setEnabled(true);
                }
            }.execute();
        } else {
            mCamera.startPreview();
            if (LocationUtil.isRestricted(DeviceSettings.getRestrictedLocations())) {
                // eventType is the value the click handler set before autofocus started.
                handleLocationRestrictions(bytes, eventType, null);
            } else {
                new ProcessEvent(getLocation(), eventType, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new byte[][]{bytes});
            }
        }
    }

    /**
     * Binds the fingerprint and non-biometric views after onCreate, then fetches group users once
     * for this activity instance.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        fingerprintView = findViewById(R.id.fingerprint_view);
        btnFingerprintRecord = findViewById(R.id.btn_fingerprint_record);
        btnFingerprintCheckin = findViewById(R.id.btn_fingerprint_checkin);
        btnFingerprintCheckout = findViewById(R.id.btn_fingerprint_checkout);
        btnFingerprintRecord.setOnClickListener(view -> handleFingerprintRecordClick(view));
        btnFingerprintCheckin.setOnClickListener(view -> handleFingerprintCheckinClick(view));
        btnFingerprintCheckout.setOnClickListener(view -> handleFingerprintCheckoutClick(view));


        nonbioView = findViewById(R.id.non_bio_view);
        nonBioImage = findViewById(R.id.img_non_bio_photo);
        nonBioRecordBtn = findViewById(R.id.btn_record);
        nonBioCheckinBtn = findViewById(R.id.btn_nonbio_checkin);
        nonBioCheckoutBtn = findViewById(R.id.btn_nonbio_checkout);
        nonBioCheckinBtn = findViewById(R.id.btn_nonbio_checkin);
        nonBioCheckoutBtn = findViewById(R.id.btn_nonbio_checkout);
        nonBioRecordBtn.setOnClickListener(view -> handleNonBioRecordClick(view));
        nonBioCheckinBtn.setOnClickListener((view -> handleNonBioCheckinClick((view))));
        nonBioCheckoutBtn.setOnClickListener((view -> handleNonBioCheckoutClick((view))));

        updateGroupUsers();
    }


    /**
     * Clearing biometricManager makes resetRegistrationStatus run the biometric checks again, so
     * it picks up sensor or enrollment changes made while paused. The camera opens here only if
     * the texture already exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LoggerUtil.log(LOG_TAG, "onResume");
        isRunning = true;
        biometricManager = null;
        LoggerUtil.log(LOG_TAG, "OnResume");

        if (myTexture.isAvailable()) {
            resetCamera();
        }

        if (checkUpdateTimer != null)
            checkUpdateTimer.cancel();

        if (!isRequestingLocationUpdates) {
            startLocationUpdates();
        }
        resetRegistrationStatus();

    }

    /**
     * Reads the shutter and face-crop preferences and starts a new ping executor each time the
     * activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LoggerUtil.log(LOG_TAG, "OnStart");
        isPlayShutter = SettingsUtil.isShutterSoundEnabled(this);
        isFaceCropEnabled = SettingsUtil.isCropFaceEnabled(this);
        myTexture.setSurfaceTextureListener(this);
        schedulePingTask();
    }

    /**
     * Dismisses the result fragment and stops the ping executor before the activity stops.
     */
    @Override
    protected void onStop() {
        LoggerUtil.log(LOG_TAG, "OnStop");

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(RESULT_TAG);
        if (fragment != null) {
            ((DialogFragment) fragment).dismiss();
        }
        if (scheduledPingTaskExecutor != null)
            scheduledPingTaskExecutor.shutdown();
        super.onStop();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LoggerUtil.log(LOG_TAG, "Surface Texture Available");
        resetCamera();
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture. The camera is released first
     * so it no longer draws into it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LoggerUtil.log(LOG_TAG, "onSurfaceTextureDestroyed");

        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Sends one event to the server. On a pool thread it scales, rotates and optionally face-crops
     * the image, builds RegisterEventData with location and time, and calls
     * DataService.registerEvent. Progress updates carry SUCCESS or FAIL to the UI thread, where
     * the result is shown. On success the photo is uploaded to the event separately; on failure
     * with an error event id it is uploaded as an unidentified image.
     */
    private class ProcessEvent extends AsyncTask<byte[], Integer, NCheckResponse<EventReport>> {
        /**
         * Codes published from doInBackground to onProgressUpdate. IMAGE is never published.
         */
        private static final int SUCCESS = 1;
        private static final int FAIL = 2;
        private static final int IMAGE = 3;

        private NCheckLocation lastLocation;
        private EventType eventType;
        /**
         * Stays empty unless the bypass constructor is used.
         */
        private String bypassComment = "";
        /**
         * Set in doInBackground before any progress is published, then read by onProgressUpdate
         * and the upload helpers.
         */
        private NCheckResponse<EventReport> retVal;
        private ProgressDialog progressDialog;
        private byte[] outputImage;
        private String empCode;
        /**
         * Timestamp taken in onPreExecute, used to log the queue delay and the total execution
         * time.
         */
        private long totalTime;

        ProcessEvent(NCheckLocation lastLocation, EventType eventType, String empCode) {
            this.lastLocation = lastLocation;
            this.eventType = eventType;
            this.empCode = empCode;
        }

        ProcessEvent(String bypassComment, NCheckLocation lastLocation, EventType eventType, String empCode) {
            this.bypassComment = bypassComment;
            this.lastLocation = lastLocation;
            this.eventType = eventType;
            this.empCode = empCode;
        }


        @Override
        protected NCheckResponse<EventReport> doInBackground(byte[]... binaries) {
            // Logs how long the task waited in the executor after onPreExecute.
            LoggerUtil.log(LOG_TAG, "Starting actual execution after call:" + (System.currentTimeMillis() - totalTime));
            long startTime = System.currentTimeMillis();
            // Only the first array entry is used. An empty array or a null entry means an event
            // without an image.
            if (binaries != null && binaries.length > 0 && binaries[0] != null) {
                byte[] imgData = binaries[0];
                LoggerUtil.log(LOG_TAG, "Actual Size: " + imgData.length);
                Bitmap bp = BitmapUtil.compressToConstantSize(BitmapUtil.toBitmap(imgData), MainActivity.this);
                // Front camera stills are rotated by the negated orientation, so 270 becomes -270.
                bp = BitmapUtil.rotate(bp, isFrontCamera ? -cameraOrientation : cameraOrientation);
                // When face cropping is on but no face is found, the full rotated image is sent.
                if (isFaceCropEnabled) {
                    Bitmap croppedBitmap = FaceCropUtil.cropFace(bp);

                    if (croppedBitmap != null) {
                        bp = croppedBitmap;
                    } else {
                        LoggerUtil.log(LOG_TAG, "Face crop failed!, Sending actual image");
                    }
                }
                // Falls back to uncompressed bytes when compression returns null.
                outputImage = BitmapUtil.toCompressedByteArray(bp, MainActivity.this);
                if (outputImage == null) {
                    LoggerUtil.log(LOG_TAG, "Compression failed!. Using original image");
                    outputImage = BitmapUtil.toByteArray(bp);
                }
                // Efficiency is the share of bytes saved: 400000 input bytes and 100000 output
                // bytes give (300000*100)/400000 = 75.
                LoggerUtil.log(LOG_TAG, "Output  size:" + outputImage.length + "\nEfficiency: " + ((imgData.length - outputImage.length) * 100) / imgData.length + "%");
                long stopTime = System.currentTimeMillis();
                LoggerUtil.log(LOG_TAG, "Prepare Image:" + (stopTime - startTime));
                startTime = System.currentTimeMillis();
            }
            // Without a location, latitude and longitude stay at 1000, outside the valid ranges of
            // ±90 and ±180, and the source is NOT_AVAILABLE.
            double longitude = 1000, latitude = 1000;
            String address = "";
            LocationSource loc = LocationSource.NOT_AVAILABLE;
            if (lastLocation != null) {
                longitude = lastLocation.getLongitude();
                latitude = lastLocation.getLatitude();
                address = lastLocation.getAddress();
                loc = lastLocation.getLocationSource();
            }


            RegisterEventData regData = new RegisterEventData();
            // The raw List holds either one face entry or nothing.
            List idDataList;
            if (outputImage != null) {
                EventIdData eventIdData = new EventIdData();
                eventIdData.setPeripheral(DeviceSettings.getPeripheral(IdDataSubType.FACE));
                eventIdData.setIdDataSubType(IdDataSubType.FACE);
                eventIdData.setRawData(outputImage);
                idDataList = Collections.singletonList(eventIdData);
            } else {
                idDataList = new ArrayList<>();
            }
            regData.setRegisterEventIdData(idDataList);
            regData.setBypass(bypassComment);
            regData.setLat(latitude);
            regData.setLon(longitude);
            regData.setAddress(address);
            regData.setLocationSource(loc);
            // Offset from UTC in seconds, including daylight saving; UTC+2 gives 7200000 / 1000 =
            // 7200.
            regData.setTimezone(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
            regData.setTime(DateUtil.YMDHMSS_FORMAT.format(new Date()));
            regData.setEventType(eventType);
            regData.setEmployeeCode(empCode);


            long stopTime = System.currentTimeMillis();
            LoggerUtil.log(LOG_TAG, "Time takes to process event: " + (stopTime - startTime));
            startTime = System.currentTimeMillis();

            retVal = DataService.registerEvent(regData);

            stopTime = System.currentTimeMillis();
            LoggerUtil.log(LOG_TAG, "Time takes to record event: " + (stopTime - startTime));

            // On success the cached person thumbnail is refreshed first, then SUCCESS is published
            // so the UI shows the result.
            if (retVal.getStatusCode() == NCheckResponseStatus.SUCCESS) {
                updateCache(retVal.getReturnValue().getEventLog().getPerson());
            }
            if (retVal.getStatusCode() == NCheckResponseStatus.SUCCESS) {

                publishProgress(SUCCESS);

                // The original uncompressed bytes are decoded again for the event image upload,
                // which runs on its own executor.
                if (binaries != null && binaries.length > 0 && binaries[0] != null) {
                    updateEventlogImage(retVal.getReturnValue().getEventLog().getEventId(), BitmapUtil.toBitmap(binaries[0]));
                }

                // The task then stays busy for 5 seconds, so onPostExecute, which enables the
                // fingerprint buttons again, runs five seconds after the success result is shown.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return retVal;
            } else {
                publishProgress(FAIL);
                LoggerUtil.log(LOG_TAG, "Failed to identify" + retVal.getStatusCode());
                // The unidentified photo is uploaded only when the server returned an error event
                // id above zero and an image was captured.
                if (retVal.getReturnValue() != null && retVal.getReturnValue().getErrorEventId() > 0 && binaries != null && binaries.length > 0 && binaries[0] != null) {
                    updateUnidentifiedImage(retVal.getReturnValue().getErrorEventId(), BitmapUtil.toBitmap(binaries[0]));
                }
            }

            return retVal;
        }

        /**
         * Fills the image cache only when it has no valid entry. It uses the thumbnail in the
         * response if present; otherwise it fetches the thumbnail and Base64-decodes it, and a
         * null string caches null.
         */
        private void updateCache(Person person) {

            if (!CacheStorage.isValidImageAvailable(person.getSystemId())) {
                if (person.getThumbnail() != null) {
                    CacheStorage.setImage(person.getSystemId(), person.getThumbnail());
                } else {
                    NCheckResponse<String> imageRes = DataService.getUserThumbnail(person);
                    if (imageRes != null && imageRes.getStatusCode() == NCheckResponseStatus.SUCCESS) {
                        CacheStorage.setImage(person.getSystemId(), imageRes.getReturnValue() != null ? Base64.decode(imageRes.getReturnValue(), Base64.DEFAULT) : null);
                    }
                }
            }

        }

        /**
         * Enables every capture and fingerprint button again; onProgressUpdate has already done
         * this for the camera buttons.
         */
        @Override
        protected void onPostExecute(NCheckResponse<EventReport> result) {
            captureButton.setEnabled(true);
            captureCheckin.setEnabled(true);
            captureCheckout.setEnabled(true);
            btnFingerprintRecord.setEnabled(true);
            btnFingerprintCheckout.setEnabled(true);
            btnFingerprintCheckin.setEnabled(true);
            super.onPostExecute(result);
        }

        /**
         * Runs on the UI thread before the task starts. The dialog text depends on whether the
         * device is registered to one person or to a group.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            totalTime = System.currentTimeMillis();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle(getString(R.string.progress));
            if (DeviceSettings.isPersonalRegistration()) {
                progressDialog.setMessage(getString(R.string.verifying));
            } else {
                progressDialog.setMessage(getString(R.string.identifying));
            }
            progressDialog.setCancelable(false);

            progressDialog.show();


        }

        /**
         * Dismisses the progress dialog and shows the outcome. On success it rotates
         * TempEventStore so the previous event becomes lastEventlog, updates notifications and
         * shows the result fragment while the activity is running. On failure it maps the status
         * code to a toast.
         */
        @SuppressLint("ShowToast")
        @Override
        protected void onProgressUpdate(Integer... results) {
            super.onProgressUpdate(results);
            Toast toast;
            captureButton.setEnabled(true);
            captureCheckin.setEnabled(true);
            captureCheckout.setEnabled(true);
            if (progressDialog != null)
                progressDialog.dismiss();
            switch (results[0]) {
                case SUCCESS:
                    if (TempEventStore.eventReport != null)
                        TempEventStore.lastEventlog = TempEventStore.eventReport.getEventLog();
                    TempEventStore.eventReport = retVal.getReturnValue();
                    NotificationUtil.checkAndUpdate(MainActivity.this, retVal.getReturnValue().getEventLog(), SettingsUtil.isCheckOutNotificationEnabled(MainActivity.this));
                    if (isRunning) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // The fragment and its cancel listener are created once and reused. The
                        // listener dismisses the fragment and cancels the event held in
                        // TempEventStore.eventReport at that moment.
                        if (selfEnrollFragment == null) {
                            selfEnrollFragment = new SelfEnrollFragment();
                            selfEnrollFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle);
                            SelfEnrollFragment.SelfEnrollListener enrollListener = () -> {
                                selfEnrollFragment.dismiss();
                                LoggerUtil.log(LOG_TAG, hashCode() + " Dismissing");
                                cancelLastEvent(TempEventStore.eventReport.getEventLog());
                            };
                            selfEnrollFragment.addListener(enrollListener);
                        }
                        selfEnrollFragment.show(fragmentManager, RESULT_TAG);
                    }

                    LoggerUtil.log(LOG_TAG, "\nTotal ExecutionTime: " + (System.currentTimeMillis() - totalTime));

                    // Personal devices store the new event as the last one and update the status
                    // icon from it.
                    if (DeviceSettings.isPersonalRegistration()) {
                        DeviceSettings.setLastEventlog(TempEventStore.eventReport.getEventLog());
                        updatePersonStatus(TempEventStore.eventReport.getEventLog().getEventType());
                    }
                    break;
                case FAIL:

                    if (retVal == null) {
                        toast = Toast.makeText(MainActivity.this, R.string.no_faces_detected, Toast.LENGTH_LONG);
                    } else if (retVal.getStatusCode() == null) {
                        toast = Toast.makeText(MainActivity.this, R.string.failed, Toast.LENGTH_LONG);
                    } else {
                        switch (retVal.getStatusCode()) {
                            case NO_MATCH_FOUND:
                                toast = Toast.makeText(MainActivity.this, R.string.face_not_recognized, Toast.LENGTH_LONG);
                                break;
                            case UNKNOWN_ERROR:
                                toast = Toast.makeText(MainActivity.this, DeviceSettings.isPersonalRegistration() ? R.string.fail_to_verify : R.string.fail_to_identify, Toast.LENGTH_LONG);
                                break;
                            case ALREADY_CHECKIN:
                                toast = Toast.makeText(MainActivity.this, R.string.already_checkin, Toast.LENGTH_LONG);
                                break;
                            case ALREADY_CHECKOUT:
                                toast = Toast.makeText(MainActivity.this, R.string.already_checkout, Toast.LENGTH_LONG);
                                break;
                            case SPOOF_DETECTED:
                                toast = Toast.makeText(MainActivity.this, R.string.spoof_detected, Toast.LENGTH_LONG);
                                break;
                            case DEVICE_NOT_REGISTERED:
                                toast = Toast.makeText(MainActivity.this, R.string.device_not_registered_check, Toast.LENGTH_LONG);
                                break;
                            case CUSTOMER_BLOCKED:
                                toast = Toast.makeText(MainActivity.this, R.string.customer_blocked, Toast.LENGTH_LONG);
                                break;
                            case TASK_RESTRICTED:
                                toast = Toast.makeText(MainActivity.this, R.string.attendance_time_restricted, Toast.LENGTH_LONG);
                                break;
                            case IS_ON_RESTRICTED_LEAVE:
                                toast = Toast.makeText(MainActivity.this, R.string.is_on_restricted_leave, Toast.LENGTH_LONG);
                                break;
                            case ATTENDANCE_NOT_ALLOWED:
                                toast = Toast.makeText(MainActivity.this, R.string.user_blocked_using_this_device, Toast.LENGTH_LONG);
                                break;
                            case MULTIPLE_MATCHING:
                                toast = Toast.makeText(MainActivity.this, R.string.multiple_matching, Toast.LENGTH_LONG);
                                break;
                            case INVALID_CLIENT_TIME:
                                toast = Toast.makeText(MainActivity.this, R.string.check_time_settings, Toast.LENGTH_LONG);
                                break;
                            case TASK_NOT_AVAILABLE:
                                toast = Toast.makeText(MainActivity.this, R.string.no_shifts_available, Toast.LENGTH_LONG);
                                break;
                            case MATCHING_SERVER_ERROR:
                                toast = Toast.makeText(MainActivity.this, R.string.matching_server_error, Toast.LENGTH_LONG);
                                break;
                            case SOCKET_TIMEOUT:
                                toast = Toast.makeText(MainActivity.this, R.string.cannot_connect, Toast.LENGTH_LONG);
                                break;
                            case NO_TEMPLATES_AVAILABLE:
                                toast = Toast.makeText(MainActivity.this, R.string.no_faces_available, Toast.LENGTH_LONG);
                                break;
                            // Explains a location rejection by checking, in order: accepted but
                            // bypassable, no location available, distance beyond the radius (with
                            // distance and accuracy), and otherwise accuracy too low.
                            case LOCATION_RESTRICTED: {
                                LocationUtil.LocationRestrictionInfo restrictionInfo = LocationUtil.checkInsideRestrictedArea(lastLocation, DeviceSettings.getRestrictedLocations());
                                if (restrictionInfo.isAccepted() && restrictionInfo.isBypassable()) {
                                    toast = Toast.makeText(MainActivity.this, R.string.location_restricted, Toast.LENGTH_LONG);
                                    break;
                                } else if (!restrictionInfo.isLocationAvailable()) {
                                    toast = Toast.makeText(MainActivity.this, R.string.location_not_available_check_settings, Toast.LENGTH_LONG);
                                    break;
                                } else if (restrictionInfo.getDistance() > restrictionInfo.getRadius()) {
                                    toast = Toast.makeText(MainActivity.this, getString(R.string.location_away_from_restricted, restrictionInfo.getDistance(), restrictionInfo.getCurrentAccuracy()), Toast.LENGTH_LONG);
                                    break;
                                }
                                toast = Toast.makeText(MainActivity.this, R.string.location_accuracy_not_enough, Toast.LENGTH_LONG);
                            }
                            break;
                            // Picks a message from the extraction error type. Matcher error,
                            // spoofing and unlisted types show their own toast and return, and the
                            // remaining types fall to resMsg; every path here returns, so the
                            // outer toast.show is never reached.
                            case FAILED_TO_EXTRACT:
                                int resMsg = R.string.extraction_failed;
                                if (retVal.getReturnValue().getUnidentifiedEventlogView() != null && retVal.getReturnValue().getUnidentifiedEventlogView().getErrorEventType() != null)
                                    switch (retVal.getReturnValue().getUnidentifiedEventlogView().getErrorEventType()) {
                                        case BAD_OBJECT:
                                        case BAD_CONTRAST:
                                        case BAD_DYNAMIC_RANGE:
                                        case TOO_NOISY:
                                        case OCCLUSION:
                                        case BAD_EXPOSURE:
                                        case BAD_SHARPNESS:
                                        case BAD_POSE:
                                            resMsg = R.string.failed_to_identify_try_again;
                                            break;
                                        case BAD_LIGHTING:
                                            resMsg = R.string.failed_to_identify_try_lighting;
                                            break;
                                        case BIOMETRIC_MATCHER_ERROR:
                                            Toast.makeText(MainActivity.this, R.string.matching_server_error, Toast.LENGTH_LONG).show();
                                            return;
                                        case SPOOF_DETECTED:
                                            Toast.makeText(MainActivity.this, R.string.spoof_detected, Toast.LENGTH_LONG).show();
                                            return;
                                        case FAILED_TO_EXTRACT:
                                            break;
                                        default:
                                            Toast.makeText(MainActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
                                            return;
                                    }
                                Toast.makeText(MainActivity.this, resMsg, Toast.LENGTH_LONG).show();
                                return;
                            default:
                                toast = Toast.makeText(MainActivity.this, R.string.failed, Toast.LENGTH_LONG);
                                break;
                        }
                    }
                    toast.show();
                    break;
            }
        }

        /**
         * Offers self-enrollment only when ENABLE_SELF_ENROLLMENT is true. It is called after the
         * unidentified image upload when the status is NO_TEMPLATES_AVAILABLE.
         */
        private void showEnrollPrompt() {

            if (Boolean.parseBoolean(DeviceSettings.getDeviceSetting(SettingsKey.ENABLE_SELF_ENROLLMENT))) {
                showEnrollBiometricView(retVal.getReturnValue().getErrorEventId());
            }
        }

        /**
         * Runs the cancel call on a one-off executor. shutdown still lets the submitted task
         * finish, then frees the thread.
         */
        private void cancelLastEvent(Eventlog eventlog) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                performCancelLastEvent();
            });
            executor.shutdown();
        }

        /**
         * On success, the status icon and notification fall back to the previous event in
         * TempEventStore.lastEventlog and the current report is cleared. The toast reports either
         * outcome.
         */
        private void performCancelLastEvent() {

            NCheckResponse cancelEvent = DataService.cancelLastEvent();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cancelEvent.getStatusCode() == NCheckResponseStatus.SUCCESS) {

                        Eventlog eventlog = TempEventStore.lastEventlog;
                        if (eventlog != null && DeviceSettings.isPersonalRegistration()) {
                            updatePersonStatus(eventlog.getEventType());
                        }
                        NotificationUtil.checkAndUpdate(MainActivity.this, eventlog, SettingsUtil.isCheckOutNotificationEnabled(MainActivity.this));
                        TempEventStore.eventReport = null;
                    }
                    Toast.makeText(MainActivity.this, cancelEvent.getStatusCode() == NCheckResponseStatus.SUCCESS ? "Last event canceled!" : "Failed to cancel the last event!", Toast.LENGTH_LONG).show();

                }
            });
        }

        /**
         * Uploads on a separate executor so doInBackground does not wait for the image transfer.
         */
        private void updateUnidentifiedImage(long errorEventId, Bitmap bp) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                compressAndUploadUnidentifiedImage(bp, errorEventId);
            });
            executor.shutdown();
        }

        /**
         * Same pattern for the identified event's photo: doInBackground returns without waiting
         * for the upload.
         */
        private void updateEventlogImage(long id, Bitmap bp) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                compressAndUploadEventImage(bp, id);
            });
            executor.shutdown();
        }

        /**
         * Prepares the event photo with constant-size scaling, rotation and JPEG quality 30, then
         * attaches it to the event as face id data without a template.
         */
        private void compressAndUploadEventImage(Bitmap bitmap, long id) {
            long iUpdateStartTime = System.currentTimeMillis();
            bitmap = BitmapUtil.compressToConstantSize(bitmap);
            bitmap = BitmapUtil.rotate(bitmap, isFrontCamera ? -cameraOrientation : cameraOrientation);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
            byte[] imageData = byteArrayOutputStream.toByteArray();
            EventIdData eventIdData = new EventIdData();
            eventIdData.setPeripheral(DeviceSettings.getPeripheral(IdDataSubType.FACE));
            eventIdData.setIdDataSubType(IdDataSubType.FACE);
            eventIdData.setRawData(imageData);
            eventIdData.setTemplateData(null);
            DataService.setEventlogIdData(id, eventIdData);
            long iUpdateStopTime = System.currentTimeMillis();
            LoggerUtil.log(LOG_TAG, "Time takes to updateEventlogImage: " + (iUpdateStopTime - iUpdateStartTime));
        }

        /**
         * Prepares the unidentified photo with high-quality scaling and JPEG quality 80. After the
         * upload, a NO_TEMPLATES_AVAILABLE response triggers the enroll prompt on the UI thread,
         * so the snackbar appears only once the image has been sent.
         */
        private void compressAndUploadUnidentifiedImage(Bitmap bitmap, long id) {
            long iUpdateStartTime = System.currentTimeMillis();
            bitmap = BitmapUtil.compressToHQSize(bitmap);
            bitmap = BitmapUtil.rotate(bitmap, isFrontCamera ? -cameraOrientation : cameraOrientation);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] imageData = byteArrayOutputStream.toByteArray();

            // Logs the size in thousands of bytes; 85300 bytes logs as 85.
            LoggerUtil.log(LOG_TAG, "UnIdentified image size: " + (imageData.length / 1000) + " Kb");

            UnIdentifiedIdData unIdentifiedIdData = new UnIdentifiedIdData();

            unIdentifiedIdData.setPeripheral(DeviceSettings.getPeripheral(IdDataSubType.FACE));
            unIdentifiedIdData.setIdDataSubType(IdDataSubType.FACE);
            unIdentifiedIdData.setRawData(imageData);
            unIdentifiedIdData.setTemplateData(null);
            DataService.setUnIdentifiedIdData(id, unIdentifiedIdData);
            if (retVal.getStatusCode() == NCheckResponseStatus.NO_TEMPLATES_AVAILABLE) {
                runOnUiThread(() -> showEnrollPrompt());
            }

            LoggerUtil.log(LOG_TAG, "UnIdentified image uploaded!");
            long iUpdateStopTime = System.currentTimeMillis();
            LoggerUtil.log(LOG_TAG, "Time takes to updateUnidentifiedImage: " + (iUpdateStopTime - iUpdateStartTime));
        }
    }
}
