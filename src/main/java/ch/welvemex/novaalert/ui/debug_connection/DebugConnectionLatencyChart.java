/*
 * Keeps a list of connection debug records and draws them on a line chart as a sliding time
 * window: round-trip time on the left axis, cell and Wi-Fi signal strength on an inverted right
 * axis, and a vertical marker line for each record whose RTT is negative. Callers fill the records
 * with setData or addEntry and then call refresh. refresh drops records older than the window,
 * rebuilds the three displayed entry lists and redraws through dataChanged. The data sets built
 * once in loadChartConfig are handed these lists, and the lists are only cleared and refilled in
 * place, never replaced. evaluateSelectedPoint maps a touch x pixel to the nearest RTT entry and
 * marks it in a fourth data set that is kept out of the legend.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.content.Context;
import android.graphics.Color;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.domain.DebugConnectionData;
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
 * Liniendiagramm zu Latenz und Signalstärke
 */
public class DebugConnectionLatencyChart {

    /**
     * Used only to look up strings and colours from the app resources.
     */
    private Context context;

    /**
     * Raw records in time order; refresh treats the last element as the newest and removes records
     * that fall out of the window.
     */
    private List<ch.welvemex.mobile.domain.DebugConnectionData> entries = new ArrayList<>();
    /**
     * The displayed lists are passed to the data sets in loadChartConfig, so they must be changed
     * in place (clear/add) for the chart to see new values.
     */
    private List<Entry> displayedRttData = new ArrayList<>();
    private List<Entry> displayedCellData = new ArrayList<>();
    private List<Entry> displayedWifiData = new ArrayList<>();
    private List<Entry> displayedSelectedDataPoint = new ArrayList<>();

    protected LineData chartData;
    protected LineDataSet rttDataSet;
    protected LineDataSet cellDataSet;
    protected LineDataSet wifiDataSet;
    protected LineDataSet selectedDataPointSet;
    List<ILineDataSet> lines = new ArrayList<>();
    private LineChart chart;
    /**
     * Visible window in seconds; the x axis spans 0 to 1000 * timeSpan milliseconds.
     */
    private int timeSpan;

    /**
     * @param target Diagramm, in das gezeichnet wird
     * @param fragmentCtx aufrufender Fragment
     * @param visibleTime sichtbare Zeit je Grafikelement in Sekunden
     */
    public DebugConnectionLatencyChart(LineChart target, Context fragmentCtx, int visibleTime) {

        this.chart = target;
        Description description = new Description();
        description.setText("");
        this.chart.setDescription(description);

        this.context = fragmentCtx;
        timeSpan = visibleTime;

        // Must run after chart, context and timeSpan are set, because it reads all three.
        loadChartConfig();
    }

    /**
     * kontrolliert die gültigkeit der Datenencaps und setzt diese in den Grafik-Buffer
     *
     * @param newEntry bestimmt, ob die aktuelle Zeit statt des Zeitstempels des letzten Eintrags als Referenz dient
     */
    public void refresh(boolean newEntry) {

        if (entries == null) return;

        // Reference time for the right edge: with newEntry it is the current time, otherwise the
        // timestamp of the newest record; with no records it stays the current time.
        long currentTimestamp = Timing.currentMillisSinceJanuary1970();
        if (!newEntry && !entries.isEmpty()) {
            currentTimestamp = entries.get(entries.size() - 1).getTimestamp();
        }
        //Use a copy here, because we are removing elements from the original list while iterating
        List<DebugConnectionData> removeList = new ArrayList<>();
        List<DebugConnectionData> connectionInterruptsList = new ArrayList<>();

        int biggestVal = 0;

        displayedRttData.clear();
        displayedCellData.clear();
        displayedWifiData.clear();

        for (ch.welvemex.mobile.domain.DebugConnectionData entry : entries) {
            // Offset in ms from the left edge, e.g. timeSpan 60, reference 100000 and timestamp
            // 70000 give 70000 + 60000 - 100000 = 30000, halfway across; a negative value means
            // the record is older than the window.
            long xPos = entry.getTimestamp() + (1000 * timeSpan) - currentTimestamp;
            if (xPos < 0) {
                removeList.add(entry);
            } else {
                // A negative RTT marks a connection interrupt; such records get no point on any of
                // the three lines and become limit lines instead.
                if (entry.getRttMs() < 0) {
                    connectionInterruptsList.add(entry);
                } else {
                    if (entry.getRttMs() > biggestVal) {
                        biggestVal = entry.getRttMs();
                    }
                    // Each entry carries its record as data so evaluateSelectedPoint can return
                    // it.
                    displayedRttData.add(new Entry(xPos, entry.getRttMs(), entry));
                    displayedCellData.add(new Entry(xPos, entry.getCellStrength(), entry));
                    displayedWifiData.add(new Entry(xPos, entry.getWifiRssi(), entry));
                }
            }
        }

        // Expired records are dropped from entries for good, so a later refresh cannot show them
        // again.
        entries.removeAll(removeList);

        // Uses the same reference time as the data points, so the markers line up with the curves.
        drawConnectionInterrupts(connectionInterruptsList, currentTimestamp);

        dataChanged();
    }

    /**
     * generiert Markierungslinien für Zeitpunkte, an denen die Verbindung unterbrochen wurde
     *
     * @param connectionInterrupts Liste von Verbindungsunterbrüche
     * @param currentTimestamp Referenzzeitpunkt am rechten Rand des Diagramms
     */
    private void drawConnectionInterrupts(List<ch.welvemex.mobile.domain.DebugConnectionData> connectionInterrupts, long currentTimestamp) {

        // Clears the markers from the previous refresh so that only the interrupts still in the
        // window are drawn.
        chart.getXAxis().removeAllLimitLines();

        String label = "";

        for (ch.welvemex.mobile.domain.DebugConnectionData interrupts : connectionInterrupts) {

            // The label stays empty until the loop reaches the last interrupt in the list, so only
            // that marker gets the reconnect text.
            if (connectionInterrupts.get(connectionInterrupts.size() - 1) == interrupts) {
                label = context.getResources().getString(R.string.reconnect);
            }
            // Same offset formula as the data points, based on the record's RTT timestamp.
            LimitLine ll = new LimitLine((interrupts.getRttTimestamp() + (1000 * timeSpan) - currentTimestamp), label);
            ll.setLineColor(Color.LTGRAY);
            ll.setLineWidth(4f);
            ll.setTextColor(Color.LTGRAY);
            ll.setTextSize(12f);
            ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            chart.getXAxis().addLimitLine(ll);
        }
    }

    /**
     * Does nothing until all data sets and the chart exist; otherwise notifies each data set, then
     * the LineData, then the chart, and finally invalidates the chart so it redraws.
     */
    private void dataChanged() {

        if (selectedDataPointSet == null
                || rttDataSet == null
                || cellDataSet == null
                || wifiDataSet == null
                || chart == null) return;

        selectedDataPointSet.notifyDataSetChanged();
        rttDataSet.notifyDataSetChanged();
        cellDataSet.notifyDataSetChanged();
        wifiDataSet.notifyDataSetChanged();

        LineData data = chart.getData();
        data.notifyDataChanged();

        chart.notifyDataSetChanged();

        chart.invalidate();
    }

    /**
     * Wird aufgerufen wenn Fragment in Background wechselt
     */
    public void onPause() {
        // Only redraws the current state.
        dataChanged();
    }

    /**
     * entfernt markierter Punkt aus der Grafik
     */
    public void clearSelectedPoint() {
        // Emptying the list removes the marker circle on the next redraw.
        this.displayedSelectedDataPoint.clear();
        dataChanged();
    }

    /**
     * Daten die Angezeigt werden sollen
     * @param dbgEntries
     */
    public void setData(List<ch.welvemex.mobile.domain.DebugConnectionData> dbgEntries) {
        // A null list is ignored and the current records stay.
        if(dbgEntries == null)
            return;

        entries.clear();
        // The old list is cleared before it is replaced, which also empties any list a caller got
        // earlier from getEntries; the copy keeps later changes to dbgEntries out of the chart.
        entries = new ArrayList<>(dbgEntries);
    }

    /**
     * hängt ein weiterer Entry ans Ende der Diagramm Daten an
     * muss jedes mal aufgerufen werden, wenn ein neuer Eintrag in der Liste hängt
     *
     * @param entry
     */
    public void addEntry(ch.welvemex.mobile.domain.DebugConnectionData entry) {
        // Does not redraw; refresh must be called to show the new record.
        entries.add(entry);
    }

    /**
     * allgemeine Konfiguration für das Diagramm
     */
    private void loadChartConfig() {

        // Holds at most one entry, the selected point, drawn as a ringed circle with a zero-width
        // line.
        selectedDataPointSet = new LineDataSet(displayedSelectedDataPoint, context.getResources().getString(R.string.selected_data_point));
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

        // RTT is plotted against the left axis, which starts at 0.
        rttDataSet = new LineDataSet(displayedRttData, context.getResources().getString(R.string.latency));
        rttDataSet.setDrawCircles(false);
        rttDataSet.setDrawFilled(false);
        rttDataSet.setDrawValues(false);
        rttDataSet.setColor(context.getResources().getColor(R.color.debug_connection_chart1));
        rttDataSet.setLineWidth(1f);
        rttDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        // Cell and Wi-Fi strengths are in dBm and share the right axis.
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

        lines.add(rttDataSet);
        lines.add(cellDataSet);
        lines.add(wifiDataSet);
        lines.add(selectedDataPointSet);

        chartData = new LineData(lines);
        // Built-in highlighting is off; selection is shown through selectedDataPointSet instead.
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
        // The right axis covers -110 to 0 dBm and is inverted, so -110 is at the top and 0 at the
        // bottom.
        rightAxis.setAxisMinimum(-110);
        rightAxis.setInverted(true);
        rightAxis.setAxisMaximum(0);
        rightAxis.setTextSize(15);
        rightAxis.setAxisLineWidth(2f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        // Matches the offsets from refresh, e.g. timeSpan 60 gives 0 to 60000.
        xAxis.setAxisMaximum(1000 * timeSpan);
        xAxis.setAxisMinimum(0);
        xAxis.setEnabled(false);
        xAxis.setDrawLimitLinesBehindData(true);

        chart.getLegend().setEnabled(true);

        //Copy Entries and remove selected datapoint from Legend
        List<LegendEntry> displayedLegend = new ArrayList<>();
        LegendEntry[] originalLegend = chart.getLegend().getEntries();
        for(LegendEntry entry : originalLegend) {
            // Drops the legend entry whose label matches the selected-point string, ignoring case.
            if (!context.getResources().getString(R.string.selected_data_point).equalsIgnoreCase(entry.label)) {
                displayedLegend.add(entry);
            }
        }

        // A custom legend keeps this filtered list instead of building one from the data sets.
        chart.getLegend().setCustom(displayedLegend);

        chart.getLegend().setTextSize(15);
        chart.getLegend().setWordWrapEnabled(true);
    }

    /**
     * Converts a touch x pixel into a time offset, finds the nearest RTT entry, makes it the only
     * selected point and returns its record; returns null when there are no RTT entries.
     */
    public DebugConnectionData evaluateSelectedPoint(int x) {

        float visibleTimeRangeInMilliseconds = 1000 * timeSpan;

        final float totalWidth = chart.getRendererXAxis().getGridClippingRect().width();
        // This reduces to x minus the left edge of the plot area, e.g. chart width 1000 with
        // clipping rect 50..950 (width 900) and x 500 give 500 - (1000 - 900 - 50) = 450.
        final float pixelsXIntoChart = x - (chart.getWidth() - totalWidth - (chart.getWidth() - chart.getRendererXAxis().getGridClippingRect().right));

        // Scales pixels to ms, e.g. 450 * (60000 / 900) = 30000.
        float millisInclusiveOffsetUntilThisPixel = pixelsXIntoChart * (visibleTimeRangeInMilliseconds / (float) totalWidth);

        int selectedDataSetElement = 0;
        //Search nearest element
        for (Entry displayedRttEntry : displayedRttData) {
            float currentX = displayedRttEntry.getX();
            float nextX = 0;
            // For the last entry nextX stays 0, so the midpoint becomes currentX / 2 and the index
            // can run one past the end.
            if (selectedDataSetElement + 1 < displayedRttData.size()) {
                nextX = displayedRttData.get(selectedDataSetElement + 1).getX();
            }

            float diffBetweenThisAndNext = nextX - currentX;
            float tolerance = millisInclusiveOffsetUntilThisPixel - (currentX + diffBetweenThisAndNext / 2f);

            if (tolerance > 0) {
                selectedDataSetElement++;
            } else {
                break;
            }
        }
        this.displayedSelectedDataPoint.clear();
        if (displayedRttData.isEmpty()) {
            dataChanged();
            return null;
        }
        // Clamps an index that ran past the end to the last entry.
        Entry nearestEntry = displayedRttData.get(selectedDataSetElement > displayedRttData.size() - 1 ? displayedRttData.size() - 1 : selectedDataSetElement);
        displayedSelectedDataPoint.add(nearestEntry);
        dataChanged();
        return nearestEntry.getData() instanceof DebugConnectionData ? (DebugConnectionData)nearestEntry.getData() : null;
    }

    /**
     * Returns the live list, which refresh and setData change.
     */
    public List<DebugConnectionData> getEntries() {
        return entries;
    }
}
