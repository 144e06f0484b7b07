/*
 * Draws a Wi-Fi scan as filled curves, one for each access point: each curve spans the channel
 * width around the AP's frequency and peaks at RSSI + 120. The colour is chosen by SSID, the
 * current AP gets a white outline and the selected AP a thicker line. setData stores the AP list,
 * builds the chart data over displayedCopy and renders. setSelectedWifi and setCurrentWifi
 * re-render with the new BSSID, and before the first setData they only store it.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.graphics.Color;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.domain.DebugConnectionData;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DebugConnectionWifiChart implements IDebugConnectionWifi {

    private static final Logger log = LoggerFactory.getLogger(DebugConnectionFragment.class);

    /**
     * Given to the LineData in loadChartConfig; refreshChart clears and refills it in place.
     */
    private List<ILineDataSet> displayedCopy = new ArrayList<>();

    protected LineData chartData;

    private LineChart chart;
    /**
     * SSID to index in wifiColors, rebuilt on every refresh so that colours follow first
     * appearance.
     */
    private HashMap<String, Integer> map = new HashMap<>();

    private List<DebugConnectionData.VisibleWifiAp> currentEntry;

    private String selectedBssid;
    private String currentBssid;

    /**
     * @param target Diagramm, in das gezeichnet wird
     */
    public DebugConnectionWifiChart(LineChart target) {

        this.chart = target;
        Description description = new Description();
        description.setText("");
        this.chart.setDescription(description);
    }

    public void setData(List<DebugConnectionData.VisibleWifiAp> d) {
        // A null or empty list is ignored and the previous chart stays.
        if (d == null || d.size() == 0) return;

        this.currentEntry = d;
        // The config runs first so the chart has data before dataChanged calls chart.getData().
        loadChartConfig();
        refreshChart();
    }

    /**
     * Width in MHz for the four plain widths; any other value gives -1, and refreshChart skips
     * those APs.
     */
    public static int getChannelWidth(DebugConnectionData.WifiChannelWidth wifiChannelWidth)
    {
        switch(wifiChannelWidth)
        {
            case CHANNEL_WIDTH_20MHZ:
                return 20;
            case CHANNEL_WIDTH_40MHZ:
                return 40;
            case CHANNEL_WIDTH_80MHZ:
                return 80;
            case CHANNEL_WIDTH_160MHZ:
                return 160;
            default:
                return -1;
        }
    }

    public void refreshChart() {
        // Without data from setData there is nothing to draw.
        if(currentEntry == null)
            return;

        displayedCopy.clear();
        map.clear();

        int cnt = 0;
        for(DebugConnectionData.VisibleWifiAp access : currentEntry) {

            // 80+80 MHz access points are not drawn.
            if(access.getWifiChannelWidth() == ch.welvemex.mobile.domain.DebugConnectionData.WifiChannelWidth.CHANNEL_WIDTH_80MHZ_PLUS_MHZ)
                continue;

            int channelWidth = getChannelWidth(access.getWifiChannelWidth());
            if(channelWidth == -1)
                continue;
            LineDataSet c = createBubble(access.getWifiFrequency(),
                    channelWidth,
                    access.getWifiRssi(),
                    access.getWifiBssid().equalsIgnoreCase(selectedBssid),
                    access.getWifiBssid().equalsIgnoreCase(currentBssid));

            // SSIDs get colours in order of first appearance and wrap around wifiColors, e.g. with
            // 4 colours the fifth SSID reuses colour 0; APs with the same SSID share a colour.
            if(!map.containsKey(access.getWifiSsid())) {
                map.put(access.getWifiSsid(), cnt % wifiColors.length);
                cnt++;
            }
            c.setFillColor(wifiColors[map.get(access.getWifiSsid())]);
            // Alpha 150 of 255 keeps overlapping curves visible.
            c.setFillAlpha(150);
            displayedCopy.add(c);
        }

        dataChanged();
    }

    private LineDataSet createBubble(float freq, float width, int rssi, boolean selected, boolean current) {
        // Clamping keeps the peak height rssi + 120 at or above 0.
        if(rssi < -120) {
            rssi = -120;
        }
        List<Entry> data = new ArrayList<>();
        // e.g. frequency 2437, width 20 and RSSI -60 give the points (2427,0), (2437,60) and
        // (2447,0).
        data.add(new Entry(freq - (width/2f), 0));
        data.add(new Entry(freq, rssi + 120));
        data.add(new Entry(freq + (width/2f), 0));

        LineDataSet ds = new LineDataSet(data, "");
        ds.setDrawCircles(false);
        ds.setDrawFilled(true);
        ds.setDrawValues(false);
        ds.setColor(current ? Color.WHITE : Color.BLACK);
        ds.setLineWidth(selected ? 5f : 2f);
        ds.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        ds.setHighLightColor(Color.TRANSPARENT);
        return ds;
    }

    /**
     * The data sets are created new on each refresh, so only the LineData and the chart are
     * notified before the redraw.
     */
    private void dataChanged() {
        if(chart != null)
        {
            LineData data = chart.getData();
            data.notifyDataChanged();

            chart.notifyDataSetChanged();

            chart.invalidate();
        }
    }

    /**
     * allgemeine Konfiguration für das Diagramm
     */
    private void loadChartConfig() {

        // Each setData builds a new LineData over the same displayedCopy list.
        chartData = new LineData(displayedCopy);
        chartData.setHighlightEnabled(false);

        chart.setData(chartData);

        chart.setScaleEnabled(false);
        chart.setBackgroundColor(Color.LTGRAY);
        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        // The baseline 0 matches the curve ends, so the heights run from RSSI -120 upward.
        leftAxis.setAxisMinimum(0);
        leftAxis.setInverted(false);
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        // The x labels show frequency along the bottom.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getLegend().setEnabled(false);
    }

    /**
     * The chart is re-rendered so the thicker outline moves to this BSSID.
     */
    public void setSelectedWifi(String bssid) {
        this.selectedBssid = bssid;
        refreshChart();
    }

    /**
     * The chart is re-rendered so the white outline moves to this BSSID.
     */
    public void setCurrentWifi(String bssid) {
        this.currentBssid = bssid;
        refreshChart();
    }
}
