/*
 * Keeps the app's settings in two preference stores. Most methods that take a Context read and
 * write a private file named by PREF_FILE_NAME, with keys taken from string resources: logging,
 * shutter sound, server URL and device credentials, camera choice and per-camera resolution,
 * external scanner component and power saving. The public key pair and the no-argument methods use
 * the default shared preferences instead, the latter with literal keys and through the static
 * preferences and editor fields, so initialize must run before any of them. Some of those setters
 * share the one cached editor while others open their own.
 */
package com.pelnenor.ncheckcloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Pair;

import app.common.model.enums.RegistrationServerType;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceView;
import com.pelnenor.ncheckcloud.logic.communication.util.ConnectionParameters;

import java.security.PublicKey;

/**
 * The suppression covers the android.hardware.Camera and PreferenceManager calls below, both
 * deprecated platform APIs.
 */
@SuppressWarnings("deprecation")
public class AppSettings {

	private static final String PREF_FILE_NAME = "NCheckCloudPref";

	/**
	 * Every Context-based getter and setter except getPublicKey and setPublicKey goes through this
	 * file; MODE_PRIVATE limits it to this app.
	 */
	private static SharedPreferences getSharedpreference(final Context context) {
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isDebuggingEnabled(final Context context) {
		return getSharedpreference(context).getBoolean(context.getString(R.string.enable_logging_key), false);
	}

	public static boolean isShutterSoundEnabled(final Context context) {
		return getSharedpreference(context).getBoolean(context.getString(R.string.capture_sound_key), true);
	}

	/**
	 * Returns the saved server URL, or the default when the key was never written; that same
	 * default is what makes isCloud return true.
	 */
	public static String getRemoteURL(final Context context) {
		final SharedPreferences sharedPrefs = getSharedpreference(context);
		return sharedPrefs.getString(context.getString(R.string.remote_url_key), "service.example");
	}

	/**
	 * Bundles URL, cloud flag and device credentials from the private file; credentials that were
	 * never saved come back as empty strings.
	 */
	public static ConnectionParameters getConnectionParameters(final Context context) {
		final SharedPreferences sharedPrefs = getSharedpreference(context);
		if (sharedPrefs.getString(context.getString(R.string.remote_url_key), "service.example") == null) {
			return null;
		}
		final String remoteURL = sharedPrefs.getString(context.getString(R.string.remote_url_key), "service.example");
		final String deviceUsername = sharedPrefs.getString(context.getString(R.string.device_username_key), "");
		final String devicePassword = sharedPrefs.getString(context.getString(R.string.device_password_key), "");
		final ConnectionParameters connectionParameters = new ConnectionParameters(remoteURL, isCloud(context),
				deviceUsername, devicePassword);
		return connectionParameters;
	}

	/**
	 * Cloud mode means the stored URL equals the default, ignoring case. An unset key reads as the
	 * default, so it gives true; any other saved URL gives false.
	 */
	public static boolean isCloud(final Context context) {
		final SharedPreferences sharedPrefs = getSharedpreference(context);
		final String remoteURL = sharedPrefs.getString(context.getString(R.string.remote_url_key), "service.example");
		final boolean isCloud = "service.example".equalsIgnoreCase(remoteURL);
		return isCloud;
	}

	/**
	 * Username, password and URL go into one editor and one commit, so all three are written
	 * together; device must not be null.
	 */
	public static void updateConnectionParameters(final Context context, final String url, final DeviceView device) {
		final SharedPreferences sharedPreferences = getSharedpreference(context);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(context.getString(R.string.device_username_key), device.getDeviceUsername());
		editor.putString(context.getString(R.string.device_password_key), device.getDevicePassword());
		editor.putString(context.getString(R.string.remote_url_key), url);
		editor.commit();
	}

	public static void updateConnectionParameters(final Context context, final ConnectionParameters connectionParameters) {
		final SharedPreferences sharedPreferences = getSharedpreference(context);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(context.getString(R.string.device_username_key), connectionParameters.getDeviceUsername());
		editor.putString(context.getString(R.string.device_password_key), connectionParameters.getDevicePassword());
		editor.putString(context.getString(R.string.remote_url_key), connectionParameters.getURL());
		editor.commit();
	}

	/**
	 * The width and height keys are format strings filled with the selected camera id, so each
	 * camera keeps its own resolution; {0, 0} comes back when nothing is saved for the current
	 * camera.
	 */
	public static int[] getCamResolution(final Context context) {
		final SharedPreferences sharedPrefs = getSharedpreference(context);
		int[] resolution = new int[2];
		int id = sharedPrefs.getInt(context.getString(R.string.camera_id_key), 0);
		resolution[0] = sharedPrefs.getInt(context.getString(R.string.resolution_width_key, id), 0);
		resolution[1] = sharedPrefs.getInt(context.getString(R.string.resolution_height_key, id), 0);
		return resolution;
	}

	/**
	 * Returns the info and index of the selected camera, or null when the device reports no
	 * cameras. A negative stored id is reset to 0 and saved with apply, which writes in the
	 * background.
	 */
	public static Pair<Camera.CameraInfo, Integer> getCurrentCamera(final Context context) {
		final SharedPreferences sharedPrefs = getSharedpreference(context);
		int cameraId = sharedPrefs.getInt(context.getString(R.string.camera_id_key), 0);
		Camera.CameraInfo info = null;
		if (Camera.getNumberOfCameras() > 0) {
			info = new Camera.CameraInfo();
			if (cameraId < 0) {
				cameraId = 0;
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putInt(context.getString(R.string.camera_id_key), 0);
				editor.apply();
			}
			Camera.getCameraInfo(cameraId, info);
			return new Pair<Camera.CameraInfo, Integer>(info, cameraId);
		}
		return null;
	}

	/**
	 * Falls back to front-facing when getCurrentCamera finds no camera.
	 */
	static int getCurrentCameraFacing(final Context context) {
		Pair<android.hardware.Camera.CameraInfo, Integer> p = getCurrentCamera(context);
		return p != null ? p.first.facing : Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * Falls back to 0 degrees when getCurrentCamera finds no camera.
	 */
	static int getCurrentCameraRotation(final Context context) {
		Pair<android.hardware.Camera.CameraInfo, Integer> p = getCurrentCamera(context);
		return p != null ? p.first.orientation : 0;
	}

	/**
	 * Writes under the keys of the currently selected camera, so a resolution meant for another
	 * camera must be set after switchCamera has changed the id.
	 */
	public static void setCameraResolution(final Context context, final int width, final int height) {
		final SharedPreferences sharedPrefs = getSharedpreference(context);
		int id = sharedPrefs.getInt(context.getString(R.string.camera_id_key), 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(context.getString(R.string.resolution_width_key, id), width);
		editor.putInt(context.getString(R.string.resolution_height_key, id), height);
		editor.commit();
	}

	/**
	 * Moves to the next camera index and wraps around: with two cameras, 0 becomes 1 and 1 becomes
	 * 0. With no cameras the id is saved back unchanged.
	 */
	public static void switchCamera(final Context context) {
		final SharedPreferences sharedPrefs = getSharedpreference(context);
		int id = sharedPrefs.getInt(context.getString(R.string.camera_id_key), 0);

		if (Camera.getNumberOfCameras() > 0) {
			id = (id + 1) % Camera.getNumberOfCameras();
		}
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(context.getString(R.string.camera_id_key), id);
		editor.commit();
	}

	/**
	 * Returns {class, package} only when both entries are set; if either is missing the result is
	 * null.
	 */
	public static String[] getExternalScannerParameters(final Context context) {
		String[] values = new String[] {
			getSharedpreference(context).getString(context.getString(R.string.external_scanner_cls), null),
			getSharedpreference(context).getString(context.getString(R.string.external_scanner_pkg), null)
		};
		if (values[0] != null && values[1] != null) {
			return values;
		}
		else {
			return null;
		}
	}

	public static boolean isInPowersavingMode(final Context context) {
		return getSharedpreference(context).getBoolean(context.getString(R.string.power_saving_mode_key), false);
	}

	/**
	 * The timeout is stored as a string; the default "600000" parses to 600000, and a non-numeric
	 * stored value throws NumberFormatException.
	 */
	public static int getPowerSavingModeTimeout(final Context context) {
		return Integer.parseInt(getSharedpreference(context).getString(context.getString(R.string.power_saving_mode_timeout_key), "600000"));
	}

	/**
	 * Reads from the default shared preferences, not the private file, and returns null when no
	 * encoded key is stored. The returned key reads its algorithm and format from the preferences
	 * each time they are asked for, and decodes the Base64 text into a new array on each
	 * getEncoded call.
	 */
	public static PublicKey getPublicKey(Context context) {
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String encoded = sharedPrefs.getString(context.getString(R.string.public_key_encoded), null);
		if (encoded == null) {
			return null;
		}
		return new PublicKey() {

			@Override
			public String getAlgorithm() {
				return sharedPrefs.getString(context.getString(R.string.public_key_algorithm), null);
			}

			@Override
			public byte[] getEncoded() {
				return Base64.decode(encoded, Base64.NO_WRAP);
			}

			@Override
			public String getFormat() {
				return sharedPrefs.getString(context.getString(R.string.public_key_format), null);
			}
		};
	}

	/**
	 * A null key removes only the encoded entry; format and algorithm stay stored, but
	 * getPublicKey then returns null because it checks the encoded entry alone. NO_WRAP here
	 * matches the decode flag in getPublicKey.
	 */
	public static void setPublicKey(Context context, PublicKey publicKey) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (publicKey == null) {
			editor.remove(context.getString(R.string.public_key_encoded));
		} else {
			editor.putString(context.getString(R.string.public_key_encoded), Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP));
			editor.putString(context.getString(R.string.public_key_format), publicKey.getFormat());
			editor.putString(context.getString(R.string.public_key_algorithm), publicKey.getAlgorithm());
		}
		editor.commit();
	}

	/**
	 * initialize must be called before the methods that use these two fields, or they are null.
	 */
	private static SharedPreferences.Editor editor;
	private static SharedPreferences preferences;

	/**
	 * Returns "user" when no client key is stored, including after setClientKey(null).
	 */
	public static String getClientKey() {
		return preferences.getString("CLIENT_KEY", "user");
	}

	public static long getCurrentUserEventType() {
		return preferences.getLong("CURRENT_USER_EVENT_TYPE", 0);
	}

	public static String getServerUrl() {
		String url = preferences.getString("SERVER_URL", null);
		if (url != null && !url.startsWith("https://") && !url.startsWith("http://")) {
			url = "https://" + url;
		}

		return url;
	}

	public static String getUserName() {
		return preferences.getString("USER_NAME", null);
	}

	/**
	 * The credentials come from the DEVICE_USERNAME and DEVICE_PASSWORD entries of the default
	 * preferences, not the resource keys of the private file; the URL is fixed and the cloud flag
	 * is always true.
	 */
	public static ConnectionParameters getDeviceConnectionParameters() {
		String username = preferences.getString("DEVICE_USERNAME", "");
		String password = preferences.getString("DEVICE_PASSWORD", "");
		return new ConnectionParameters("portal.example", true, username, password);
	}

	/**
	 * Caches the default preferences and one editor for the static methods; calling it again
	 * replaces both.
	 */
	public static void initialize(Context ctx) {
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		editor = preferences.edit();
	}

	public static boolean isRegistered() {
		return preferences.getBoolean("IS_REGISTERED", false);
	}

	/**
	 * Uses its own editor; null removes the entry, so getClientKey falls back to its default.
	 */
	public static void setClientKey(String value) {
		SharedPreferences.Editor edit = preferences.edit();
		if (value != null) {
			edit.putString("CLIENT_KEY", value);
		} else {
			edit.remove("CLIENT_KEY");
		}

		edit.commit();
	}

	/**
	 * Goes through the shared editor, so pending edits from every setter using it build up there
	 * and each commit writes all of them. serverType must not be null because name() is called on
	 * it.
	 */
	public static void setConnectedServer(RegistrationServerType serverType) {
		editor.putString("CONNECTED_SERVER", serverType.name());
		editor.commit();
	}

	/**
	 * apply updates the in-memory value at once and writes to disk in the background.
	 */
	public static void setCurrentUserEventType(long eventType) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("CURRENT_USER_EVENT_TYPE", eventType);
		editor.apply();
	}

	public static void setDeviceActivated(boolean activated) {
		editor.putBoolean("IS_DEVICE_ACTIVATED", activated);
		editor.commit();
	}

	public static void setDeviceFound(boolean found) {
		editor.putBoolean("IS_DEVICE_FOUND", found);
		editor.commit();
	}

	public static void setRegistered(boolean registered) {
		editor.putBoolean("IS_REGISTERED", registered);
		editor.commit();
	}

	/**
	 * Stored exactly as given; getServerUrl adds the scheme only when reading.
	 */
	public static void setServerUrl(String serverUrl) {
		editor.putString("SERVER_URL", serverUrl);
		editor.commit();
	}

	public static void setUserBlocked(boolean blocked) {
		editor.putBoolean("IS_USER_BLOCKED", blocked);
		editor.commit();
	}

	public static void setUserName(String userName) {
		editor.putString("USER_NAME", userName);
		editor.commit();
	}

}
