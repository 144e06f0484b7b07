package valviro.ui;

import android.graphics.drawable.GradientDrawable;

import ch.welvemex.novaalert.ui.BaseFragment;

import app.movement2.MovementDetector.DetectionState;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Helper class for fragments showing a chart.
 */
public abstract class ChartFragment extends BaseFragment {

    /**
     * Subclasses assign this from the return of setupLineChart. updateChart reads it, so it must
     * be set before the first update.
     */
    protected LineDataSet dataSet;

    /**
     * Builds an empty data set, binds it to the chart and returns it for later updates. color1 is
     * the top and color2 the bottom of the vertical gradient fill.
     */
    protected LineDataSet setupLineChart(LineChart chart, int color1, int color2) {
        // Disable description, hiding the label text in the bottom right.
        chart.getDescription().setEnabled(false);

        // Disable data interaction.
        chart.setTouchEnabled(false);

        // Remove offsets around the chart.
        chart.setViewPortOffsets(0f, 0f, 0f, 0f);

        // Add list for data.
        ArrayList entries = new ArrayList();

        // Create a data set.
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setDrawCircles(false);
        dataSet.setDrawFilled(true);
        dataSet.setDrawValues(false);
        dataSet.setColor(color2);
        dataSet.setLineWidth(1f);
        dataSet.setFillDrawable(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color1, color2}));
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        // Apply data set to chart.
        LineData data = new LineData(dataSet);
        chart.setData(data);

        // Remove some elements.
        chart.getLegend().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);

        return dataSet;
    }

    protected void updateChart(LineChart chart, DetectionState detectionState) {

        // Set the new values.
        dataSet.clear();
        // The x value is the sample's index in the window, so the chart always starts at 0 and
        // spans the window length.
        int i = 0;
        List<Float> window = detectionState.getSampleWindow().getSamples();
        for (float sample: window) {
            dataSet.addEntry(new Entry(i++, sample));
        }

        // Get min and max values, add some padding to the min and max.
        float[] minMaxLevels = detectionState.getSampleWindow().range();
        // The axis always covers at least 4.81 to 14.81, and widens to 1 beyond the data. A window
        // of 6.2 to 20.0 gives 4.81 to 21.0.
        chart.getAxisLeft().setAxisMinimum(Math.min(4.8100004f, minMaxLevels[0] - 1.0f));
        chart.getAxisLeft().setAxisMaximum(Math.max(14.81f, minMaxLevels[1] + 1.0f));

        dataSet.notifyDataSetChanged();

        // Update chart data.
        LineData data = chart.getData();
        // The chart data is told about the changed values before the chart is refreshed and
        // redrawn.
        data.notifyDataChanged();

        // Update and redraw data.
        chart.notifyDataSetChanged();
        chart.invalidate();
    }
}
