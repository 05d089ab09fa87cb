package app.ncheck.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.common.model.enums.RegistrationServerType;

import com.pelnenor.ncheckcloud.logic.communication.util.ConnectionParameters;

/**
 * initialize must be called before any other method, or the shared preferences fields are null.
 */
public class AppSettings2 {

	private static SharedPreferences.Editor editor;
	private static SharedPreferences preferences;

	public static String getClientKey() {
		// Defaults to "user" when no key has been stored.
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

	public static ConnectionParameters getDeviceConnectionParameters() {
		String username = preferences.getString("DEVICE_USERNAME", "");
		String password = preferences.getString("DEVICE_PASSWORD", "");
		return new ConnectionParameters("portal.example", true, username, password);
	}

	public static void initialize(Context ctx) {
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		editor = preferences.edit();
	}

	public static boolean isRegistered() {
		return preferences.getBoolean("IS_REGISTERED", false);
	}

	/**
	 * Null removes the key, so later reads fall back to the default.
	 */
	public static void setClientKey(String value) {
		SharedPreferences.Editor edit = preferences.edit();
		if (value != null) {
			edit.putString("CLIENT_KEY", value);
		} else {
			edit.remove("CLIENT_KEY");
		}

		// commit writes synchronously, unlike apply used for the event type.
		edit.commit();
	}

	/**
	 * Stored by enum name, so renaming an enum constant breaks values already saved.
	 */
	public static void setConnectedServer(RegistrationServerType serverType) {
		// The shared editor keeps its pending edits until committed, so the setters that use it
		// share one edit batch.
		editor.putString("CONNECTED_SERVER", serverType.name());
		editor.commit();
	}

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

	public static void setServerUrl(String serverUrl) {
		editor.putString("SERVER_URL", serverUrl);
		editor.commit();
	}

	public static void setUserBlocked(boolean LicenseAccepted) {
		editor.putBoolean("IS_USER_BLOCKED", LicenseAccepted);
		editor.commit();
	}

	public static void setUserName(String UserName) {
		editor.putString("USER_NAME", UserName);
		editor.commit();
	}

}
