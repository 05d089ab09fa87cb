package com.pelnenor.ncheckcloud;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The device's cameras under the host: they focus at once and their pictures are the face set in picture. */
@Implements(Camera.class)
public class FaceCamera extends ShadowCamera {
	public static byte[] picture;
	public static final List<Camera> opened = new ArrayList<>();
	/** The preview sizes ("WxH,...") of the cameras opened next, or null for the host's own. */
	public static String previewSizes;
	@RealObject
	private Camera camera;

	/** A front and a back camera, and a shutter sound that plays. */
	public static void install() {
		opened.clear();
		previewSizes = null;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
	}

	@Implementation
	protected static Camera open(int id) {
		Camera camera = ShadowCamera.open(id);
		if (previewSizes != null) {
			camera.getParameters().set("preview-size-values", previewSizes);
		}
		opened.add(camera);
		return camera;
	}

	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		new Handler(Looper.getMainLooper()).post(() -> invokeAutoFocusCallback(true, camera));
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		super.takePicture(shutter, raw, (data, camera) -> jpeg.onPictureTaken(picture, camera));
	}
}
