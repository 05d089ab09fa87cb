/*
 * Fetches a work-hour report for a date range from DataService on a background AsyncTask and draws
 * it as a horizontal bar chart with one bar per period. onCreateView reads the range and grouping
 * from the arguments under ReportActivity's keys and then starts the task. onPostExecute turns the
 * page data into BarData through createChartData, which also installs the x-axis labels, and
 * prepareChartData hands the result to the chart. The chart and progressBar fields are set in
 * onCreateView and used later from the task's main-thread callbacks.
 */
package com.pelnenor.ncheckcloud.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;
import com.pelnenor.ncheckcloud.logic.communication.bo.PageData;
import com.pelnenor.ncheckcloud.logic.communication.bo.WorkHourGroupType;
import com.pelnenor.ncheckcloud.logic.communication.bo.view.report.ReportView;
import com.pelnenor.ncheckcloud.ui.ReportActivity;
import com.pelnenor.ncheckcloud.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkHourReportFragment extends Fragment {
    /**
     * Legend label of the single data set.
     */
    private static final String SET_LABEL = "Work hours";

    private HorizontalBarChart chart;
    private ProgressBar progressBar;

    private String dateFrom;
    private String dateTo;
    /**
     * Read both by the background request and by createChartData, so it must be set before the
     * task starts.
     */
    private WorkHourGroupType workHourGroupType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_hour_report, container, false);
        chart = view.findViewById(R.id.fragment_horizontalbarchart_chart);
        progressBar = view.findViewById(R.id.loading);

        // Arguments must be present. Missing dates default to empty strings, and a missing group
        // type passes 0 to fromLong.
        Bundle bundle = getArguments();
        dateFrom = bundle.getString(ReportActivity.DATE_FROM, "");
        dateTo = bundle.getString(ReportActivity.DATE_TO, "");
        workHourGroupType = WorkHourGroupType.fromLong(bundle.getLong(ReportActivity.WORK_HOUR_GROUP_TYPE, 0));

        // Runs on every view creation, so recreating the view reloads the report.
        new InitializeWorkHourReport(dateFrom, dateTo).execute();
        return view;
    }


    /**
     * Labels are looked up by bar position. A granularity of 1 keeps ticks on whole numbers, so
     * each value casts to a period index; for example, tick 2.0 shows xValues[2].
     */
    private void configureChartAppearance(final String[] xValues) {
        chart.getDescription().setEnabled(false);

        XAxis xl = chart.getXAxis();
        xl.setGranularityEnabled(true);
        xl.setGranularity(1f);
        xl.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return xValues[(int) value];
            }
        });

    }

    /**
     * Builds one BarEntry per ReportView at x equal to its list index. Daily groups are labelled
     * with the start as year-month-day, weekly groups with start and end as month-day, and monthly
     * groups with the start as year-month. The label array is passed to configureChartAppearance
     * so that labels and bars share indices.
     */
    private BarData createChartData(List<ReportView> data) {

        String[] xValues = new String[data.size()];
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < data.size(); i++) {
            // A group type other than these three leaves that label null.
            switch (this.workHourGroupType) {
                case DAILY:
                    xValues[i] = DateUtil.YMD_FORMAT.format(data.get(i).getPeriod_start());
                    break;
                case WEEKLY:
                    xValues[i] = DateUtil.MD_FORMAT.format(data.get(i).getPeriod_start()) + "-" + DateUtil.MD_FORMAT.format(data.get(i).getPeriod_end());
                    break;
                case MONTHLY:
                    xValues[i] = DateUtil.YM_FORMAT.format(data.get(i).getPeriod_start());
                    break;
            }

            // The server's seconds as hours with their part-hour.
            float hours = data.get(i).getWorkHours() / 3600f;
            // For example, 27000 seconds gives a bar 7.5 long at position i.
            yVals1.add(new BarEntry(i, hours));
        }

        BarDataSet set1 = new BarDataSet(yVals1, SET_LABEL);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data1 = new BarData(dataSets);

        // Values of zero or less get no text, so empty periods show no "0" label; positive values
        // use the library's default formatting.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value > 0) {
                    return super.getFormattedValue(value);
                } else {
                    return "";
                }
            }
        };
        data1.setValueFormatter(formatter);

        configureChartAppearance(xValues);
        return data1;
    }

    /**
     * The text size is set on the data before setData, and invalidate forces the chart to redraw
     * with it.
     */
    private void prepareChartData(BarData data) {
        data.setValueTextSize(12f);
        chart.setData(data);
        chart.invalidate();
    }

    /**
     * onPreExecute shows the spinner, doInBackground calls the service off the main thread, and
     * onPostExecute updates the chart back on the main thread. As an inner class, the task holds a
     * reference to the fragment.
     */
    private class InitializeWorkHourReport extends AsyncTask<Void, Integer, NCheckResponse<PageData<ReportView>>> {
        private static final int PERSON = 1;
        private String from;
        private String to;

        public InitializeWorkHourReport(String from, String to) {
            this.from = from;
            this.to = to;
        }

        @Override
        protected NCheckResponse<PageData<ReportView>> doInBackground(Void... voids) {
            // workHourGroupType is read from the fragment field when the task runs rather than
            // captured by the constructor.
            return DataService.getWorkedHourReport(from, to, workHourGroupType, -1, -1, -1);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(NCheckResponse<PageData<ReportView>> result) {
            super.onPostExecute(result);
            // A success with a null return value draws nothing and shows no toast.
            if (result.getStatusCode() == NCheckResponseStatus.SUCCESS) {
                if (result.getReturnValue() != null) {
                    List<ReportView> rv = result.getReturnValue().getData();
                    BarData chartData = createChartData(rv);
                    prepareChartData(chartData);
                }
            } else if (getActivity() != null) {
                // A fragment detached while loading has no activity left to show the toast.
                Toast.makeText(getActivity(), R.string.chart_unidentified_error, Toast.LENGTH_LONG).show();
            }
            // Runs after every branch, so the spinner always clears once the request ends.
            progressBar.setVisibility(View.GONE);
        }
    }
}
