/*
 * Hands the application context to MainController.initialize when the process starts, before any
 * activity is created.
 */
package com.pelnenor.ncheckcloud;

import android.app.Application;

import com.pelnenor.ncheckcloud.logic.MainController;

public class NCheckApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MainController.initialize(this);
	}
}
