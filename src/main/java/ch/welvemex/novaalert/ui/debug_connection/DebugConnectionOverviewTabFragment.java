/*
 * Fills the overview tab with the fields of one debug record: event type, network type, call
 * state, Wi-Fi and cell details, last RTT, disconnect reason and current URI. Wi-Fi RSSI is
 * colour-coded by dBm band and cell strength by its level, using the colour helpers from the base
 * class. Updates are applied only while the fragment is resumed.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.novaalert.databinding.DebugConnectionOverviewTabFragmentBinding;

public class DebugConnectionOverviewTabFragment extends DebugConnectionBaseTabFragment implements IConnectionDebugTab {

    private DebugConnectionOverviewTabFragmentBinding b;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        b = DebugConnectionOverviewTabFragmentBinding.inflate(inflater, container, false);
        return b.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        b = null;
    }

    @Override
    public void setCurrentDataPoint(DebugConnectionData r) {

        // Records that arrive while the fragment is not resumed are dropped, not queued, so the
        // tab shows the last record applied.
        if(r == null || !isResumed())
            return;

        b.tvEventType.setText(r.getEventType() != null ? r.getEventType().toString() : msg.getUnknown());
        setNetworkTypeStatus(r, b.tvConnectedVia);

        b.tvCallActive.setText(r.isCallActive() ? "YES" : "NO");

        b.tvWifiDetails.setText(r.getWifiSsid() + "(" + r.getWifiBssid() + ")");

        // An RTT of 0 or below is shown as unknown.
        b.tvLastRtt.setText(r.getRttMs() > 0 ? r.getRttMs() + "ms" : msg.getUnknown());

        b.tvCellDetails.setText(r.getCellNetworkType() + " " + r.getCellId());

        String currWifiRssi = r.getWifiRssi() + "dBm";
        b.tvWifiRssi.setText(currWifiRssi);
        // Inclusive bands: -40..0 very good, -65..-41 good, -80..-66 bad, -100..-81 very bad; e.g.
        // -70 is bad, while positive values or values below -100 get the neutral colour.
        if(isBetween(r.getWifiRssi(), -40, 0)) {
            setBackgroundColorVeryGood(b.tvWifiRssi);
        } else if(isBetween(r.getWifiRssi(), -65, -41)) {
            setBackgroundColorGood(b.tvWifiRssi);
        } else if(isBetween(r.getWifiRssi(), -80, -66)) {
            setBackgroundColorBad(b.tvWifiRssi);
        } else if(isBetween(r.getWifiRssi(), -100, -81)) {
            setBackgroundColorVeryBad(b.tvWifiRssi);
        } else {
            setBackgroundColorNeutral(b.tvWifiRssi);
        }

        String currCellRssi = r.getCellStrength() + "dBm";

        int cellLevel = r.getCellLevel();
        b.tvCellRssi.setText(currCellRssi);
        // Levels 4 down to 1 map to very good down to very bad; any other level, such as 0, is
        // neutral.
        if(cellLevel == 4) {
            setBackgroundColorVeryGood(b.tvCellRssi);
        } else if(cellLevel == 3) {
            setBackgroundColorGood(b.tvCellRssi);
        } else if(cellLevel == 2) {
            setBackgroundColorBad(b.tvCellRssi);
        } else if(cellLevel == 1) {
            setBackgroundColorVeryBad(b.tvCellRssi);
        } else {
            setBackgroundColorNeutral(b.tvCellRssi);
        }

        setCellAvailabilityStatus(r, b.tvCellAvailability);
        setWifiAvailabilityStatus(r, b.tvWifiAvailability);

        String lastReceivingError = r.getLastReceivingError();
        // The last receiving error is appended on a new line only when it is non-empty.
        b.tvLastReconnectReason.setText(r.getDisconnectReason() + (StringUtilities.isNullOrEmpty(lastReceivingError) ? "" : "\n" + lastReceivingError));

        b.tvCurrentUri.setText(r.getCurrentUri() != null ? r.getCurrentUri() : msg.getUnknown());
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean isBetween(int val, int min, int max) {
        return min <= val && val <= max;
    }
}
