/*
 * Shows the result of a multi-face capture and lets the user mark people and record their
 * attendance. The captured bitmap, identified records and marked persons are read from and written
 * to the static MultifaceSession. IdentifyUtil runs identification and recording in the background
 * and reports back through this activity's callback methods, which onStart registers. onStart
 * resumes or starts identification of the current image, and identifyCompleted stores the matches
 * and refreshes the overlay and the list. The record buttons go through recordAttendances, a
 * location check and an optional bypass comment before IdentifyUtil.recordEvent, and
 * recordCompleted keeps each person's status so later taps on that person can explain a failure.
 */
package com.pelnenor.ncheckcloud.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.GroupPerson;
import com.pelnenor.ncheckcloud.logic.GroupPersonStore;
import com.pelnenor.ncheckcloud.logic.MultifaceSession;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventReport;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;
import com.pelnenor.ncheckcloud.logic.communication.bo.GPSRequirementKey;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdentifiedPersonView;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;
import com.pelnenor.ncheckcloud.logic.communication.bo.SettingsKey;
import com.pelnenor.ncheckcloud.ui.adapter.GroupPersonRecyclerViewAdapter;
import com.pelnenor.ncheckcloud.ui.fragment.FaceAssignDialogFragment;
import com.pelnenor.ncheckcloud.ui.fragment.GroupEnrollFragment;
import com.pelnenor.ncheckcloud.ui.fragment.ShowOptionsDialogFragment;
import com.pelnenor.ncheckcloud.ui.util.FaceDetectView;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.IdentifyUtil;
import com.pelnenor.ncheckcloud.util.LocationUtil;
import com.pelnenor.ncheckcloud.util.NCheckLocation;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the identify callback, the face-assign callback and both adapter listeners, so
 * identification results, manual assignments and list taps all land in this activity's overrides.
 */
public class MultiFaceSessionActivity extends AbstractNCheckActivity implements IdentifyUtil.IdentifyCallback,
		FaceAssignDialogFragment.Callback, GroupPersonRecyclerViewAdapter.OnSelectionListener,
		GroupPersonRecyclerViewAdapter.Callback {
	/**
	 * Fragment tag for the dialog that shows the recording results.
	 */
	private static final String RECORDED_PERSONS = "RECORDED_PERSONS";
	/**
	 * Fragment tag for the dialog that assigns a person to a tapped face.
	 */
	private static final String ASSIGN_PERSON = "ASSIGN_PERSON";
	private GroupPersonRecyclerViewAdapter personListAdapter;
	/**
	 * Kept in a field so personAssigned can dismiss the dialog that faceClicked opened.
	 */
	private FaceAssignDialogFragment faceAssignFragment;
	private FaceDetectView capturedImageView;
	private TextView textSelection;
	/**
	 * Filled from each recordCompleted, so onItemSelected returns at its first check until a
	 * recording has finished.
	 */
	private Map<GroupPerson, NCheckResponseStatus> groupPersonNCheckResponseStatusMap;
	/**
	 * A single progress dialog shared by identification and recording; most paths check isShowing
	 * before creating another, and onStop nulls it so onStart builds a fresh one.
	 */
	private ProgressDialog identificationProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiface_session);
		RecyclerView recyclerView = findViewById(R.id.recycle_persons);
		personListAdapter = new GroupPersonRecyclerViewAdapter(this, null, this);
		personListAdapter.setCallback(this);
		recyclerView.setAdapter(personListAdapter);
		textSelection = findViewById(R.id.text_selected_count);
		ImageButton selectOptionsButton = findViewById(R.id.button_select_options);

		// Index 0 becomes the title and index 1 the subtitle, so the headers array needs at least
		// two entries.
		String settingTitle[] = DeviceSettings.getHeaders();
		getSupportActionBar().setTitle(settingTitle[0]);
		getSupportActionBar().setSubtitle(settingTitle[1]);
		capturedImageView = findViewById(R.id.captured_image);
		// Needs capturedImageView to be assigned first, since it either fills the view or hides
		// it.
		resetImageView();

		Button btnCaptureMore = findViewById(R.id.btnCaptureMore);
		Button btnCheckin = findViewById(R.id.btnCheckin);
		Button btnCheckout = findViewById(R.id.btnCheckout);
		btnCaptureMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCaptureMoreClicked(view);
			}
		});
		Button btnRecord = findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRecordClicked(view);
			}
		});
		btnCheckin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCheckinClicked(view);
			}
		});
		btnCheckout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCheckoutClicked(view);
			}
		});
		// valueOf throws IllegalArgumentException if the stored setting string is not the name of
		// a constant.
		SettingsKey.ManualCaptureStartTypes screenKey = SettingsKey.ManualCaptureStartTypes
				.valueOf(DeviceSettings.getDeviceSetting(SettingsKey.MANUAL_CAPTURE_START));
		// In check-in/check-out mode the two explicit buttons replace Record; otherwise Record
		// passes no event type to recordAttendances.
		if (screenKey == SettingsKey.ManualCaptureStartTypes.CHECK_IN_CHECKOUT_SELECTION) {
			btnCheckin.setVisibility(View.VISIBLE);
			btnCheckout.setVisibility(View.VISIBLE);
			btnRecord.setVisibility(View.GONE);
		} else {
			btnCheckin.setVisibility(View.GONE);
			btnCheckout.setVisibility(View.GONE);
			btnRecord.setVisibility(View.VISIBLE);
		}
		selectOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectionOptions(v);
			}
		});
		selectOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDisplayOptions(v);
			}
		});
	}

	/**
	 * Opens the options dialog and hands the chosen mode to applyShowMode.
	 */
	private void showSelectionOptions(View v) {
		ShowOptionsDialogFragment fragment = new ShowOptionsDialogFragment();
		fragment.setShowOptionDialogCallback(optionMode -> applyShowMode(optionMode));
		fragment.show(getFragmentManager(), "tag");
	}

	private void showDisplayOptions(View v) {
		ShowOptionsDialogFragment fragment = new ShowOptionsDialogFragment();
		fragment.setShowOptionDialogCallback(optionMode -> applyDisplayMode(optionMode));
		fragment.show(getFragmentManager(), "tag");
	}

	/**
	 * The adapter is rebound after the mode changes so the visible rows match, then the identified
	 * count is redrawn.
	 */
	private void applyShowMode(GroupPersonRecyclerViewAdapter.OptionMode optionMode) {
		personListAdapter.setShowMode(optionMode);
		personListAdapter.notifyDataSetChanged();
		updateCountUI();
	}

	private void applyDisplayMode(GroupPersonRecyclerViewAdapter.OptionMode optionMode) {
		personListAdapter.setShowMode(optionMode);
		personListAdapter.notifyDataSetChanged();
		updateCountUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_multiface_record, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Filtering runs on submit, and the keyboard is hidden afterwards so the filtered
				// list is visible.
				personListAdapter.getFilter().filter(query);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Only an emptied query filters as you type, which restores the full list; any
				// other change returns false and waits for submit.
				if (newText.length() == 0) {
					personListAdapter.getFilter().filter(newText);
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
					return true;
				}
				return false;
			}

		});
		return true;
	}

	private void onCaptureMoreClicked(View v) {
		// Closes the screen without resetting MultifaceSession, so the current session state is
		// kept.
		finish();
	}

	private void onRecordClicked(View v) {
		// Passes a null event type, unlike the check-in and check-out buttons.
		recordAttendances(null);
	}

	private void onCheckinClicked(View v) {
		recordAttendances(EventType.CHECKIN);
	}

	private void onCheckoutClicked(View v) {
		recordAttendances(EventType.CHECKOUT);
	}

	@Override
	public void faceClicked(GroupPerson groupPerson) {
		// A new dialog is built on each tap and bound to the tapped person; its result comes back
		// through personAssigned.
		faceAssignFragment = new FaceAssignDialogFragment();
		faceAssignFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
		faceAssignFragment.setCallback(this);
		faceAssignFragment.setGroupPerson(groupPerson);
		faceAssignFragment.setCancelable(true);
		faceAssignFragment.show(getFragmentManager(), ASSIGN_PERSON);
	}

	@Override
	public void onItemSelected(GroupPerson groupPerson) {
		String message;
		// Persons whose event was already recorded get no message.
		if (groupPersonNCheckResponseStatusMap == null || groupPerson.isEventRecorded()) {
			return;
		}
		NCheckResponseStatus status = groupPersonNCheckResponseStatusMap.get(groupPerson);
		// A person missing from the last recording's map gets no toast at all.
		if (status != null) {
			switch (status) {
				case TASK_RESTRICTED:
					message = getString(R.string.attendance_time_restricted);
					break;
				case TASK_NOT_AVAILABLE:
					message = getString(R.string.no_shifts_available);
					break;
				case CUSTOMER_BLOCKED:
					message = getString(R.string.customer_blocked);
					break;
				case SOCKET_TIMEOUT:
					message = getString(R.string.cannot_connect);
					break;
				case LOCATION_RESTRICTED:
					message = getString(R.string.location_restricted);
					break;
				// These two statuses end the whole session: it is reset and the screen closed
				// instead of showing a message.
				case DEVICE_NOT_REGISTERED:
				case NO_TEMPLATES_AVAILABLE:
					Toast.makeText(this, R.string.device_not_registered, Toast.LENGTH_LONG).show();
					MultifaceSession.resetSession();
					finish();
					return;
				case ATTENDANCE_NOT_ALLOWED:
					message = getString(R.string.user_blocked_using_this_device);
					break;
				case INVALID_CLIENT_TIME:
					message = getString(R.string.check_time_settings);
					break;
				case NO_MATCH_FOUND:
					message = getString(R.string.face_not_recognized);
					break;
				case UNKNOWN_ERROR:
					message = getString(R.string.fail_to_identify);
					break;
				case FAILED_TO_EXTRACT:
					message = getString(R.string.extraction_failed);
					break;
				case IS_ON_RESTRICTED_LEAVE:
					message = getString(R.string.is_on_restricted_leave);
					break;

				// Any status not listed above falls back to a generic failure message.
				default:
					message = getString(R.string.failed);
					break;
			}

			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on every start so IdentifyUtil results reach this instance after it returns
		// to the foreground.
		IdentifyUtil.setCallback(this);
		// Three cases: identification running, recording running, or neither; the first two only
		// restore the progress dialog if none is showing.
		if (MultifaceSession.isSessionStarted()) {
			if (IdentifyUtil.isIdentifying()) {
				if (identificationProgressDialog == null || !identificationProgressDialog.isShowing()) {
					identificationProgressDialog = new ProgressDialog(this);
					identificationProgressDialog.setTitle(getString(R.string.progress));
					identificationProgressDialog.setMessage(getString(R.string.identifying));
					identificationProgressDialog.setCancelable(false);
					identificationProgressDialog.show();
				}
			} else if (IdentifyUtil.isRecording()) {
				if (identificationProgressDialog == null || !identificationProgressDialog.isShowing()) {
					identificationProgressDialog = new ProgressDialog(this);
					identificationProgressDialog.setTitle(getString(R.string.progress));
					identificationProgressDialog.setMessage(getString(R.string.recording_attendance));
					identificationProgressDialog.setCancelable(false);
					identificationProgressDialog.show();
				}
			} else {
				// A captured image that has not been identified yet starts identification here;
				// any old dialog is dismissed first so only one stays on screen.
				if (!MultifaceSession.isCurrentImageIdentified()) {
					if (identificationProgressDialog != null) {
						identificationProgressDialog.dismiss();
					}
					identificationProgressDialog = new ProgressDialog(this);
					identificationProgressDialog.setTitle(getString(R.string.progress));
					identificationProgressDialog.setMessage(getString(R.string.identifying));
					identificationProgressDialog.setCancelable(false);
					identificationProgressDialog.show();
					// The compressed image bytes are sent for identification, and the result
					// arrives in identifyCompleted.
					IdentifyUtil.identifyImage(BitmapUtil.toCompressedByteArray(MultifaceSession.getCurrentImage(), this));
				}
			}
		}
		// The list and count refresh in every case, including when no session is started.
		personListAdapter.notifyDataSetChanged();
		updateCountUI();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (identificationProgressDialog != null) {
			identificationProgressDialog.dismiss();
		}
		// Nulled so that onStart creates a new dialog instead of reusing one that belonged to the
		// stopped screen.
		identificationProgressDialog = null;
	}

	@Override
	public void identifyCompleted(List<IdentifiedPersonView> identifiedRecords) {
		if (identificationProgressDialog != null)
			identificationProgressDialog.dismiss();
		// Stores the records against the current image so the overlay and list can read them from
		// the session.
		MultifaceSession.setIdentifiedRecords(identifiedRecords, MultifaceSession.getCurrentImage());
		capturedImageView.setIdentificationDetails();
		personListAdapter.notifyDataSetChanged();
		// Same text as updateCountUI: the total of group users picks the plural form and fills the
		// second placeholder, e.g. 3 identified of 10 gives "3 of 10".
		textSelection.setText(getResources().getQuantityString(R.plurals.identified_person, GroupPersonStore.getGroupUsers().size(),
				MultifaceSession.getIdentifiedCount(), GroupPersonStore.getGroupUsers().size()));
	}

	@Override
	public void identifyProgress(int percentCompleted) {
	}

	@Override
	public void recordCompleted(Map<GroupPerson, NCheckResponse<EventReport>> responseStatusMap, int recordedRecords) {
		if (identificationProgressDialog != null) {
			identificationProgressDialog.dismiss();
		}
		// Replaced, not merged, on each recording, so only the latest run's statuses are kept; the
		// results dialog gets the full responses.
		groupPersonNCheckResponseStatusMap = new HashMap<>();
		for (Map.Entry<GroupPerson, NCheckResponse<EventReport>> entry : responseStatusMap.entrySet()) {
			groupPersonNCheckResponseStatusMap.put(entry.getKey(), entry.getValue().getStatusCode());
		}
		GroupEnrollFragment fragment = new GroupEnrollFragment();
		fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
		fragment.setResponseStatusMap(responseStatusMap);
		fragment.setCancelable(true);
		fragment.show(getFragmentManager(), RECORDED_PERSONS);
	}

	@Override
	public void recordProgress(int percentCompleted) {
	}

	@Override
	public void personAssigned(IdentifiedPersonView identifiedPersonView) {
		// The dialog is dismissed even when no person was assigned.
		if (faceAssignFragment != null) {
			faceAssignFragment.dismiss();
		}
		// A null result means nothing was assigned, so the overlay and list are left as they are.
		if (identifiedPersonView != null) {
			capturedImageView.setIdentificationDetails();
			personListAdapter.notifyDataSetChanged();
			updateCountUI();
		}
	}

	@Override
	public void onBackPressed() {
		// Back during identification cancels it and stays on the screen instead of offering to
		// leave.
		if (IdentifyUtil.isIdentifying()) {
			IdentifyUtil.cancelIdentification();
			if (identificationProgressDialog != null)
				identificationProgressDialog.dismiss();
		} else {
			AlertDialog.Builder confirmCancelDialogBuilder = new AlertDialog.Builder(this);
			confirmCancelDialogBuilder.setTitle(R.string.exit_multiface_session);
			// Only a Yes button is set; dismissing or cancelling the dialog keeps the session.
			confirmCancelDialogBuilder
					.setMessage(R.string.confirm_cancel_multiface_session)
					.setCancelable(true)
					.setPositiveButton(R.string.yes, (dialog, id) -> onExitConfirmed(dialog, id));
			AlertDialog confirmCancelDialog = confirmCancelDialogBuilder.create();
			confirmCancelDialog.show();
		}
	}

	private void onExitConfirmed(DialogInterface dialog, int id) {
		// The session is reset before finishing, so the next session starts without these people
		// or images.
		MultifaceSession.resetSession();
		finish();
	}

	private void recordAttendances(EventType eventType) {
		// Recording needs at least one person marked; otherwise a toast is shown and nothing is
		// sent.
		boolean isAnyPersonMarkedForRecording = false;
		for (GroupPerson person : MultifaceSession.getGroupPersons()) {
			if (person.isMarkedForRecording()) {
				isAnyPersonMarkedForRecording = true;
				break;
			}
		}
		if (!isAnyPersonMarkedForRecording) {
			Toast.makeText(this, R.string.no_user_selected, Toast.LENGTH_LONG).show();
			return;
		}
		// May be null when GPS is required and no fix exists; the restriction check receives it as
		// is.
		NCheckLocation location = getLocation();
		LocationUtil.LocationRestrictionInfo restrictionInfo = LocationUtil.checkInsideRestrictedArea(location,
				DeviceSettings.getRestrictedLocations());
		if (restrictionInfo.isAccepted()) {
			// Only a true result shows the progress dialog; the outcome later arrives in
			// recordCompleted.
			if (IdentifyUtil.recordEvent(eventType)) {
				// Avoids stacking a second progress dialog over one already showing.
				if (identificationProgressDialog != null && identificationProgressDialog.isShowing())
					return;
				identificationProgressDialog = new ProgressDialog(this);
				identificationProgressDialog.setTitle(getString(R.string.progress));
				identificationProgressDialog.setMessage(getString(R.string.recording_attendance));
				identificationProgressDialog.setCancelable(false);
				identificationProgressDialog.show();
			}
		} else {
			// Outside the allowed area and not bypassable: recording is refused with a toast.
			if (!restrictionInfo.isBypassable()) {
				Toast.makeText(this, R.string.location_not_inside, Toast.LENGTH_LONG).show();
				return;
			}
			if (MultifaceSession.getGroupPersons().size() > 0) {
				showBypassDialog(getString(R.string.location_not_inside), getString(R.string.enter_bypass_comment), eventType);
			} else {
				Toast.makeText(this, R.string.no_users_identified, Toast.LENGTH_LONG).show();
			}
		}
	}

	private NCheckLocation getLocation() {
		NCheckLocation location = null;
		// valueOf throws IllegalArgumentException if the stored setting is not a constant name.
		GPSRequirementKey requirementKey = GPSRequirementKey.valueOf(DeviceSettings.getDeviceSetting(SettingsKey.GPS_REQUIREMENT));
		// ALWAYS_GPS without a fix returns null, GPS_PREFERED without a fix falls back to the
		// predefined location, and any other setting uses the predefined location directly.
		if (requirementKey == GPSRequirementKey.ALWAYS_GPS || requirementKey == GPSRequirementKey.GPS_PREFERED) {
			Location currentLocation = LocationUtil.getCurrentBestLocation();
			if (currentLocation != null) {
				String address = LocationUtil.getAddress();
				location = new NCheckLocation(currentLocation, address);
			} else if (requirementKey == GPSRequirementKey.GPS_PREFERED) {
				location = SettingsUtil.getPredefinedLocation(this);
			}
		} else {
			location = SettingsUtil.getPredefinedLocation(this);
		}
		return location;
	}

	private void showBypassDialog(String title, String message, EventType eventType) {
		LayoutInflater li = LayoutInflater.from(this);
		// Inflated without a parent because the dialog becomes its parent through setView.
		View settingsTitleLayout = li.inflate(R.layout.dialog_location_restriction, null);
		TextView txtIncidentTitle = settingsTitleLayout.findViewById(R.id.txtUserTitle);
		TextView txtIncidentMessage = settingsTitleLayout.findViewById(R.id.txtUserMessage);
		txtIncidentTitle.setText(title);
		txtIncidentMessage.setText(message);

		// Buttons start with null listeners; the real listeners are set in the show listener so an
		// empty comment does not close the dialog, as a standard AlertDialog button would.
		AlertDialog confirmIdentifyDialog = new AlertDialog.Builder(this)
				.setPositiveButton(getString(R.string.msg_bypass), null)
				.setNegativeButton(getString(R.string.msg_cancel), null)
				.setView(settingsTitleLayout)
				.create();
		// Window features must be requested before the dialog is shown, so this precedes show.
		confirmIdentifyDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		confirmIdentifyDialog.setCancelable(false);
		confirmIdentifyDialog.setCanceledOnTouchOutside(false);

		// The dialog's buttons only exist once it is shown, so they are rebound here.
		confirmIdentifyDialog.setOnShowListener((DialogInterface dialogInterface) -> {
			bindBypassButtons(eventType,confirmIdentifyDialog,dialogInterface);
		});

		confirmIdentifyDialog.show();

	}

	private void bindBypassButtons(EventType eventType, AlertDialog confirmIdentifyDialog,
			DialogInterface dialogInterface) {
		AlertDialog dialog = (AlertDialog) dialogInterface;
		Button btnBypass = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

		btnBypass.setOnClickListener((View view) -> confirmBypassComment(eventType, confirmIdentifyDialog, view));
		btnCancel.setOnClickListener((View view) -> confirmIdentifyDialog.dismiss());
	}

	private void confirmBypassComment(EventType eventType, AlertDialog confirmIdentifyDialog, View view) {
		// The button's root view is the dialog window, so the lookup finds the comment field in
		// the inflated bypass layout.
		EditText edtBypassComment = (EditText) view.getRootView().findViewById(R.id.edtComment);
		// An empty comment shows an error on the field and keeps the dialog open.
		if (edtBypassComment.getText().length() > 0) {
			MultifaceSession.setBypassComment(edtBypassComment.getText().toString());
			if (IdentifyUtil.recordEvent(eventType)) {
				if (identificationProgressDialog == null || !identificationProgressDialog.isShowing()) {
					identificationProgressDialog = new ProgressDialog(this);
					identificationProgressDialog.setTitle(getString(R.string.progress));
					identificationProgressDialog.setMessage(getString(R.string.recording_attendance));
					identificationProgressDialog.setCancelable(false);
					identificationProgressDialog.show();
				}
			}
			// The dialog closes whether or not recordEvent started a recording.
			confirmIdentifyDialog.dismiss();
		} else {
			edtBypassComment.setError(getString(R.string.enter_a_bypass_comment));
		}
	}

	private void updateCountUI() {
		// The total of group users chooses the plural form and is the second argument, e.g. 3
		// identified of 10 shows "3 of 10".
		textSelection.setText(getResources().getQuantityString(R.plurals.identified_person, GroupPersonStore.getGroupUsers().size(),
				MultifaceSession.getIdentifiedCount(), GroupPersonStore.getGroupUsers().size()));
	}

	private void resetImageView() {
		Bitmap image;
		image = MultifaceSession.getCurrentImage();
		// Without a captured image the preview is hidden entirely.
		if (image != null) {
			capturedImageView.setBitmap(image);
			// While identification runs only the bitmap is shown; face details are added later by
			// identifyCompleted.
			if (!IdentifyUtil.isIdentifying()) {
				// With no identification map, or an empty one, the plain image is left without
				// face details.
				if (MultifaceSession.getCurrentIdentificationMap() == null || MultifaceSession.getCurrentIdentificationMap().size() <= 0)
					return;
				capturedImageView.setIdentificationDetails();
			}
		} else {
			capturedImageView.setVisibility(View.GONE);
		}
	}

}
