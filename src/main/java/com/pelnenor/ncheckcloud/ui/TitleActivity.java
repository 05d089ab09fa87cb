/*
 * Chooses the first screen at launch and keeps the app moving between the registration and main
 * screens. onPostCreate opens the personal screen for V4 registration, the main screen for a
 * registered device and the registration screen otherwise. When only the app is marked registered,
 * it first tries to recover the device from the server. onActivityResult routes by request code:
 * after registration it opens the personal or main screen or closes, and after a main screen it
 * closes on RESULT_CANCELED and reopens registration on any other result.
 */
package com.pelnenor.ncheckcloud.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnenor.ncheckcloud.util.AppSettings;

import com.pelnenor.ncheck_personal.ui.PersonalActivity;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.bo.Device;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceView;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.LoggerUtil;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

public class TitleActivity extends AppCompatActivity {

	private static final String LOG_TAG = TitleActivity.class.getSimpleName();
	/**
	 * Request codes that tell onActivityResult which screen has returned.
	 */
	private final static int REGISTER_ACTIVITY = 123;
	private final static int MAIN_ACTIVITY = 124;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case REGISTER_ACTIVITY:
				final Intent intent;
				// Checked on every return from registration, whatever its result code; with
				// neither V4 registration nor a registered device the app closes.
				if (SettingsUtil.isV4Registration(this)) {
					intent = new Intent(this, PersonalActivity.class);
					startActivityForResult(intent, MAIN_ACTIVITY);
				} else if (DeviceSettings.isRegistered()) {
					intent = new Intent(this, MainActivity.class);
					startActivityForResult(intent, MAIN_ACTIVITY);
				} else {
					finish();
				}
				break;
			case MAIN_ACTIVITY:
				// Backing out of the main screen gives RESULT_CANCELED and ends the app; any other
				// result code sends the user back to registration.
				if (resultCode == RESULT_CANCELED) {
					finish();
				} else {
					Intent registerIntent = new Intent(this, RegisterDeviceActivity.class);
					startActivityForResult(registerIntent, REGISTER_ACTIVITY);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_title);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A restored title screen has routed already; the started screen's result still comes here.
		if (savedInstanceState != null) {
			return;
		}
		Intent intent;
		int activity;

		if (SettingsUtil.isV4Registration(this)) {
			intent = new Intent(this, PersonalActivity.class);
			activity = MAIN_ACTIVITY;
		} else if (!DeviceSettings.isRegistered()) {
			if (AppSettings.isRegistered()) {
				// App registered but device not: fetches the device record, then sends this
				// device's local data under that id. Success stores the returned view and opens
				// the main screen; a failed status or an exception yields null and opens
				// registration.
				new AsyncTask<Void, Void, DeviceView>() {
					@Override
					protected void onPreExecute() {
						super .onPreExecute();
					}
	
					@Override
					protected DeviceView doInBackground(Void... params) {
						DeviceView result = null;
						final NCheckResponse<Device> response = DataService.getDevice();
						NCheckResponseStatus status = response.getStatusCode();
						if (status == NCheckResponseStatus.SUCCESS) {
							final Device device = response.getReturnValue();
							// The local device data takes the server's device id so the update
							// names the existing record.
							Device update = DeviceSettings.getDevice(true);
							update.setDeviceId(device.getDeviceId());
							try {
								NCheckResponse<DeviceView> updateResponse = DataService.updateDevice(update);
								if (updateResponse.getStatusCode() == NCheckResponseStatus.SUCCESS) {
									result = updateResponse.getReturnValue();
								}
							} catch(Exception e) {
								LoggerUtil.log(LOG_TAG, "Exception when getting device update: " , e);
							}
						}
						return result;
					}
	
					@Override
					protected void onPostExecute(final DeviceView deviceView) {
						super .onPostExecute(deviceView);
						if (deviceView != null) {
							DeviceSettings.registerDevice(TitleActivity.this, deviceView);
							Intent mainIntent = new Intent(TitleActivity.this, MainActivity.class);
							startActivityForResult(mainIntent, MAIN_ACTIVITY);
							// The app-level flag is cleared after the device is stored, so this
							// recovery branch is skipped while the flag stays false.
							AppSettings.setRegistered(false);
						} else {
							Intent registerIntent = new Intent(TitleActivity.this, RegisterDeviceActivity.class);
							startActivityForResult(registerIntent, REGISTER_ACTIVITY);
						}
					}
				}.execute();
				// Navigation happens in onPostExecute, so the shared startActivityForResult below
				// is skipped.
				return;
			} else {
				intent = new Intent(this, RegisterDeviceActivity.class);
				activity = REGISTER_ACTIVITY;
			}
		} else {
			intent = new Intent(this, MainActivity.class);
			activity = MAIN_ACTIVITY;
		}
		startActivityForResult(intent, activity);
	}
}
