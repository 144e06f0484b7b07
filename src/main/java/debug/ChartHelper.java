package debug;

import android.content.Context;
import android.graphics.Color;

import app.alert3.ConnectivityEvent;
import app.diagnostics.Timing2;

import ch.welvemex.novaalert.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Latency and signal chart of the connection debug screen (DebugConnectionFragment), drawn from
 * ConnectivityEvents as DebugConnectionLatencyChart draws DebugConnectionData: the RTT (the
 * event's sequence) on the left axis, the cell (rssi) and wifi (sizeA) dBm on the right one, an
 * event without RTT as a reconnect line. The visible window is pointLimit seconds wide.
 */
public class ChartHelper {

    private final Context context;
    private final LineChart chart;
    private final int timeSpan;

    private List<ConnectivityEvent> entries = new ArrayList<>();
    private final List<Entry> displayedRttData = new ArrayList<>();
    private final List<Entry> displayedCellData = new ArrayList<>();
    private final List<Entry> displayedWifiData = new ArrayList<>();
    private final List<Entry> displayedSelectedDataPoint = new ArrayList<>();

    private LineDataSet rttDataSet;
    private LineDataSet cellDataSet;
    private LineDataSet wifiDataSet;
    private LineDataSet selectedDataPointSet;

    public ChartHelper(LineChart chart, Context context, int pointLimit) {
        this.chart = chart;
        this.context = context;
        this.timeSpan = pointLimit;
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        loadChartConfig();
    }

    /**
     * The events to draw (copied; null keeps the current ones).
     */
    public void setData(List events) {
        if (events == null) {
            return;
        }
        entries = new ArrayList<>(events);
        setAutoScroll(true);
    }

    /**
     * Appends an event; setAutoScroll redraws.
     */
    public void add(ConnectivityEvent event) {
        if (event != null) {
            entries.add(event);
        }
    }

    public List getData() {
        return entries;
    }

    /**
     * Redraws the window: with auto scroll its right edge is now, else the newest event.
     * Events that left the window are dropped.
     */
    public void setAutoScroll(boolean autoScroll) {
        long reference = Timing2.currentTimeMillis();
        if (!autoScroll && !entries.isEmpty()) {
            reference = entries.get(entries.size() - 1).getTimestamp();
        }
        List<ConnectivityEvent> expired = new ArrayList<>();
        List<ConnectivityEvent> interrupts = new ArrayList<>();
        displayedRttData.clear();
        displayedCellData.clear();
        displayedWifiData.clear();
        for (ConnectivityEvent event : entries) {
            long x = event.getTimestamp() + (1000L * timeSpan) - reference;
            if (x < 0) {
                expired.add(event);
            } else if (event.getSequence() < 0) {
                interrupts.add(event);
            } else {
                displayedRttData.add(new Entry(x, event.getSequence(), event));
                displayedCellData.add(new Entry(x, event.getRssi(), event));
                displayedWifiData.add(new Entry(x, event.getSizeA(), event));
            }
        }
        entries.removeAll(expired);
        chart.getXAxis().removeAllLimitLines();
        for (ConnectivityEvent event : interrupts) {
            String label = event == interrupts.get(interrupts.size() - 1) ? context.getResources().getString(R.string.reconnect) : "";
            LimitLine line = new LimitLine(event.getTimestamp() + (1000L * timeSpan) - reference, label);
            line.setLineColor(Color.LTGRAY);
            line.setLineWidth(4f);
            line.setTextColor(Color.LTGRAY);
            line.setTextSize(12f);
            line.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            chart.getXAxis().addLimitLine(line);
        }
        dataChanged();
    }

    /**
     * The event drawn nearest to the pixel column x (marked on the chart); null without points.
     */
    public ConnectivityEvent pointAt(int x) {
        float visibleMillis = 1000f * timeSpan;
        float width = chart.getRendererXAxis().getGridClippingRect().width();
        float left = chart.getRendererXAxis().getGridClippingRect().right - width;
        float millis = (x - left) * (visibleMillis / width);
        int index = 0;
        for (int i = 0; i + 1 < displayedRttData.size(); i++) {
            float current = displayedRttData.get(i).getX();
            float next = displayedRttData.get(i + 1).getX();
            if (millis - (current + (next - current) / 2f) > 0) {
                index = i + 1;
            } else {
                break;
            }
        }
        displayedSelectedDataPoint.clear();
        if (displayedRttData.isEmpty()) {
            dataChanged();
            return null;
        }
        Entry nearest = displayedRttData.get(index);
        displayedSelectedDataPoint.add(nearest);
        dataChanged();
        return (ConnectivityEvent) nearest.getData();
    }

    /**
     * Removes the marked point.
     */
    public void reset() {
        displayedSelectedDataPoint.clear();
        dataChanged();
    }

    /**
     * Empties the chart.
     */
    public void clear() {
        entries.clear();
        displayedRttData.clear();
        displayedCellData.clear();
        displayedWifiData.clear();
        displayedSelectedDataPoint.clear();
        chart.getXAxis().removeAllLimitLines();
        dataChanged();
    }

    private void dataChanged() {
        selectedDataPointSet.notifyDataSetChanged();
        rttDataSet.notifyDataSetChanged();
        cellDataSet.notifyDataSetChanged();
        wifiDataSet.notifyDataSetChanged();
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    private void loadChartConfig() {
        String selectedLabel = context.getResources().getString(R.string.selected_data_point);
        selectedDataPointSet = new LineDataSet(displayedSelectedDataPoint, selectedLabel);
        selectedDataPointSet.setCircleColor(context.getResources().getColor(R.color.colorAccent));
        selectedDataPointSet.setCircleColorHole(context.getResources().getColor(R.color.colorBackground));
        selectedDataPointSet.setDrawCircles(true);
        selectedDataPointSet.setCircleRadius(5f);
        selectedDataPointSet.setCircleHoleRadius(3f);
        selectedDataPointSet.setDrawFilled(false);
        selectedDataPointSet.setDrawValues(false);
        selectedDataPointSet.setLineWidth(0f);
        selectedDataPointSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        selectedDataPointSet.setColor(context.getResources().getColor(R.color.colorAccent));

        rttDataSet = new LineDataSet(displayedRttData, context.getResources().getString(R.string.latency));
        rttDataSet.setDrawCircles(false);
        rttDataSet.setDrawFilled(false);
        rttDataSet.setDrawValues(false);
        rttDataSet.setColor(context.getResources().getColor(R.color.debug_connection_chart1));
        rttDataSet.setLineWidth(1f);
        rttDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        cellDataSet = new LineDataSet(displayedCellData, context.getResources().getString(R.string.cell_dbm));
        cellDataSet.setColor(context.getResources().getColor(R.color.debug_connection_chart2));
        cellDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        cellDataSet.setDrawValues(false);
        cellDataSet.setDrawCircles(false);

        wifiDataSet = new LineDataSet(displayedWifiData, context.getResources().getString(R.string.wifi_dbm));
        wifiDataSet.setColor(context.getResources().getColor(R.color.debug_connection_chart3));
        wifiDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        wifiDataSet.setDrawValues(false);
        wifiDataSet.setDrawCircles(false);

        List<ILineDataSet> lines = new ArrayList<>();
        lines.add(rttDataSet);
        lines.add(cellDataSet);
        lines.add(wifiDataSet);
        lines.add(selectedDataPointSet);
        LineData chartData = new LineData(lines);
        chartData.setHighlightEnabled(false);
        chart.setData(chartData);

        chart.setScaleEnabled(false);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0);
        leftAxis.setTextSize(15);
        leftAxis.setAxisLineWidth(2f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setAxisMinimum(-110);
        rightAxis.setInverted(true);
        rightAxis.setAxisMaximum(0);
        rightAxis.setTextSize(15);
        rightAxis.setAxisLineWidth(2f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMaximum(1000 * timeSpan);
        xAxis.setAxisMinimum(0);
        xAxis.setEnabled(false);
        xAxis.setDrawLimitLinesBehindData(true);

        chart.getLegend().setEnabled(true);
        List<LegendEntry> legend = new ArrayList<>();
        for (LegendEntry entry : chart.getLegend().getEntries()) {
            if (!selectedLabel.equalsIgnoreCase(entry.label)) {
                legend.add(entry);
            }
        }
        chart.getLegend().setCustom(legend);
        chart.getLegend().setTextSize(15);
        chart.getLegend().setWordWrapEnabled(true);
    }
}
