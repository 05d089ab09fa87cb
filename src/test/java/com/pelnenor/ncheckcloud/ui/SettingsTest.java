/*
 * Opens the settings screen from MainActivity's drawer after an on-premises registration against a
 * local CloudServer, with the FaceCamera shadow in place. Setup takes the first fragment of
 * SettingsActivity as the general preference fragment. The helpers look preferences up by key,
 * click their list rows and drive the predefined-location dialog. The tests cover capture quality
 * summaries, the logging switch under the storage permission and location validation. They also
 * check that the checkout reminder is armed at a check-in and posted when its alarm fires.
 */
package com.pelnenor.ncheckcloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.TextureView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.pelnenor.ncheckcloud.AppHost;
import com.pelnenor.ncheckcloud.FaceCamera;
import com.pelnenor.ncheckcloud.R;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceCamera.class)
public class SettingsTest {

	private CloudServer server;
	@Rule
	public final AppHost app = new AppHost();
	/**
	 * The Robolectric application, used for preference keys, permissions, system services and
	 * stored settings.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	private MainActivity main;
	private SettingsActivity settings;
	private PreferenceFragment general;

	@Before
	public void registerAndOpenSettings() throws Exception {
		server = CloudServer.start(0);
		FaceCamera.install();
		app.registerOnPremises(server.port(), "2BOB0001");
		main = (MainActivity) app.follow(() -> app.top() instanceof MainActivity);
		main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_preferences));
		settings = (SettingsActivity) app.follow(() -> app.top() instanceof SettingsActivity);
		// Settings uses framework fragments, so the preference fragment comes from
		// getFragmentManager rather than a support manager; index 0 takes it to be the first one
		// added.
		general = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Preference preference(int key) {
		return general.findPreference(context.getString(key));
	}

	/** Clicks the preference's row in the list. */
	private void click(Preference preference) {
		ListView list = general.getView().findViewById(android.R.id.list);
		// Rows are compared by identity, and a preference that is not in the list clicks nothing
		// and raises no error.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
			}
		}
		// Runs the work queued on the main looper so the click's effects, such as toasts, are in
		// place before callers assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Enters the predefined location in its dialog and presses OK (or the clear button). */
	private AlertDialog enterLocation(String latitude, String longitude, boolean clear) {
		// The predefined location is taken to be the fifth preference of the screen, found by
		// position rather than key.
		click(general.getPreferenceScreen().getPreference(4));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txt_latitude)).setText(latitude);
		((EditText) dialog.findViewById(R.id.txt_longitude)).setText(longitude);
		((EditText) dialog.findViewById(R.id.txt_address)).setText("Office");
		// android.R.id.button1 is the dialog's positive button.
		dialog.findViewById(clear ? R.id.btn_clear : android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void qualityLoggingReminderAndPredefinedLocation() {
		ListPreference quality = (ListPreference) preference(R.string.capture_quality_key);
		assertEquals("High (90)", quality.getSummary());
		// Calling the change listener directly with the value "50" moves the summary from "High
		// (90)" to "Low (50)".
		quality.getOnPreferenceChangeListener().onPreferenceChange(quality, "50");
		assertEquals("Low (50)", quality.getSummary());

		SwitchPreference logging = (SwitchPreference) preference(R.string.enable_logging_key);
		// With the permission denied, clicking the switch must leave it off and toast the reason;
		// once the permission is granted, the same click turns it on.
		shadowOf(context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(logging);
		assertFalse(logging.isChecked());
		assertEquals("Write storage permission required to enable logging!", ShadowToast.getTextOfLatestToast());
		shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(logging);
		assertTrue(logging.isChecked());

		assertNotNull(preference(R.string.checkout_notification));

		AlertDialog dialog = enterLocation("95", "79.8612", false);
		// 95 lies beyond the ±90 degrees a latitude can have and gives invalid_range, and a
		// non-numeric longitude gives invalid_value; neither attempt stores a location.
		assertEquals(context.getString(R.string.invalid_range), ((EditText) dialog.findViewById(R.id.txt_latitude)).getError());
		dialog = enterLocation("6.9271", "east", false);
		assertEquals(context.getString(R.string.invalid_value), ((EditText) dialog.findViewById(R.id.txt_longitude)).getError());
		assertNull(SettingsUtil.getPredefinedLocation(context));
		enterLocation("6.9271", "79.8612", false);
		assertEquals(context.getString(R.string.predefined_location_saved), ShadowToast.getTextOfLatestToast());
		NCheckLocation saved = SettingsUtil.getPredefinedLocation(context);
		assertEquals(79.8612, saved.getLongitude(), 1e-4);
		assertEquals("Office", saved.getAddress());
		// The clear button is pressed with empty fields, which must remove the stored location.
		enterLocation("", "", true);
		assertEquals(context.getString(R.string.predefined_location_clear), ShadowToast.getTextOfLatestToast());
		assertNull(SettingsUtil.getPredefinedLocation(context));
	}

	@Test
	public void theSwitchedOnReminderIsArmedForTheShiftEndAtACheckInAndPostedWhenItFires() throws Exception {
		// Clicking the reminder preference switches it on before the check-in.
		click(preference(R.string.checkout_notification));
		enterLocation("6.9271", "79.8612", false);
		settings.finish();
		// Finishing settings returns to the MainActivity instance kept from setup.
		app.follow(() -> app.top() == main);
		TextureView texture = main.findViewById(R.id.texture_preview);
		SurfaceTexture surface = new SurfaceTexture(0);
		texture.setSurfaceTexture(surface);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 640);
		FaceCamera.picture = Files.readAllBytes(Paths.get("stubs/server/face-bob.png"));
		// The capture uses bob's face from the stubs folder. The result fragment's tag marks the
		// end of the check-in, after which the server's first event must be CHECKIN.
		main.findViewById(R.id.button_capture).performClick();
		app.follow(() -> main.getSupportFragmentManager().findFragmentByTag("RESULT_TAG") != null);
		assertEquals("CHECKIN", server.events().get(0).type);

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		// Today's start of day plus 86399 − 120 = 86279 seconds is 23:57:59 local time, when the
		// alarm must trigger.
		long shiftEnd = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plusSeconds(86399 - 120).toInstant().toEpochMilli();
		assertEquals(shiftEnd, alarm.getTriggerAtMs());
		// Sending the alarm's PendingIntent and idling the main looper stands in for the alarm
		// firing; the first posted notification must carry the reminder text.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification reminder = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals(context.getString(R.string.checkout_reminder), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
