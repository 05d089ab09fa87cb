/*
 * Shows the personally registered user's name, email and thumbnail, and a list of that user's
 * event logs for one selected day. InitializeEventLogs loads the header and the first page of 50
 * events each time the activity starts and each time the date changes. The endless scroll listener
 * fetches later pages of the same range and appends them. Both write to the static
 * EventLogStore.eventLogs list that the adapter displays. If the device is not in personal
 * registration, or the first load fails, a toast is shown and the activity closes.
 */
package com.pelnenor.ncheckcloud.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.bo.Eventlog;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;
import com.pelnenor.ncheckcloud.logic.communication.bo.PageData;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.store.EventLogStore;
import com.pelnenor.ncheckcloud.ui.adapter.EventLogListAdapter;
import com.pelnenor.ncheckcloud.ui.util.EndlessRecyclerViewScrollListener;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.DateUtil;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.LoggerUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;

public class EventActivity extends AbstractNCheckActivity {
    private static final String LOG_TAG = EventActivity.class.getSimpleName();
    private TextView txtName;
    private TextView txtEmail;
    private CircleImageView imageView;
    private RecyclerView recyclerView;
    /**
     * Selected day, kept with the current time of day. The query range runs from this instant to
     * exactly one day later.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private ProgressBar loadingDetails;
    public static final String PERSON_ID = "PERSON_ID";
    private TextView txtNoEventData;
    private TextView txtCalendar;
    private long personId;

    /**
     * Loads the person and page 1 of events on a background thread. The header is pushed to the UI
     * through progress before the event list arrives.
     */
    private class InitializeEventLogs extends AsyncTask<Void, Integer, Boolean> {
        private static final int PERSON = 1;
        private Person person;

        @Override
        protected Boolean doInBackground(Void... params) {
            final NCheckResponse<PageData<Eventlog>> personEvents;
            if (DeviceSettings.isPersonalRegistration()) {
                // Assigns the person field inside the call so onProgressUpdate can read it on the
                // UI thread. The thumbnail arrives Base64-encoded and is decoded to bytes.
                NCheckResponse<String> thumbnailResponse = DataService.getUserThumbnail(person = DeviceSettings.getPerson());
                if (thumbnailResponse != null && thumbnailResponse.getReturnValue() != null) {
                    person.setThumbnail(Base64.decode(thumbnailResponse.getReturnValue(), Base64.DEFAULT));
                }
                // Published before the event request so the name and photo appear while events are
                // still loading.
                publishProgress(PERSON);

                // The end is one day after the start. For example, day 10 at 14:30 runs to day 11
                // at 14:30.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(mCalendar.getTime());
                calendar.add(Calendar.DAY_OF_MONTH, 1);

                personEvents = DataService.findDevicePersonEvents(DeviceSettings.getPerson(),
                        mCalendar.getTime(), calendar.getTime(), 1, 50);
            } else {
                // An error response makes onPostExecute show the failure toast and finish.
                personEvents = new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "this cannot happen!");
            }

            if (personEvents.getStatusCode() == NCheckResponseStatus.SUCCESS) {
                // Replaces the shared list, so events from a previously chosen date are discarded.
                EventLogStore.eventLogs = personEvents.getReturnValue().getData();
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            EventActivity.this.loadingDetails.setVisibility(View.GONE);
            if (success) {
                txtNoEventData.setVisibility(View.GONE);
                // The empty-list message is shown only for a non-null list with no entries.
                if (EventLogStore.eventLogs != null && EventLogStore.eventLogs.size() == 0) {
                    txtNoEventData.setVisibility(View.VISIBLE);
                }
                // A new adapter is bound to the new list object, because later pages are appended
                // to this same list.
                EventLogListAdapter newAdapter = new EventLogListAdapter(EventLogStore.eventLogs);
                EventActivity.this.recyclerView.setAdapter(newAdapter);
            } else {
                // A failed first load ends the screen instead of showing an empty list.
                Toast.makeText(EventActivity.this, getString(R.string.loading_eventlogs_failed), Toast.LENGTH_LONG).show();
                EventActivity.this.finish();
            }
            super.onPostExecute(success);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EventActivity.this.loadingDetails.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == PERSON) {
                EventActivity.this.txtName.setText(getString(R.string.full_name_string, person.getFirstName(), person.getLastName()));
                EventActivity.this.txtEmail.setText(person.getEmail());
                if (person.getThumbnail() != null) {
                    EventActivity.this.imageView.setImageBitmap(BitmapUtil.toBitmap(person.getThumbnail()));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is static and shared, so entries left from an earlier screen are cleared
        // before an adapter binds to it.
        EventLogStore.eventLogs.clear();
        setContentView(R.layout.activity_event);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.events));
        loadingDetails = findViewById(R.id.loading_details);
        txtName = findViewById(R.id.txtName);
        txtEmail = findViewById(R.id.txtEmail);
        imageView = findViewById(R.id.itemPersonImage);
        recyclerView = findViewById(R.id.list);
        txtNoEventData = findViewById(R.id.textNoEvent);
        txtNoEventData.setVisibility(View.GONE);
        ImageButton btnFromDate = findViewById(R.id.btn_from_date);
        txtCalendar = findViewById(R.id.txt_from_date);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // A placeholder adapter over the cleared list until InitializeEventLogs installs a new
        // one.
        EventLogListAdapter eventLogListAdapter = new EventLogListAdapter(EventLogStore.eventLogs);
        recyclerView.setAdapter(eventLogListAdapter);

        btnFromDate.setOnClickListener(this::showDatePicker);

        // Each scroll-triggered load runs its own AsyncTask. It shows the shared progress bar
        // until that page returns.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                LoggerUtil.log(LOG_TAG, "Page:" + page + " TotalItems:" + totalItemsCount);
                AsyncTask<Void, Void, NCheckResponse<PageData<Eventlog>>> asyncTask = new AsyncTask<Void, Void, NCheckResponse<PageData<Eventlog>>>() {
                    @Override
                    protected NCheckResponse<PageData<Eventlog>> doInBackground(Void... params) {
                        NCheckResponse<PageData<Eventlog>> checkResponse = null;
                        if (DeviceSettings.isPersonalRegistration()) {
                            // Same one-day range as the first page
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(mCalendar.getTime());
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                            // Requests page + 1 of the same one-day range with 50 entries per
                            // page. The results are appended to the list the current adapter
                            // holds.
                            checkResponse = DataService.findDevicePersonEvents(DeviceSettings.getPerson(),
                                    mCalendar.getTime(), calendar.getTime(), page + 1, 50);
                        } else {
                            checkResponse = new NCheckResponse<>(null, NCheckResponseStatus.ERROR, "this cannot happen!");
                        }
                        return checkResponse;
                    }

                    @Override
                    protected void onPostExecute(NCheckResponse<PageData<Eventlog>> nCheckResponse) {
                        super.onPostExecute(nCheckResponse);
                        EventActivity.this.loadingDetails.setVisibility(View.GONE);

                        // Only DEVICE_NOT_REGISTERED gets a message; other failures just hide the
                        // progress bar.
                        if (nCheckResponse.getStatusCode() == NCheckResponseStatus.SUCCESS) {
                            EventLogStore.eventLogs.addAll(nCheckResponse.getReturnValue().getData());
                            EventActivity.this.recyclerView.getAdapter().notifyDataSetChanged();
                        } else if (nCheckResponse.getStatusCode() == NCheckResponseStatus.DEVICE_NOT_REGISTERED) {
                            Toast.makeText(EventActivity.this, getString(R.string.device_not_registered_check), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        EventActivity.this.loadingDetails.setVisibility(View.VISIBLE);
                    }
                };
                asyncTask.execute();
            }
        });
        Intent i = getIntent();
        personId = i.getLongExtra(PERSON_ID, -1);
    }

    /**
     * Runs on every start, so returning to the screen reloads the header and the first page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        final InitializeEventLogs initializeEventLogs = new InitializeEventLogs();
        txtCalendar.setText(DateUtil.YMD_FORMAT.format(mCalendar.getTime()));
        initializeEventLogs.execute();
    }

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so they are set directly. The time of
     * day is kept, and the first page reloads for the new date.
     */
    private void onDateChanged(DatePicker view, int year, int month,
                               int dayOfMonth) {
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        txtCalendar.setText(DateUtil.YMD_FORMAT.format(mCalendar.getTime()));
        final InitializeEventLogs initializeEventLogs = new InitializeEventLogs();
        initializeEventLogs.execute();
    }

    private void showDatePicker(View v) {
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);

        // The picker opens on the currently selected day.
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year1, month1, dayOfMonth) -> onDateChanged(view, year1, month1, dayOfMonth), year, month, day);
        dialog.setTitle(getString(R.string.select_date));
        dialog.show();
    }
}
