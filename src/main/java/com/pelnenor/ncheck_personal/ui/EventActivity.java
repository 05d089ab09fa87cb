/*
 * Shows the event log that UserService returns for a chosen date, as rows of date, time and
 * check-in or check-out. onStart builds a UserService keyed by the device's Android ID and starts
 * a LoadEventsTask, and picking a date starts another one. Each task clears the shared events list
 * before fetching off the main thread, then appends the results on the main thread and binds a new
 * adapter. Failures become toasts. The calendar field holds the selected date and is read by the
 * picker, the date label and the background fetch.
 */
package com.pelnenor.ncheck_personal.ui;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.user.service.UserService;

import com.pelnenor.ncheck_personal.R;
import com.pelnenor.ncheck_personal.dataService.bo.EventLogReturnValue;
import com.pelnenor.ncheckcloud.ui.AbstractNCheckActivity;
import com.pelnenor.ncheckcloud.util.DateUtil;
import com.pelnenor.ncheckcloud.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventActivity extends AbstractNCheckActivity {
    private static final String TAG = EventActivity.class.getSimpleName();

    /**
     * This starts at the current moment. Only its year, month and day are changed by the picker,
     * so the time of day is kept.
     */
    private Calendar calendar = Calendar.getInstance();

    private UserService service;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private TextView fromDateText;
    /**
     * The activity and every adapter share this list. It is changed only on the main thread, in
     * onCreate, onPreExecute and onPostExecute.
     */
    private List<EventLogReturnValue> events = new ArrayList<>();
    /**
     * Holds the most recently started load, so the next load can cancel it.
     */
    private LoadEventsTask loadTask;

    private TextView noEventText;

    /**
     * Each of these three helpers shows its own toast and returns true only for its codes, so
     * onPostExecute can chain them and show one message.
     */
    private boolean isDeviceAuthError(UserService.ResultCode resultCode) {
        if (UserService.ResultCode.INVALID_DEVICE_AUTHENTICATION_DATA == resultCode
            || UserService.ResultCode.AUTHENTICATION_FAILED == resultCode) {
            Toast.makeText(EventActivity.this, R.string.msg_device_registration_error, Toast.LENGTH_LONG).show();

            return true;
        }
        return false;
    }

    private boolean isConnectionError(UserService.ResultCode resultCode) {
        if (UserService.ResultCode.CONNECTION_FAILED == resultCode) {
            Toast.makeText(EventActivity.this, R.string.msg_server_connectivity_failed, Toast.LENGTH_LONG).show();

            return true;
        }
        return false;
    }

    private boolean isInvalidResponse(UserService.ResultCode resultCode) {
        if (UserService.ResultCode.INVALID_SERVER_RESPONSE == resultCode) {
            Toast.makeText(EventActivity.this, R.string.msg_invalid_server_response, Toast.LENGTH_LONG).show();

            return true;
        }
        return false;
    }

    /**
     * The adapter reads the list it is given directly, so it reflects whatever the activity has
     * put in the shared list.
     */
    class EventLogAdapter extends RecyclerView.Adapter<EventLogAdapter.EventLogViewHolder> {

        private final List<EventLogReturnValue> events;

        public EventLogAdapter(List<EventLogReturnValue> eventsReturnValue) {
            this.events = eventsReturnValue;
        }

        @Override
        public void onBindViewHolder(EventLogViewHolder holder, int position) {
            Date date = events.get(position).getTimeStamp();

            holder.dateText.setText(DateUtil.YMD_FORMAT.format(date));
            holder.timeText.setText(DateUtil.HMS_FORMAT.format(date));

            // Event id 1 shows as check-in, and every other id shows as check-out.
            if (events.get(position).getEventId() == 1) {
                holder.eventText.setText(holder.rowView.getContext().getString(R.string.Check_in));
            } else {
                holder.eventText.setText(holder.rowView.getContext().getString(R.string.Check_out));
            }
        }

        @Override
        public EventLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View employeeRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_eventlog, parent, false);

            EventLogViewHolder eventLogViewHolder = new EventLogViewHolder(employeeRow);

            return eventLogViewHolder;
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        /**
         * Looks up the three text views once per inflated row, so that binding does not search the
         * layout again.
         */
        class EventLogViewHolder extends RecyclerView.ViewHolder {

            public final View rowView;

            private TextView timeText;
            private TextView dateText;
            private TextView eventText;

            public EventLogViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;

                timeText = itemView.findViewById(R.id.txt_time);
                dateText = itemView.findViewById(R.id.txt_date);
                eventText = itemView.findViewById(R.id.txt_event);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        events.clear();

        setContentView(R.layout.activity_event_personal);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(this.getString(R.string.events));

        progressBar = findViewById(R.id.loading_details);
        recyclerView = findViewById(R.id.list);
        noEventText = findViewById(R.id.textNoEvent);
        noEventText.setVisibility(View.GONE);

        ImageButton fromButton = findViewById(R.id.btn_from_date);
        fromDateText = findViewById(R.id.txt_from_date);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // An adapter is attached to the empty list right away, so the RecyclerView has one before
        // any data arrives.
        recyclerView.setAdapter(new EventLogAdapter(events));

        fromButton.setOnClickListener(view -> showDatePicker(view));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The label is refreshed on every start to show the currently selected date.
        fromDateText.setText(DateUtil.YMD_FORMAT.format(calendar.getTime()));
        // Concatenating with "" turns a null Android ID into the text "null" instead of passing
        // null.
        service = new UserService(this, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "");
        // Events reload on every start, including each return to the activity.
        new LoadEventsTask().execute();
    }

    private class LoadEventsTask extends AsyncTask<Void, Integer, List<EventLogReturnValue>> {
        /**
         * Status stays OK unless a ServiceException sets it, and errorMessage then keeps that
         * exception's message.
         */
        UserService.ResultCode status = UserService.ResultCode.OK;
        String errorMessage = null;

        @Override
        protected List<EventLogReturnValue> doInBackground(Void... params) {
            try {
                // This runs on a worker thread and reads the selected date at the moment the fetch
                // begins.
                return service.getEventLogs(false, false, calendar.getTime(), -1, 50);
            } catch (UserService.ServiceException e) {
                this.status = e.getCode();
                errorMessage = e.getMessage();
                // Returning null tells onPostExecute that the fetch failed, which is different
                // from an empty result.
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

            // Clearing here, before the background fetch, stops a reload from appending to the
            // previous date's rows; a load still running is cancelled so its rows are not added.
            if (loadTask != null) {
                loadTask.cancel(false);
            }
            // Recording this task as current lets the next task's onPreExecute cancel it.
            loadTask = this;
            events.clear();
        }

        @Override
        protected void onPostExecute(List<EventLogReturnValue> events) {

            // The spinner is hidden whether the load succeeded or failed.
            progressBar.setVisibility(View.GONE);

            // The parameter shadows the field, so the shared list is reached through
            // EventActivity.this.events.
            if (events != null) {
                EventActivity.this.events.addAll(events);

                // The no-events message depends on the shared list after the append, so an empty
                // result shows it.
                if (EventActivity.this.events.size() == 0) {
                    noEventText.setVisibility(View.VISIBLE);
                } else {
                    noEventText.setVisibility(View.GONE);
                }

                // A new adapter wraps the same shared list, and setting it makes the view redraw
                // every row.
                EventLogAdapter eventLogAdapter = new EventLogAdapter(EventActivity.this.events);
                recyclerView.setAdapter(eventLogAdapter);
            } else {
                // The && chain stops at the first helper that recognises the code and shows its
                // toast. Only codes that none of the helpers recognise reach the switch.
                if (!isConnectionError(status) && !isDeviceAuthError(status) && !isInvalidResponse(status)) {

                    // The remaining codes are logged and then mapped to messages. Any code not
                    // listed falls back to the exception's own message.
                    LoggerUtil.log(TAG, "populateAttendanceData: " + status);
                    String message;
                    switch (status) {
                        case USER_NOT_FOUND:
                        // Both of these codes share the registration-error message.
                        case DEVICE_NOT_REGISTERED:
                            message = EventActivity.this.getString(R.string.msg_device_registration_error);
                            break;
                        case DEVICE_DISABLED:
                            message = EventActivity.this.getString(R.string.msg_user_device_is_blocked);
                            break;
                        case INVALID_DATA:
                            message = EventActivity.this.getString(R.string.msg_server_did_not_accept_enrolled_data);
                            break;
                        case UNKNOWN:
                            message = EventActivity.this.getString(R.string.msg_unknown_error);
                            break;
                        case SERVER_ERROR:
                            message = EventActivity.this.getString(R.string.msg_server_unknown_error);
                            break;
                        default:
                            message = errorMessage;
                            break;
                    }
                    Toast.makeText(EventActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(events);
        }
    }

    /**
     * Both DatePicker and Calendar number months from zero, so the value is stored as is; March
     * arrives as 2.
     */
    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        fromDateText.setText(DateUtil.YMD_FORMAT.format(calendar.getTime()));
        // Each chosen date starts a new load, and its onPreExecute cancels any load still running
        // and clears the old rows.
        new LoadEventsTask().execute();
    }

    /**
     * The picker opens preset to the date already held in calendar.
     */
    private void showDatePicker(final View view) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The listener forwards the chosen year, month and day to onDateSet.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year1, month1, day1) -> onDateSet(view1, year1, month1, day1), year, month, day);
        datePickerDialog.setTitle(getString(R.string.select_date));
        datePickerDialog.show();
    }

}
