/*
 * Drives device registration against a local CloudServer. The tests cover on-premises and cloud
 * tokens, a v4 host without https, an unknown token and a registration left under older keys. They
 * also cover re-registering from the drawer, server discovery for both options and scanning the
 * token as a barcode. Each test that needs the server starts it itself, and @After stops it if one
 * was set. registerInCloud fills the form for the cloud option, presses register and returns what
 * follow yields for MainActivity on top.
 */
package com.pelnenor.ncheckcloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnenor.ncheckcloud.AppHost;
import com.pelnenor.ncheckcloud.FaceCamera;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.material.navigation.NavigationView;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.util.ConnectionParameters;
import com.pelnenor.ncheckcloud.util.AppSettings;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.barcode.BarcodeTrackerFactory;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterDeviceTest {

	private CloudServer server;
	@Rule
	public final AppHost app = new AppHost();

	@After
	public void stopServer() {
		// Tests such as the v4 https check never start a server, so the field can still be null
		// here.
		if (server != null) {
			server.stop();
		}
	}

	private Activity registerInCloud(String token) {
		Activity screen = app.launch();
		((RadioButton) screen.findViewById(R.id.radio_cloud)).setChecked(true);
		((TextView) screen.findViewById(R.id.txt_registration_token)).setText(token);
		screen.findViewById(R.id.btn_register).performClick();
		return app.follow(() -> app.top() instanceof MainActivity);
	}

	@Test
	public void onPremisesServerIsTrustedThenTheDeviceRegisters() throws Exception {
		server = CloudServer.start(0);
		// The default context is captured before registering so that assertSame can prove the very
		// same instance is still the default afterwards, not just an equal one.
		SSLContext platform = SSLContext.getDefault();
		app.registerOnPremises(server.port(), "2BOB0001");
		assertTrue(app.follow(() -> app.top() instanceof MainActivity) instanceof MainActivity);
		// Fetching and pinning the server's certificate leaves the process-wide TLS trust as it was.
		assertSame(platform, SSLContext.getDefault());
		// A stored view that an update left without peripherals and settings still starts.
		SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("NCheckCloudPref", Context.MODE_PRIVATE);
		// getString gives null when nothing was stored, and parseString would then fail, so the
		// successful registration above is a precondition.
		JsonObject view = JsonParser.parseString(stored.getString("REGISTERED_DEVICE_VIEW", null)).getAsJsonObject();
		view.remove("deviceSettings");
		view.getAsJsonObject("device").remove("peripherals");
		// commit rather than apply writes the altered JSON before the relaunch reads it.
		stored.edit().putString("REGISTERED_DEVICE_VIEW", view.toString()).commit();
		app.launch();
		assertTrue(app.follow(() -> app.top() instanceof MainActivity) instanceof MainActivity);
	}

	@Test
	public void v4HostWithoutHttpsIsRefused() {
		Activity screen = app.launch();
		((RadioButton) screen.findViewById(R.id.radio_v4)).setChecked(true);
		TextView host = screen.findViewById(R.id.text_hostname);
		host.setText("http://localhost:8443");
		screen.findViewById(R.id.btn_register).performClick();
		// String.valueOf turns a missing error into the text "null", so a host accepted without
		// error fails the comparison instead of throwing.
		assertEquals(screen.getString(R.string.invalid_https_url), String.valueOf(host.getError()));
	}

	@Test
	public void wrongTokenShowsItsToastAndStays() throws Exception {
		server = CloudServer.start(0);
		Activity screen = app.registerOnPremises(server.port(), "2NOBODY1");
		assertEquals(screen.getString(R.string.invalid_token), ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof RegisterDeviceActivity);
	}

	@Test
	public void cloudTokenPrefixPicksTheRegistryHost() throws Exception {
		server = CloudServer.start(443);
		assertTrue(registerInCloud("1ANN0001") instanceof MainActivity);
		// The remote URL saved from this cloud token must be the registry host, not the local
		// server's address.
		assertEquals("regional.registry.example", AppSettings.getRemoteURL(app.top()));
	}

	@Test
	public void olderRegistrationIsRecoveredFromTheServer() throws Exception {
		server = CloudServer.start(443);
		// A real cloud registration first yields credentials the server accepts, which are then
		// written under the older keys.
		ConnectionParameters device = AppSettings.getConnectionParameters(registerInCloud("2BOB0001"));
		// As an older version left it: the device's credentials in AppSettings, no registration of this one.
		Application application = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("IS_REGISTERED", true)
				.putString("DEVICE_USERNAME", device.getDeviceUsername()).putString("DEVICE_PASSWORD", device.getDevicePassword()).commit();
		// Clearing NCheckCloudPref removes what the current registration stored, leaving the older
		// keys in the default preferences.
		application.getSharedPreferences("NCheckCloudPref", Context.MODE_PRIVATE).edit().clear().commit();
		app.launch();
		assertTrue(app.follow(() -> app.top() instanceof MainActivity) instanceof MainActivity);
		// The recovered state is split: DeviceSettings must report registered and AppSettings must
		// not, so writing the recovery to AppSettings fails here.
		assertTrue(DeviceSettings.isRegistered());
		assertFalse(AppSettings.isRegistered());
	}

	@Test
	public void drawerReRegisterReturnsToRegistration() throws Exception {
		server = CloudServer.start(0);
		app.registerOnPremises(server.port(), "2BOB0001");
		MainActivity main = (MainActivity) app.follow(() -> app.top() instanceof MainActivity);
		NavigationView drawer = main.findViewById(R.id.nav_view);
		// The drawer's listener is called directly with the menu item, so no drawer opening or
		// click dispatch is involved.
		main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_reregister));
		assertTrue(app.follow(() -> app.top() instanceof RegisterDeviceActivity) instanceof RegisterDeviceActivity);
	}

	@Test
	public void searchFillsTheHostFromDiscovery() throws Exception {
		server = CloudServer.start(0, 35891, 35892);
		Activity screen = app.launch();
		TextView host = screen.findViewById(R.id.text_hostname);
		// Emptying the field first means the follow condition, a non-empty host, holds only once
		// discovery has filled it.
		host.setText("");
		screen.findViewById(R.id.btn_search_server).performClick();
		app.follow(() -> host.getText().length() > 0);
		assertEquals("127.0.0.1:" + server.port(), host.getText().toString());
		((RadioButton) screen.findViewById(R.id.radio_v4)).setChecked(true);
		host.setText("");
		screen.findViewById(R.id.btn_search_server).performClick();
		app.follow(() -> host.getText().length() > 0);
		assertEquals("127.0.0.1:" + server.port(), host.getText().toString());
	}

	@Test
	@Config(shadows = FaceCamera.class)
	public void scannedTokenFillsTheTokenField() throws Exception {
		FaceCamera.install();
		Activity screen = app.launch();
		screen.findViewById(R.id.btn_barcode).performClick();
		Activity scanner = app.follow(() -> app.top() instanceof BarcodeCaptureActivity);
		// Play services' detector is absent under the host: it says so, and its tracker hands on what it finds.
		TextView status = scanner.findViewById(R.id.camera_status);
		assertEquals(scanner.getString(R.string.barcode_not_available), status.getText().toString());
		// The preview takes the largest size of a picture size's aspect ratio.
		FaceCamera.previewSizes = "1920x1080,640x480";
		TextureView texture = scanner.findViewById(R.id.texture_preview);
		SurfaceTexture surface = new SurfaceTexture(0);
		texture.setSurfaceTexture(surface);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 640);
		// The size is read from the first entry of FaceCamera.opened; 1920x1080 is larger, but
		// width 640 is required.
		assertEquals(640, FaceCamera.opened.get(0).getParameters().getPreviewSize().width);
		// A camera that cannot be set up says so.
		FaceCamera.previewSizes = "1920x1080";
		// With only 1920x1080 offered, the same surface callback must leave the status view
		// visible with the camera error.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 640);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(scanner.getString(R.string.camera_not_available), status.getText().toString());
		Barcode barcode = new Barcode();
		barcode.rawValue = "2BOB0001";
		// onBarcodeDetected is not public, so it is reached by reflection and made accessible.
		Method detected = BarcodeCaptureActivity.class.getDeclaredMethod("onBarcodeDetected", Barcode.class);
		detected.setAccessible(true);
		// The listener lambda cannot throw checked exceptions, so reflection failures are rethrown
		// as AssertionError to fail the test.
		new BarcodeTrackerFactory(code -> {
			try {
				detected.invoke(scanner, code);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}).create(barcode).onNewItem(1, barcode);
		app.follow(() -> app.top() == screen);
		assertEquals("2BOB0001", ((TextView) screen.findViewById(R.id.txt_registration_token)).getText().toString());
		// The stopped scanner's detection thread ends.
		BooleanSupplier detecting = () -> Thread.getAllStackTraces().keySet().stream()
				.anyMatch(thread -> Arrays.toString(thread.getStackTrace()).contains("runBarcodeDetectionLoop"));
		app.follow(() -> !detecting.getAsBoolean());
		// The condition is asserted again after follow, so the test fails if a detection thread is
		// still present.
		assertFalse(detecting.getAsBoolean());
	}
}
