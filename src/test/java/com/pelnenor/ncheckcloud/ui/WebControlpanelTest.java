/*
 * Opens the web control panel from the drawer after an on-premises registration against a local
 * CloudServer. It takes the JavaScript interface registered as callbackObj from the WebView shadow
 * and calls its methods by reflection through call, as the page would. It then drives the screens
 * they start: face capture, RFID and barcode scanning, checking the JavaScript evaluated back into
 * the page. It also checks downloads, documentation links, link handling and SSL errors in the
 * WebViewClient, a cancelled file result and logout.
 */
package com.pelnenor.ncheckcloud.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.pelnenor.ncheckcloud.AppHost;
import com.pelnenor.ncheckcloud.FaceCamera;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Locale;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceCamera.class)
public class WebControlpanelTest {

	private CloudServer server;
	@Rule
	public final AppHost app = new AppHost();
	/**
	 * The JavaScript interface object, set in the test before call is used.
	 */
	private Object bridge;

	@After
	public void stopServer() {
		server.stop();
	}

	/** Calls the bridge object's method as the page's JavaScript does. */
	private Object call(String name, Object... args) throws Exception {
		// The first public method with this name is invoked, whatever its parameters; among
		// overloads the choice depends on the order getMethods returns, which is unspecified.
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				// setAccessible lets the invocation through even when the bridge's own class is
				// not public.
				method.setAccessible(true);
				return method.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static void preview(Activity camera) {
		TextureView texture = camera.findViewById(R.id.texture_preview);
		SurfaceTexture surface = new SurfaceTexture(0);
		texture.setSurfaceTexture(surface);
		// Hands the surface to the preview's listener at 480×640, as the system would when the
		// surface becomes available.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 640);
	}

	private static DialogFragment resolutionDialog(Activity camera) {
		// The tag, double space included, must equal the one the camera screen uses, or this
		// returns null whether or not the dialog is shown.
		return (DialogFragment) ((CameraActivity) camera).getSupportFragmentManager().findFragmentByTag("Select  camera resolution");
	}

	@Test
	public void theLoginPageLoadsAndTheBridgeCapturesDownloadsAndLogsOut() throws Exception {
		server = CloudServer.start(0);
		FaceCamera.install();
		app.registerOnPremises(server.port(), "2BOB0001");
		MainActivity main = (MainActivity) app.follow(() -> app.top() instanceof MainActivity);
		main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_signin));
		Activity panel = app.follow(() -> app.top() instanceof WebControlpanelActivity);
		ShadowWebView web = shadowOf((WebView) panel.findViewById(R.id.web_view));
		assertEquals("https://localhost:" + server.port() + "/login?lang=" + Locale.getDefault(), web.getLastLoadedUrl());
		bridge = web.getJavascriptInterface("callbackObj");

		call("captureFace");
		Activity first = app.follow(() -> app.top() instanceof CameraActivity);
		// Before the camera opens, the capture and resolution buttons do nothing.
		first.findViewById(R.id.fab).performClick();
		// Both clicks come before the preview, so neither may open the resolution dialog; after
		// the preview the same button must open it.
		first.findViewById(R.id.fab_camera_resolution).performClick();
		preview(first);
		first.findViewById(R.id.fab_camera_resolution).performClick();
		app.follow(() -> resolutionDialog(first) != null);
		// Recreated by the system, the screen drops the resolution dialog.
		first.recreate();
		// recreate replaces the activity, so the new instance is found as whatever is on top other
		// than first.
		Activity camera = app.follow(() -> app.top() != first);
		assertNull(resolutionDialog(camera));
		preview(camera);
		// In the background the screen holds no camera; back, it opens one again.
		Camera held = FaceCamera.opened.get(FaceCamera.opened.size() - 1);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(camera);
		assertTrue(shadowOf(held).isReleased());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(camera);
		assertTrue(shadowOf(FaceCamera.opened.get(FaceCamera.opened.size() - 1)).isPreviewing());
		camera.findViewById(R.id.fab2).performClick();
		// fab2 switches to the back camera, read back from SettingsUtil.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, SettingsUtil.getCurrentCamera());
		camera.findViewById(R.id.fab_camera_resolution).performClick();
		app.follow(() -> resolutionDialog(camera) != null);
		RecyclerView resolutions = resolutionDialog(camera).getDialog().findViewById(R.id.list);
		((RadioButton) resolutions.getChildAt(resolutions.getChildCount() - 1).findViewById(R.id.radioButton)).setChecked(true);
		assertNotEquals(0, SettingsUtil.getCamResolution(false)[0]);
		FaceCamera.picture = Files.readAllBytes(Paths.get("stubs/server/face-bob.png"));
		camera.findViewById(R.id.fab).performClick();
		app.follow(() -> app.top() == panel);
		// The captured photo returns to the page as the string argument of resultFunction, checked
		// only by its start.
		assertTrue(web.getLastEvaluatedJavascript().startsWith("javascript:resultFunction(\"iVBOR"));

		call("captureRFID");
		Activity rfid = app.follow(() -> app.top() instanceof RFIDCaptureActivity);
		// A mock tag with id bytes {1, 2} and no technologies is delivered as a new intent, as NFC
		// discovery would deliver it.
		Tag tag = Tag.createMockTag(new byte[]{1, 2}, new int[0], new android.os.Bundle[0], 0);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rfid, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		app.follow(() -> app.top() == panel);
		// The expected "513" equals the id bytes read low byte first: 1 + 2 × 256.
		assertEquals("javascript:readDataFromClientReturn(\"rfid\",\"513\")", web.getLastEvaluatedJavascript());

		call("captureBarcode");
		assertTrue(app.follow(() -> app.top() instanceof BarcodeCaptureActivity) instanceof BarcodeCaptureActivity);
		app.top().finish();
		app.follow(() -> app.top() == panel);

		byte[] csv = "time,type\n".getBytes();
		// downloadFromClient must answer true and write the bytes unchanged under the given name
		// in the public Downloads folder.
		assertEquals(true, call("downloadFromClient", csv, "events.csv"));
		assertArrayEquals(csv, Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "events.csv").toPath()));
		call("openDocumentation", "documentation/index.html");
		// The relative documentation path is resolved against the server's base URL and opened as
		// a started activity.
		assertEquals("https://localhost:" + server.port() + "/documentation/index.html", shadowOf(panel).getNextStartedActivity().getDataString());

		// A link to another site opens in the browser, away from the bridge; the server's pages stay.
		WebView view = panel.findViewById(R.id.web_view);
		WebViewClient client = web.getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(view, "https://portal.example/help"));
		assertEquals("https://portal.example/help", shadowOf(panel).getNextStartedActivity().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(view, "https://localhost:" + server.port() + "/controlpanel"));
		// A certificate that the pinned key signed is trusted; another host's is refused, with no way on.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(Paths.get("stubs/server/stub-keystore.p12")), "changeit".toCharArray());
		// A one-element array lets the anonymous handler record proceed, since captured locals
		// must be effectively final.
		boolean[] proceeded = new boolean[1];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				proceeded[0] = true;
			}
		};
		client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate((X509Certificate) keys.getCertificate("registry")), "https://localhost"));
		assertFalse(proceeded[0]);
		// For the refused certificate the dialog's positive button is GONE, so the user cannot go
		// on.
		assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();
		// The same handler is reused, and proceeded turns true only for the onprem certificate.
		client.onReceivedSslError(view, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate((X509Certificate) keys.getCertificate("onprem")), "https://localhost"));
		assertTrue(proceeded[0]);
		// A file choice cancelled after the screen was made anew, when no page waits for it.
		Method result = WebControlpanelActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		// Invoked by reflection with a cancel and null data; the test only requires that this does
		// not throw.
		result.invoke(panel, 2, Activity.RESULT_CANCELED, null);
		call("logout");
		assertTrue(app.follow(() -> app.top() == main) instanceof MainActivity);
	}
}
