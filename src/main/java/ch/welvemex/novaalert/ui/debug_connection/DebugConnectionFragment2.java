/*
 * Lists scan entries whose frequency lies in a band set by fragment arguments, one colored,
 * clickable row per entry, and passes the same filtered list to a SignalChart for drawing. Each
 * onInfoChanged clears and rebuilds the rows. It also counts entries on the connected frequency
 * and entries whose channel span covers it, and writes both counts to the binding. A row click
 * darkens only that row and tells the chart which BSSID to emphasize, and selectedBssid keeps that
 * choice so the next rebuild highlights it again.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.binding.ChartBinding;
import ch.welvemex.novaalert.R;
import app.alert3.ConnectivityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DebugConnectionFragment2 extends DebugConnectionBaseTabFragment implements InfoListener, ChartColors {
    private ChartBinding binding;
    private SignalChart chartController;
    private String selectedBssid;
    /**
     * Raw map from SSID to an index into COLORS.
     */
    private final HashMap colorBySsid = new HashMap();
    /**
     * Inclusive band limits in MHz, read from the arguments in onCreateView.
     */
    private int lowestFrequency;
    private int highestFrequency;

    /**
     * Keeps list order and drops entries outside the inclusive band; a null list gives an empty
     * list.
     */
    protected List filterByFrequency(List list) {
        List results = new ArrayList();
        if (list != null) {
            for (ConnectivityEvent.NetworkInfo2 scan : (List<ConnectivityEvent.NetworkInfo2>) list) {
                if (scan.getFrequency() >= lowestFrequency && scan.getFrequency() <= highestFrequency) {
                    results.add(scan);
                }
            }
        }
        return results;
    }

    @Override
    public void onInfoChanged(ConnectivityEvent event) {
        if (chartController == null || event == null || !isResumed())
            return;
        int conFreq = event.getSizeB(); // connected freq
        // colorBySsid is never cleared, so an SSID keeps its first color across events, and a new
        // one takes the next color after those already given.
        List list = filterByFrequency(event.getScanList());
        // do the stats first
        int equal = -1, overlaps = 0, w;
        binding.chartContainer.removeAllViews();
        for (ConnectivityEvent.NetworkInfo2 scan : (List<ConnectivityEvent.NetworkInfo2>) list) {
            // Entries whose width maps to -1 are neither counted nor listed.
            if ((w = SignalChart.channelWidthMhz(scan.getChannelWidth())) == -1)
                continue;
            // Half the channel width is the span on each side. A 40 MHz entry at 2437 covers 2417
            // to 2457, so a connected frequency of 2422 counts as an overlap.
            int sw = w / 2;
            // equal starts at -1 and is clamped at 0 when shown. So three entries on the connected
            // frequency display as 2, and none displays as 0.
            if (scan.getFrequency() == conFreq)
                equal++;
            else if (conFreq >= scan.getFrequency() - sw && conFreq <= scan.getFrequency() + sw)
                overlaps++;
            // and now the list
            String ssid = scan.getBssid();
            // ssid holds this entry's getBssid() and bssid holds the event's getSubtitle(); a
            // case-insensitive match turns the row text white.
            String bssid = event.getSubtitle();
            // Each row stacks the colored text and a black overlay in one layout, followed by a 2
            // pixel grey spacer.
            RelativeLayout overlay = new RelativeLayout(getContext());
            TextView tv = new TextView(getContext());
            TextView dark = new TextView(getContext());
            TextView space = new TextView(getContext());
            tv.setText(scan.getSsid() + "(" + ssid + ") " + scan.getFrequency() + "MHz(" + w + ") " + scan.getRssi() + "dBm");
            tv.setTag(ssid);
            dark.setBackgroundColor(Color.BLACK);
            // The overlay starts fully transparent, and alpha 45 marks the selected row; the tag
            // lets the click handler find it.
            dark.getBackground().setAlpha(0);
            dark.setTag("overlay");
            if (ssid.equalsIgnoreCase(bssid))
                tv.setTextColor(Color.WHITE);
            if (!colorBySsid.containsKey(scan.getSsid())) {
                // A new SSID gets the map size modulo ten, so the eleventh distinct SSID reuses
                // index 0.
                colorBySsid.put(scan.getSsid(), colorBySsid.size() % COLORS.length);
            }
            tv.setBackgroundColor(COLORS[(int) colorBySsid.get(scan.getSsid())]);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clear the highlight of all other rows
                    for (int bg = 0; bg < binding.chartContainer.getChildCount(); bg++) {
                        // The instanceof check skips the spacer views between rows.
                        if (binding.chartContainer.getChildAt(bg) instanceof RelativeLayout) {
                            TextView otherDark = ((RelativeLayout) binding.chartContainer.getChildAt(bg)).findViewWithTag("overlay");
                            if (otherDark != null) {
                                otherDark.getBackground().setAlpha(0);
                            }
                        }
                    }
                    dark.getBackground().setAlpha(45);
                    // Both values are the clicked entry's BSSID, and the chart redraws that curve
                    // thicker right away.
                    selectedBssid = scan.getBssid();
                    chartController.setSelectedBssid(ssid);
                }
            });
            // Restores the highlight on the row chosen before this rebuild.
            if (scan.getBssid().equalsIgnoreCase(selectedBssid)) {
                dark.getBackground().setAlpha(45);
            }
            // Each call also rebuilds the chart from the list it already holds; the new list
            // reaches the chart only at setScanResults below.
            chartController.setConnectedBssid(bssid);
            tv.setPadding(20, 30, 20, 30);
            tv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dark.setPadding(20, 30, 20, 30);
            dark.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            space.setPadding(20, 0, 20, 0);
            space.setHeight(2);
            int color = getResources().getColor(R.color.oreo_grey);
            space.setBackgroundColor(color);
            overlay.addView(tv);
            overlay.addView(dark);
            binding.chartContainer.addView(overlay);
            binding.chartContainer.addView(space);
        }
        binding.unitText.setText("" + Math.max(equal, 0));
        binding.valueText.setText("" + overlaps);
        // The chart ignores an empty filtered list and keeps its previous curves.
        chartController.setScanResults(list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set; a missing key falls back to 2412 or 2484 MHz.
        lowestFrequency = getArguments().containsKey("LOWEST_FREQUENCY") ? (int) getArguments().getInt("LOWEST_FREQUENCY") : 2412;
        highestFrequency = getArguments().containsKey("HIGHEST_FREQUENCY") ? (int) getArguments().getInt("HIGHEST_FREQUENCY") : 2484;
        binding = ChartBinding.inflate(inflater, container, false);
        chartController = new SignalChart(binding.chart);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
