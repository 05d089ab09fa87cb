/*
 * Shows the device owner's worked-hour totals in a dialog that reuses the self-enroll layout.
 * DeviceSettings headers fill the email and name fields, and the photo is the device thumbnail.
 * The totals come from MainStore.workHourSummary, which must be set before the dialog is shown,
 * and onStart widens the window to the full screen width. It uses the platform
 * android.app.DialogFragment.
 */
package com.pelnenor.ncheckcloud.ui.fragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.bo.WorkHourSummary;
import com.pelnenor.ncheckcloud.store.MainStore;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.DateUtil;
import com.pelnenor.ncheckcloud.util.DeviceSettings;

public class WorkHourSummaryFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selfenroll, container, false);

        TextView typeText = view.findViewById(R.id.text_event);
        TextView nameText = view.findViewById(R.id.text_name);
        TextView emailText = view.findViewById(R.id.text_email);
        TextView monthText = view.findViewById(R.id.textResultsWHM);
        TextView dayText = view.findViewById(R.id.textResultsWHT);
        TextView weekText = view.findViewById(R.id.textResultsWHW);
        ImageView photo = view.findViewById(R.id.img_photo);

        // Header 0 goes to the email field and header 1 to the name field, so the array needs at
        // least two entries.
        String[] headers = DeviceSettings.getHeaders();
        emailText.setText(headers[0]);
        nameText.setText(headers[1]);

        // Without a device thumbnail the default drawable is shown.
        if (DeviceSettings.getThumbnail() != null) {
            photo.setImageBitmap(BitmapUtil.toBitmap(DeviceSettings.getThumbnail()));
        } else {
            photo.setImageResource(R.drawable.thumbnail);
        }

        // A white label replaces the check-in or check-out colouring; the event time field in the
        // shared layout is left untouched.
        typeText.setTextColor(Color.WHITE);
        typeText.setText(R.string.work_hour_report);

        final WorkHourSummary whs = MainStore.workHourSummary;

        // Seconds are converted to milliseconds as a long, the same way as in the self-enroll
        // dialog.
        monthText.setText(DateUtil.getHourMinFormat(whs.getWorkedSecondsOfTheMonth() * 1000L));
        weekText.setText(DateUtil.getHourMinFormat(whs.getWorkedSecondsOfTheWeek() * 1000L));
        dayText.setText(DateUtil.getHourMinFormat(whs.getWorkedSecondsOfTheDay() * 1000L));

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Stretch the dialog across the full screen width
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
