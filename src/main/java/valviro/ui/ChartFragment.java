package valviro.ui;

import android.graphics.drawable.GradientDrawable;

import ch.welvemex.novaalert.ui.BaseFragment;

import app.movement2.MovementDetector.DetectionState;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

import V3.g_2;
import V3.h_2;
import V3.i_2;

/**
 * Helper class for fragments showing a chart.
 */
public abstract class ChartFragment extends BaseFragment {

    /**
     * Subclasses assign this from the return of setupLineChart. updateChart reads it, so it must
     * be set before the first update.
     */
    protected i_2 dataSet;

    /**
     * Builds an empty data set, binds it to the chart and returns it for later updates. color1 is
     * the top and color2 the bottom of the vertical gradient fill.
     */
    protected i_2 setupLineChart(LineChart chart, int color1, int color2) {
        // Disable description, hiding the label text in the bottom right.
        chart.getDescription().g(false);

        // Disable data interaction.
        chart.setTouchEnabled(false);

        // Remove offsets around the chart.
        chart.J(0f, 0f, 0f, 0f);

        // Add list for data.
        ArrayList entries = new ArrayList();

        // Create a data set.
        i_2 dataSet = new i_2(entries, "");
        dataSet.z0(false);
        dataSet.p0(true);
        dataSet.f0(false);
        dataSet.e0(color2);
        dataSet.t0(1f);
        dataSet.s0(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color1, color2}));
        dataSet.A0(i_2.a_2.CUBIC_BEZIER);

        // Apply data set to chart.
        h_2 data = new h_2(dataSet);
        chart.setData(data);

        // Remove some elements.
        chart.getLegend().g(false);
        chart.getAxisLeft().g(false);
        chart.getAxisRight().g(false);
        chart.getXAxis().g(false);

        return dataSet;
    }

    protected void updateChart(LineChart chart, DetectionState detectionState) {

        // Set the new values.
        dataSet.k0();
        // The x value is the sample's index in the window, so the chart always starts at 0 and
        // spans the window length.
        int i = 0;
        List<Float> window = detectionState.getSampleWindow().getValues();
        for (float sample: window) {
            dataSet.g0(new g_2(i++, sample));
        }

        // Get min and max values, add some padding to the min and max.
        float[] minMaxLevels = detectionState.getSampleWindow().getMinMax();
        // The axis always covers at least 4.81 to 14.81, and widens to 1 beyond the data. A window
        // of 6.2 to 20.0 gives 4.81 to 21.0.
        chart.getAxisLeft().H(Math.min(4.8100004f, minMaxLevels[0] - 1.0f));
        chart.getAxisLeft().G(Math.max(14.81f, minMaxLevels[1] + 1.0f));

        dataSet.b0();

        // Update chart data.
        h_2 data = chart.getData();
        // The chart data is told about the changed values before the chart is refreshed and
        // redrawn.
        data.r();

        // Update and redraw data.
        chart.m();
        chart.invalidate();
    }
}
