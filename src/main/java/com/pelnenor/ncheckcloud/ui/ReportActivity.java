/*
 * Shows the current person's details and a work-hour report for a chosen date range and grouping.
 * Two calendars hold the range. Picking a date updates its calendar and its formatted string, and
 * the refresh button or a change of grouping radio rebuilds the report by putting a new
 * WorkHourReportFragment in the placeholder, with the dates and group type as its arguments.
 * onCreate wires the listeners, fills the person panels from DeviceSettings and builds a first
 * daily report from the start of the month to today.
 */
package com.pelnenor.ncheckcloud.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.bo.WorkHourGroupType;
import com.pelnenor.ncheckcloud.store.EventLogStore;
import com.pelnenor.ncheckcloud.ui.fragment.WorkHourReportFragment;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.DateUtil;
import com.pelnenor.ncheckcloud.util.DeviceSettings;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;

public class ReportActivity extends AbstractNCheckActivity {

    // ===========================================================
    // Public static fields
    // ===========================================================

    public static final String PERSON_ID = "PERSON_ID";
    /**
     * Keys of the fragment's argument Bundle built in initializeReport; the group type is sent
     * under WORK_HOUR_GROUP_TYPE as a long from WorkHourGroupType.getValue().
     */
    public static final String DATE_FROM = "DATE_FROM";
    public static final String DATE_TO = "DATE_TO";
    public static final String WORK_HOUR_GROUP_TYPE = "WORK_HOUR_GROUP_TYPE";

    // ===========================================================
    // Private static fields
    // ===========================================================

    private final static String LOG_TAG = ReportActivity.class.getSimpleName();

    // ===========================================================
    // Private fields
    // ===========================================================
    private Calendar mCalendarFrom = Calendar.getInstance();
    /**
     * Start and end of the report range. Both begin at the current moment, and onCreate moves only
     * the start back to the first day of its month. The pickers then overwrite year, month and day
     * and leave the time of day as it was.
     */
    private Calendar mCalendarTo = Calendar.getInstance();

    private ProgressBar loadingDetails;
    private TextView txtName;
    private TextView txtNameShort;
    private TextView txtEmpCode;
    private TextView txtEmail;
    private CircleImageView imageView;
    private RadioGroup radioSum;
    /**
     * Overlay made visible when either date is picked and hidden whenever the report is rebuilt,
     * so it shows while a picked range has not yet been applied.
     */
    private View viewTransparent;
    private Button btnRefresh;

    private TextView txtDateFrom;
    private TextView txtDateTo;

    /**
     * Formatted range ends passed to the report. A new pick changes them at once, but the report
     * does not change until refreshReport or a grouping change rebuilds the fragment.
     */
    private String dateFrom;
    private String dateTo;
    /**
     * Grouping for the next report; it stays DAILY until the radio group selects another one.
     */
    private WorkHourGroupType workHourGroupType;

    // ===========================================================
    // Private methods
    // ===========================================================

    private void onFromDateSelected(final DatePicker datePicker, final int year, final int month, final int day) {
        // DatePicker months are zero-based like Calendar.MONTH, so the picked values are stored
        // unchanged; for example, picking March writes 2.
        mCalendarFrom.set(Calendar.YEAR, year);
        mCalendarFrom.set(Calendar.MONTH, month);
        mCalendarFrom.set(Calendar.DAY_OF_MONTH, day);

        // The string is derived from the calendar, so the label and the value later sent to the
        // report match.
        dateFrom = DateUtil.YMD_FORMAT.format(mCalendarFrom.getTime());
        txtDateFrom.setText(dateFrom);
        viewTransparent.setVisibility(View.VISIBLE);
    }

    private void onToDateSelected(final DatePicker datePicker, final int year, final int month, final int day) {
        mCalendarTo.set(Calendar.YEAR, year);
        mCalendarTo.set(Calendar.MONTH, month);
        mCalendarTo.set(Calendar.DAY_OF_MONTH, day);

        dateTo = DateUtil.YMD_FORMAT.format(mCalendarTo.getTime());
        txtDateTo.setText(dateTo);
        viewTransparent.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the picker preset to the current start date; the chosen date comes back through
     * onFromDateSelected.
     */
    private void showFromDatePicker(final View view) {
        final int year = mCalendarFrom.get(Calendar.YEAR);
        final int month = mCalendarFrom.get(Calendar.MONTH);
        final int day = mCalendarFrom.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, selectedYear, selectedMonth, selectedDay) -> onFromDateSelected(datePicker, selectedYear, selectedMonth, selectedDay), year, month, day);
        datePickerDialog.setTitle(getString(R.string.select_date));
        datePickerDialog.show();
    }

    /**
     * Same as showFromDatePicker, but for the end date, which comes back through onToDateSelected.
     */
    private void showToDatePicker(final View view) {
        final int year = mCalendarTo.get(Calendar.YEAR);
        final int month = mCalendarTo.get(Calendar.MONTH);
        final int day = mCalendarTo.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, selectedYear, selectedMonth, selectedDay) -> onToDateSelected(datePicker, selectedYear, selectedMonth, selectedDay), year, month, day);
        datePickerDialog.setTitle(getString(R.string.select_date));
        datePickerDialog.show();
    }

    /**
     * Each call builds a new fragment and replaces whatever is in fragment_placeholder, so only
     * the latest range and grouping are shown. workHourGroupType must not be null, because
     * getValue() is called on it.
     */
    private void initializeReport(final String dateFrom, final String dateTo, final WorkHourGroupType workHourGroupType) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final WorkHourReportFragment workHourReportFragment = new WorkHourReportFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(DATE_FROM, dateFrom);
        bundle.putString(DATE_TO, dateTo);
        bundle.putLong(WORK_HOUR_GROUP_TYPE, workHourGroupType.getValue());
        workHourReportFragment.setArguments(bundle);
        ft.replace(R.id.fragment_placeholder, workHourReportFragment);
        ft.commit();
    }

    /**
     * Hides the pending-change overlay, then rebuilds the report with the dates and grouping
     * stored now.
     */
    private void refreshReport(View view) {
        viewTransparent.setVisibility(View.GONE);
        initializeReport(dateFrom, dateTo, workHourGroupType);
    }

    // ===========================================================
    // Android callbacks
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empties the shared static EventLogStore list before this activity creates any report
        // fragment.
        EventLogStore.eventLogs.clear();

        setContentView(R.layout.activity_report);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.reports));

        loadingDetails = findViewById(R.id.loading_details);
        txtName = findViewById(R.id.txtName);
        txtNameShort = findViewById(R.id.txt_name_short);
        txtEmpCode = findViewById(R.id.txtEmpCode);
        txtEmail = findViewById(R.id.txtEmail);
        imageView = findViewById(R.id.itemPersonImage);
        btnRefresh = findViewById(R.id.btn_refresh);
        viewTransparent = findViewById(R.id.view_transparent);

        radioSum = findViewById(R.id.radio_group_sum);
        final ImageButton imgBtnFrom = findViewById(R.id.btn_from_date);
        final ImageButton imgBtnTo = findViewById(R.id.btn_to_date);
        final ImageButton imgBtnExtend = findViewById(R.id.btn_toggle);
        final ImageButton imgBtnShrink = findViewById(R.id.btn_hide);
        final View personAll = findViewById(R.id.report_person_all);
        final View personShort = findViewById(R.id.report_person_short);
        // The person panel starts collapsed; the toggle and hide buttons below swap which of the
        // two views is visible.
        personAll.setVisibility(View.GONE);
        personShort.setVisibility(View.VISIBLE);

        txtDateFrom = findViewById(R.id.txt_from_date);
        txtDateTo = findViewById(R.id.txt_to_date);

        workHourGroupType = WorkHourGroupType.DAILY;
        viewTransparent.setVisibility(View.GONE);

        // Moves the start to the first day of the current month; for example, opened on the 15th,
        // the default range runs from the 1st to the 15th.
        mCalendarFrom.set(Calendar.DAY_OF_MONTH,mCalendarFrom.getActualMinimum(Calendar.DAY_OF_MONTH));
        imgBtnFrom.setOnClickListener(v -> showFromDatePicker(v));

        imgBtnTo.setOnClickListener(v -> showToDatePicker(v));

        imgBtnExtend.setOnClickListener(v -> {
            personAll.setVisibility(View.VISIBLE);
            personShort.setVisibility(View.GONE);
        });

        imgBtnShrink.setOnClickListener(v -> {
            personAll.setVisibility(View.GONE);
            personShort.setVisibility(View.VISIBLE);
        });

        btnRefresh.setOnClickListener(v -> refreshReport(v));

        radioSum.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches no case leaves the grouping unchanged, but the report is
                // still rebuilt below, which also applies any dates picked since the last rebuild.
                switch (checkedId) {
                    case R.id.radioDaily:
                        workHourGroupType = WorkHourGroupType.DAILY;
                        break;
                    case R.id.radioWeekly:
                        workHourGroupType = WorkHourGroupType.WEEKLY;
                        break;
                    case R.id.radioMonthly:
                        workHourGroupType = WorkHourGroupType.MONTHLY;
                        break;
                }
                viewTransparent.setVisibility(View.GONE);
                initializeReport(dateFrom, dateTo, workHourGroupType);
            }
        });

        // set values to person details

        txtName.setText(getString(R.string.full_name_string, DeviceSettings.getPerson().getFirstName(), DeviceSettings.getPerson().getLastName()));
        // The expanded and the collapsed panel show the same full name, built from the person in
        // DeviceSettings.
        txtNameShort.setText(getString(R.string.full_name_string, DeviceSettings.getPerson().getFirstName(), DeviceSettings.getPerson().getLastName()));
        txtEmpCode.setText("(" + DeviceSettings.getPerson().getEmployeeCode() + ")");
        txtEmail.setText(DeviceSettings.getPerson().getEmail());

        // Without a stored thumbnail, the image view keeps the image the layout gives it.
        if (DeviceSettings.getThumbnail() != null) {
            imageView.setImageBitmap(BitmapUtil.toBitmap(DeviceSettings.getThumbnail()));
        }

        // Formatted only after the start was moved to the first of the month, so the first report
        // runs from then to today.
        dateFrom = DateUtil.YMD_FORMAT.format(mCalendarFrom.getTime());
        dateTo = DateUtil.YMD_FORMAT.format(mCalendarTo.getTime());

        txtDateFrom.setText(dateFrom);
        txtDateTo.setText(dateTo);

        // initialize default report

        initializeReport(dateFrom, dateTo, workHourGroupType);
    }
}
