/*
 * Captures a face photo from a live camera preview and enrolls it with the server. resetCamera
 * opens the camera chosen by the saved facing setting, sets its orientation and its preview and
 * picture size, resizes the TextureView and starts the preview. Switching camera, changing
 * resolution and a configuration change each release the open camera and then call resetCamera
 * again. The capture button calls takePicture, and onPictureTaken hands the JPEG bytes to
 * UpdateImageTask, which rotates and crops the face off the main thread, enrolls it and reports
 * the outcome in a toast. isFrontCamera and cameraOrientation are shared by the camera setup and
 * that task.
 */
package com.pelnenor.ncheckcloud.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.CameraResolution;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.bo.AuthenticationError;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdDataSubType;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.ui.fragment.CameraResolutionDialogFragment;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.CameraUtil;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.FaceCropUtil;
import com.pelnenor.ncheckcloud.util.LoggerUtil;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

import java.io.IOException;
import java.util.List;

public class TemplateActivity extends AbstractNCheckActivity
		implements TextureView.SurfaceTextureListener, Camera.PictureCallback {

	/**
	 * Request code checked in onRequestPermissionsResult, where a grant reopens the camera.
	 */
	private static final int PERMISSIONS_REQUEST_CAMERA = 234;

	private static final String LOG_TAG = TemplateActivity.class.getSimpleName();

	/**
	 * Open camera, or null once released or when opening failed; each release path stops the
	 * preview, releases the camera and nulls this field so later null checks skip it.
	 */
	private Camera mCamera;
	private FloatingActionButton fab;
	private MediaPlayer mPlayer;
	/**
	 * Whether the selected camera faces front. getCamera and switchCurrentCamera rewrite it, and
	 * it selects the saved resolution and the rotation sign of a capture.
	 */
	private boolean isFrontCamera = true;
	/**
	 * Display orientation in degrees computed by resetCamera, reused to turn the captured image
	 * upright.
	 */
	private int cameraOrientation;
	private TextureView myTexture;

	/**
	 * Turns one captured JPEG into an enrollment request off the main thread and shows the result;
	 * a null result means no face was cut out.
	 */
	public class UpdateImageTask extends AsyncTask<byte[], Void, NCheckResponse<AuthenticationError>> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super .onPreExecute();

			progressDialog = new ProgressDialog(TemplateActivity.this);
			progressDialog.setTitle(getString(R.string.progress));
			progressDialog.setMessage(getString(R.string.updating_faces));
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected NCheckResponse<AuthenticationError> doInBackground(byte[]... params) {
			final byte[] bytes = params[0];
			final Bitmap fullBitmap = BitmapUtil.toBitmap(bytes);
			// Front-camera shots are turned by the negative orientation: with cameraOrientation
			// 90, a back-camera shot turns by 90 and a front-camera shot by -90.
			final Bitmap rotated = BitmapUtil.rotate(fullBitmap, isFrontCamera ? -cameraOrientation : cameraOrientation);
			final Bitmap croppedFace = FaceCropUtil.cropFace(rotated);
			if (croppedFace != null) {
				// The encoded crop is enrolled as a face of the device's person; the server's
				// answer picks the toast in onPostExecute.
				return DataService.enrollBiometric(IdDataSubType.FACE, BitmapUtil.toByteArray(croppedFace));
			} else {
				// Null tells onPostExecute that no face was found, which shows the no-faces toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(NCheckResponse<AuthenticationError> response) {
			super .onPostExecute(response);
			// Re-enables the capture button that takePhoto disabled, whatever the outcome.
			fab.setEnabled(true);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (response != null) {
				switch (response.getStatusCode()) {
				case SUCCESS:
					Toast.makeText(TemplateActivity.this, getString(R.string.successfully_added), Toast.LENGTH_LONG)
							.show();
					// Success closes the screen with RESULT_OK only in personal registration;
					// otherwise the screen stays open for further captures.
					if (DeviceSettings.isPersonalRegistration()) {
						setResult(RESULT_OK);
						finish();
					}
					break;
				case ERROR:
					// An ERROR without an error value shows no toast.
					if (response.getReturnValue() != null) {
						int templateMessageId;
						switch (response.getReturnValue()) {
						case DUPLICATE_FOUND:
							templateMessageId = R.string.face_is_matching_with_existing_user;
							break;
						case USER_NOT_FOUND:
							templateMessageId = R.string.user_not_found;
							break;
						case EXTRACTION_ERROR:
							templateMessageId = R.string.image_quality_too_low;
							break;
						// Error values not listed above fall back to the generic
						// enrollment-failure message.
						default:
							templateMessageId = R.string.failed_to_enroll;
							break;
						}
						Toast.makeText(TemplateActivity.this, getString(templateMessageId), Toast.LENGTH_LONG).show();
					}
					break;
				// A person who already has a template gets the same close rule as success in
				// personal registration.
				case ALREADY_HAVE_TEMPLATE:
					Toast.makeText(TemplateActivity.this, getString(R.string.user_already_have_template),
							Toast.LENGTH_LONG).show();
					if (DeviceSettings.isPersonalRegistration()) {
						setResult(RESULT_OK);
						finish();
					}
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(TemplateActivity.this, R.string.no_faces_detected, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Called from the shutter callback, so the sound plays at the moment of capture.
	 */
	private void playShutterSound() {
		mPlayer.start();
	}

	/**
	 * Saves the chosen size for the current facing, then releases the camera and reopens it
	 * through resetCamera before closing the dialog.
	 */
	private void applyCameraResolution(final CameraResolutionDialogFragment dialogFragment,
			final CameraResolution cameraResolution) {
		SettingsUtil.setCameraResolution(cameraResolution.getWidth(), cameraResolution.getHeight(), isFrontCamera);
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		resetCamera();
		dialogFragment.dismiss();
	}

	/**
	 * Does nothing while no camera is open. The button stays disabled until UpdateImageTask
	 * finishes, so a second capture cannot start from it meanwhile.
	 */
	private void takePhoto(View v) {
		if (mCamera == null) {
			return;
		}
		fab.setEnabled(false);
		// The raw callback is null, and the JPEG callback is this activity, which gets the bytes
		// in onPictureTaken.
		mCamera.takePicture(new Camera.ShutterCallback() {

			@Override
			public void onShutter() {
				playShutterSound();
			}
		}, null, this);
	}

	private void showResolutionDialog(View v) {
		if (mCamera == null) {
			return;
		}
		List<CameraResolution> resolutions = CameraUtil.getResolutions(mCamera.getParameters());
		CameraResolutionDialogFragment dialogFragment = new CameraResolutionDialogFragment();
		int[] currentResolution = SettingsUtil.getCamResolution(isFrontCamera);
		CameraResolution currentCameraResolution = new CameraResolution(currentResolution[0], currentResolution[1]);
		int resolutionIndex = resolutions.indexOf(currentCameraResolution);
		// indexOf returns -1 when the saved size is not among the camera's sizes, and the dialog
		// then preselects entry 0.
		dialogFragment.setCameraResolutions(resolutions, resolutionIndex > 0 ? resolutionIndex : 0, (CameraResolution resolution) -> applyCameraResolution(dialogFragment, resolution));
		dialogFragment.setCancelable(true);
		dialogFragment.show(getSupportFragmentManager(), "Select  camera resolution");
	}

	/**
	 * Finds the camera facing the way saved in the settings; falls back to the
	 * last camera found, or null when there is no camera
	 */
	private Pair<Camera.CameraInfo, Integer> getCamera() {
		// Stays null when the device reports no cameras; each loop pass replaces it, so a search
		// without a match returns the last camera.
		Pair<Camera.CameraInfo, Integer> camInfo = null;
		// One CameraInfo is reused for every index, so any pair built from it describes the last
		// camera read.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int foundCamera = -1;

		int numberOfCameras = Camera.getNumberOfCameras();
		int currentCamera = SettingsUtil.getCurrentCamera();

		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			// Set for every camera scanned, so without a match it ends describing the fallback
			// camera.
			isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			camInfo = new Pair<>(cameraInfo, i);

			if (currentCamera == cameraInfo.facing) {
				isFrontCamera = currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT;
				SettingsUtil.setCurrentCamera(cameraInfo.facing);
				foundCamera = i;
				break;
			}
		}

		// No camera faces the saved way, so the last camera's facing is saved. Example: saved
		// front with one back camera at index 0 returns (info, 0) and isFrontCamera false.
		if (foundCamera < 0) {
			SettingsUtil.setCurrentCamera(cameraInfo.facing);
			return camInfo;
		} else {
			return new Pair<>(cameraInfo, foundCamera);
		}
	}

	/**
	 * Same release-and-reopen sequence as the switch-camera menu item.
	 */
	private void onSwitchCameraClicked(View v) {
		switchCurrentCamera();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		resetCamera();
	}

	/**
	 * Opens the selected camera and sizes the preview to the current display
	 */
	private void resetCamera() {
		// Without camera permission nothing opens; a later grant reaches this method through
		// onRequestPermissionsResult.
		if (!CameraUtil.checkPermissions(this)) {
			LoggerUtil.log(LOG_TAG, "Permission not available");
			return;
		}
		try {
			LoggerUtil.log(LOG_TAG, "Resetting camera");
			Pair<Camera.CameraInfo, Integer> camInfo = getCamera();
			int cameraIndex = camInfo.second;
			Camera.CameraInfo sysCameraInfo = camInfo.first;

			mCamera = Camera.open(cameraIndex);

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			int rotation = display.getRotation();
			// Combines the sensor data from CameraInfo with the display rotation; the stored value
			// also rotates captures in UpdateImageTask.
			int orientation = CameraUtil.getCameraOrientation(sysCameraInfo, rotation);
			this.cameraOrientation = orientation;
			mCamera.setDisplayOrientation(orientation);

			Camera.Parameters params = mCamera.getParameters();

			Camera.Size previewSize = CameraUtil.getPreviewSize(params, isFrontCamera);

			int previewWidth = previewSize.width;
			int previewHeight = previewSize.height;

			params.setPreviewSize(previewWidth, previewHeight);
			// Picture size equals preview size, so the captured image has the proportions shown on
			// screen.
			params.setPictureSize(previewWidth, previewHeight);
			mCamera.setParameters(params);

			Point size = new Point();
			display.getSize(size);

			// Fits the preview size into the display size to get the view's width (x) and height
			// (y).
			Point segmentPoint = CameraUtil.getLayoutParameters(previewWidth, previewHeight, size.x, size.y);

			ViewGroup.LayoutParams textureViewLP = myTexture.getLayoutParams();
			textureViewLP.width = segmentPoint.x;
			textureViewLP.height = segmentPoint.y;
			myTexture.setLayoutParams(textureViewLP);

			try {
				// Reads the view's SurfaceTexture now, so the texture must already be available
				// for the preview to show.
				mCamera.setPreviewTexture(myTexture.getSurfaceTexture());
				mCamera.startPreview();
			} catch (IOException ioe) {
				// Preview is left stopped
				LoggerUtil.log(LOG_TAG, ioe.toString());
			}
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			LoggerUtil.log(LOG_TAG, "Cannot connect to camera service");
			LoggerUtil.log(LOG_TAG, e.toString());
		}
	}

	/**
	 * Picks the first camera facing opposite to the current one and saves its facing.
	 * isFrontCamera is rewritten for each camera checked, so with no opposite camera it ends
	 * matching the last one and nothing is saved.
	 */
	private void switchCurrentCamera() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		int numOfCameras = Camera.getNumberOfCameras();

		for (int i = 0; i < numOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if ((isFrontCamera && (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK))
					|| (!isFrontCamera && (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT))) {
				SettingsUtil.setCurrentCamera(cameraInfo.facing);
				isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				return;
			} else {
				isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super .onBackPressed();
	}

	/**
	 * Reopens the camera so the display orientation and the view size are recomputed for the new
	 * configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super .onConfigurationChanged(newConfig);

		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		resetCamera();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super .onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		// Keeps the screen on while the preview runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.add_faces));
		
		myTexture = findViewById(R.id.textureView);
		mPlayer = MediaPlayer.create(this, R.raw.shutter_sound);
		fab = findViewById(R.id.fab);
		FloatingActionButton fab2 = findViewById(R.id.fab2);
		FloatingActionButton cameraResolution = findViewById(R.id.fab_camera_resolution);
		fab.setOnClickListener(this::takePhoto);
		fab2.setOnClickListener(this::onSwitchCameraClicked);
		cameraResolution.setOnClickListener(this::showResolutionDialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.template_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_switch_camera) {
			switchCurrentCamera();
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}

			resetCamera();

			return true;
		}

		return super .onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super .onPause();
		// The camera is released here only while the texture is available;
		// onSurfaceTextureDestroyed also releases it when the surface goes away.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
		}

		if (myTexture.isAvailable() && mCamera != null) {
			LoggerUtil.log(LOG_TAG, "releasing the camera in on stop");
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The camera stops its preview after takePicture, so it is restarted here while the task
		// works on the bytes in the background.
		new UpdateImageTask().execute(data);
		mCamera.startPreview();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				resetCamera();
			} else {
				LoggerUtil.log(LOG_TAG, "Camera permission denied");
			}
		}
	}

	@Override
	protected void onResume() {
		super .onResume();
		// When the texture is not yet available, onSurfaceTextureAvailable opens the camera
		// instead.
		if (myTexture.isAvailable()) {
			resetCamera();
		}
	}

	@Override
	protected void onStart() {
		super .onStart();
		// Set here so onSurfaceTextureAvailable fires once the view's surface exists.
		myTexture.setSurfaceTextureListener(this);
	}

	// TextureView.SurfaceTextureListener methods
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		LoggerUtil.log(LOG_TAG, "Surface Texture Available");

		resetCamera();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		LoggerUtil.log(LOG_TAG, "onSurfaceTextureDestroyed");
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
