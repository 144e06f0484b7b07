/*
 * Draws each scan entry as a filled, cubic-smoothed peak on an MPAndroidChart LineChart. Each peak
 * is centered on its frequency, as wide as its channel and as tall as its RSSI plus 120.
 * setScanResults stores the list and runs setupChart, which wraps the shared dataSets list in new
 * LineData; rebuildDataSets then refills that list and refreshes the chart. setSelectedBssid and
 * setConnectedBssid store a BSSID and rebuild, giving the selected curve a thicker line and the
 * connected one a white line. scanResults is set only together with setupChart, so chart data
 * exists whenever a rebuild passes its null check.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.alert3.ConnectivityEvent;

public class SignalChart implements ChartColors {
    private static final Logger2 LOG = LoggerFactory2.getLogger(DebugConnectionFragment.class);
    private LineChart chart;
    private List scanResults;
    /**
     * The same list object backs lineData, so clearing and refilling it changes what the chart
     * draws once the chart is refreshed.
     */
    private List dataSets = new ArrayList();
    /**
     * SSID to COLORS index, cleared at each rebuild, so colors follow the order in which SSIDs
     * first appear in the current list.
     */
    private HashMap ssidColors = new HashMap();
    protected LineData lineData;
    private String selectedBssid, connectedBssid;

    public SignalChart(LineChart chart) {
        this.chart = chart;
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
    }

    /**
     * Signals below -120 dBm are clamped, so the height, rssi plus 120, is never negative. For
     * example, 2437 MHz, width 20 and -50 dBm give points (2427, 0), (2437, 70) and (2447, 0).
     */
    private LineDataSet createSignalCurve(float freq, float width, int signal, boolean selected, boolean connected) {
        if (signal < -20 - 100) {
            signal = -20 - 100;
        }
        List entries = new ArrayList();
        entries.add(new Entry(freq - width / 2, 0f));
        entries.add(new Entry(freq, signal + 100 + 20));
        entries.add(new Entry(freq + width / 2, 0f));
        LineDataSet set = new LineDataSet(entries, "");
        set.setDrawCircles(false);
        set.setDrawFilled(true);
        set.setDrawValues(false);
        set.setColor(connected ? android.graphics.Color.WHITE : android.graphics.Color.BLACK);
        set.setLineWidth(selected ? 5f : 2f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setHighLightColor(Color.TRANSPARENT);
        return set;
    }

    /**
     * The LineData and the chart are both notified before invalidate, so the redraw uses the new
     * data sets.
     */
    private void refreshChart() {
        if (chart != null) {
            LineData currentLineData = chart.getData();
            currentLineData.notifyDataChanged();
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    /**
     * 80+80 and any other value give -1, which callers treat as a skip; a null argument throws
     * NullPointerException from the switch.
     */
    public static int channelWidthMhz(ConnectivityEvent.ChannelWidth channelWidth) {
        switch (channelWidth) {
            case CHANNEL_WIDTH_20MHZ:
                return 20;
            case CHANNEL_WIDTH_40MHZ:
                return 40;
            case CHANNEL_WIDTH_80MHZ:
                return 80;
            case CHANNEL_WIDTH_160MHZ:
                return 160;
            case CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
            default:
                return -1;
        }
    }

    /**
     * Creates the line data and configures the chart and its axes.
     */
    private void setupChart() {
        lineData = new LineData(dataSets);
        lineData.setHighlightEnabled(false);
        chart.setData(lineData);

        chart.setScaleEnabled(false);// Enable/disable both axis zoom levels by touch action.
        chart.setBackgroundColor(Color.LTGRAY);

        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        // Curves start at height 0, so this floor keeps their bases on the bottom edge. Labels
        // stay off because heights are offsets, not dBm.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setInverted(false);

        leftAxis.setDrawLabels(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis1 = chart.getXAxis();
        xAxis1.setDrawAxisLine(true);
        xAxis1.setDrawGridLines(true);
        xAxis1.setEnabled(true);
        xAxis1.setDrawLabels(true);
        xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.getLegend().setEnabled(false);
    }

    /**
     * Builds one curve per scan result, colored by SSID, and refreshes the chart.
     */
    public void rebuildDataSets() {
        // Nothing is drawn before the first non-empty list arrives.
        if (scanResults == null) {
            return;
        }
        dataSets.clear();
        ssidColors.clear();
        int n = 0;
        for (ConnectivityEvent.NetworkInfo2 networkInfo : (List<ConnectivityEvent.NetworkInfo2>) scanResults) {
            // channelWidthMhz would also return -1 for 80+80, so either check skips it.
            if (networkInfo.getChannelWidth() == ConnectivityEvent.ChannelWidth.CHANNEL_WIDTH_80MHZ_PLUS_MHZ)
                continue;
            int width = channelWidthMhz(networkInfo.getChannelWidth());
            if (width == -1)
                continue;

            LineDataSet dataSet = createSignalCurve(networkInfo.getFrequency(), width, networkInfo.getRssi(), networkInfo.getBssid().equalsIgnoreCase(selectedBssid), networkInfo.getBssid().equalsIgnoreCase(connectedBssid));
            if (!ssidColors.containsKey(networkInfo.getSsid())) {
                // n counts distinct SSIDs in this rebuild, and the eleventh wraps back to index 0.
                ssidColors.put(networkInfo.getSsid(), (n++) % COLORS.length);
            }
            dataSet.setFillColor(COLORS[(int) ssidColors.get(networkInfo.getSsid())]);
            // Fill alpha 150 out of 255 lets overlapping curves show through each other.
            dataSet.setFillAlpha(150);
            dataSets.add(dataSet);
        }
        refreshChart();
    }

    public void setConnectedBssid(String connectedBssid) {
        this.connectedBssid = connectedBssid;
        rebuildDataSets();
    }

    /**
     * Update the chart according to the new content
     *
     * @param currentResults - the scan results to be represented
     */
    public void setScanResults(List currentResults) {
        // A null or empty list leaves the chart showing its previous content.
        if (currentResults == null || currentResults.size() == 0)
            return;
        this.scanResults = currentResults;
        // Every call reconfigures the chart and gives it new LineData before the data sets are
        // filled.
        setupChart();
        rebuildDataSets();
    }

    public void setSelectedBssid(String selectedBssid) {
        this.selectedBssid = selectedBssid;
        rebuildDataSets();
    }
}
