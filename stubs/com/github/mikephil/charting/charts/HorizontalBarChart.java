/*
 * Stand-in for MPAndroidChart's HorizontalBarChart (MPAndroidChart is not served from Maven
 * Central): a small View that draws one horizontal bar per entry, scaled to the largest value,
 * with the x axis label on its left, its value label at its end and the data set labels below.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class HorizontalBarChart extends View {
    private static final int BAR_COLOR = Color.rgb(66, 133, 244);
    private static final float LABEL_TEXT_SIZE = 10f;

    /**
     * The stub keeps this description but never draws it, whereas MPAndroidChart draws an enabled
     * description on the chart.
     */
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the stub draws nothing, whereas MPAndroidChart draws its no-data text.
        if (data == null) {
            return;
        }
        List<BarEntry> entries = new ArrayList<>();
        StringBuilder legend = new StringBuilder();
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                entries.add(set.getEntryForIndex(i));
            }
            legend.append(legend.length() > 0 ? "   " : "").append(set.getLabel());
        }
        float density = getResources().getDisplayMetrics().density;
        float labelSize = LABEL_TEXT_SIZE * density;
        float valueSize = data.getValueTextSize() * density;
        float gap = 4 * density;

        // Axis labels, skipping any closer than the granularity to the last one drawn.
        paint.setTextSize(labelSize);
        String[] labels = new String[entries.size()];
        float labelWidth = 0;
        float maxValue = 0;
        Float lastLabelX = null;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            if (!xAxis.isGranularityEnabled() || lastLabelX == null
                    || entry.getX() - lastLabelX >= xAxis.getGranularity()) {
                labels[i] = xAxis.getValueFormatter().getFormattedValue(entry.getX());
                lastLabelX = entry.getX();
                if (labels[i] != null) {
                    labelWidth = Math.max(labelWidth, paint.measureText(labels[i]));
                }
            }
            maxValue = Math.max(maxValue, entry.getY());
        }

        float left = getPaddingLeft() + labelWidth + gap;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom() - labelSize - 2 * gap;
        paint.setTextSize(valueSize);
        float barRoom = getWidth() - getPaddingRight() - left - paint.measureText("00000") - gap;
        float rowHeight = entries.isEmpty() ? 0 : (bottom - top) / entries.size();

        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float rowTop = top + i * rowHeight;
            float centerY = rowTop + rowHeight / 2;
            // Negative values get a zero-length bar here, unlike MPAndroidChart, which draws them
            // on the other side of the zero line.
            float length = maxValue > 0 ? Math.max(entry.getY(), 0) / maxValue * barRoom : 0;
            paint.setColor(BAR_COLOR);
            canvas.drawRect(left, rowTop + rowHeight * 0.075f, left + length, rowTop + rowHeight * 0.925f, paint);

            paint.setColor(Color.DKGRAY);
            if (labels[i] != null) {
                paint.setTextSize(labelSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(labels[i], left - gap, centerY + labelSize / 3, paint);
            }
            String value = data.getValueFormatter().getFormattedValue(entry.getY());
            paint.setTextSize(valueSize);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(value, left + length + gap, centerY + valueSize / 3, paint);
        }

        paint.setColor(BAR_COLOR);
        canvas.drawRect(left, bottom + gap, left + labelSize, bottom + gap + labelSize, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(legend.toString(), left + labelSize + gap, bottom + gap + labelSize * 0.85f, paint);
    }
}
