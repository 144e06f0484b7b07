/*
 * Shows a Wi-Fi debug tab that lists visible access points within a frequency band and passes them
 * to a chart. onCreateView reads the band bounds from the fragment arguments and wraps the chart
 * view. Each later setCurrentDataPoint call filters the scanned access points to that band,
 * rebuilds one clickable row per access point, and counts those that share or overlap the
 * connected frequency. It then hands the filtered list to the chart. The SSID colour map and the
 * selected BSSID live in fields, so colours and the highlighted row persist across updates.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.DebugConnectionWifiTabFragmentBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DebugConnectionWifiTabFragment extends DebugConnectionBaseTabFragment implements IConnectionDebugTab, IDebugConnectionWifi {

    public static final String LOWEST_FREQUENCY = "LOWEST_FREQUENCY";
    public static final String HIGHEST_FREQUENCY = "HIGHEST_FREQUENCY";

    private DebugConnectionWifiTabFragmentBinding binding;

    private DebugConnectionWifiChart wifiChart;
    private int lowestFrequency;
    private int highestFrequency;
    /**
     * Maps SSID to palette index; it is never cleared, so it grows with every distinct SSID seen
     * while the fragment lives.
     */
    private final HashMap<String, Integer> map = new HashMap<>();
    /**
     * BSSID of the row last clicked; null until a click, so no row is shaded at first.
     */
    private String selectedBssid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both bounds default to 2412 and 2484 when the argument is absent; filterAccessPoints
        // treats them as inclusive.
        lowestFrequency = getArguments().containsKey(LOWEST_FREQUENCY) ? getArguments().getInt(LOWEST_FREQUENCY) : 2412;
        highestFrequency = getArguments().containsKey(HIGHEST_FREQUENCY) ? getArguments().getInt(HIGHEST_FREQUENCY) : 2484;
        binding = DebugConnectionWifiTabFragmentBinding.inflate(inflater, container, false);
        wifiChart = new DebugConnectionWifiChart(binding.lcWifiChart);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the views; setCurrentDataPoint only touches it while the
        // fragment is resumed.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Keeps, in input order, only access points whose frequency lies between lowestFrequency and
     * highestFrequency inclusive; a null list yields an empty one.
     */
    protected List<DebugConnectionData.VisibleWifiAp> filterAccessPoints(List<DebugConnectionData.VisibleWifiAp> visibleWifiAps) {
        List<DebugConnectionData.VisibleWifiAp> filteredWifiAp = new ArrayList<>();
        if (visibleWifiAps != null) {
            for (DebugConnectionData.VisibleWifiAp visibleAp : visibleWifiAps) {
                if (visibleAp.getWifiFrequency() >= lowestFrequency && visibleAp.getWifiFrequency() <= highestFrequency) {
                    filteredWifiAp.add(visibleAp);
                }
            }
        }
        return filteredWifiAp;
    }

    @Override
    public void setCurrentDataPoint(DebugConnectionData debugConnectionData) {
        // Updates that arrive before onCreateView, carry null data, or come while the fragment is
        // not resumed are dropped.
        if (wifiChart != null && debugConnectionData != null && isResumed()) {
            int wifiFrequency = debugConnectionData.getWifiFrequency();
            // Starts at -1 so the connected access point, which matches its own frequency, is not
            // counted; three rows at the connected frequency give 2.
            int samePacketThan = -1;
            int interferringPacketThan = 0;
            final int wifiColorsLength = wifiColors.length;
            final List<DebugConnectionData.VisibleWifiAp> filteredVisibleWifiAps = filterAccessPoints(debugConnectionData.getVisibleWifiAps());
            // Rows are rebuilt from scratch on every update, so access points that vanished drop
            // out of the list.
            binding.llWifiVisibleAps.removeAllViews();
            for (DebugConnectionData.VisibleWifiAp visibleWifiAp : filteredVisibleWifiAps) {
                int bandwidth = DebugConnectionWifiChart.getChannelWidth(visibleWifiAp.getWifiChannelWidth());
                // An access point whose width getChannelWidth maps to -1 gets no row and is not
                // counted, though it still goes to the chart with the filtered list.
                if(bandwidth == -1){
                    continue;
                }
                // Integer division: a width of 20 gives 10, so an access point at 2437 covers 2427
                // to 2447, and a connected frequency of 2442 counts as interfering.
                int bandwithHalf = (bandwidth / 2);

                if (visibleWifiAp.getWifiFrequency() == wifiFrequency) {
                    samePacketThan++;
                } else if (wifiFrequency >= visibleWifiAp.getWifiFrequency() - bandwithHalf && wifiFrequency <= visibleWifiAp.getWifiFrequency() + bandwithHalf) {
                    interferringPacketThan++;
                }
                final String visibleBssid = visibleWifiAp.getWifiBssid();
                String currentBssid = debugConnectionData.getWifiBssid();

                RelativeLayout innerWifiLayout = new RelativeLayout(getContext());

                TextView wifiTextView = new TextView(getContext());
                final TextView wifiTextViewOverlay = new TextView(getContext());
                TextView wifiSeparator = new TextView(getContext());

                wifiTextView.setText(visibleWifiAp.getWifiSsid() + "(" + visibleBssid + ") " + visibleWifiAp.getWifiFrequency() + "MHz(" + bandwidth + ") " + visibleWifiAp.getWifiRssi() + "dBm");
                wifiTextView.setTag(visibleBssid);
                // The overlay is a black layer kept fully transparent (alpha 0) unless its row is
                // selected, when alpha 45 of 255 tints the row.
                wifiTextViewOverlay.setBackgroundColor(Color.BLACK);
                wifiTextViewOverlay.getBackground().setAlpha(0);
                wifiTextViewOverlay.setTag("overlay");
                // The connected access point's row gets white text; BSSIDs compare
                // case-insensitively.
                if (visibleBssid.equalsIgnoreCase(currentBssid)) {
                    wifiTextView.setTextColor(Color.WHITE);
                }
                // With the ten palette colours, the eleventh distinct SSID gets 10 % 10 = 0 and
                // shares the first colour.
                if (!map.containsKey(visibleWifiAp.getWifiSsid())) {
                    // The map keeps each SSID's colour across updates. SSIDs first seen in a later
                    // update take the next palette index after those already assigned, and
                    // indices wrap after its last colour.
                    map.put(visibleWifiAp.getWifiSsid(), map.size() % wifiColorsLength);
                }
                wifiTextView.setBackgroundColor(wifiColors[map.get(visibleWifiAp.getWifiSsid())]);
                final DebugConnectionData.VisibleWifiAp currentWifiAp = visibleWifiAp;
                innerWifiLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing every overlay first leaves only the clicked row shaded; the
                        // stored selectedBssid lets the next rebuild restore it.
                        for (int i = 0; i < binding.llWifiVisibleAps.getChildCount(); i++) {
                            if (binding.llWifiVisibleAps.getChildAt(i) instanceof RelativeLayout) {
                                TextView overlay = ((RelativeLayout) binding.llWifiVisibleAps.getChildAt(i)).findViewWithTag("overlay");
                                if (overlay != null) {
                                    overlay.getBackground().setAlpha(0);
                                }
                            }
                        }
                        wifiTextViewOverlay.getBackground().setAlpha(45);
                        selectedBssid = currentWifiAp.getWifiBssid();
                        wifiChart.setSelectedWifi(visibleBssid);
                    }
                });
                // Rows are new on each update, so shading is restored from selectedBssid; while it
                // is null, equalsIgnoreCase returns false and nothing is shaded.
                if (visibleWifiAp.getWifiBssid().equalsIgnoreCase(selectedBssid)) {
                    wifiTextViewOverlay.getBackground().setAlpha(45);
                }
                wifiChart.setCurrentWifi(currentBssid);
                wifiTextView.setPadding(20, 30, 20, 30);
                wifiTextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                wifiTextViewOverlay.setPadding(20, 30, 20, 30);
                wifiTextViewOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                wifiSeparator.setPadding(20, 0, 20, 0);
                wifiSeparator.setHeight(2);
                wifiSeparator.setBackgroundColor(getResources().getColor(R.color.colorListDivider));

                // The overlay is added after the text so it is drawn on top of it.
                innerWifiLayout.addView(wifiTextView);
                innerWifiLayout.addView(wifiTextViewOverlay);

                binding.llWifiVisibleAps.addView(innerWifiLayout);
                binding.llWifiVisibleAps.addView(wifiSeparator);


            }
            // The clamp shows 0 when no row matched the connected frequency and the counter stayed
            // at -1.
            binding.tvWifiSameChannel.setText("" + Math.max(0, samePacketThan));
            binding.tvWifiInterferringChannel.setText("" + interferringPacketThan);
            wifiChart.setData(filteredVisibleWifiAps);
        }


    }
}
