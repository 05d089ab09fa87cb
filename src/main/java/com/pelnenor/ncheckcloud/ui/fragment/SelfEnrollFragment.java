/*
 * Shows the outcome of a check-in or check-out as a dialog, using the event report held in
 * TempEventStore. The dialog shows the person's name, email and photo, the event type and time
 * coloured by type, worked-hour totals and a check-in limit notice. onCreateView reads all of this
 * once, so TempEventStore.eventReport must be filled before the dialog is shown. onStart widens
 * the window and schedules an automatic dismiss after the RESULT_DIALOG_TIMEOUT setting in
 * seconds, and onStop removes that pending dismiss. The cancel button forwards to the listener
 * given through addListener.
 */
package com.pelnenor.ncheckcloud.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.CacheStorage;
import com.pelnenor.ncheckcloud.logic.communication.bo.CheckInLimitView;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.logic.communication.bo.SettingsKey;
import com.pelnenor.ncheckcloud.logic.communication.bo.WorkHourSummary;
import com.pelnenor.ncheckcloud.store.TempEventStore;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.DateUtil;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

public class SelfEnrollFragment extends DialogFragment {

    /**
     * Set through addListener and may stay null, in which case a cancel click does nothing.
     */
    private SelfEnrollListener listener;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the delayed dismiss runs
     * on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the scheduled auto-dismiss so onStop can remove that same instance; it is null while
     * nothing is scheduled.
     */
    private Runnable dismissRunnable;

    /**
     * Notified only by the cancel button; what cancelling the event means is left to the
     * implementer.
     */
    public interface SelfEnrollListener {
        void cancelEvent();
    }

    public void addListener(SelfEnrollListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selfenroll, container, false);

        TextView typeText = view.findViewById(R.id.text_event);
        TextView timeText = view.findViewById(R.id.txt_event_time);
        TextView nameText = view.findViewById(R.id.text_name);
        TextView emailText = view.findViewById(R.id.text_email);
        TextView monthText = view.findViewById(R.id.textResultsWHM);
        TextView dayText = view.findViewById(R.id.textResultsWHT);
        TextView weekText = view.findViewById(R.id.textResultsWHW);
        View workedTimeLayout = view.findViewById(R.id.layoutWorkedTime);
        ImageView photo = view.findViewById(R.id.img_photo);
        TextView warningTxt = view.findViewById(R.id.warning_txt);
        ProgressBar loadingBar = view.findViewById(R.id.progress_loading);

        Button cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        // Under V4 registration the button is hidden, so onCancelClick can only be reached in the
        // other registration modes.
        cancelButton.setVisibility(SettingsUtil.isV4Registration(getActivity()) ? View.GONE : View.VISIBLE);

        Person person = TempEventStore.eventReport.getEventLog().getPerson();

        // A null email and an empty email both hide the field instead of leaving a blank line.
        if (person.getEmail() != null && person.getEmail().length() > 0) {
            emailText.setText(person.getEmail());
        } else {
            emailText.setVisibility(View.GONE);
        }

        nameText.setText(getString(R.string.full_name_string, person.getFirstName(), person.getLastName()));

        // The photo source depends on the mode: V4 registration uses the person's own thumbnail,
        // personal registration uses the device thumbnail, and otherwise the cache is looked up by
        // system id. A null from any of them falls back to the default drawable.
        byte[] profilePhoto = null;

        if (SettingsUtil.isV4Registration(getActivity())) {
            profilePhoto = person.getThumbnail();
        } else {
            if (DeviceSettings.isPersonalRegistration()) {
                profilePhoto = DeviceSettings.getThumbnail();
            } else {
                profilePhoto = CacheStorage.getImage(person.getSystemId());
            }
        }

        if (profilePhoto != null) {
            photo.setImageBitmap(BitmapUtil.toBitmap(profilePhoto));
        } else {
            photo.setImageResource(R.drawable.thumbnail);
        }

        // Only CHECKIN and CHECKOUT set a label and colour; any other event type keeps the
        // layout's defaults for both fields.
        switch (TempEventStore.eventReport.getEventLog().getEventType()) {
            case CHECKIN:
                typeText.setTextColor(Color.GREEN);
                timeText.setTextColor(Color.GREEN);
                typeText.setText(getString(R.string.Check_in));
                break;
            case CHECKOUT:
                typeText.setTextColor(Color.RED);
                timeText.setTextColor(Color.RED);
                typeText.setText(getString(R.string.Check_out));
                break;
        }

        timeText.setText(DateUtil.HMS_FORMAT.format(TempEventStore.eventReport.getEventLog().getEventTimeWithTimezone()));

        final WorkHourSummary whs = TempEventStore.eventReport.getWorkHourSummary();

        // Seconds are multiplied by 1000L so the product is computed as a long in milliseconds;
        // for example, 27000 seconds becomes 27,000,000 ms.
        if (whs != null) {
            workedTimeLayout.setVisibility(View.VISIBLE);
            monthText.setText(DateUtil.getHourMinFormat(whs.getWorkedSecondsOfTheMonth() * 1000L));
            weekText.setText(DateUtil.getHourMinFormat(whs.getWorkedSecondsOfTheWeek() * 1000L));
            dayText.setText(DateUtil.getHourMinFormat(whs.getWorkedSecondsOfTheDay() * 1000L));
        } else {
            workedTimeLayout.setVisibility(View.GONE);
        }

        if (TempEventStore.eventReport.getCheckInLimitView() != null) {
            warningTxt.setVisibility(View.VISIBLE);
            final CheckInLimitView limit = TempEventStore.eventReport.getCheckInLimitView();
            int percentage = 0;
            // A limit of zero or less leaves the percentage at 0, which avoids dividing by zero
            // and selects the info colour. The result is cast to int, so a count of 19 against a
            // limit of 20 gives 95.
            if (limit.getCheckinLimit() > 0) {
                percentage = (int) (limit.getCheckinCount() * 100 / limit.getCheckinLimit());
            }

            String txtInfo;
            // The bands are: below 90 uses the info colour, 90 through 100 inclusive uses the
            // warning colour with the same count text, and above 100 uses the error colour with
            // only the exceed message. With a limit of 10, a count of 10 is a warning and a count
            // of 11 is an error.
            if (percentage < 90) {
                warningTxt.setTextColor(getResources().getColor(R.color.info));
                txtInfo = getString(R.string.checkin_limit_applied, limit.getCheckinCount(), limit.getCheckinLimit());
                warningTxt.setText(txtInfo);
            } else if (percentage > 100) {
                warningTxt.setTextColor(getResources().getColor(R.color.error));
                warningTxt.setText(R.string.checkin_limit_exceed);
            } else {
                warningTxt.setTextColor(getResources().getColor(R.color.warning));
                txtInfo = getString(R.string.checkin_limit_applied, limit.getCheckinCount(), limit.getCheckinLimit());
                warningTxt.setText(txtInfo);
            }
        } else {
            warningTxt.setVisibility(View.GONE);
        }

        // Every value shown comes from memory, so the loading indicator is hidden as soon as the
        // view is built.
        loadingBar.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretch the dialog across the full screen width
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Auto dismiss the dialog after delay
        dismissRunnable = this::dismiss;
        // The timeout setting is parsed as whole seconds, and a non-numeric value throws
        // NumberFormatException here. Each onStart schedules a fresh dismiss, so a dialog that
        // returns from the background waits the full timeout again.
        handler.postDelayed(dismissRunnable,
                Integer.parseInt(DeviceSettings.getDeviceSetting(SettingsKey.RESULT_DIALOG_TIMEOUT)) * 1000);
    }

    /**
     * Only notifies the listener; the dialog stays open until the listener or the timeout
     * dismisses it.
     */
    private void onCancelClick(View view) {
        if (listener != null) {
            listener.cancelEvent();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing the callback here keeps a dialog stopped before the timeout from being
        // dismissed later while it is not started.
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
        }


        dismissRunnable = null;
    }
}
