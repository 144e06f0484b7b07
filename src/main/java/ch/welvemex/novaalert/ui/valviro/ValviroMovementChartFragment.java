/*
 * Draws movement sensor readings as a filled curve in a LineChart for the subclasses.
 * setupMovementChart configures the chart with a fresh, empty data set and returns it, and
 * subclasses store it in movementDataSet. updateMovementChart then refills that data set from each
 * reading and rescales the y axis. setupMovementChart must therefore have run before
 * updateMovementChart uses movementDataSet.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.graphics.drawable.GradientDrawable;

import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ValviroMovementChartFragment extends BaseFragment {

    protected LineDataSet movementDataSet;
    private final static float RANGE = 5;

    /**
     * c1 is the top colour of the fill gradient; c2 is its bottom colour and also the line colour.
     * Touch, legend, description and all axes are off, and the offsets are zero, so only the curve
     * is drawn edge to edge.
     */
    protected LineDataSet setupMovementChart(LineChart movementChart, int c1, int c2) {
        movementChart.getDescription().setEnabled(false);
        movementChart.setTouchEnabled(false);
        movementChart.setViewPortOffsets(0, 0, 0, 0);
        List<Entry> entries = new ArrayList<>();
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawValues(false);
        lineDataSet.setColor(c2);
        lineDataSet.setLineWidth(1);
        lineDataSet.setFillDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{c1, c2}));
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        LineData lineData = new LineData(lineDataSet);
        movementChart.setData(lineData);
        movementChart.getLegend().setEnabled(false);
        movementChart.getAxisLeft().setEnabled(false);
        movementChart.getAxisRight().setEnabled(false);
        movementChart.getXAxis().setEnabled(false);
        return lineDataSet;
    }

    protected void updateMovementChart(LineChart movementChart, IMovementDetector.SensorValues
            movementSensorValues) {
        // The data set is rebuilt on every call, with x running from 0 to n-1 over the reading's
        // values.
        movementDataSet.clear();
        int movementIndex = 0;
        for (float v : movementSensorValues.getMovementData().getValues()) {
            movementDataSet.addEntry(new Entry(movementIndex++, v));
        }
        float[] minMax = movementSensorValues.getMovementData().getMinMax();

        // Default axis range around standard gravity
        float minLeft = 4.8100004F;
        float maxLeft = 14.81F;

        // The axis never shrinks below the default range and widens to one unit beyond the data.
        // For example, min 3 and max 12 give an axis from 2 to 14.81.
        movementChart.getAxisLeft().setAxisMinimum(Math.min(minLeft, minMax[0] - 1));
        movementChart.getAxisLeft().setAxisMaximum(Math.max(maxLeft, minMax[1] + 1));

        // The data set, the chart data and the chart are notified in turn, and invalidate then
        // triggers the redraw.
        movementDataSet.notifyDataSetChanged();
        LineData lineData = (LineData) movementChart.getData();
        lineData.notifyDataChanged();
        movementChart.notifyDataSetChanged();
        movementChart.invalidate();
    }

}
