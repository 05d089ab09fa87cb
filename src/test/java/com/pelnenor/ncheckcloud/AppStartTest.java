package com.pelnenor.ncheckcloud;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenor.ncheckcloud.ui.RegisterDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start from its launcher; README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherLeadsToRegistrationWhenNothingIsRegistered() {
		Activity screen = new AppHost().launch();
		assertTrue(String.valueOf(screen), screen instanceof RegisterDeviceActivity);
		assertTrue(screen.findViewById(R.id.btn_register).isShown());
	}
}
