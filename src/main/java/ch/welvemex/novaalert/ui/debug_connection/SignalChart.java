package ch.welvemex.novaalert.ui.debug_connection;

import android.graphics.Color;

import V3.j_2;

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

/**
 * Draws each scan result as a peaked curve across its channel bandwidth, with one color per SSID.
 */
public class SignalChart implements ChartColors {
    private static final Logger2 LOG = LoggerFactory2.getLogger(DebugConnectionFragment.class);
    private LineChart chart;
    private List scanResults;
    private List dataSets = new ArrayList();
    private HashMap ssidColors = new HashMap();
    protected LineData lineData;
    private String selectedBssid, connectedBssid;

    public SignalChart(LineChart chart) {
        this.chart = chart;
        Description description = new Description();
        description.m("");
        chart.setDescription(description);
    }

    /**
     * The curve runs from freq - width/2 to freq + width/2 and peaks at signal + 120. Clamping to
     * -120 keeps the peak at or above zero. For 2437 MHz, width 20 and -60 dBm, the points are
     * (2427,0), (2437,60) and (2447,0).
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
        set.z0(false);
        set.p0(true);
        set.f0(false);
        set.e0(connected ? android.graphics.Color.WHITE : android.graphics.Color.BLACK);
        set.t0(selected ? 5f : 2f);
        set.A0(LineDataSet.Mode.CUBIC_BEZIER);
        set.o0(0);
        return set;
    }

    private void refreshChart() {
        if (chart != null) {
            // This is reached only after setScanResults has run setupChart, so getData returns the
            // LineData built there.
            LineData currentLineData = (LineData) chart.getData();
            currentLineData.r();
            chart.m();
            chart.invalidate();
        }
    }

    /**
     * Widths not listed, including 80+80, return -1 and callers skip them. A null width throws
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
        // This runs on every setScanResults, so each new list gives the chart a fresh LineData
        // over dataSets.
        lineData = new LineData(dataSets);
        lineData.s(false);
        chart.setData(lineData);

        chart.setScaleEnabled(false);// Enable/disable both axis zoom levels by touch action.
        chart.setBackgroundColor(Color.LTGRAY);

        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.I(false);
        leftAxis.J(false);
        leftAxis.H(0f);
        leftAxis.Z(false);

        leftAxis.K(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.g(false);

        XAxis xAxis1 = chart.getXAxis();
        xAxis1.I(true);
        xAxis1.J(true);
        xAxis1.g(true);
        xAxis1.K(true);
        xAxis1.P(XAxis.XAxisPosition.BOTTOM);

        chart.getLegend().g(false);
    }

    /**
     * Builds one curve per scan result, colored by SSID, and refreshes the chart.
     */
    public void rebuildDataSets() {
        // Until setScanResults stores a list, setters only record their BSSID.
        if (scanResults == null) {
            return;
        }
        dataSets.clear();
        ssidColors.clear();
        int n = 0;
        for (ConnectivityEvent.NetworkInfo2 networkInfo : (List<ConnectivityEvent.NetworkInfo2>) scanResults) {
            if (networkInfo.getChannelWidth() == ConnectivityEvent.ChannelWidth.CHANNEL_WIDTH_80MHZ_PLUS_MHZ)
                continue;
            int width = channelWidthMhz(networkInfo.getChannelWidth());
            if (width == -1)
                continue;

            // getBssid must be non-null. A null selected or connected BSSID simply never matches.
            j_2 dataSet = createSignalCurve(networkInfo.getFrequency(), width, networkInfo.getLevel(), networkInfo.getBssid().equalsIgnoreCase(selectedBssid), networkInfo.getBssid().equalsIgnoreCase(connectedBssid));
            // Colors go by the order SSIDs are first seen, counted from zero after each clear. The
            // eleventh distinct SSID wraps back to the first color.
            if (!ssidColors.containsKey(networkInfo.getSsid())) {
                ssidColors.put(networkInfo.getSsid(), (n++) % COLORS.length);
            }
            dataSet.r0(COLORS[(int) ssidColors.get(networkInfo.getSsid())]);
            dataSet.q0(150);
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
        // A null or empty list keeps the previous results and chart unchanged.
        if (currentResults == null || currentResults.size() == 0)
            return;
        this.scanResults = currentResults;
        setupChart();
        rebuildDataSets();
    }

    public void setSelectedBssid(String selectedBssid) {
        this.selectedBssid = selectedBssid;
        rebuildDataSets();
    }
}
