package com.pelnenor.ncheckcloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnenor.ncheckcloud.AppHost;
import com.pelnenor.ncheckcloud.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterDeviceTest {

	private CloudServer server;
	private final AppHost app = new AppHost();

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private Activity register(int mode, String host, String token) {
		Activity screen = app.launch();
		((RadioButton) screen.findViewById(mode)).setChecked(true);
		((TextView) screen.findViewById(R.id.text_hostname)).setText(host);
		((TextView) screen.findViewById(R.id.txt_registration_token)).setText(token);
		screen.findViewById(R.id.btn_register).performClick();
		return screen;
	}

	@Test
	public void onPremisesServerIsTrustedThenTheDeviceRegisters() throws Exception {
		server = CloudServer.start(0);
		Activity screen = register(R.id.radio_local, "localhost:" + server.port(), "2BOB0001");
		app.follow(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_trust) != null);
		Dialog trust = ShadowDialog.getLatestDialog();
		trust.findViewById(R.id.btn_trust).performClick();
		assertTrue(app.follow(() -> app.top() instanceof MainActivity) instanceof MainActivity);
	}

	@Test
	public void wrongTokenShowsItsToastAndStays() throws Exception {
		server = CloudServer.start(0);
		Activity screen = register(R.id.radio_local, "localhost:" + server.port(), "2NOBODY1");
		app.follow(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_trust) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_trust).performClick();
		app.follow(() -> ShadowToast.getLatestToast() != null);
		assertEquals(screen.getString(R.string.invalid_token), ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof RegisterDeviceActivity);
	}

	@Test
	public void cloudTokenPrefixPicksTheRegistryHost() throws Exception {
		server = CloudServer.start(443);
		register(R.id.radio_cloud, "", "1ANN0001");
		assertTrue(app.follow(() -> app.top() instanceof MainActivity) instanceof MainActivity);
	}
}
