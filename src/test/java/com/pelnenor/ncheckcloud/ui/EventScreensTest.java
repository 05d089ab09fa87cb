/*
 * Exercises the cloud app's event list and report screens against a local CloudServer. Each test
 * registers Bob's device on premises through AppHost and records events directly through
 * DataService rather than through the camera. It then opens a drawer item and waits on the
 * screen's adapter or chart. JUnit makes a new instance for each test, so the field initializer
 * starts a fresh server every time, and the After method stops it.
 */
package com.pelnenor.ncheckcloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.google.android.material.navigation.NavigationView;
import com.pelnenor.ncheckcloud.AppHost;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdDataSubType;
import com.pelnenor.ncheckcloud.util.DeviceSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

	/**
	 * Started in a field initializer declared before the rule, so start has to wrap its checked
	 * exception.
	 */
	private final CloudServer server = start();
	@Rule
	public final AppHost app = new AppHost();

	private static CloudServer start() {
		try {
			return CloudServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Registers Bob's device, records the events at the times given, and opens the drawer item. */
	static Activity open(AppHost app, CloudServer server, int item, Date... times) {
		// The registration screen finishes first, so MainActivity is waited for on its own.
		app.registerOnPremises(server.port(), "2BOB0001");
		MainActivity main = (MainActivity) app.follow(() -> app.top() instanceof MainActivity);
		for (Date time : times) {
			// Each event goes to the server under the face peripheral's code with fixed
			// coordinates, an empty address and comment, and a one-byte photo; any status but
			// SUCCESS fails the test here rather than in the screen.
			assertEquals("SUCCESS", DataService.recordEventlog(DeviceSettings.getPeripheral(IdDataSubType.FACE).getPeripheralCode(), time,
					6.9271, 79.8612, "", DeviceSettings.getPerson().getPersonId(), new byte[1], null, "").getStatusCode().name());
		}
		// Returns the first activity other than main to come on top, which is the screen of the
		// chosen item.
		main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
		return app.follow(() -> app.top() != main);
	}

	@Test
	public void eventsOfTheDayComeFiftyAPageAndTheDatePickerChangesTheDay() {
		// Noon today, keeping the current minutes and seconds, so 55 events one second apart stay
		// within today.
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		Date[] times = new Date[55];
		for (int i = 0; i < times.length; i++) {
			times[i] = new Date(noon.getTimeInMillis() + i * 1000L);
		}
		Activity events = open(app, server, R.id.nav_personal_events, times);
		assertTrue(events instanceof EventActivity);
		RecyclerView list = events.findViewById(R.id.list);
		app.follow(() -> list.getAdapter().getItemCount() > 0);
		assertEquals("Bob Baker", ((TextView) events.findViewById(R.id.txtName)).getText().toString());
		// The first load stops at 50 rows, and scrolling to the last of them, index 49, asks for
		// the remaining 5.
		assertEquals(50, list.getAdapter().getItemCount());
		list.scrollToPosition(49);
		app.follow(() -> list.getAdapter().getItemCount() == 55);
		assertEquals(55, list.getAdapter().getItemCount());

		events.findViewById(R.id.btn_from_date).performClick();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Yesterday has no events, so the list empties and the no-event text shows.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		app.follow(() -> list.getAdapter().getItemCount() == 0);
		assertEquals(View.VISIBLE, events.findViewById(R.id.textNoEvent).getVisibility());
	}

	@Test
	public void aGroupDeviceHasNoEventsToShow() {
		app.registerOnPremises(server.port(), "2BOB0001");
		MainActivity main = (MainActivity) app.follow(() -> app.top() instanceof MainActivity);
		// The server moves the device into a group, and the wait lets the app register that it is
		// no longer a personal registration.
		server.assignDevicesToGroup();
		app.follow(() -> !DeviceSettings.isPersonalRegistration());
		main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_personal_events));
		app.follow(() -> app.top() instanceof EventActivity);
		// The event screen opens, fails to load and closes, which returns to main with a toast.
		assertTrue(app.follow(() -> app.top() == main) instanceof MainActivity);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.loading_eventlogs_failed)));
	}

	@Test
	public void reportChartsTheHoursTheServerComputedPerPeriod() {
		Calendar day = Calendar.getInstance();
		// 00:30 plus 150 minutes is 03:00 on the same day, so the server counts 2.5 hours.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 30);
		Date in = day.getTime();
		day.add(Calendar.MINUTE, 150);
		Activity report = open(app, server, R.id.nav_personal_reports, in, day.getTime());
		assertTrue(report instanceof ReportActivity);
		assertEquals("(E002)", ((TextView) report.findViewById(R.id.txtEmpCode)).getText().toString());
		HorizontalBarChart chart = report.findViewById(R.id.fragment_horizontalbarchart_chart);
		app.follow(() -> chart.getData() != null);
		BarData daily = chart.getData();
		int days = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The daily chart has one entry per day from the 1st to today, so today's entry sits at
		// index days - 1.
		assertEquals(days, daily.getDataSets().get(0).getEntryCount());
		assertEquals(2.5f, daily.getDataSets().get(0).getEntryForIndex(days - 1).getY(), 0);

		((RadioButton) report.findViewById(R.id.radioMonthly)).setChecked(true);
		// Checking the monthly button replaces the chart fragment, so the wait needs a different
		// chart view that already has data.
		app.follow(() -> {
			HorizontalBarChart shown = report.findViewById(R.id.fragment_horizontalbarchart_chart);
			return shown != chart && shown.getData() != null;
		});
		BarData monthly = ((HorizontalBarChart) report.findViewById(R.id.fragment_horizontalbarchart_chart)).getData();
		// The month has a single entry with the same 2.5 hours.
		assertEquals(1, monthly.getDataSets().get(0).getEntryCount());
		assertEquals(2.5f, monthly.getDataSets().get(0).getEntryForIndex(0).getY(), 0);

		// A report replaced while it loads fails after its fragment has left the screen.
		server.stop();
		// AsyncTasks now queue on a paused executor, so the weekly and the daily load both start
		// before either runs.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		((RadioButton) report.findViewById(R.id.radioWeekly)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		((RadioButton) report.findViewById(R.id.radioDaily)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Runs both queued loads against the stopped server, and the idle that follows delivers
		// their results on the main looper.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(report.getString(R.string.chart_unidentified_error)));
	}
}
