/*
 * Fills a summary screen from a ConnectivityEvent whenever onInfoChanged is called while the
 * fragment is resumed. Most fields take getter values directly, with msg.getUnknown() shown where
 * a value is missing. Two signal fields also get a background color, one chosen from dBm ranges
 * and the other from a level of 1 to 4. The binding exists only between onCreateView and
 * onDestroyView, and updates rely on the isResumed check to run only while it is set.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.binding.SummaryBinding;
import app.diagnostics.StringUtils;
import app.alert3.ConnectivityEvent;

public class ConnectionDetailsFragment extends DebugConnectionBaseTabFragment implements InfoListener {
    private SummaryBinding binding;

    /**
     * Both bounds are inclusive, so -65 and -41 fall in the same band as the values between them.
     */
    private static boolean isInRange(int n, int low, int high) {
        return low <= n && n <= high;
    }

    @Override
    public void onInfoChanged(ConnectivityEvent event) {
        if (event != null && isResumed()) {
            binding.valueSeven.setText((event.getType() != null) ? event.getType().toString() : msg.getUnknown());
            setCellAvailabilityStatus(event, binding.valueFive);
            binding.valueOne.setText(event.isEnabled() ? "YES" : "NO");

            binding.valueEleven.setText(event.getLabel()+"("+event.getSubtitle()+")");
            // A sequence of zero or below shows the unknown text instead of a millisecond value.
            binding.valueNine.setText((event.getSequence()>0) ? event.getSequence() +"ms"  : msg.getUnknown());
            binding.valueThree.setText(event.getNetwork() +" " + event.getSsid());
            int snr = event.getSizeA();
            binding.valueTwelve.setText(snr+"dBm");
            // The four bands cover -100 to 0 dBm without gaps. For example, -50 lands in -65..-41
            // and is marked good, while -105 or any positive value gets the neutral color.
            if (isInRange(snr, -40, 0)) {
                setBackgroundColorVeryGood(binding.valueTwelve);
            } else if (isInRange(snr, -65, -41)) {
                setBackgroundColorGood(binding.valueTwelve);
            } else if (isInRange(snr, -80, -66)) {
                setBackgroundColorBad(binding.valueTwelve);
            } else if (isInRange(snr, -100, -81)) {
                setBackgroundColorVeryBad(binding.valueTwelve);
            } else {
                setBackgroundColorNeutral(binding.valueTwelve);
            }
            // The text below shows getRssi(), but its color comes from this separate level: 4 is
            // very good and 1 is very bad, and anything else is neutral.
            int signalStrength = event.getChannelNumber();
            binding.valueFour.setText(event.getRssi()+"dBm");
            if (signalStrength == 4) {
                setBackgroundColorVeryGood(binding.valueFour);
            } else if (signalStrength == 3) {
                setBackgroundColorGood(binding.valueFour);
            } else if (signalStrength == 2) {
                setBackgroundColorBad(binding.valueFour);
            } else if (signalStrength == 1) {
                setBackgroundColorVeryBad(binding.valueFour);
            } else {
                setBackgroundColorNeutral(binding.valueFour);
            }
            setWifiAvailabilityStatus(event, binding.valueTwo);
            setNetworkTypeStatus(event, binding.valueTen);
            String emsg = event.getStatusText();
            // The status text goes on its own line only when it is not empty.
            binding.valueEight.setText(event.getSourceName() + (StringUtils.isEmpty(emsg) ? "" : "\n" + emsg));
            binding.valueSix.setText((event.getDeviceId() != null) ? event.getDeviceId() : msg.getUnknown());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SummaryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment keeps no views after they are destroyed.
        binding = null;
    }
}
