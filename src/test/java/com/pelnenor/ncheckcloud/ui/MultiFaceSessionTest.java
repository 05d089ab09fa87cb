/*
 * Exercises the group session screen with one composed photo. capture() registers a device, loads
 * the group's persons straight from DataService into GroupPersonStore and resets MultifaceSession.
 * It then stores a 192 by 64 bitmap of Ann, Bob and a checkerboard tile, starts
 * MultiFaceSessionActivity and waits until the image is identified. Helpers lay out RecyclerViews
 * at a fixed size so their rows exist, read FaceDetectView's private frame lists by reflection and
 * pick filter options from the options dialog. The server is started inside capture() and stopped
 * unconditionally after each test, so every test must call capture() first.
 */
package com.pelnenor.ncheckcloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenor.ncheckcloud.AppHost;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.GroupPersonStore;
import com.pelnenor.ncheckcloud.logic.MultifaceSession;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.ui.util.FaceDetectView;
import com.pelnenor.ncheckcloud.util.IdentifyUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MultiFaceSessionTest {

	private CloudServer server;
	@Rule
	public final AppHost app = new AppHost();

	@After
	public void stopServer() {
		// Throws NullPointerException if the test never called capture().
		server.stop();
	}

	/** Registers a device and hands a photo of Ann, Bob and an unknown face to the session screen as MainActivity does in group mode. */
	private MultiFaceSessionActivity capture() throws Exception {
		server = CloudServer.start(0);
		app.registerOnPremises(server.port(), "2BOB0001");
		MainActivity main = (MainActivity) app.follow(() -> app.top() instanceof MainActivity);
		// The group's persons are loaded straight from DataService, so the session screen has them
		// to match the faces against.
		GroupPersonStore.loadData(DataService.getDeviceGroupUsers().getReturnValue().getData());
		// Resetting clears any session state left by an earlier test before the new image is
		// stored.
		MultifaceSession.resetSession();
		// Three 64-pixel tiles side by side: Ann at x 0, Bob at x 64, and a checkerboard from x
		// 128 to 191.
		Bitmap photo = Bitmap.createBitmap(192, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawBitmap(face("ann"), 0, 0, null);
		canvas.drawBitmap(face("bob"), 64, 0, null);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				// Cells are 8 pixels wide: for x 10 and y 3, 10/8 + 3/8 is 1, which is odd, so
				// that pixel is black.
				photo.setPixel(128 + x, y, (x / 8 + y / 8) % 2 == 0 ? Color.WHITE : Color.BLACK);
			}
		}
		// The image reaches the screen through MultifaceSession, not through the intent.
		MultifaceSession.setCapturedImage(photo);
		main.startActivity(new Intent(main, MultiFaceSessionActivity.class));
		MultiFaceSessionActivity session = (MultiFaceSessionActivity) app.follow(() -> app.top() instanceof MultiFaceSessionActivity);
		// Returns only after identification has finished, so tests can read the counts at once.
		app.follow(() -> MultifaceSession.isCurrentImageIdentified());
		return session;
	}

	private static Bitmap face(String name) throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/face-" + name + ".png"));
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	/** The names of the rows shown with a height. */
	private static Set<String> shownRows(RecyclerView list) {
		// Rows exist only after layout, so the list is laid out before its children are read.
		layOut(list);
		Set<String> names = new HashSet<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows that are hidden or have zero height count as filtered out, and the set also
			// folds duplicate names together.
			if (row.getVisibility() == View.VISIBLE && row.getHeight() > 0) {
				names.add(((TextView) row.findViewById(R.id.txt_name)).getText().toString());
			}
		}
		return names;
	}

	private static void layOut(RecyclerView list) {
		// A 2000-pixel height leaves room for all four rows at once.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}

	/** How many faces the view frames as identified, unknown and conflicting. */
	private static List<Integer> frames(View view) throws Exception {
		List<Integer> counts = new ArrayList<>();
		// The three lists are read in this order, so a result of [2, 1, 0] means two identified
		// frames, one unknown frame and none conflicting.
		for (String name : new String[]{"mFaces", "mUnIdentifiedFaces", "mDifferentIdentifiedFaces"}) {
			Field field = FaceDetectView.class.getDeclaredField(name);
			field.setAccessible(true);
			// A field name that does not exist fails with NoSuchFieldException.
			counts.add(((List<?>) field.get(view)).size());
		}
		return counts;
	}

	private static void choose(MultiFaceSessionActivity session, int option) {
		session.findViewById(R.id.button_select_options).performClick();
		// Running pending transactions makes the options dialog findable by its tag at once; the
		// second run applies the chosen option before returning.
		session.getFragmentManager().executePendingTransactions();
		((DialogFragment) session.getFragmentManager().findFragmentByTag("tag")).getDialog().findViewById(option).performClick();
		session.getFragmentManager().executePendingTransactions();
	}

	@Test
	public void groupPhotoIsIdentifiedFramedListedAssignedAndRecorded() throws Exception {
		MultiFaceSessionActivity session = capture();
		RecyclerView list = session.findViewById(R.id.recycle_persons);
		// Four persons are in the group, and Ann and Bob are identified from the first two tiles.
		assertEquals("2 of 4 persons identified", ((TextView) session.findViewById(R.id.text_selected_count)).getText().toString());
		assertEquals(List.of(2, 1, 0), frames(session.findViewById(R.id.captured_image)));
		// With no filter, every person has a row.
		assertEquals(Set.of("Ann Archer", "Bob Baker", "Carol Clark", "Dave Dunn"), shownRows(list));

		choose(session, R.id.rb_show_identified);
		assertEquals(Set.of("Ann Archer", "Bob Baker"), shownRows(list));
		choose(session, R.id.rb_show_unidentified);
		assertEquals(Set.of("Carol Clark", "Dave Dunn"), shownRows(list));
		choose(session, R.id.rb_show_all);
		assertEquals(4, shownRows(list).size());

		SearchView search = find(session.getWindow().getDecorView(), SearchView.class);
		// The filter's own thread runs performFiltering (the host runs both steps at once): the list
		// changes only when the main thread publishes the result.
		Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
		filtering.setAccessible(true);
		filtering.invoke(((Filterable) list.getAdapter()).getFilter(), "car");
		assertEquals(4, list.getAdapter().getItemCount());
		search.setQuery("car", true);
		// The list narrows to Carol once the query is submitted and the main thread publishes the
		// result.
		app.follow(() -> list.getAdapter().getItemCount() == 1);
		assertEquals(Set.of("Carol Clark"), shownRows(list));
		list.getChildAt(0).findViewById(R.id.txt_Edit).performClick();
		session.getFragmentManager().executePendingTransactions();
		// Edit on Carol's row opens the ASSIGN_PERSON dialog, and its first row is the face taken
		// for Carol.
		RecyclerView faces = ((DialogFragment) session.getFragmentManager().findFragmentByTag("ASSIGN_PERSON")).getDialog().findViewById(R.id.recycle_persons);
		layOut(faces);
		faces.getChildAt(0).performClick();
		app.follow();
		// Assigning Carol moves the unknown frame to the identified list, giving [3, 0, 0] and 3
		// of 4.
		assertEquals(List.of(3, 0, 0), frames(session.findViewById(R.id.captured_image)));
		assertEquals("3 of 4 persons identified", ((TextView) session.findViewById(R.id.text_selected_count)).getText().toString());
		// The query is cleared without submitting before recording.
		search.setQuery("", false);

		session.findViewById(R.id.btnRecord).performClick();
		// Idling the main looper brings up the bypass dialog that the location asks for.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog bypass = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) bypass.findViewById(R.id.edtComment)).setText("visiting a client");
		bypass.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.follow(() -> session.getFragmentManager().findFragmentByTag("RECORDED_PERSONS") != null);
		Set<String> recorded = new HashSet<>();
		for (CloudServer.Event event : server.events()) {
			// Each event is reduced to first name, type and bypass, so the comparison does not
			// depend on order.
			recorded.add(event.person.firstName + " " + event.type + " " + event.bypass);
		}
		// Only the three identified persons are recorded, each with the comment; Dave, never
		// identified, gets no event.
		assertEquals(Set.of("Ann CHECKIN visiting a client", "Bob CHECKIN visiting a client", "Carol CHECKIN visiting a client"), recorded);
		// The unknown face is reported separately, and only once.
		app.follow(() -> server.unidentifiedLogs().size() == 1);
		assertEquals(1, server.unidentifiedLogs().size());
		RecyclerView results = ((DialogFragment) session.getFragmentManager().findFragmentByTag("RECORDED_PERSONS")).getDialog().findViewById(R.id.recycle_persons);
		layOut(results);
		// The results dialog lists one row per recorded person.
		assertEquals(3, results.getChildCount());
		assertEquals(session.getString(R.string.Check_in), ((TextView) results.getChildAt(0).findViewById(R.id.txt_event_type)).getText().toString());
	}

	@Test
	public void captureMoreKeepsThePersonsAndBackAsksBeforeDroppingThem() throws Exception {
		MultiFaceSessionActivity session = capture();
		session.findViewById(R.id.btnCaptureMore).performClick();
		app.follow(() -> app.top() instanceof MainActivity);
		// Capture more keeps the session and its two identified persons.
		assertTrue(MultifaceSession.isSessionStarted());
		assertEquals(2, MultifaceSession.getIdentifiedCount());

		// The single carol picture becomes the session's next image and raises the count to 3 of
		// 4.
		MultifaceSession.setCapturedImage(face("carol"));
		app.top().startActivity(new Intent(app.top(), MultiFaceSessionActivity.class));
		MultiFaceSessionActivity again = (MultiFaceSessionActivity) app.follow(() -> app.top() instanceof MultiFaceSessionActivity);
		app.follow(() -> MultifaceSession.isCurrentImageIdentified());
		assertEquals("3 of 4 persons identified", ((TextView) again.findViewById(R.id.text_selected_count)).getText().toString());

		// Outside the shift every recording fails and a tap on a person tells why; a check-in row
		// recycled for a failure keeps no green.
		server.setting("SHIFT_START_TIME", "0");
		// With start and end both 0, recording is refused for every person.
		server.setting("SHIFT_END_TIME", "0");
		RecyclerView failed = record(again);
		RecyclerView list = again.findViewById(R.id.recycle_persons);
		layOut(list);
		// Tapping a person whose recording failed shows the reason as a toast.
		list.getChildAt(0).performClick();
		assertTrue(ShadowToast.showedToast(again.getString(R.string.attendance_time_restricted)));
		// Moving the end lets the second recording go through, which gives rows to rebind.
		server.setting("SHIFT_END_TIME", "86399");
		RecyclerView recorded = record(again);
		RecyclerView.ViewHolder row = recorded.getChildViewHolder(recorded.getChildAt(0));
		((RecyclerView.Adapter<RecyclerView.ViewHolder>) failed.getAdapter()).onBindViewHolder(row, 0);
		assertEquals(again.getString(R.string.failed), ((TextView) row.itemView.findViewById(R.id.txt_event_type)).getText().toString());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.itemView.findViewById(R.id.txt_event_type).getBackground()).getColor());
		// Back asks first: a confirm dialog is shown and the activity keeps running until its
		// positive button is pressed.
		again.onBackPressed();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(again.isFinishing());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(app.follow() instanceof MainActivity);
		assertFalse(MultifaceSession.isSessionStarted());
		// Leaving ends the session and stops identification.
		assertFalse(IdentifyUtil.isIdentifying());
	}

	/** Records the marked persons, giving the bypass comment that the location asks for; returns the result list. */
	private RecyclerView record(MultiFaceSessionActivity session) {
		session.findViewById(R.id.btnRecord).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog bypass = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) bypass.findViewById(R.id.edtComment)).setText("visiting a client");
		bypass.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until recording has finished, so the results dialog is complete when it is read.
		app.follow(() -> !IdentifyUtil.isRecording());
		RecyclerView results = ((DialogFragment) session.getFragmentManager().findFragmentByTag("RECORDED_PERSONS")).getDialog().findViewById(R.id.recycle_persons);
		layOut(results);
		return results;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// The root itself counts; otherwise the search goes depth first through the children and
		// returns the first match, or null when none is found.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
