/*
 * Shows the connected network in a debug tab. Each ConnectivityEvent fills the SSID, BSSID,
 * network and signal strength labels and colours the strength by a level from 1 to 4. It then
 * lists the event's cells as striped rows, marking the one whose name matches the current SSID.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import app.ui.binding.ItemStatsBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ch.welvemex.novaalert.R;

import app.alert3.ConnectivityEvent;

import app.diagnostics.NetworkListener;

public class NetworkDetailFragment extends DebugConnectionBaseTabFragment implements InfoListener {

    private ItemStatsBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ItemStatsBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }


    @Override
    public void onInfoChanged(ConnectivityEvent info) {

        // Ignores null events and any update while not resumed; the binding exists only while the
        // view does.
        if ((info == null) || (!isResumed())) {
            return;
        }

        ConnectivityEvent eventData = info;
        binding.valueSecond.setText(eventData.getSsid());
        binding.valueFirst.setText(eventData.getBssid());
        binding.valueThird.setText(eventData.getNetwork());
        binding.valueFourth.setText(eventData.getRssi() + "dBm");

        // The channel number picks the background of the strength label: 4 very good, 3 good, 2
        // bad, 1 very bad, and any other value, including 0 or negatives, neutral.
        int number = eventData.getChannelNumber();
        if (number == 4) {
            setBackgroundColorVeryGood(binding.valueFourth);
        } else if (number == 3) {
            setBackgroundColorGood(binding.valueFourth);
        } else if (number == 2) {
            setBackgroundColorBad(binding.valueFourth);
        } else if (number == 1) {
            setBackgroundColorVeryBad(binding.valueFourth);
        } else {
            setBackgroundColorNeutral(binding.valueFourth);
        }

        // Clears the old rows so each event replaces the whole list.
        binding.rowSecond.removeAllViews();
        // Unchecked cast; every element must be a NetworkInfo2, or the loop throws
        // ClassCastException.
        for (NetworkListener.NetworkInfo2 cell : (List<NetworkListener.NetworkInfo2>) eventData.getCells()) {
            TextView txt = new TextView(getContext());
            txt.setText(cell.getAddress() + " "
                    + cell.getName() + " "
                    + cell.getType() + " "
                    + cell.getPriority() + "dBm"
            );
            // The name is compared with the SSID ignoring case, and a match gets the
            // current-network text appended.
            if (cell.getName().equalsIgnoreCase(eventData.getSsid())) {
                txt.append(" (" + msg.getCurrentNetwork() + ")");
            }
            txt.setPadding(20, 25, 20, 25);
            // Child count before adding is the new row's index, so odd indexes get the grey
            // stripe.
            if ((binding.rowSecond.getChildCount() % 2 != 0) && (binding.rowSecond.getChildCount() != 0)) {
                txt.setBackgroundColor(getResources().getColor(R.color.metalGrey));
            }
            binding.rowSecond.addView(txt);
        }
    }
}
