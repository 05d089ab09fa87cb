/*
 * Shows a live preview of one of the device cameras on a TextureView and lets the user switch
 * between front and back cameras, choose a capture resolution, and take a still picture.
 * resetCamera opens the camera, sets its orientation and size, resizes the texture view and starts
 * the preview. It runs when the surface texture becomes available, on resume, after a permission
 * grant, after a configuration change, and after a toggle or a resolution change. mCamera,
 * isFrontCamera and cameraOrientation are shared by these paths. The captured JPEG is rotated,
 * compressed into CameraStore.image, and the activity finishes with RESULT_OK.
 */
package com.pelnenor.ncheckcloud.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.CameraResolution;
import com.pelnenor.ncheckcloud.ui.fragment.CameraResolutionDialogFragment;
import com.pelnenor.ncheckcloud.ui.util.CameraStore;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.CameraUtil;
import com.pelnenor.ncheckcloud.util.LoggerUtil;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

import java.io.IOException;
import java.util.List;

public class CameraActivity extends AutohideBarActivity implements TextureView.SurfaceTextureListener, Camera.PictureCallback {
	private static final String LOG_TAG = CameraActivity.class.getSimpleName();
	/**
	 * Request code checked in onRequestPermissionsResult; only a result carrying this code can
	 * reopen the camera.
	 */
	private static final int PERMISSIONS_REQUEST_CAMERA = 234;
	private Camera mCamera;
	private TextureView myTexture;
	private FloatingActionButton fab;
	/**
	 * Display orientation computed by the last resetCamera; onPictureTaken reuses it to rotate the
	 * captured image.
	 */
	private int cameraOrientation;
	/**
	 * Facing of the camera in use; it selects which saved resolution applies and the sign of the
	 * capture rotation.
	 */
	private boolean isFrontCamera = true;

	/**
	 * Saves the chosen size under the current facing, then releases the open camera, because
	 * resetCamera reads the saved size only when it reopens. The dialog is dismissed only after
	 * the camera has been reopened.
	 */
	private void applyResolution(CameraResolutionDialogFragment cameraResolutionDialogFragment, CameraResolution cameraResolution) {
		SettingsUtil.setCameraResolution(cameraResolution.getWidth(), cameraResolution.getHeight(), isFrontCamera);
		if (mCamera != null) {
			// Call stopPreview() to stop updating the preview surface.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();

			// Release the camera so it can be reopened with the new resolution.
			mCamera.release();

			mCamera = null;
		}
		resetCamera();
		cameraResolutionDialogFragment.dismiss();
	}

	/**
	 * Returns the first camera whose facing matches the saved one, together with its index. If
	 * none matches, it returns the last camera examined and saves that camera's facing. With no
	 * cameras it returns null, and resetCamera's catch logs the failure.
	 */
	private Pair<Camera.CameraInfo, Integer> getCamera() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		int currentCamera = SettingsUtil.getCurrentCamera();
		Pair<Camera.CameraInfo, Integer> cameraPair = null;
		for (int iCameraIndex = 0; iCameraIndex < numberOfCameras; iCameraIndex++) {
			Camera.getCameraInfo(iCameraIndex, cameraInfo);
			// Set on every pass, so on the fallback path the flag reflects the last camera.
			isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			cameraPair = new Pair(cameraInfo, iCameraIndex);
			if (currentCamera == cameraInfo.facing) {
				isFrontCamera = currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT;
				SettingsUtil.setCurrentCamera(cameraInfo.facing);
				return new Pair(cameraInfo, iCameraIndex);
			}
		}
		SettingsUtil.setCurrentCamera(cameraInfo.facing);
		return cameraPair;
	}

	/**
	 * Disables the shutter button so a second tap cannot start another capture while this one is
	 * still pending.
	 */
	private void capturePicture(View view) {
		if (mCamera == null) {
			return;
		}
		fab.setEnabled(false);
		mCamera.takePicture(null, null, this);
	}

	private void showResolutionDialog(View view) {
		if (mCamera == null) {
			return;
		}
		List<CameraResolution> cameraResolutions = CameraUtil.getResolutions(mCamera.getParameters());
		CameraResolutionDialogFragment cameraResolutionDialogFragment = new CameraResolutionDialogFragment();
		int[] dimens = SettingsUtil.getCamResolution(isFrontCamera);
		// indexOf gives -1 when the saved size is not in the list, and the next line turns that
		// into 0, the first entry.
		int init = cameraResolutions.indexOf(new CameraResolution(dimens[0], dimens[1]));
		init = (init > 0) ? init : 0;
		cameraResolutionDialogFragment.setCameraResolutions(cameraResolutions, init, cameraResolution -> applyResolution(cameraResolutionDialogFragment,
				cameraResolution));
		cameraResolutionDialogFragment.setCancelable(true);
		cameraResolutionDialogFragment.show(getSupportFragmentManager(), "Select  camera resolution");
	}

	private void toggleCamera(View view) {
		// The setting is switched first, so getCamera inside resetCamera picks the new facing.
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
	 * Does nothing beyond logging without camera permission. Preview and picture share one size,
	 * so the captured image matches what the preview shows.
	 */
	private void resetCamera() {
		if (CameraUtil.checkPermissions(this)) {
			try {
				LoggerUtil.log(LOG_TAG, "Resetting camera");
				Pair<Camera.CameraInfo, Integer> cameraPair = getCamera();
				int cameraId = cameraPair.second;
				int cameraOrientation;
				Camera.CameraInfo cameraInfo = cameraPair.first;
				mCamera = Camera.open(cameraId);

				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();

				cameraOrientation = CameraUtil.getCameraOrientation(cameraInfo, display.getRotation());
				this.cameraOrientation = cameraOrientation;

				mCamera.setDisplayOrientation(cameraOrientation);
				Camera.Parameters parameters = mCamera.getParameters();
				Camera.Size previewSize = CameraUtil.getPreviewSize(parameters, isFrontCamera);

				int width = previewSize.width;
				int height = previewSize.height;

				parameters.setPreviewSize(width, height);
				parameters.setPictureSize(width, height);
				mCamera.setParameters(parameters);

				Point size = new Point();
				display.getSize(size);
				// Scales the preview size to fit the screen, so the texture view keeps the
				// camera's aspect ratio.
				Point layoutParams = CameraUtil.getLayoutParameters(width, height, size.x, size.y);
				ViewGroup.LayoutParams layoutParamsList = myTexture.getLayoutParams();
				layoutParamsList.width = layoutParams.x;
				layoutParamsList.height = layoutParams.y;
				myTexture.setLayoutParams(layoutParamsList);

				try {
					// Needs the texture's SurfaceTexture, which exists only once the view is
					// available, so onResume checks isAvailable before calling.
					mCamera.setPreviewTexture(myTexture.getSurfaceTexture());
					mCamera.startPreview();
				} catch (IOException e) {
					LoggerUtil.log(LOG_TAG, e.toString());
				}
			} catch (Exception e) {
				LoggerUtil.log(LOG_TAG, "Cannot connect to camera service");
				LoggerUtil.log(LOG_TAG, e.toString());
			}
		} else {
			LoggerUtil.log(LOG_TAG, "Permission not available");
		}
	}

	/**
	 * Picks the first camera facing opposite to the current one and saves it. If none exists, the
	 * setting is left as it was and the flag ends up matching the last camera scanned.
	 */
	private void switchCurrentCamera() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int iCameraIndex = 0; iCameraIndex < numberOfCameras; iCameraIndex++) {
			Camera.getCameraInfo(iCameraIndex, cameraInfo);
			if ((isFrontCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) || (!isFrontCamera &&
					cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
				SettingsUtil.setCurrentCamera(cameraInfo.facing);
				isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				break;
			} else {
				isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			}
		}
	}

	/**
	 * A rotation changes the display orientation and the screen size, so the camera is reopened to
	 * recompute both.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		myTexture = findViewById(R.id.texture_preview);
		fab = findViewById(R.id.fab);
		FloatingActionButton fabCameraResolution = findViewById(R.id.fab_camera_resolution);
		FloatingActionButton fab2 = findViewById(R.id.fab2);
		fab.setOnClickListener(this::capturePicture);
		fabCameraResolution.setOnClickListener(this::showResolutionDialog);
		fab2.setOnClickListener(this::toggleCamera);
	}

	/**
	 * A front camera's image is mirrored relative to the display, so its rotation is negated and
	 * wrapped. For example, 90 on the front camera becomes -90 and then 270, while 90 on the back
	 * camera stays 90.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (data != null) {
			int rotation;
			if (isFrontCamera) {
				rotation = cameraOrientation * -1;
			} else {
				rotation = cameraOrientation;
			}
			if (rotation < 0) {
				rotation = (rotation + 360) % 360;
			}
			CameraStore.image = BitmapUtil.compressImage(data, rotation);
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, R.string.capture_failed, Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Only a grant for the first permission reopens the camera; a denial is only logged.
	 */
	@Override
	public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults) {
		switch (permissionRequestCode) {
			case PERMISSIONS_REQUEST_CAMERA:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					resetCamera();
				} else {
					LoggerUtil.log(LOG_TAG, "Camera permission denied");
				}
				break;
		}
	}

	/**
	 * Releases the camera while the activity is not visible so other apps can open it. onResume or
	 * the surface callback reopens it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myTexture.isAvailable()) {
			resetCamera();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart, so a texture that becomes available after resume still triggers
		// resetCamera.
		myTexture.setSurfaceTextureListener(this);

	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		LoggerUtil.log(LOG_TAG, "Surface Texture Available");
		resetCamera();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	/**
	 * Returning true tells the TextureView to release the SurfaceTexture itself after the camera
	 * has stopped using it.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		LoggerUtil.log(LOG_TAG, "onSurfaceTextureDestroyed");
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
