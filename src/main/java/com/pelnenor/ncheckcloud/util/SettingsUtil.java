/*
 * Reads and writes app settings in the default SharedPreferences. Most keys are string resources
 * looked up through the passed Context. The camera keys are the constants below. initialize must
 * run before any other method, because every method uses the static sharedPreferences it sets.
 * Writes use commit, except setPredefinedLocation, which uses apply.
 */
package com.pelnenor.ncheckcloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import app.common.model.enums.RegistrationServerType;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.bo.LocationSource;

public class SettingsUtil {

  private static final String BACK_RESOLUTION_W = "BACK_RESOLUTION_WIDTH";
  private static final String BACK_RESOLUTION_H = "BACK_RESOLUTION_HEIGHT";
  private static final String FRONT_RESOLUTION_W = "FRONT_RESOLUTION_WIDTH";
  private static final String FRONT_RESOLUTION_H = "FRONT_RESOLUTION_HEIGHT";
  private static final String CAMERA_FACING = "CAMERA_FACING";
  /**
   * Null until initialize runs. Any getter or setter called before that throws
   * NullPointerException.
   */
  private static SharedPreferences sharedPreferences;

  public static void initialize(Context context) {
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static boolean isDebuggingEnabled(Context context) {
    return sharedPreferences.getBoolean(context.getString(R.string.enable_logging_key), false);
  }

  public static String getAuthenticationMode(Context context) {
    return sharedPreferences.getString(context.getString(R.string.authentication_mode_key), "ncheck_face");
  }

  public static boolean isV4Registration(Context context) {
    // When nothing is stored, the default is CloudServer, so this method returns false. An unknown
    // stored name makes valueOf throw IllegalArgumentException.
    String serverTypeName = sharedPreferences.getString(context.getString(R.string.app_v4_key), RegistrationServerType.CloudServer.name());
    RegistrationServerType serverType = RegistrationServerType.valueOf(serverTypeName);
    return serverType == RegistrationServerType.StandardServer;
  }

  public static boolean isLocationSettingsExplicitlyDenied(Context context) {
    return sharedPreferences.getBoolean(context.getString(R.string.location_settings_explicit_denial_key), false);
  }

  public static int getCompressQuality(Context context) {
    String quality = sharedPreferences.getString(context.getString(R.string.capture_quality_key),
        context.getString(R.string.capture_quality_default_key));
    // The quality is stored as a string, so a non-numeric value throws NumberFormatException here.
    return Integer.parseInt(quality);
  }

  public static boolean isShutterSoundEnabled(Context context) {
    return sharedPreferences.getBoolean(context.getString(R.string.capture_sound_key), true);
  }

  public static boolean isCropFaceEnabled(Context context) {
    return sharedPreferences.getBoolean(context.getString(R.string.crop_face_key), true);
  }

  public static int getCurrentCamera() {
    // Without a saved value, the front camera is used.
    return sharedPreferences.getInt(CAMERA_FACING,
        Camera.CameraInfo.CAMERA_FACING_FRONT);
  }

  public static void setCurrentCamera(int cameraFacing) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(CAMERA_FACING, cameraFacing);
    // commit writes to disk synchronously before returning.
    editor.commit();
  }

  public static int[] getCamResolution(boolean front) {
    // An unset key reads as 0, so {0, 0} means no resolution has been saved for that camera.
    int w = sharedPreferences.getInt(front ? FRONT_RESOLUTION_W
        : BACK_RESOLUTION_W, 0);
    int h = sharedPreferences.getInt(front ? FRONT_RESOLUTION_H
        : BACK_RESOLUTION_H, 0);
    return new int[] { w, h };
  }

  public static void setCameraResolution(int w, int h, boolean front) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(front ? FRONT_RESOLUTION_W : BACK_RESOLUTION_W, w);
    editor.putInt(front ? FRONT_RESOLUTION_H : BACK_RESOLUTION_H, h);
    editor.commit();
  }

  public static boolean isCheckOutNotificationEnabled(Context context) {
    return sharedPreferences.getBoolean(context.getString(R.string.checkout_notification), false);
  }

  public static void setRegistrationMode(Context context, boolean v4) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // true maps to StandardServer, which isV4Registration reports as true. false maps to
    // CloudServer.
    editor.putString(context.getString(R.string.app_v4_key), v4 ? RegistrationServerType.StandardServer.name() : RegistrationServerType.CloudServer.name());
    editor.commit();
  }

  public static void setCheckoutNotificationFalse(Context context) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(context.getString(R.string.checkout_notification), false);
    editor.commit();
  }

  public static void setLocationSettingsExplicitlyDenied(Context context, boolean value) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(context.getString(R.string.location_settings_explicit_denial_key), value);
    editor.commit();
  }

  public static NCheckLocation getPredefinedLocation(Context context) {
    // Float.MAX_VALUE is the "no location" marker: it fails the range check below, so the method
    // returns null.
    float lat = sharedPreferences.getFloat(context.getString(R.string.predefined_lat_key), Float.MAX_VALUE);
    float lon = sharedPreferences.getFloat(context.getString(R.string.predefined_lon_key), Float.MAX_VALUE);
    String addr = sharedPreferences.getString(context.getString(R.string.predefined_addr_key), "");
    // Only valid coordinates pass. For example lat 45.5 and lon 12.3 give a location, but lon 200
    // gives null.
    if (lat <= 90 && lat >= -90 && lon <= 180 && lon >= -180) {
      return new NCheckLocation(lat, lon, 0, addr, LocationSource.PREDEFINED);
    }
    return null;
  }

  public static void setPredefinedLocation(Context context, NCheckLocation location) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (location == null) {
      // Clearing writes only the latitude marker. That is enough for getPredefinedLocation to
      // return null, but the old longitude and address stay stored.
      editor.putFloat(context.getString(R.string.predefined_lat_key), Float.MAX_VALUE);
    } else {
      editor.putFloat(context.getString(R.string.predefined_lat_key), location.getLatitude());
      editor.putFloat(context.getString(R.string.predefined_lon_key), location.getLongitude());
      editor.putString(context.getString(R.string.predefined_addr_key), location.getAddress());
    }
    // apply updates memory at once and writes to disk in the background, unlike the commit used by
    // the other setters.
    editor.apply();
  }

}
