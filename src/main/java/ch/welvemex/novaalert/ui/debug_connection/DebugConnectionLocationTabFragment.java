/*
 * Shows the location part of one debug record: GPS position, source and accuracy, plus one striped
 * text row for each visible beacon. The view binding exists only between onCreateView and
 * onDestroyView, and setCurrentDataPoint ignores calls outside that span.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.DebugConnectionLocationTabFragmentBinding;

import java.util.List;

public class DebugConnectionLocationTabFragment extends DebugConnectionBaseTabFragment implements IConnectionDebugTab {

    /**
     * Null while no view exists.
     */
    private DebugConnectionLocationTabFragmentBinding b;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        b = DebugConnectionLocationTabFragmentBinding.inflate(inflater, container, false);
        return b.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the destroyed views; later updates return early.
        b = null;
    }

    @Override
    public void setCurrentDataPoint(ch.welvemex.mobile.domain.DebugConnectionData d) {

        if(b == null)
            return;

        b.tvGpsPosition.setText(d.getGpsLatitude() + " / " + d.getGpsLongitude());

        // With no source the previous text is left in place.
        if(d.getGpsSource() != null)
            b.tvGpsSource.setText(d.getGpsSource().toString());

        b.tvGpsAccuracy.setText(Integer.toString(d.getGpsAccuracy()));

        // The beacon rows are rebuilt from scratch on each update.
        b.llVisibleBeacons.removeAllViews();
        List<DebugConnectionData.VisibleBeacon> visibleBeacons = d.getVisibleBeacons();
        if (visibleBeacons != null) {
            for (ch.welvemex.mobile.domain.DebugConnectionData.VisibleBeacon visibleBeacon : visibleBeacons) {
                TextView tv = new TextView(getContext());
                tv.setText(
                        visibleBeacon.getBeaconType()
                                + ",   ID: " + visibleBeacon.getBeaconId()
                                + ",   RSSI: " + visibleBeacon.getBeaconRssi()
                                + "dBm"
                );
                tv.setPadding(20, 25, 20, 25);
                // The child count before adding is the row index, so rows 1, 3, 5 and so on get
                // the divider colour and stripe the list.
                if (b.llVisibleBeacons.getChildCount() % 2 != 0 && b.llVisibleBeacons.getChildCount() != 0) {
                    tv.setBackgroundColor(getResources().getColor(R.color.colorListDivider));
                }
                b.llVisibleBeacons.addView(tv);
            }
        }
    }
}
