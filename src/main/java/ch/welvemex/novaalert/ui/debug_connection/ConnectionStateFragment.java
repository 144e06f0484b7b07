/*
 * Shows the current connection state in a debug tab. Each ConnectivityEvent fills fixed labels
 * with the network type, the cell and wifi status, and the handover expressions and counters
 * toward wifi and toward cell. The event's property map is then listed as one row per entry,
 * sorted by key. When either cell reading is missing or unusable, the wifi handover text is
 * replaced by a disabled message and the cell text is hidden.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.welvemex.novaalert.R;

import app.alert3.ConnectivityEvent;
import app.ui.binding.ItemDetailBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.diagnostics.NetworkListener;

public class ConnectionStateFragment extends DebugConnectionBaseTabFragment implements InfoListener {

    private ItemDetailBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ItemDetailBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onInfoChanged(ConnectivityEvent info) {
        // Ignores null events and any update while not resumed. The pager pushes data to every
        // page, but this binding exists only between onCreateView and onDestroyView.
        if ((info == null) || (!isResumed())) {
            return;
        }
        setCellAvailabilityStatus(info, binding.labelThree);
        setNetworkTypeStatus(info, binding.labelOne);
        setWifiAvailabilityStatus(info, binding.labelSix);
        binding.labelTwo.setText("" + info.getNetwork());
        ConnectivityEvent.EventDetails details = info.getDetails();
        if (details != null) {

            // Copies the entries into a list so they can be sorted by key, giving a fixed row
            // order whatever order the map iterates in.
            List<Map.Entry<String, String>> mapEntries = new ArrayList<>(details.getProperties().entrySet());
                Collections.sort(mapEntries, new Comparator<Map.Entry<String, String>>() {
                    @Override
                    public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                        return a.getKey().compareTo(b.getKey());
                    }
                });

            binding.labelFive.setText("To Wifi:\nexpr="+details.getSummary() + " wifiCounter="+details.getLevelB()  );
            // Bold marks a counter above zero.
            binding.labelFive.setTypeface( details.getLevelB() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

            binding.labelFour.setText("To Cell:\nexpr="+details.getTitle() + " cellCounter="+details.getLevelA()  );
            // Made visible again on each update with details, because the check below may have
            // hidden it on an earlier event.
            binding.labelFour.setVisibility(View.VISIBLE);
            binding.labelFour.setTypeface( details.getLevelA() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);



            // Rebuilds the rows from scratch on each event so old entries do not pile up.
            binding.row.removeAllViews();

            for( Map.Entry<String, String> e :  mapEntries) {
                TextView entryView = new TextView(getContext());
                entryView.setText( e.getKey() + ": " + e.getValue());
                entryView.setPadding(20,25,20,25);
                // The child count before adding equals the new row's index, so rows at odd indexes
                // (the second, fourth, ...) get the grey background and the list is striped.
                if ((binding.row.getChildCount() % 2 !=0) && (binding.row.getChildCount() != 0)) {
                    entryView.setBackgroundColor( getResources().getColor(R.color.metalGrey));
                }
                binding.row.addView(entryView);
            }
        }


        // Runs after the details block so its message overrides the wifi text set there. Either
        // cell being null, Disabled, Unavailable or Lost is enough to trigger it.
        if ((info.getPrimaryCell() == null) ||
                (info.getPrimaryCell() == NetworkListener.SignalQuality.Disabled) ||
                (info.getPrimaryCell() == NetworkListener.SignalQuality.Unavailable) ||
                (info.getPrimaryCell() == NetworkListener.SignalQuality.Lost) ||
                (info.getSecondaryCell() == null) ||
                (info.getSecondaryCell() == NetworkListener.SignalQuality.Disabled) ||
                (info.getSecondaryCell() == NetworkListener.SignalQuality.Unavailable) ||
                (info.getSecondaryCell() == NetworkListener.SignalQuality.Lost)) {

            binding.labelFive.setText(msg.getHandoverDisabled());
            binding.labelFour.setVisibility(View.GONE);
        }

    }


}
