/*
 * Shows location and pending handover statistics in a debug tab. Each ConnectivityEvent fills
 * coordinates, accuracy and optional location info in fixed labels, then adds one striped row per
 * HandoverStats entry.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.welvemex.novaalert.R;

import app.alert3.ConnectivityEvent;
import app.ui.binding.ItemInfoBinding;

import java.util.List;

public class ScanResultFragment extends DebugConnectionBaseTabFragment implements InfoListener {

    private ItemInfoBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ItemInfoBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }


    @Override
    public void onInfoChanged(ConnectivityEvent eventData) {

        // Checks the binding instead of isResumed, so unlike the other tabs it also updates while
        // the view exists but the fragment is paused.
        if (binding == null || eventData == null)
            return;


        binding.dateText.setText(eventData.getLatitude() + " / " + eventData.getLongitude());
        // Without location info the label keeps the text it already had.
        if (eventData.getLocationInfo() != null) {
            binding.countText.setText(eventData.getLocationInfo().toString());
        }
        binding.nameText.setText(Integer.toString(eventData.getAccuracy()));
        binding.contentRow.removeAllViews();

        // A null list leaves the rows empty after the clear above.
        List<ConnectivityEvent.HandoverStats> items =  eventData.getPendingItems();

        if( items != null ) {
            for( ConnectivityEvent.HandoverStats stats : items) {

                TextView txt = new TextView(getContext());
                // Row text uses getReason, then getEndTime under the "ID" label and getFailures
                // under the "RSSI" label.
                txt.setText(stats.getReason()+ ",   "
                        + "ID: " + stats.getEndTime() + ",   "
                        + "RSSI: " + stats.getFailures() + "dBm");
                txt.setPadding(20, 25, 20, 25);
                // Odd indexes get the grey stripe, as in the other tabs.
                if ((binding.contentRow.getChildCount() % 2 !=0) && (binding.contentRow.getChildCount() != 0)) {
                    txt.setBackgroundColor( getResources().getColor(R.color.metalGrey));
                }
                binding.contentRow.addView(txt);
            }
        }

    }
}
