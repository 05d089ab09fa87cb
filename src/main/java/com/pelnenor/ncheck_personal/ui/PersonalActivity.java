/*
 * Runs the self check-in screen. It shows a camera preview, takes a photo, compresses and rotates
 * it, and sends it with the current location to a remote user service, which records a check-in or
 * check-out. onResume creates the service, starts loading the restricted-area list and the
 * thumbnail, and reopens the camera once the preview surface exists; it also starts fused location
 * updates. A capture goes from the capture button to autofocus, takePicture and onPictureTaken,
 * which either enrolls at once or checks the position against the loaded areas first, may ask for
 * a bypass comment, and then runs EnrollTask off the main thread. The camera, facing, flash flag,
 * restriction list and thumbnail are fields shared by these paths, and the capture button stays
 * disabled from a capture until enrollment finishes or the bypass dialog is cancelled.
 */
package com.pelnenor.ncheck_personal.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.user.service.UserService;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.bo.GeoLocation;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollmentStatusCode;
import com.pelnenor.ncheckcloud.logic.CameraResolution;
import com.pelnenor.ncheckcloud.logic.MultifaceSession;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventReport;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;
import com.pelnenor.ncheckcloud.logic.communication.bo.Eventlog;
import com.pelnenor.ncheckcloud.logic.communication.bo.LocationSource;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.logic.communication.bo.RestrictedLocation;
import com.pelnenor.ncheckcloud.logic.communication.bo.WorkHourSummary;
import com.pelnenor.ncheckcloud.store.TempEventStore;
import com.pelnenor.ncheckcloud.ui.AutohideBarActivity;
import com.pelnenor.ncheckcloud.ui.SettingsActivity;
import com.pelnenor.ncheckcloud.ui.fragment.CameraResolutionDialogFragment;
import com.pelnenor.ncheckcloud.ui.fragment.SelfEnrollFragment;
import com.pelnenor.ncheckcloud.util.AppSettings;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.CameraUtil;
import com.pelnenor.ncheckcloud.util.DateUtil;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.FaceCropUtil;
import com.pelnenor.ncheckcloud.util.LocationUtil;
import com.pelnenor.ncheckcloud.util.LocationUtil.LocationRestrictionInfo;
import com.pelnenor.ncheckcloud.util.LoggerUtil;
import com.pelnenor.ncheckcloud.util.NCheckLocation;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Acts as its own surface-texture listener, so opening and closing the camera follows the preview
 * surface. It is also the JPEG callback for takePicture, so captured bytes arrive in
 * onPictureTaken.
 */
@SuppressWarnings("Duplicates")
public class PersonalActivity extends AutohideBarActivity implements NavigationView.OnNavigationItemSelectedListener
        , TextureView.SurfaceTextureListener, Camera.PictureCallback {

    private static final String TAG = PersonalActivity.class.getSimpleName();
    private NavigationView navigationView;
    private CircleImageView headerImage;
    private TextView headerText;
    private TextView registrationToText;
    private TextureView previewTexture;
    /**
     * True when the camera chosen by getCamera or switchCurrentCamera faces front. It selects
     * which saved resolution is used and the sign of the rotation applied to captured images.
     */
    private boolean frontCamera = true;
    /**
     * The open camera, or null when none is open. Every path that reopens it stops the preview and
     * releases it first, then calls resetCamera.
     */
    private Camera camera;
    private boolean shutterSoundEnabled = false;
    private boolean cropFaceEnabled = false;
    private ImageView personStatusView;
    private UserService remoteService;
    private FloatingActionButton captureButton;
    private ImageView locationImage;
    private TextView locationText;
    private ScheduledExecutorService scheduler;
	private SpeedDialView speedDial;
	private SpeedDialActionItem flashOnItem;
	private SpeedDialActionItem flashOffItem;
	private SpeedDialActionItem switchCameraItem;
	private SpeedDialActionItem resolutionItem;
	private SpeedDialActionItem infoItem;
    private Timer pingTimer;
    private SelfEnrollFragment enrollFragment;
    private boolean flashEnabled = false;
    private TextView registrationModeText;
    private ImageView registrationModeImage;
    private ImageView registrationToImage;
    /**
     * Guards loadRestrictedLocations so a repeated resume does not start a second load while one
     * is running. It is cleared when the load finishes, whatever the result.
     */
    private boolean loadingRestrictions = false;
    /**
     * Null until the first successful load. A null or empty list makes onPictureTaken skip the
     * area check and enroll directly.
     */
    private List<RestrictedLocation> restrictedLocations = null;
    private com.google.android.gms.location.FusedLocationProviderClient locationClient;
    private com.google.android.gms.location.LocationCallback locationCallback;
	private boolean locationUpdatesActive;
	private Geocoder geocoder;
	/**
	 * Thumbnail fetched by loadThumbnail and attached to the person shown after a successful
	 * check. It stays null until that fetch succeeds.
	 */
	private byte[] photoBytes;
	/**
	 * Set by resetCamera from the sensor info and the display rotation. It is used both for the
	 * preview and to rotate each captured picture in EnrollTask.
	 */
	private int cameraOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView below, or the framework
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_personal);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        previewTexture = findViewById(R.id.texture_preview);
        findViewById(R.id.touch_layout).setOnClickListener(this::onDrawerToggleClicked);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        headerImage = headerView.findViewById(R.id.itemPersonImage);
        headerText = headerView.findViewById(R.id.headerText);
        registrationToText = findViewById(R.id.txt_registration_to);
        registrationModeText = findViewById(R.id.txt_registration_mode);
        registrationModeImage = findViewById(R.id.img_registration_mode);
        registrationToImage = findViewById(R.id.img_registration_to);
        locationImage = findViewById(R.id.img_location);
        locationText = findViewById(R.id.txt_location);
        Button updateButton = findViewById(R.id.footer_button);
        updateButton.setOnClickListener(this::onUpdateClicked);
        personStatusView = findViewById(R.id.image_person_status);
	    // One player is created here and shared by every capture through the click lambda below.
	    // takePicture only starts it when the shutter sound setting is on.
	    MediaPlayer shutter = MediaPlayer.create(this, R.raw.shutter_sound);
	    // Each speed-dial item gets a random id, but a selection is matched by comparing the item
	    // objects, not their ids.
	    Random rand = new Random(System.currentTimeMillis());

	    speedDial = findViewById(R.id.fab_menu);
	    switchCameraItem = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE)
			    , R.drawable.ic_switch_camera_white_24dp).create();

	    resolutionItem = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE), R.drawable.ic_aspect_ratio_white_24dp).create();

	    flashOnItem = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE), R.drawable.ic_flash_on_white_24dp).create();
	    flashOffItem = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE), R.drawable.ic_flash_off_white_24dp).create();
	    infoItem = new SpeedDialActionItem.Builder(rand.nextInt(Integer.MAX_VALUE), R.drawable.ic_info_outline_white_24dp).create();
	    speedDial.setOnActionSelectedListener(this::onSpeedDialActionSelected);
	    // Runs before any camera is open, so isFlashAvailable is false and the flash item is left
	    // out until resetCamera rebuilds the menu.
	    updateFloatingMenu();

        captureButton = findViewById(R.id.button_capture);
        captureButton.setOnClickListener(view -> onCaptureClicked(shutter, view));

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        locationUpdatesActive = false;
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        geocoder = new Geocoder(getApplicationContext(), Locale.US);
        // Fused location results land here. The latest fix is stored in LocationUtil, the address
        // lookup runs on its own thread because Geocoder blocks on I/O, and the indicator is
        // redrawn on the main thread.
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult.getLastLocation() != null) {
                    LoggerUtil.log(TAG, "Location update received");
                    LocationUtil.setLocation(locationResult.getLastLocation());
                    new Thread(this::reverseGeocode).start();
                }
                // Runs even when the result has no last location, so the indicator is redrawn from
                // whatever LocationUtil already holds.
                runOnUiThread(this::refreshLocationUi);
            }

            private void reverseGeocode() {
                try {
                    // Reads the stored best location rather than the fix just received, so it
                    // geocodes whatever LocationUtil holds at that moment. Only the first address
                    // line of the first match is kept.
                    List<Address> addresses = geocoder.getFromLocation(
                            LocationUtil.getCurrentBestLocation().getLatitude(),
                            LocationUtil.getCurrentBestLocation().getLongitude(), 1);
                    if ((addresses != null) && (addresses.size() > 0)) {
                        LocationUtil.setAddress(addresses.get(0).getAddressLine(0));
                    }
                } catch (IOException | NullPointerException e) {
                    LoggerUtil.log(TAG, e.toString());
                }
            }

            private void refreshLocationUi() {
                updateLocationUI();
            }
        };
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MultifaceSession.resetSession();
	}

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Intent intent;

        // Each branch starts an activity or finishes, then falls through to close the drawer.
        // About is the exception: it returns early and leaves the drawer open behind its dialog.
        switch (id) {
            case R.id.nav_personal_events:

                intent = new Intent(this, EventActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_preferences:

                intent = new Intent(this, SettingsActivity.class);
                intent.putExtra(
                        PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        SettingsActivity.GeneralPreferenceFragment.class.getName());
                intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                startActivity(intent);
                break;
            case R.id.nav_about:
                // versionName ends up null when no package info comes back, and empty when the
                // package lookup throws. Either value is formatted into the about message.
                String version;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo != null ? pInfo.versionName : null;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    version = "";
                }


                new AlertDialog.Builder(this).setIcon(R.drawable.logo).setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.about_message, version)).setCancelable(true)
                        .setOnCancelListener(dialog -> {
                        }).show();
                return true;
            case R.id.nav_reregister:
                // Passes RESULT_OK back to whatever started this activity for a result, then
                // closes this screen.
                setResult(RESULT_OK);
                finish();
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. If the result dialog is showing, it re-enables
        // capture, dismisses the dialog and leaves the screen. Only otherwise does the default
        // back handling run.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().findFragmentByTag("RESULT_TAG") != null) {
            captureButton.setEnabled(true);
            Fragment prev = getSupportFragmentManager().findFragmentByTag("RESULT_TAG");
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                df.dismiss();
            }
            finish();
        } else {
            super.onBackPressed();
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display rotation may have changed, so the camera is released and reopened;
        // resetCamera then works out the orientation and preview layout again.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        resetCamera();
    }

    @Override
    protected void onStop() {
        LoggerUtil.log(TAG, "OnStop");
        // The result dialog is dismissed so it is not left attached while the activity is stopped.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("RESULT_TAG");
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggerUtil.log(TAG, "OnStart");
        // Settings are read again on every start, so changes made in the settings screen apply
        // when the user returns.
        shutterSoundEnabled = SettingsUtil.isShutterSoundEnabled(this);
        cropFaceEnabled = SettingsUtil.isCropFaceEnabled(this);
        // With the listener set here, onSurfaceTextureAvailable opens the camera once the preview
        // surface exists. onResume covers the case where the surface already exists.
        previewTexture.setSurfaceTextureListener(this);
        schedulePingTask();
    }

    private void schedulePingTask() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoggerUtil.log(TAG, "OnPause");
        // Release happens only while the surface is still available. When the surface is already
        // gone, onSurfaceTextureDestroyed has released the camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        if (previewTexture.isAvailable() && camera != null) {
            LoggerUtil.log(TAG, "releasing the camera in on stop");
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
	    stopLocationUpdates();
        // A visible result dialog is closed so it does not stay up after the user leaves the
        // screen.
        if (enrollFragment != null && enrollFragment.isVisible()) {
            enrollFragment.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoggerUtil.log(TAG, "OnResume");
        // A new service object is made on every resume, and this also restarts the restriction and
        // thumbnail loads.
        initRemoteService();
        // If the surface is not ready yet, the camera opens later from onSurfaceTextureAvailable
        // instead.
        if (previewTexture.isAvailable()) {
            resetCamera();
        }
        if (pingTimer != null) {
            pingTimer.cancel();
        }

	    if (!locationUpdatesActive) {
		    startLocationUpdates();
	    }
        // Refreshes the header, status icon and menus from AppSettings each time the screen comes
        // back.
        resetRegistrationStatus();
    }

    /**
     * Opens the saved camera, sizes its preview and picture, applies flash and starts the preview
     * on the texture. Callers must release any previous camera first. Any failure, including no
     * camera being found, is only logged, and a failed open leaves the field unchanged. The menu
     * is rebuilt in every case.
     */
    private void resetCamera() {
        try {
            LoggerUtil.log(TAG, "Resetting camera");
            Pair<Camera.CameraInfo, Integer> cameraPair = getCamera();
            int cameraId = cameraPair.second;
            Camera.CameraInfo cameraInfo = cameraPair.first;
            camera = Camera.open(cameraId);

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            // The result depends on both the sensor mounting in cameraInfo and the current display
            // rotation, which is why a configuration change reopens the camera.
            cameraOrientation = CameraUtil.getCameraOrientation(cameraInfo, display.getRotation());

            camera.setDisplayOrientation(cameraOrientation);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = CameraUtil.getPreviewSize(parameters, frontCamera);
            int width = size.width;
            int height = size.height;
            parameters.setPreviewSize(width, height);
            // The picture size is set to the preview size, so the captured JPEG has the same
            // dimensions as the preview.
            parameters.setPictureSize(width, height);
	        // This must come after Camera.open, because isFlashAvailable queries the camera just
	        // opened. Flash is only ever switched on here, never explicitly off, so turning it off
	        // relies on reopening with fresh parameters.
	        if (flashEnabled && isFlashAvailable()) {
		        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
	        }

            camera.setParameters(parameters);

            Point screenSize = new Point();
            display.getSize(screenSize);

            // The texture view is resized to the dimensions CameraUtil derives from the preview
            // size and the screen size.
            Point resizeParams = CameraUtil.getLayoutParameters(width, height, screenSize.x, screenSize.y);

            ViewGroup.LayoutParams layoutParameters = previewTexture.getLayoutParams();
            layoutParameters.width = resizeParams.x;
            layoutParameters.height = resizeParams.y;
            previewTexture.setLayoutParams(layoutParameters);

            try {
                // A failure to start the preview is swallowed here, and the camera stays open
                // without a running preview.
                camera.setPreviewTexture(previewTexture.getSurfaceTexture());
                camera.startPreview();
            } catch (IOException ioe) {
                // Something bad happened
            }

        } catch (Exception e) {
            LoggerUtil.log(TAG, "Cannot connect to camera service");
            LoggerUtil.log(TAG, e.toString());
        }
        // Rebuilt after every open attempt, so the flash item appears only when the newly opened
        // camera supports flash.
        updateFloatingMenu();
    }
	/**
	 * Items are added again in a fixed order. One of the two flash items is shown, the one that
	 * toggles away from the current state, and neither is shown when no camera is open or it lacks
	 * FLASH_MODE_ON.
	 */
	private void updateFloatingMenu() {
		speedDial.clearActionItems();
		speedDial.addActionItem(switchCameraItem);
		speedDial.addActionItem(resolutionItem);
		if (isFlashAvailable()) {
			speedDial.addActionItem(flashEnabled ? flashOffItem : flashOnItem);
		}
		speedDial.addActionItem(infoItem);
    }

	/**
	 * Picks the first camera whose facing equals the saved one and saves that facing again. With
	 * no match, the last camera scanned is returned and its facing saved; for example, a saved
	 * front facing on a device with only a back camera gives that back camera. With zero cameras
	 * it returns null, and resetCamera then fails into its catch. frontCamera is overwritten for
	 * every camera scanned, so it ends up matching the camera returned.
	 */
	private Pair<Camera.CameraInfo, Integer> getCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		int selectedCamera = SettingsUtil.getCurrentCamera();
		Pair<Camera.CameraInfo, Integer> info_camId = null;
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			info_camId = new Pair<>(info, i);
			if (selectedCamera == info.facing) {
				frontCamera = selectedCamera == Camera.CameraInfo.CAMERA_FACING_FRONT;
				SettingsUtil.setCurrentCamera(info.facing);
				return new Pair<>(info, i);
			}
		}
		SettingsUtil.setCurrentCamera(info.facing);
		return info_camId;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		LoggerUtil.log(TAG, "Surface Texture Available");
		resetCamera();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		LoggerUtil.log(TAG, "onSurfaceTextureDestroyed");
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		// The preview stops when a picture is taken, so it is restarted before the bytes are
		// processed.
		this.camera.startPreview();
		// A non-empty restriction list routes through the area check. Otherwise the picture is
		// sent with no comment.
		if (restrictedLocations != null && !restrictedLocations.isEmpty()) {
			checkLocationAndEnroll(data);
		} else {
			new EnrollTask(getLocation(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
		}
	}

	/**
	 * Combines the stored best fix with the last reverse-geocoded address. It returns null when no
	 * fix is stored, and updateLocationUI then reports the source as not available.
	 */
	private NCheckLocation getLocation() {
		Location loc = LocationUtil.getCurrentBestLocation();
		NCheckLocation loc2 = null;
		if (loc != null) {
			String address = LocationUtil.getAddress();
			loc2 = new NCheckLocation(loc, address);
		}
		return loc2;
	}

	private void checkLocationAndEnroll(final byte[] data) {
		NCheckLocation location = getLocation();
		LocationRestrictionInfo info = LocationUtil.checkInsideRestrictedArea(location, restrictedLocations);
		// A location inside an area, or a restriction that cannot be bypassed, skips the dialog and
		// submits directly, so the server gives the verdict and the LOCATION_RESTRICTED branch explains it.
		if (info.isAccepted() || !info.isBypassable()) {
			new EnrollTask(location, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
		} else {
			// Reached only for a bypassable rejection. The title says whether the user is outside
			// the area or has no location at all.
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_location_restriction, null);
			TextView title = view.findViewById(R.id.txtUserTitle);
			TextView msg = view.findViewById(R.id.txtUserMessage);
			title.setText(info.isLocationAvailable() ? R.string.location_not_inside :
					R.string.location_not_available);
			msg.setText(R.string.enter_bypass_comment);

			// Buttons get null listeners here and real ones in the show listener, because the
			// default handlers would close the dialog even when the comment is empty.
			final AlertDialog dialog = new AlertDialog.Builder(this)
					.setPositiveButton(getString(R.string.msg_bypass), null)
					.setNegativeButton(getString(R.string.msg_cancel), null)
					.setView(view).create();
			// requestFeature has to run before the dialog is shown, so it sits between create and
			// show.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// The dialog can only be closed through its two buttons, so each exit either starts a
			// task or re-enables capture.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnShowListener(dialogInterface -> setupBypassButtons(location, data, dialog, dialogInterface));
			dialog.show();
		}
	}

	/**
	 * getButton only returns the buttons once the dialog is shown, so this runs from the show
	 * listener. Setting click listeners on the buttons directly replaces the dialog's own
	 * handlers, which would dismiss it.
	 */
	private void setupBypassButtons(NCheckLocation location, byte[] data, android.app.AlertDialog dialog, DialogInterface dialogInterface) {
		android.app.AlertDialog dialog_ = (android.app.AlertDialog) dialogInterface;
		Button bypassBtn = dialog_.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
		bypassBtn.setOnClickListener(view -> submitBypassComment(location, data, dialog, view));
		Button cancelBtn = dialog_.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
		cancelBtn.setOnClickListener(view -> cancelBypass(dialog, view));
	}

	private void submitBypassComment(NCheckLocation location, byte[] data, android.app.AlertDialog dialog, View view) {
		// The comment field is found through the button's root view, which is the dialog window,
		// since the inflated view is not kept.
		EditText edtComment = view.getRootView().findViewById(R.id.edtComment);
		// An empty comment keeps the dialog open with an error, and the capture button stays
		// disabled. Any non-empty text is sent as the bypass comment.
		if (edtComment.getText().length() > 0) {
			new EnrollTask(location, edtComment.getText().toString())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
			dialog.dismiss();
		} else {
			edtComment.setError(getString(R.string.enter_a_bypass_comment));
		}
	}

	/**
	 * Re-enables capture, because the disable in onCaptureClicked is otherwise only undone when an
	 * EnrollTask finishes.
	 */
	private void cancelBypass(android.app.AlertDialog dialog, View view) {
		captureButton.setEnabled(true);
		dialog.dismiss();
	}

	/**
	 * Prepares the captured image and calls verifyUser off the main thread behind a blocking
	 * progress dialog, then shows the result dialog or an error toast. A failed call's outcome
	 * travels from doInBackground to onPostExecute through statusCode and errorMessage. statusCode
	 * stays OK when no exception occurred.
	 */
	private class EnrollTask extends AsyncTask<byte[], Integer, TaskEnrollEventData> {
		private ProgressDialog progressDialog;
		private UserService.ResultCode statusCode = UserService.ResultCode.OK;
		private String errorMessage = null;
		private NCheckLocation location;
		private String comment;
		/**
		 * Stays null when no image bytes are passed, and is then sent as null.
		 */
		private byte[] compressedImage;

		EnrollTask(NCheckLocation location, String comment) {
			this.location = location;
			this.comment = comment;
		}

		@Override
		protected TaskEnrollEventData doInBackground(byte[]... params) {
			long startTime = System.currentTimeMillis();
			long total;
			if (params != null && params.length > 0 && params[0] != null) {
				LoggerUtil.log(TAG, "Actual Size: " + params[0].length);
				// The steps are decode, resize, then rotate. Front-camera pictures are turned by
				// the negative orientation; for example, an orientation of 270 gives -270 for the
				// front camera and 270 for the back one.
				Bitmap originalBitmap = BitmapUtil.toBitmap(params[0]);
				Bitmap bitMap = BitmapUtil.compressToConstantSize(originalBitmap, PersonalActivity.this);
				bitMap = BitmapUtil.rotate(bitMap, frontCamera ? -cameraOrientation : cameraOrientation);
				// A failed face crop falls back to the whole rotated image rather than failing the
				// check.
				if (cropFaceEnabled) {
					Bitmap faceBitmap = FaceCropUtil.cropFace(bitMap);
					if (faceBitmap != null) {
						bitMap = faceBitmap;
					} else {
						LoggerUtil.log(TAG, "Face crop failed!, Sending actual image");
					}
				}
				compressedImage = BitmapUtil.toCompressedByteArray(bitMap, PersonalActivity.this);
				// If compression returns null, the uncompressed bytes of the same bitmap are sent
				// instead.
				if (compressedImage == null) {
					LoggerUtil.log(TAG, "Compression failed!. Using original image");
					compressedImage = BitmapUtil.toByteArray(bitMap);
				}
				int initialSize = params[0].length;
				int delta = initialSize - compressedImage.length;

				// Efficiency is the integer percent saved. For example, 400000 bytes in and 100000
				// out gives 300000 * 100 / 400000 = 75. It goes negative if the output is larger
				// than the input.
				LoggerUtil.log(TAG, "Output  size:" + compressedImage.length + "\nEfficiency: " + delta * 100 / initialSize + "%");
				total = System.currentTimeMillis() - startTime;
				LoggerUtil.log(TAG, "Prepare Image:" + total);
				startTime = System.currentTimeMillis();
			}
			// These values are sent unchanged when no location is known: 1000 for both
			// coordinates, an empty address and zero altitude.
			double longitude = 1000;
			double latitude = 1000;
			String address = "";
			double altitude = 0;
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				altitude = location.getAltitude();
				address = location.getAddress();
			}
			try {
				// A ServiceException is the only failure path handled. Its code and message are
				// kept for onPostExecute, and null is returned.
				return remoteService.verifyUser(compressedImage, compressedImage, longitude, latitude, address, comment, altitude);
			} catch (UserService.ServiceException e) {
				errorMessage = e.getMessage();
				statusCode = e.getCode();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until the task finishes.
			progressDialog = new ProgressDialog(PersonalActivity.this);
			progressDialog.setTitle(getString(R.string.progress));
			progressDialog.setMessage(getString(R.string.verifying));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(TaskEnrollEventData result) {
			// Re-enabled first, so capture is possible again whatever the outcome.
			captureButton.setEnabled(true);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only EnrolledForEvent counts as success. The first event's id 1 maps to CHECKIN, and
			// any other id maps to CHECKOUT.
			if (result != null && result.getStatus() == TaskEnrollmentStatusCode.EnrolledForEvent) {
				Eventlog eventLog = new Eventlog();
				EventType type = result.getEvents().get(0).getEventId() == 1 ? EventType.CHECKIN : EventType.CHECKOUT;
				eventLog.setEventType(type);
				Person person = new Person();
				eventLog.setPerson(person);
				person.setFirstName(result.getUserName());
				person.setLastName("");
				// photoBytes is null while the thumbnail has not loaded, so the person can have no
				// thumbnail.
				person.setThumbnail(photoBytes);
				// The server timestamp is shifted by minus the local offset in seconds. For
				// example, a +05:30 zone gives 19800000 ms, which is 19800 s, so -19800 is added.
				// The offset itself is stored with the event.
				TimeZone tz = TimeZone.getDefault();
				long offsetMS = tz.getOffset(System.currentTimeMillis());
				long offsetSeconds = offsetMS / 1000;
				eventLog.setEventTime(DateUtil.YMDHMSS_FORMAT.format(DateUtil.addTime(result.getTimeStamp(), (int) offsetSeconds * -1)));
				eventLog.setEventTimeZone(offsetSeconds);
				// When present, the array is read at indexes 0, 1 and 2 for the summary. Null
				// means there is no summary.
				long[] workHours = result.getWorkHoursSec();
				WorkHourSummary workHourSummary = null;
				if (workHours != null) {
					workHourSummary = new WorkHourSummary(workHours[0], workHours[1], workHours[2]);
				}
				EventReport eventReport = new EventReport(eventLog, workHourSummary);
				// The report is stored in the shared static TempEventStore field before the result
				// dialog is shown, replacing any earlier report.
				TempEventStore.eventReport = eventReport;
				FragmentManager fragmentManager = getSupportFragmentManager();
				// The fragment is created once and reused for later results, so its dismiss
				// listener is added only once.
				if (enrollFragment == null) {
					enrollFragment = new SelfEnrollFragment();
					enrollFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle);
					SelfEnrollFragment.SelfEnrollListener listener = () -> dismissEnrollFragment();
					enrollFragment.addListener(listener);
				}
				enrollFragment.show(fragmentManager, "RESULT_TAG");
			} else if (!handleConnectionError(statusCode) && !handleAuthError(statusCode) && !handleInvalidServerResponse(statusCode)){
				LoggerUtil.log(TAG, "Mark attendance Error code: " + statusCode);
				Toast toast;
				// Codes without their own case fall to the default branch, which shows the message
				// carried by the service exception.
				switch (statusCode) {
					case CUSTOMER_BLOCKED:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_customer_account_is_restricted, Toast.LENGTH_LONG);
						break;
					case DEVICE_OR_USER_DISABLED:
					case USER_BLOCKED:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_operation_is_restricted, Toast.LENGTH_LONG);
						break;
					case DEVICE_DISABLED:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_user_device_is_blocked, Toast.LENGTH_LONG);
						break;
					case IMAGE_SIZE_EXCEEDS_LIMIT:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_image_size_exceed_the_limit, Toast.LENGTH_LONG);
						break;
					case BIOMETRIC_VERIFICATION_FAILED:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_biometric_verification_failed, Toast.LENGTH_LONG);
						break;
					case DEVICE_NOT_REGISTERED:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_device_registration_error, Toast.LENGTH_LONG);
						break;
					case FAILED_TO_EXTRACT:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_failed_to_identify_please_capture_with_enough_lighting, Toast.LENGTH_LONG);
						break;
					case INSUFFICIENT_EVENT_GAP:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_time_gap_between_user_events_is_too_close, Toast.LENGTH_LONG);
						break;
					case INVALID_CLIENT_TIME:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_time_difference_detected, Toast.LENGTH_LONG);
						break;
					case INVALID_DATA:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_server_did_not_accept_enrolled_data, Toast.LENGTH_LONG);
						break;
					case INVALID_PARAMETERS:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_no_templates_or_images_sent_by_client, Toast.LENGTH_LONG);
						break;
					case NO_BIOMETRIC_FOR_USER:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_user_biometric_has_not_been_enrolled, Toast.LENGTH_LONG);
						break;
					case NO_SHIFTS_ASSIGNED_FOR_USER:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_user_has_no_shifts_assigned_today, Toast.LENGTH_LONG);
						break;
					case RESTRICTED_TIME:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_current_time_is_restricted, Toast.LENGTH_LONG);
						break;
					case ALREADY_CHECKIN:
					case ALREADY_CHECKOUT:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_not_allowed_to_make_attendance_before_timeout, Toast.LENGTH_LONG);
						break;
					case LOCATION_RESTRICTED:
						// The message is worked out again against the restriction list loaded into this activity.
						LocationRestrictionInfo info = LocationUtil.checkInsideRestrictedArea(location, restrictedLocations);
						// The branches are tried in order: an accepted, bypassable position; no
						// position; a distance beyond the radius, with distance and accuracy in
						// the message; and otherwise, not enough accuracy.
						if (info.isAccepted() && info.isBypassable()) {
							toast = Toast.makeText(PersonalActivity.this, R.string.location_restricted, Toast.LENGTH_LONG);
						} else if (!info.isLocationAvailable()) {
							toast = Toast.makeText(PersonalActivity.this, R.string.location_not_available_check_settings, Toast.LENGTH_LONG);
						} else if (info.getDistance() > info.getRadius()) {
							toast = Toast.makeText(PersonalActivity.this, getString(R.string.location_away_from_restricted, info.getDistance(), info.getCurrentAccuracy()), Toast.LENGTH_LONG);
						} else {
							toast = Toast.makeText(PersonalActivity.this, R.string.location_accuracy_not_enough, Toast.LENGTH_LONG);
						}
						break;
					case UNSUPPORTED_MODALITY:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_modality_not_supported, Toast.LENGTH_LONG);
						break;
					case UNKNOWN:
						toast = Toast.makeText(PersonalActivity.this, R.string.msg_unknown_error, Toast.LENGTH_LONG);
						break;
					default:
						toast = Toast.makeText(PersonalActivity.this, errorMessage, Toast.LENGTH_LONG);
						break;
				}
				toast.show();
			}
			// The status icon is refreshed from the stored event type after both success and
			// failure.
			updatePersonStatus(AppSettings.getCurrentUserEventType());
			super.onPostExecute(result);
		}
	}

	/**
	 * Dismiss attendance status is displayed
	 * */
	private void dismissEnrollFragment() {
		enrollFragment.dismiss();
	}

	private void initRemoteService() {
		// ANDROID_ID identifies this device to the service. The string concatenation turns a null
		// lookup into the text "null" instead of passing null.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		remoteService = new UserService(this, deviceId + "");
		loadRestrictedLocations();
		loadThumbnail();
	}

	private void loadThumbnail() {
		// isBlocked is called before getPhoto. A ServiceException from either is logged and yields
		// null, which keeps the earlier photoBytes.
		new AsyncTask<Void, Void, byte[]>(){
			@Override
			protected byte[] doInBackground(Void... voids) {
				try {
				    remoteService.isBlocked();
				    return remoteService.getPhoto();
                } catch (UserService.ServiceException e) {
				    LoggerUtil.log(TAG, e.toString());
                    return null;
                }
			}

			@Override
			protected void onPostExecute(byte[] s) {
				super.onPostExecute(s);
				if (s != null) {
					photoBytes = s;
                }
			}
		}.execute();
	}

	/**
	 * Converts each GeoLocation from the service into a RestrictedLocation with its position,
	 * radius and bypass flag, while the guard keeps loads from overlapping.
	 */
	private void loadRestrictedLocations() {
		if (!loadingRestrictions) {
			loadingRestrictions = true;
			new AsyncTask<Void, Void, List<GeoLocation>>() {

				private UserService.ResultCode resultCode = UserService.ResultCode.OK;

				@Override
				protected List<GeoLocation> doInBackground(Void... params) {
					try {
						return remoteService.getRestrictedLocations();
					} catch (UserService.ServiceException e) {
						resultCode = e.getCode();
					}
					return null;
				}

				@Override
				protected void onPostExecute(List<GeoLocation> locations) {
					super.onPostExecute(locations);
					// On success, a null response becomes an empty list, meaning no restrictions.
					// On failure, the previous list is kept, and it may still be null.
					if (resultCode == UserService.ResultCode.OK) {
						List<RestrictedLocation> restrictedLocationList = new ArrayList<>();
						if (locations != null) {
							RestrictedLocation restrictedLocation;
							for (GeoLocation location : locations) {
								restrictedLocation = new RestrictedLocation();
								restrictedLocation.setLatitude(location.getLat());
								restrictedLocation.setLongitude(location.getLon());
								restrictedLocation.setAllowBypass(location.isAllowBypass());
								restrictedLocation.setRadius(location.getRestrictedRadius());
								restrictedLocationList.add(restrictedLocation);
							}
						}
						restrictedLocations = restrictedLocationList;
					} else if (!handleConnectionError(resultCode) && !handleAuthError(resultCode) && !handleInvalidServerResponse(resultCode)) {
						LoggerUtil.log(TAG, "Obtain restricted locations Error code: " + resultCode);
						String errorMessage;
						switch (resultCode) {
							case USER_NOT_FOUND:
							case DEVICE_NOT_REGISTERED:
								errorMessage = getString(R.string.msg_device_registration_error);
								break;
							case SERVER_ERROR:
								errorMessage = getString(R.string.msg_server_unknown_error);
								break;
							case UNKNOWN:
								errorMessage = getString(R.string.msg_unknown_error);
								break;
							default:
								errorMessage = getString(R.string.toast_msg_location_restriction_load_failed);
						}
						Toast.makeText(PersonalActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
					// The indicator is redrawn and the guard cleared whatever the outcome, so the
					// next resume can try again.
					updateLocationUI();
					loadingRestrictions = false;
				}
			}.execute();
		}
	}

	/**
	 * This helper and the two below each show a toast and return true only for their own codes.
	 * That lets callers chain them with &&, so the first match ends the chain.
	 */
	private boolean handleAuthError(UserService.ResultCode resultCode) {
		if ((resultCode == UserService.ResultCode.AUTHENTICATION_FAILED) || (resultCode == UserService.ResultCode.INVALID_DEVICE_AUTHENTICATION_DATA)) {
			Toast.makeText(PersonalActivity.this, R.string.msg_device_registration_error, Toast.LENGTH_LONG).show();
			return true;
		} else {
			return false;
		}
	}

	private boolean handleInvalidServerResponse(UserService.ResultCode resultCode) {
		if (resultCode == UserService.ResultCode.INVALID_SERVER_RESPONSE) {
			Toast.makeText(PersonalActivity.this, R.string.msg_invalid_server_response, Toast.LENGTH_LONG).show();
			return true;
		} else {
			return false;
		}
	}

	private boolean handleConnectionError(UserService.ResultCode resultCode) {
		if (resultCode == UserService.ResultCode.CONNECTION_FAILED) {
			Toast.makeText(PersonalActivity.this, R.string.msg_server_connectivity_failed, Toast.LENGTH_LONG).show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Chooses the location icon and text. With no position, it shows the not-fixed icon;
	 * unrestricted or accepted positions get green icons, bypassable rejections orange, and
	 * non-bypassable ones red. GPS fixes use the gps icons and other sources use the
	 * predefined-location ones.
	 */
	private void updateLocationUI() {
		NCheckLocation location = getLocation();
		LocationSource source;
		if (location == null) {
			source = LocationSource.NOT_AVAILABLE;
		} else {
			source = location.getLocationSource();
		}
		LocationRestrictionInfo info = LocationUtil.checkInsideRestrictedArea(location, restrictedLocations);
		if (!info.isLocationAvailable()) {
			locationImage.setImageResource(R.drawable.ic_gps_not_fixed_white_24dp);
			locationText.setText(R.string.location_not_available);
		} else if (!info.isRestricted()) {
			locationText.setText(R.string.not_restricted);
			int locResourceId = source == LocationSource.GPS ? R.drawable.ic_gps_fixed_green_24dp : R.drawable.ic_predefined_location_green_24;
			locationImage.setImageResource(locResourceId);
		} else {
			if (info.isAccepted()) {
				int locResourceId = source == LocationSource.GPS ? R.drawable.ic_gps_fixed_green_24dp : R.drawable.ic_predefined_location_green_24;
				locationImage.setImageResource(locResourceId);
			} else if (info.isBypassable()) {
				int locResourceId = source == LocationSource.GPS ? R.drawable.ic_gps_fixed_orange_24dp : R.drawable.ic_predefined_location_orange_24;
				locationImage.setImageResource(locResourceId);
			} else {
				int locResourceId = source == LocationSource.GPS ? R.drawable.ic_gps_fixed_red_24dp : R.drawable.ic_predefined_location_red_24;
				locationImage.setImageResource(locResourceId);
			}
			// Distances under 1000 are shown together with the accuracy. Larger ones are divided
			// by 1000.0, so 2500 becomes 2.5 in the kilometre text, which has no accuracy.
			if (info.getDistance() < 1000) {
				locationText.setText(getString(R.string.x_meters_away, info.getDistance(), info.getCurrentAccuracy()));
			} else {
				locationText.setText(getString(R.string.x_k_meters_away, info.getDistance() / 1000.0d));
			}
		}
	}

	/**
	 * 1 shows the check-in icon, 2 shows the check-out icon, and any other value hides the view.
	 */
	private void updatePersonStatus(long personStatus) {
        LoggerUtil.log(TAG, "Person status: " + personStatus);
		if (personStatus == 1) {
			personStatusView.setImageResource(R.drawable.ic_checkin);
			personStatusView.setVisibility(View.VISIBLE);
		} else if (personStatus == 2) {
			personStatusView.setImageResource(R.drawable.ic_checkout);
			personStatusView.setVisibility(View.VISIBLE);
		} else {
			personStatusView.setVisibility(View.GONE);
		}
	}

	/**
	 * False whenever no camera is open. Otherwise it is true only if the supported flash modes
	 * include FLASH_MODE_ON, and a null mode list counts as no flash.
	 */
	private boolean isFlashAvailable() {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null) {
				for (String mode : flashModes) {
					if (Camera.Parameters.FLASH_MODE_ON.equals(mode)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the header and status bar from AppSettings; the header image is always the default
	 * person icon. The menus are rebuilt too, so the flash item matches the current camera.
	 */
	private void resetRegistrationStatus() {
	    headerImage.setImageResource(R.drawable.ic_person_black_48dp);
        headerText.setText(AppSettings.getUserName());
        registrationToText.setText(AppSettings.getUserName());
        registrationToImage.setVisibility(View.VISIBLE);
		registrationModeText.setText(AppSettings.getServerUrl());
		registrationModeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_server_white_blackborder_24));
		LoggerUtil.log(TAG, "Updating person status");
		updatePersonStatus(AppSettings.getCurrentUserEventType());
		registrationToImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_white_blackborder_24dp));
		captureButton.setImageResource(R.drawable.ic_camera_alt_white_48dp);
		resetNavigationMenu();
        updateFloatingMenu();
    }

    /**
     * The events entry and the re-register entry are both made visible each time.
     */
    private void resetNavigationMenu() {
        Menu navigationMenu = navigationView.getMenu();
        MenuItem nav_personal_events = navigationMenu.findItem(R.id.nav_personal_events);
        navigationMenu.findItem(R.id.nav_reregister).setVisible(true);
        nav_personal_events.setVisible(true);
    }

    private void startLocationUpdates() {
	    // Missing Play services only shows a toast and the update request is still made; a missing
	    // permission shows a toast and makes no request, and the next resume tries again.
	    if (!LocationUtil.isGooglePlayServicesAvailable(this)) {
		    Toast.makeText(this, R.string.play_service_not_available, Toast.LENGTH_LONG).show();
	    }
	    LocationUtil.checkLocationProviderAvailability(this);
	    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		    Toast.makeText(this, R.string.location_permission_denied, Toast.LENGTH_LONG).show();
		    locationUpdatesActive = false;
		    return;
	    }

	    LoggerUtil.log(TAG, "Location request made" + new Date());
	    // Any earlier registration of the same callback is removed first, so repeated resumes do
	    // not register it twice. Looper.myLooper is the main looper here because this runs from
	    // onResume.
	    locationClient.removeLocationUpdates(locationCallback);
	    locationClient.requestLocationUpdates(LocationUtil.locationRequest, locationCallback, Looper.myLooper());
	    // Draws the indicator at once from the last stored fix instead of waiting for the first
	    // update.
	    updateLocationUI();
	}

	private void stopLocationUpdates() {
		locationClient.removeLocationUpdates(locationCallback);
	}

	/**
	 * Switch, flash on and flash off all release the camera and reopen it through resetCamera,
	 * because facing and flash mode are only applied on open. The resolution item does nothing
	 * while no camera is open and reaches the final return.
	 */
	private boolean onSpeedDialActionSelected(SpeedDialActionItem actionItem) {
		if (actionItem.equals(switchCameraItem)) {
			switchCurrentCamera();
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			resetCamera();
			speedDial.close();
			return false;
		} else if (actionItem.equals(resolutionItem) && camera != null) {
			List<CameraResolution> resolutionList = CameraUtil.getResolutions(camera.getParameters());
			CameraResolutionDialogFragment fragment = new CameraResolutionDialogFragment();
			int[] savedResolution = SettingsUtil.getCamResolution(frontCamera);
			CameraResolution currentResolution = new CameraResolution(savedResolution[0], savedResolution[1]);
			// indexOf depends on CameraResolution equality. A saved size that is not in the list
			// gives -1, which is clamped to 0 so the first entry is preselected.
			int currentResolutionIndex = resolutionList.indexOf(currentResolution);
			currentResolutionIndex = Math.max(currentResolutionIndex, 0);
			fragment.setCameraResolutions(resolutionList, currentResolutionIndex, (res) -> applyCameraResolution(fragment, res));
			fragment.setCancelable(true);
			fragment.show(getSupportFragmentManager(), "Select  camera resolution");
			speedDial.close();
			return false;
		} else if (actionItem.equals(flashOnItem)) {
			flashEnabled = true;
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			resetCamera();
			speedDial.close();
			return false;
		} else if (actionItem.equals(flashOffItem)) {
			// Turning flash off only reopens the camera. resetCamera sets no flash mode while
			// flashEnabled is false.
			flashEnabled = false;
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			resetCamera();
			speedDial.close();
			return false;
		} else if (actionItem.equals(infoItem)) {
			String url = AppSettings.getRemoteURL(this);
			// Opens the help page on the configured server over HTTPS in a browser.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + url + "/documentation/en/clients.html#title-face-capture-view")));
		}
		return false;
	}

	private void onCaptureClicked(MediaPlayer shutter, View v) {
		// No camera is open when resetCamera failed, so there is nothing to capture with.
		if (camera == null) {
			return;
		}
		// Stays disabled until EnrollTask finishes or the bypass dialog is cancelled, so a second
		// tap cannot start another capture in the meantime.
		captureButton.setEnabled(false);
		// The picture is taken once autofocus completes, whether or not focus succeeded.
		camera.autoFocus((success, camera) -> takePicture(shutter, success, camera));
	}

	/**
	 * Saves the size for the current facing, then reopens the camera through resetCamera, which
	 * takes its size from CameraUtil.getPreviewSize.
	 */
	private void applyCameraResolution(CameraResolutionDialogFragment fragment, CameraResolution res) {
		SettingsUtil.setCameraResolution(res.getWidth(), res.getHeight(), frontCamera);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		resetCamera();
		fragment.dismiss();
	}

	private void takePicture(MediaPlayer shutter, boolean focusSuccess, Camera camera) {
		// Uses the field rather than the callback's camera argument. The shutter callback plays
		// the sound only when enabled, no raw callback is set, and the JPEG goes to
		// onPictureTaken.
		this.camera.takePicture(shutterSoundEnabled ? shutter::start : null, null, PersonalActivity.this);
	}

	private void onUpdateClicked(View v) {
		updateApp();
	}

	/**
	 * Tries the store app's market URI first, and falls back to the web store page when no
	 * activity can handle that URI.
	 */
	private void updateApp() {
		final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	private void onDrawerToggleClicked(View v) {
		toggle();
	}

	/**
	 * Saves the facing of the first camera that faces the other way from the current one, and
	 * flips frontCamera. If there is none, nothing is saved and frontCamera keeps its value,
	 * because every camera scanned then faces the current way. The caller reopens the camera
	 * afterwards.
	 */
	private void switchCurrentCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (frontCamera && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				SettingsUtil.setCurrentCamera(info.facing);
				frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				return;
			} else if (!frontCamera && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				SettingsUtil.setCurrentCamera(info.facing);
				frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				return;
			}
			frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
	}

}
