/*
 * Drives the main attendance screen end to end against a CloudServer that each @Before starts with
 * 0 as its port and each @After stops; the port in use is read back through server.port(). A test
 * registers the device through the AppHost rule and may pin an office location, then opens
 * MainActivity and hands it a surface so the preview starts. FaceCamera is set up as a shadow, and
 * capture() stores the picture it should report before a button is clicked. Tests then click
 * views, wait with app.follow for asynchronous work, and check both the screen and what the server
 * recorded. Server settings changed mid-test reach the screen only with a later ping, so those
 * tests wait rather than assert at once.
 */
package com.pelnenor.ncheckcloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.pelnenor.ncheckcloud.AppHost;
import com.pelnenor.ncheckcloud.FaceCamera;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.CacheStorage;
import com.pelnenor.ncheckcloud.logic.GroupPersonStore;
import com.pelnenor.ncheckcloud.logic.MultifaceSession;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;
import com.pelnenor.ncheckcloud.logic.communication.bo.LocationSource;
import com.pelnenor.ncheckcloud.util.AppSettings;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.NCheckLocation;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import javax.imageio.ImageIO;

import server.CloudServer;

/**
 * FaceCamera is listed as a shadow here and also installed before every test; the tests read its
 * static picture and opened fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceCamera.class)
public class MainActivityTest {

	/**
	 * A new server is started for every test.
	 */
	private CloudServer server;
	@Rule
	public final AppHost app = new AppHost();
	/**
	 * Set by open(); every helper that looks up views reads it, so they work only after start() or
	 * open().
	 */
	private MainActivity main;

	@Before
	public void startServerAndDevices() throws Exception {
		server = CloudServer.start(0);
		FaceCamera.install();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Registers the device with the token, sets the predefined location (latitude, longitude) of the
	 * settings if given, and shows the main screen with its camera preview.
	 */
	private void start(String token, float... location) {
		// Registration comes first and the location is stored next, so both are in place before
		// the main screen is reached.
		app.registerOnPremises(server.port(), token);
		// Only the first two values are read, as latitude and longitude. A single value would
		// throw ArrayIndexOutOfBoundsException, and no values leave the location unset, which
		// statusAndDrawer sees as location_not_available.
		if (location.length > 0) {
			SettingsUtil.setPredefinedLocation(RuntimeEnvironment.getApplication(),
					new NCheckLocation(location[0], location[1], 0, "Office", LocationSource.PREDEFINED));
		}
		open();
	}

	/** Follows the app to the main screen and shows its camera preview. */
	private void open() {
		// Waits through whatever screens registration leads to until MainActivity is on top, and
		// keeps it for the helpers.
		main = (MainActivity) app.follow(() -> app.top() instanceof MainActivity);
		TextureView texture = main.findViewById(R.id.texture_preview);
		SurfaceTexture surface = new SurfaceTexture(0);
		texture.setSurfaceTexture(surface);
		// Setting the texture does not itself call the listener, so onSurfaceTextureAvailable is
		// called here by hand with a 480 by 640 size to let the activity start its preview.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 640);
	}

	/** Shows the face to the camera and presses the button. */
	private void capture(String face, int button) throws Exception {
		// The path is relative to the working directory, so face "bob" reads
		// stubs/server/face-bob.png.
		capture(Files.readAllBytes(Paths.get("stubs/server/face-" + face + ".png")), button);
	}

	private void capture(byte[] picture, int button) {
		// The picture must be stored before the click, since the click is what makes the screen
		// take a picture.
		FaceCamera.picture = picture;
		main.findViewById(button).performClick();
	}

	/** Every camera opened before the one in use has been released. */
	private static void assertOnlyLastCameraOpen() {
		for (Camera camera : FaceCamera.opened) {
			// For each camera the expected released state is "not the newest": with three opened
			// cameras the first two must be released and the third open; an empty list passes with
			// no checks.
			assertEquals(camera != FaceCamera.opened.get(FaceCamera.opened.size() - 1), ((ShadowCamera) Shadow.extract(camera)).isReleased());
		}
	}

	private FabWithLabelView fabItem(int icon) {
		SpeedDialView menu = main.findViewById(R.id.fab_menu);
		for (SpeedDialActionItem item : menu.getActionItems()) {
			// Items are told apart by the resource id their icon drawable was created from; on the
			// first match, the item's view is looked up by its id.
			if (shadowOf(item.getFabImageDrawable(main)).getCreatedFromResId() == icon) {
				return menu.findViewById(item.getId());
			}
		}
		// Null means no item carries that icon now; the group test waits on this, and
		// cameraControls uses it to see the flash item switch back.
		return null;
	}

	private void selectFabItem(int icon) {
		((SpeedDialView) main.findViewById(R.id.fab_menu)).open();
		// An absent icon makes fabItem return null, and this line then throws
		// NullPointerException; the follow below lets the action's work finish before the caller
		// asserts.
		fabItem(icon).getFab().performClick();
		app.follow();
	}

	private DialogFragment awaitResult() {
		// The result is found by its fragment tag, so the wait ends as soon as the fragment is
		// added, before it closes by itself.
		app.follow(() -> main.getSupportFragmentManager().findFragmentByTag("RESULT_TAG") != null);
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RESULT_TAG");
	}

	/** The screen that the main screen started, taken before the host shows it. */
	private Intent started() {
		// Each call takes the next recorded start from the shadow's queue, so statusAndDrawer
		// calls this once after each menu action, in the same order.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** The result closes by itself after RESULT_DIALOG_TIMEOUT seconds. */
	private void awaitResultClosed() {
		// Advancing the main looper clock by 5 seconds lets the timed close run; the assertion
		// below then checks that the tag lookup is empty again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		app.follow();
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("RESULT_TAG"));
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void awaitToast(int text) {
		// Waits until the latest toast reads the resource string, then asserts the same condition
		// so the test fails if the wait ended without it.
		app.follow(() -> main.getString(text).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(main.getString(text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void faceCaptureRecordsTheEventAndShowsTheResultOrTheFailure() throws Exception {
		// With these pinned coordinates the capture is recorded without a question about the
		// location.
		start("2BOB0001", 6.9271f, 79.8612f);
		capture("bob", R.id.button_capture);
		View result = awaitResult().getView();
		assertEquals("Bob Baker", text(result, R.id.text_name));
		assertEquals(main.getString(R.string.Check_in), text(result, R.id.text_event));
		assertEquals(1, server.events().size());
		assertEquals("CHECKIN", server.events().get(0).type);
		// The event id the server stored must match the one the device keeps as its last event
		// log.
		assertEquals(server.events().get(0).id, (long) DeviceSettings.getLastEventlog().getEventId());
		assertNotNull(CacheStorage.getImage("SYS-2"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.image_person_status).getVisibility());
		awaitResultClosed();

		// After the first result has closed, an unknown face records nothing: the event count
		// stays 1 and the server gets an UNIDENTIFIED log instead.
		capture("carol", R.id.button_capture);
		awaitToast(R.string.face_not_recognized);
		assertEquals(1, server.events().size());
		assertEquals("UNIDENTIFIED", server.unidentifiedLogs().get(0).errorType);
	}

	@Test
	public void manualSelectionChecksInAndOut() throws Exception {
		// Set before start, so the screen opens with separate check-in and check-out buttons and
		// the single capture button hidden.
		server.setting("MANUAL_CAPTURE_START", "CHECK_IN_CHECKOUT_SELECTION");
		start("2BOB0001", 6.9271f, 79.8612f);
		assertFalse(main.findViewById(R.id.button_capture).isShown());
		capture("bob", R.id.button_checkin);
		awaitResult();
		awaitResultClosed();
		// A second check-in right after the first is refused with already_checkin; because the
		// later check-out is events.get(1), the refused attempt added no event.
		capture("bob", R.id.button_checkin);
		awaitToast(R.string.already_checkin);

		capture("bob", R.id.button_checkout);
		assertEquals(main.getString(R.string.Check_out), text(awaitResult().getView(), R.id.text_event));
		assertEquals("CHECKOUT", server.events().get(1).type);
	}

	@Test
	public void outsideTheAreaAsksForABypassComment() throws Exception {
		// Moving the latitude from 6.9271 to 7.0 shifts the office by 0.0729 degrees, about 8.1
		// km, which is the distance the screen must show.
		start("2BOB0001", 7.0f, 79.8612f);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.play_service_not_available)));
		assertEquals("8.1 km away", text(main.getWindow().getDecorView(), R.id.txt_location));
		capture("bob", R.id.button_capture);
		app.follow(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtUserTitle) != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.location_not_inside), text(dialog.getWindow().getDecorView(), R.id.txtUserTitle));
		// The first press with an empty comment leaves the dialog open; only after a comment is
		// typed does the second press go on to record.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.edtComment)).setText("Visiting a client");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitResult();
		// The typed comment reaches the server as the event's bypass text.
		assertEquals("Visiting a client", server.events().get(0).bypass);
	}

	@Test
	public void cancelGoesBackToThePreviousEventAndItsReminder() throws Exception {
		start("2BOB0001", 6.9271f, 79.8612f);
		// commit writes synchronously, so the reminder preference is already on before the first
		// capture.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.checkout_notification), true).commit();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		capture("bob", R.id.button_capture);
		awaitResult();
		// A check-in with the preference on leaves a scheduled alarm; the second capture clears
		// it, and cancelling that event brings it back.
		assertNotNull(alarms.getNextScheduledAlarm());
		awaitResultClosed();
		capture("bob", R.id.button_capture);
		View result = awaitResult().getView();
		assertEquals(null, alarms.getNextScheduledAlarm());
		result.findViewById(R.id.btn_cancel).performClick();
		// The cancel message is compared as a literal, not as a resource string.
		app.follow(() -> "Last event canceled!".equals(ShadowToast.getTextOfLatestToast()));
		// After the cancel, the server holds only the first event, and the device's last event,
		// its status icon and its reminder all match that check-in.
		assertEquals(1, server.events().size());
		assertEquals(EventType.CHECKIN, DeviceSettings.getLastEventlog().getEventType());
		assertEquals(R.drawable.ic_checkin, shadowOf(((ImageView) main.findViewById(R.id.image_person_status)).getDrawable()).getCreatedFromResId());
		assertNotNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void statusAndDrawer() throws Exception {
		// No coordinates are given, so the location field shows location_not_available.
		start("2BOB0001");
		View screen = main.getWindow().getDecorView();
		assertEquals("Bob Baker", text(screen, R.id.txt_registration_to));
		assertEquals("Example Works", text(screen, R.id.txt_customer));
		assertEquals("bob@example.com", text(screen, R.id.txt_person_email));
		assertEquals(main.getString(R.string.location_not_available), text(screen, R.id.txt_location));
		NavigationView drawerMenu = main.findViewById(R.id.nav_view);
		// Each menu action is followed by one started() call, which takes the intent that action
		// queued.
		drawerMenu.getMenu().performIdentifierAction(R.id.nav_preferences, 0);
		Intent settings = started();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// The settings screen must open straight on the general preference fragment through
		// EXTRA_SHOW_FRAGMENT.
		assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(), settings.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
		drawerMenu.getMenu().performIdentifierAction(R.id.nav_personal_events, 0);
		assertEquals(EventActivity.class.getName(), started().getComponent().getClassName());
		drawerMenu.getMenu().performIdentifierAction(R.id.nav_personal_reports, 0);
		assertEquals(ReportActivity.class.getName(), started().getComponent().getClassName());
		drawerMenu.getMenu().performIdentifierAction(R.id.nav_signin, 0);
		assertEquals(WebControlpanelActivity.class.getName(), started().getComponent().getClassName());
		main.findViewById(R.id.footer_button).performClick();
		// The footer button must open the store page for this package.
		assertEquals("market://details?id=" + main.getPackageName(), started().getDataString());
		drawerMenu.getMenu().performIdentifierAction(R.id.nav_about, 0);
		Dialog about = ShadowDialog.getLatestDialog();
		// The about dialog's message must contain this exact text.
		assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().contains("5.1.15.540"));
		about.dismiss();

		// back closes the open drawer instead of leaving
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		// Idling for a second lets the drawer's pending main looper work run before back is
		// pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		drawerMenu.getMenu().performIdentifierAction(R.id.nav_reregister, 0);
		// Re-registration must end on RegisterDeviceActivity; the instanceof check serves as both
		// the wait condition and the assertion.
		assertTrue(app.follow(() -> app.top() instanceof RegisterDeviceActivity) instanceof RegisterDeviceActivity);
	}

	@Test
	public void deviceBiometricRecordsTheEventWithTheEmployeeCode() throws Exception {
		server.setting("ALLOW_VERIFY_BY_CLIENT", "true");
		// The biometric manager reports that authentication is possible before the screen opens,
		// so the screen shows the fingerprint button instead of the preview.
		ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager.class));
		biometrics.setCanAuthenticate(true);
		start("2BOB0001", 6.9271f, 79.8612f);
		assertFalse(main.findViewById(R.id.texture_preview).isShown());
		main.findViewById(R.id.btn_fingerprint_record).performClick();
		app.follow(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		assertEquals("Bob Baker", text(awaitResult().getView(), R.id.text_name));
		// A successful prompt records the event with no photo, so the server's event has a null
		// image.
		assertEquals(null, server.events().get(0).image);
	}

	@Test
	public void withoutBiometricTheButtonsRecordEvents() throws Exception {
		server.setting("ALLOW_WITHOUT_BIOMETRIC", "true");
		start("2BOB0001", 6.9271f, 79.8612f);
		assertFalse(main.findViewById(R.id.texture_preview).isShown());
		// With this setting no camera is opened at all, so the opened list stays empty.
		assertTrue(FaceCamera.opened.isEmpty());
		main.findViewById(R.id.btn_record).performClick();
		awaitResult();
		assertEquals("CHECKIN", server.events().get(0).type);
		awaitResultClosed();
		// the next ping brings the manual selection
		server.setting("MANUAL_CAPTURE_START", "CHECK_IN_CHECKOUT_SELECTION");
		app.follow(() -> main.findViewById(R.id.btn_nonbio_checkout).isShown());
		main.findViewById(R.id.btn_nonbio_checkout).performClick();
		// The check-out here shows no result to wait on, so the test waits on the server's event
		// count instead.
		app.follow(() -> server.events().size() == 2);
		assertEquals("CHECKOUT", server.events().get(1).type);
	}

	@Test
	public void unidentifiedFaceIsEnrolledFromTheSnackbar() throws Exception {
		// Every bit of each pixel value is flipped. The capture below must answer the changed
		// picture with no_faces_available and a snackbar that offers enrollment.
		BufferedImage image = ImageIO.read(new File("stubs/server/face-carol.png"));
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, ~image.getRGB(x, y));
			}
		}
		ByteArrayOutputStream newFace = new ByteArrayOutputStream();
		ImageIO.write(image, "png", newFace);
		// After enrolling, the same picture bytes must resolve to Dave Dunn.
		start("2DAVE001");
		capture(newFace.toByteArray(), R.id.button_capture);
		awaitToast(R.string.no_faces_available);
		// The snackbar's action button is looked up by the Material library's id, and the wait
		// lasts until it appears.
		app.follow(() -> main.findViewById(com.google.android.material.R.id.snackbar_action) != null);
		main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		awaitToast(R.string.enroll_success);
		// Capturing the same bytes again now gives a result instead of a toast.
		capture(newFace.toByteArray(), R.id.button_capture);
		assertEquals("Dave Dunn", text(awaitResult().getView(), R.id.text_name));
	}

	@Test
	public void pingTrustsTheChangedCertificateAndTheScreenFollowsTheSettings() throws Exception {
		// The screen is not opened yet, so the key change and the DataService initialization below
		// both happen before MainActivity starts.
		app.registerOnPremises(server.port(), "2BOB0001");
		// the key pinned at the app's start is no longer the server's
		AppSettings.setPublicKey(RuntimeEnvironment.getApplication(), java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic());
		// DataService is initialized again from the stored connection parameters after the key was
		// replaced; open() must come after this.
		DataService.initialize(RuntimeEnvironment.getApplication(), AppSettings.getConnectionParameters(RuntimeEnvironment.getApplication()));
		open();
		server.setting("MANUAL_CAPTURE_START", "CHECK_IN_CHECKOUT_SELECTION");
		// The trust dialog arrives with a ping, so the wait checks both that a dialog exists and
		// that it holds the trust button.
		app.follow(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_trust) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_trust).performClick();
		app.follow(() -> main.findViewById(R.id.button_checkin).isShown());
		assertTrue(main.findViewById(R.id.button_checkin).isShown());
		// Trusting the certificate and taking the manual-selection setting must have reopened the
		// camera, with every earlier camera released.
		assertTrue(FaceCamera.opened.size() > 1);
		assertOnlyLastCameraOpen();
	}

	@Test
	public void cameraControls() throws Exception {
		start("2BOB0001");
		// Switching the camera selects the back camera and opens a second one, and the first must
		// be released.
		selectFabItem(R.drawable.ic_switch_camera_white_24dp);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, SettingsUtil.getCurrentCamera());
		assertEquals(2, FaceCamera.opened.size());
		assertOnlyLastCameraOpen();
		selectFabItem(R.drawable.ic_aspect_ratio_white_24dp);
		// The fragment tag is matched as it stands, double space included.
		DialogFragment resolutions = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Select  camera resolution");
		androidx.recyclerview.widget.RecyclerView list = resolutions.getView().findViewById(R.id.list);
		// The list creates rows only when it is measured and laid out, so it gets a 480 by 640 box
		// before its first row is clicked.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 640);
		list.getChildAt(0).findViewById(R.id.radioButton).performClick();
		app.follow();
		// The first resolution row sets the stored width to 320 and reopens the camera, making
		// three opened in all.
		assertEquals(320, SettingsUtil.getCamResolution(false)[0]);
		assertEquals(3, FaceCamera.opened.size());
		selectFabItem(R.drawable.ic_flash_on_white_24dp);
		// The newest camera is the one whose parameters the flash setting must have changed.
		Camera camera = FaceCamera.opened.get(FaceCamera.opened.size() - 1);
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		selectFabItem(R.drawable.ic_flash_off_white_24dp);
		assertOnlyLastCameraOpen();
		// After flash off, the speed dial must offer flash on again.
		assertNotNull(fabItem(R.drawable.ic_flash_on_white_24dp));
		fabItem(R.drawable.ic_info_outline_white_24dp).getFab().performClick();
		// The info item must open the documentation under the test server's own port on localhost.
		assertTrue(started().getDataString().startsWith("https://localhost:" + server.port() + "/documentation/"));
	}

	@Test
	public void groupCaptureLoadsTheMembersAndOpensTheSession() throws Exception {
		start("2BOB0001");
		// the next ping makes it a group device; the changed setting makes the screen follow
		server.assignDevicesToGroup();
		server.setting("RESULT_DIALOG_TIMEOUT", "4");
		app.follow(() -> "FRONT-DESK".equals(text(main.getWindow().getDecorView(), R.id.txt_registration_to))
				&& fabItem(R.drawable.ic_people_white_24dp) != null);
		main.onBackPressed();
		// In group mode, back asks to confirm the exit; the dialog is dismissed without an answer.
		assertEquals(main.getString(R.string.are_you_sure_you_want_to_exit), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		selectFabItem(R.drawable.ic_people_white_24dp);
		capture("bob", R.id.button_capture);
		assertTrue(app.follow(() -> app.top() instanceof MultiFaceSessionActivity) instanceof MultiFaceSessionActivity);
		// Every person the server knows must have been loaded into the group store.
		assertEquals(server.persons().size(), GroupPersonStore.getGroupUsers().size());
		app.follow(() -> MultifaceSession.getIdentifiedCount() == 1);
		// Capture more returns to the main screen while the session keeps its identified count, so
		// the second face raises it to 2.
		app.top().findViewById(R.id.btnCaptureMore).performClick();
		app.follow(() -> app.top() == main);
		capture("carol", R.id.button_capture);
		app.follow(() -> MultifaceSession.getIdentifiedCount() == 2);
		assertEquals(2, MultifaceSession.getIdentifiedCount());
	}
}
