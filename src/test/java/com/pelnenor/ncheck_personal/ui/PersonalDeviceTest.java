/*
 * Runs the personal-device app under Robolectric through AppHost, against a local V4Server, with
 * FaceCamera in place of the device's cameras. Before each test the server starts, the device ID
 * is set and two cameras are added. Registration types the host, user and password, trusts the
 * server's certificate and waits for PersonalActivity. Helpers then act on the screen as a person
 * would: a position fed to the private location callback, a face picture chosen by file name
 * before the capture button is clicked, and picks from the menu and the drawer. Each wait goes
 * through AppHost.follow, which polls a condition or runs until the app is quiet.
 */
package com.pelnenor.ncheck_personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.navigation.NavigationView;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;
import com.pelnenor.ncheckcloud.AppHost;
import com.pelnenor.ncheckcloud.FaceCamera;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.ui.RegisterDeviceActivity;
import com.pelnenor.ncheckcloud.ui.SettingsActivity;
import com.pelnenor.ncheckcloud.util.DateUtil;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

import com.pelnenor.ncheckcloud.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import server.V4Server;

/**
 * FaceCamera shadows Camera, so autofocus succeeds at once and takePicture hands
 * FaceCamera.picture to the JPEG callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceCamera.class)
public class PersonalDeviceTest {

	/**
	 * The rule wraps the Before and After methods, so its closing of all open screens runs after
	 * stopServer.
	 */
	@Rule
	public final AppHost app = new AppHost();
	private V4Server server;
	private PersonalActivity personal;

	@Before
	public void startServerAndDevices() throws Exception {
		// The port is read back through server.port() wherever a hostname is typed or checked.
		server = V4Server.start(0);
		// The registration test expects this ID both as the stored client key and as the server's
		// device code.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "PHONE-1");
		// Clears the list of opened cameras and the preview sizes left by an earlier test, and
		// adds a back and a front camera.
		FaceCamera.install();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Fills the V4 form of the registration screen, registers and trusts the server's certificate. */
	private Activity register(Activity screen, String user, String password) {
		((RadioButton) screen.findViewById(R.id.radio_v4)).setChecked(true);
		((TextView) screen.findViewById(R.id.text_hostname)).setText("localhost:" + server.port());
		((TextView) screen.findViewById(R.id.txt_v4_username)).setText(user);
		((TextView) screen.findViewById(R.id.txt_v4_password)).setText(password);
		// Without this reset, a second call on the same screen would end its final wait at once,
		// because an old toast with the screen still open reads as a failure.
		ShadowToast.reset();
		screen.findViewById(R.id.btn_register).performClick();
		// Waits for the certificate dialog, which is recognised by its trust button.
		app.follow(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_trust) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_trust).performClick();
		// Ends on success, with PersonalActivity on top, or on failure, with a toast while the
		// registration screen stays open; && binds tighter than ||.
		return app.follow(() -> app.top() instanceof PersonalActivity || ShadowToast.getLatestToast() != null && !screen.isFinishing());
	}

	/** Registers the user and shows the personal screen with its camera preview, once it has loaded the user. */
	private void start(String user) {
		// The password is the user name followed by "-pass", for example "ann-pass".
		register(app.launch(), user, user + "-pass");
		personal = (PersonalActivity) app.follow(() -> app.top() instanceof PersonalActivity);
		// Robolectric never makes the texture available, so the test sets a surface and calls the
		// listener itself at 480 by 640 to start the preview.
		TextureView texture = personal.findViewById(R.id.texture_preview);
		SurfaceTexture surface = new SurfaceTexture(0);
		texture.setSurfaceTexture(surface);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 640);
		// Following until the app is quiet gives the screen time to load the user.
		app.follow();
	}

	/** The position that Play services (absent under the host) hand to the screen's location callback. */
	private void locate(double latitude, double longitude) throws Exception {
		// The position goes to the screen's private callback, read by reflection, with a 5 m
		// accuracy and the current time.
		Location location = new Location("fused");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		((LocationCallback) field("locationCallback")).onLocationResult(LocationResult.create(Collections.singletonList(location)));
		app.follow();
	}

	/**
	 * Reads a private field of the current PersonalActivity, so it is only valid after start has
	 * set personal.
	 */
	private Object field(String name) throws Exception {
		Field field = PersonalActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(personal);
	}

	/** Opens the floating menu and clicks its entry at the index. */
	private void pick(int index) {
		SpeedDialView menu = personal.findViewById(R.id.fab_menu);
		// Clicking the main button opens the menu, so its labelled buttons exist as children.
		menu.getMainFab().performClick();
		// The index follows the order of the menu's action items, and the click goes to the child
		// view that carries the same item ID.
		int id = menu.getActionItems().get(index).getId();
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i) instanceof FabWithLabelView && ((FabWithLabelView) menu.getChildAt(i)).getSpeedDialActionItem().getId() == id) {
				((FabWithLabelView) menu.getChildAt(i)).getFab().performClick();
				break;
			}
		}
		app.follow();
	}

	private static RecyclerView laidOut(RecyclerView list) {
		// Measuring at exactly 480 by 2000 and then laying out makes the list bind its rows, so
		// getChildAt returns row views that can be read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private void capture(String face) throws Exception {
		// Resets dialogs and toasts so that the waits after a capture see only new ones.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		// FaceCamera hands these bytes to the screen as the taken picture, so the chosen face
		// file, not the registered user, decides the match.
		FaceCamera.picture = Files.readAllBytes(Paths.get("stubs/server/face-" + face + ".png"));
		personal.findViewById(R.id.button_capture).performClick();
	}

	private View awaitResult() {
		// The result dialog is the fragment tagged "RESULT_TAG", and its view holds the result
		// fields.
		app.follow(() -> personal.getSupportFragmentManager().findFragmentByTag("RESULT_TAG") != null);
		return ((DialogFragment) personal.getSupportFragmentManager().findFragmentByTag("RESULT_TAG")).getView();
	}

	private String shown(int id) {
		return text(personal.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void registersAsPersonalDeviceAfterAWrongPassword() {
		// A wrong password leaves the registration screen open and shows its error toast.
		Activity screen = register(app.launch(), "ann", "wrong");
		assertEquals(screen.getString(R.string.msg_device_registration_error), ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof RegisterDeviceActivity);
		// The same screen is reused for the retry.
		assertTrue(register(screen, "ann", "ann-pass") instanceof PersonalActivity);
		// The typed "localhost:port" is stored with an https scheme and a trailing slash.
		assertEquals("https://localhost:" + server.port() + "/", AppSettings.getServerUrl());
		assertEquals("ann", AppSettings.getUserName());
		assertEquals("PHONE-1", AppSettings.getClientKey());
		// The server's device with code PHONE-1 belongs to ann.
		assertEquals("ann", server.devices().stream().filter(device -> device.code.equals("PHONE-1")).findFirst().get().user.loginName);
		assertTrue(SettingsUtil.isV4Registration(screen));
	}

	@Test
	public void mainScreenShowsTheUserServerAndLastEvent() {
		start("ann");
		assertEquals("ann", shown(R.id.txt_registration_to));
		assertEquals("https://localhost:" + server.port() + "/", shown(R.id.txt_registration_mode));
		// The badge shows the last event that the loaded user view stored, from the next resume on.
		NavigationView drawer = personal.findViewById(R.id.nav_view);
		// Opening and then finishing preferences makes AppHost restart and resume the personal
		// screen.
		personal.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_preferences));
		// Waits for the settings screen and finishes it; the next wait lets AppHost close it and
		// bring the personal screen back on top.
		app.follow(() -> app.top() != personal).finish();
		app.follow(() -> app.top() == personal);
		assertEquals(View.VISIBLE, personal.findViewById(R.id.image_person_status).getVisibility());
		assertEquals(R.drawable.ic_checkout, shadowOf(((ImageView) personal.findViewById(R.id.image_person_status)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void faceCheckInWithBypassCommentThenAFaceThatFails() throws Exception {
		start("bob");
		// The point 6.95, 79.85 lies outside the area, and the screen shows the distance as 2.8
		// km.
		locate(6.95, 79.85);
		assertEquals(personal.getString(R.string.x_k_meters_away, 2.8), shown(R.id.txt_location));
		capture("bob");
		// Outside the area, bob is asked for a comment in an alert before the picture is sent.
		app.follow(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog bypass = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) bypass.findViewById(R.id.edtComment)).setText("late bus");
		bypass.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View result = awaitResult();
		V4Server.EventLog checkIn = server.events().get(server.events().size() - 1);
		// The shown name carries a trailing space.
		assertEquals("Bob Baker ", text(result, R.id.text_name));
		assertEquals(personal.getString(R.string.Check_in), text(result, R.id.text_event));
		assertEquals(checkIn.time.format(DateTimeFormatter.ofPattern("HH:mm:ss")), text(result, R.id.txt_event_time));
		// A value of -1 means the drawable was not made from a resource, so the photo is a decoded
		// image.
		assertEquals(-1, shadowOf(((ImageView) result.findViewById(R.id.img_photo)).getDrawable()).getCreatedFromResId());
		// The typed comment is put before the event's own description.
		assertEquals("late bus : Check-In", checkIn.description);
		// 79.849998 is 79.85 held as a float and printed to six places, and the address is empty.
		assertEquals("6.950000 79.849998 ", checkIn.latitude + " " + checkIn.longitude + " " + checkIn.address);
		// Advances the main looper's clock by 30 s so that the screen's delayed tasks run before
		// the next capture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		// Inside the area no comment is asked: the picture goes to the server at once.
		locate(6.9271, 79.8612);
		// No dialog is awaited here: the check-out result comes directly.
		capture("bob");
		result = awaitResult();
		V4Server.EventLog checkOut = server.events().get(server.events().size() - 1);
		assertEquals(personal.getString(R.string.Check_out), text(result, R.id.text_event));
		// The working time is the span between the server's check-in and check-out times, in
		// DateUtil's hour-minute format.
		assertEquals(DateUtil.getHourMinFormat(Duration.between(checkIn.time, checkOut.time).toMillis()), text(result, R.id.textResultsWHT));
		assertEquals("Check-Out", checkOut.description);
		assertEquals(R.drawable.ic_checkout, shadowOf(((ImageView) personal.findViewById(R.id.image_person_status)).getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		// carol's face is captured while bob is registered, so it does not match.
		capture("carol");
		app.follow(() -> ShadowToast.getLatestToast() != null);
		assertEquals(personal.getString(R.string.msg_biometric_verification_failed), ShadowToast.getTextOfLatestToast());
		// A fresh server holds 2 events, as the next test shows, so the check-in and check-out
		// make 4 and the failed face added none.
		assertEquals(4, server.events().size());
	}

	@Test
	public void outsideAnAreaWithoutBypassTheRefusalTellsTheDistance() throws Exception {
		// carol gets no bypass dialog, so the capture is refused at once.
		start("carol");
		locate(6.956, 79.85);
		capture("carol");
		app.follow(() -> ShadowToast.getLatestToast() != null);
		// The refusal toast carries the distance, 667.
		assertEquals(personal.getString(R.string.location_away_from_restricted, 667, 5), ShadowToast.getTextOfLatestToast());
		// Only the server's own 2 events remain, so nothing was recorded.
		assertEquals(2, server.events().size());
	}

	@Test
	public void eventLogShowsTheChosenDay() {
		start("ann");
		NavigationView drawer = personal.findViewById(R.id.nav_view);
		personal.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_personal_events));
		EventActivity events = (EventActivity) app.follow(() -> app.top() instanceof EventActivity);
		View none = events.findViewById(R.id.textNoEvent);
		// The first load, for the default day, yields no events.
		app.follow(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.getVisibility());
		// Picked again before the first load returns: its rows are shown once.
		for (int i = 0; i < 2; i++) {
			events.findViewById(R.id.btn_from_date).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// Months count from 0, so 2 is March and the chosen day is 2024-03-04.
			picker.updateDate(2024, 2, 4);
			picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		}
		RecyclerView list = events.findViewById(R.id.list);
		app.follow(() -> list.getAdapter().getItemCount() == 2);
		// An extra quiet period gives a duplicate load time to add rows before the count is
		// checked again.
		app.follow();
		assertEquals(2, list.getAdapter().getItemCount());
		laidOut(list);
		// The first row is read with its date, time and event; the second is read without its
		// date.
		assertEquals("2024-03-04 09:00:00 " + events.getString(R.string.Check_in), text(list.getChildAt(0), R.id.txt_date) + " " + text(list.getChildAt(0), R.id.txt_time) + " " + text(list.getChildAt(0), R.id.txt_event));
		assertEquals("17:30:00 " + events.getString(R.string.Check_out), text(list.getChildAt(1), R.id.txt_time) + " " + text(list.getChildAt(1), R.id.txt_event));
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void menuSetsTheCameraAndTheDrawerOpensItsScreens() throws Exception {
		start("ann");
		int facing = SettingsUtil.getCurrentCamera();
		pick(0);
		// Camera IDs are 0 and 1, so 1 - facing is the other camera, which must also be the one
		// opened last.
		assertEquals(1 - facing, SettingsUtil.getCurrentCamera());
		assertEquals(1 - facing, ShadowCamera.getLastOpenedCameraId());

		pick(1);
		// The resolution dialog is looked up by its tag exactly as written.
		DialogFragment resolutions = (DialogFragment) personal.getSupportFragmentManager().findFragmentByTag("Select  camera resolution");
		RecyclerView list = laidOut(resolutions.getView().findViewById(R.id.list));
		int[] before = SettingsUtil.getCamResolution(facing == 0);
		// Each unchecked row is clicked in turn; afterwards the stored width must differ from
		// before and match the preview size of the opened camera.
		for (int i = 0; i < list.getChildCount(); i++) {
			RadioButton row = list.getChildAt(i).findViewById(R.id.radioButton);
			if (!row.isChecked()) {
				row.performClick();
			}
		}
		app.follow();
		int[] chosen = SettingsUtil.getCamResolution(facing == 0);
		Camera.Size preview = ((Camera) field("camera")).getParameters().getPreviewSize();
		assertTrue(chosen[0] != before[0] && chosen[0] == preview.width && chosen[1] == preview.height);

		pick(2);
		// The flash entry sets the open camera's flash mode to "on".
		assertEquals("on", ((Camera) field("camera")).getParameters().getFlashMode());

		// A camera that fails to open leaves nothing to capture with or to size: the taps do nothing.
		ShadowCamera.clearCameraInfo();
		pick(0);
		personal.findViewById(R.id.button_capture).performClick();
		pick(1);
		assertTrue(personal.findViewById(R.id.button_capture).isEnabled());

		NavigationView drawer = personal.findViewById(R.id.nav_view);
		personal.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Attendance app"));
		personal.findViewById(R.id.footer_button).performClick();
		// The store link has no component, so it is read here with peekNextStartedActivity, before
		// a follow that would only print it.
		assertEquals("market://details?id=" + personal.getPackageName(), shadowOf(personal).peekNextStartedActivity().getDataString());
		personal.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_preferences));
		// Preferences opens SettingsActivity, and finishing it returns to the personal screen.
		app.follow(() -> app.top() instanceof SettingsActivity).finish();
		app.follow(() -> app.top() == personal);
		// Reregistering leads back to the registration screen.
		personal.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_reregister));
		assertTrue(app.follow(() -> app.top() instanceof RegisterDeviceActivity) instanceof RegisterDeviceActivity);
	}
}
