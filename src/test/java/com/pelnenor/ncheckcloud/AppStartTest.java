/*
 * Starts the app from its launcher under Robolectric with native graphics. It checks that a fresh
 * install reaches registration, that an interrupted permission request ends the splash screen, and
 * that a recreated title screen does not start anything again.
 */
package com.pelnenor.ncheckcloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelnenor.ncheckcloud.ui.RegisterDeviceActivity;
import com.pelnenor.ncheckcloud.ui.SplashActivity;
import com.pelnenor.ncheckcloud.ui.TitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The app's start from its launcher; README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherLeadsToRegistrationWhenNothingIsRegistered() {
		// Nothing is registered in a fresh Robolectric application, so the launcher path ends on
		// the registration screen.
		Activity screen = new AppHost().launch();
		assertTrue(String.valueOf(screen), screen instanceof RegisterDeviceActivity);
		assertTrue(screen.findViewById(R.id.btn_register).isShown());
	}

	@Test
	public void anInterruptedPermissionRequestEndsTheStartAndARestoredTitleDoesNotRouteAgain() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Empty arrays are what an interrupted request delivers, and the splash screen then
		// finishes.
		splash.onRequestPermissionsResult(1, new String[0], new int[0]);
		assertTrue(splash.isFinishing());

		// Launching first initializes MainController for this application before the title screen
		// is built on its own.
		new AppHost().launch();
		ActivityController<TitleActivity> title = Robolectric.buildActivity(TitleActivity.class).setup();
		assertNotNull(shadowOf(title.get()).getNextStartedActivityForResult());
		// After recreation the title screen has restored its state and starts nothing more.
		title.recreate();
		assertNull(shadowOf(title.get()).getNextStartedActivityForResult());
	}
}
