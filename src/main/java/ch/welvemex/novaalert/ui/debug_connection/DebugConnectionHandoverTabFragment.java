/*
 * Handover tab of the connection debug screen. Each data point shows how the device is connected,
 * the cell and wifi availability, and the cell network type. It also shows the to-wifi and to-cell
 * handover expressions with their counters, plus the expression variables sorted by name. It
 * reuses the base class's status mappings. A final availability check overrides the handover texts
 * when either availability is null, Disabled, Unavailable or Lost.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.DebugConnectionHandoverTabFragmentBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DebugConnectionHandoverTabFragment extends DebugConnectionBaseTabFragment implements IConnectionDebugTab {

    private DebugConnectionHandoverTabFragmentBinding b;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        b = DebugConnectionHandoverTabFragmentBinding.inflate(inflater, container, false);
        return b.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        b = null;
    }

    @Override
    public void setCurrentDataPoint(DebugConnectionData data) {
        // Skipped when the tab is not resumed, which also ensures the binding is set.
        if (data != null && isResumed()) {

            setNetworkTypeStatus(data, b.tvConnectedVia);

            setCellAvailabilityStatus(data, b.tvCellAvailability);

            setWifiAvailabilityStatus(data, b.tvWifiAvailability);

            // Concatenating with the empty string shows a null network type as the text null
            // instead of throwing.
            b.tvCellNetwork.setText("" + data.getCellNetworkType());

            DebugConnectionData.ProactiveHandoverStats proactiveHandoverStats = data.getProactiveHandoverStats();

            // Without stats, the two expression labels and the variable list keep what the
            // previous update put there, unless the check below overwrites them.
            if (proactiveHandoverStats != null) {
                List<Map.Entry<String, Double>> exprEntires = new ArrayList<>(proactiveHandoverStats.getExprValues().entrySet());

                // Keys are ordered with String.compareTo, which is case-sensitive. For example,
                // the keys b, A and a come out as A, a, b.
                Collections.sort(exprEntires, new Comparator<Map.Entry<String, Double>>() {
                    @Override
                    public int compare(Map.Entry<String, Double> t0, Map.Entry<String, Double> t1) {
                        return t0.getKey().compareTo(t1.getKey());
                    }
                });

                b.tvHandoverExpressionsToWifi.setText(proactiveHandoverStats != null ? "To Wifi:\nexpr=" + proactiveHandoverStats.getWifiExpr() + " wifiCounter=" + proactiveHandoverStats.getHandoverToWifiCounter() : msg.getUnknown());
                // Bold marks a counter above zero. For example, a to-wifi counter of 0 keeps the
                // default face, and 2 makes it bold.
                b.tvHandoverExpressionsToWifi.setTypeface(proactiveHandoverStats.getHandoverToWifiCounter() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

                b.tvHandoverExpressionsToCell.setText(proactiveHandoverStats != null ? "To Cell:\nexpr=" + proactiveHandoverStats.getCellExpr() + " cellCounter=" + proactiveHandoverStats.getHandoverToCellCounter() : msg.getUnknown());
                // Made visible again on each update, because the check below may have set it to
                // GONE on an earlier update.
                b.tvHandoverExpressionsToCell.setVisibility(View.VISIBLE);
                b.tvHandoverExpressionsToCell.setTypeface(proactiveHandoverStats.getHandoverToCellCounter() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

                b.llHandoverVars.removeAllViews();
                for (Map.Entry<String, Double> exprValue : exprEntires) {
                    TextView tv = new TextView(getContext()); // this produces a crash if it is null, but this shall never occur at this point
                    tv.setText(exprValue.getKey() + ": " + exprValue.getValue());

                    tv.setPadding(20, 25, 20, 25);
                    // Uses the same striping as the visible-cells list: odd row indices get the
                    // divider colour.
                    if ((b.llHandoverVars.getChildCount() % 2) != 0 && (b.llHandoverVars.getChildCount() != 0)) {
                        tv.setBackgroundColor(getResources().getColor(R.color.colorListDivider));
                    }
                    b.llHandoverVars.addView(tv);
                }
            }

            // Runs after the stats block. When either availability is null, Disabled, Unavailable
            // or Lost, the to-wifi label shows the handover-disabled text and the to-cell label is
            // hidden, whatever the stats set.
            if (data.getCellAvailability()==null || data.getCellAvailability() == IStatisticsReporter.Availability.Disabled || data.getCellAvailability() == IStatisticsReporter.Availability.Unavailable || data.getCellAvailability() == IStatisticsReporter.Availability.Lost ||
                    data.getWifiAvailability()==null || data.getWifiAvailability() == IStatisticsReporter.Availability.Disabled || data.getWifiAvailability() == IStatisticsReporter.Availability.Unavailable || data.getWifiAvailability() == IStatisticsReporter.Availability.Lost){
                b.tvHandoverExpressionsToWifi.setText(msg.getHandoverDisabled());
                b.tvHandoverExpressionsToCell.setVisibility(View.GONE);
            }

        }
    }

}
