/*
 * Runs one-time app startup: settings helpers, a session reset, display parameters, then the
 * choice of connection parameters passed to DataService.
 */
package com.pelnenor.ncheckcloud.logic;

import android.content.Context;
import android.view.WindowManager;

import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.util.ConnectionParameters;
import com.pelnenor.ncheckcloud.util.AppSettings;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.FaceCropUtil;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

public class MainController {

	private static MainController instance;

	private MainController() {
	}

	public static void initialize(Context context) {
		// The instance is set before the setup steps, so every later call does nothing.
		if (instance == null) {
			instance = new MainController();
			
			// These initializers run first because the registration checks and parameter lookups
			// below read AppSettings and SettingsUtil.
			SettingsUtil.initialize(context);
			FaceCropUtil.initialize(context);
			AppSettings.initialize(context);
			MultifaceSession.resetSession();
			
			DeviceManager.setDisplayParameters(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
			
			ConnectionParameters connectionParameters;
			// A registered device that is not on V4 registration uses its device connection
			// parameters and writes them back into the settings. Any other case uses the stored
			// parameters.
			if (AppSettings.isRegistered() && !SettingsUtil.isV4Registration(context)) {
				connectionParameters = AppSettings.getDeviceConnectionParameters();
				AppSettings.updateConnectionParameters(context, connectionParameters);
			} else {
				connectionParameters = AppSettings.getConnectionParameters(context);
			}
						
			// DataService comes after the parameter choice because it receives the chosen
			// parameters.
			DataService.initialize(context, connectionParameters);	
			DeviceSettings.initialize(context);
		}
	}

}
