/*
 * Shared base for the connection debug tabs that turns connection status values into a localized
 * text and a background colour on a given TextView. Each status method maps an enum value to the
 * matching text from msg and to one of five colour helpers, from very good through neutral to very
 * bad. The DebugConnectionData overloads read the cell availability, the wifi availability and the
 * connection way. The ConnectivityEvent overloads read the primary cell, the secondary cell and
 * the target. Subclasses call these from their update methods, so onCreate must have run first for
 * msg to exist.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.domain.DebugConnectionData;
import app.alert3.ConnectivityEvent;
import app.diagnostics.NetworkListener;
import ch.welvemex.androidbase.providers.AndroidMessagesProvider;
import ch.welvemex.novaalert.R;

public class DebugConnectionBaseTabFragment extends Fragment {

    /**
     * Localized texts for every status label. It is null until onCreate, so the status methods
     * must not be called before then.
     */
    protected MessageProvider msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getResources needs the fragment to be attached, which is the case once onCreate is
        // called.
        msg = new AndroidMessagesProvider(getResources());
    }


    /**
     * Each colour helper resolves its colour through requireContext, which throws
     * IllegalStateException when the fragment is not attached.
     */
    public void setBackgroundColorVeryGood(TextView view) {
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.info_color_very_good));
    }

    public void setBackgroundColorGood(TextView view) {
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.info_color_good));
    }

    public void setBackgroundColorNeutral(TextView view) {
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.info_color_neutral));
    }

    public void setBackgroundColorBad(TextView view) {
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.info_color_bad));
    }

    public void setBackgroundColorVeryBad(TextView view) {
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.info_color_very_bad));
    }

    /**
     * A null availability and the three states Disabled, Unavailable and Lost all get a neutral
     * background. Only the four quality levels get their own colour; for example, Bad shows the
     * bad text on the bad colour.
     */
    public void setCellAvailabilityStatus(DebugConnectionData data, TextView tvField) {

        // The null check must come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (data.getCellAvailability() == null) {
            tvField.setText(msg.getUnknown());
            setBackgroundColorNeutral(tvField);
            return;
        }

        switch(data.getCellAvailability()) {
            case Disabled:
                tvField.setText(msg.getDisabled());
                setBackgroundColorNeutral(tvField);
                break;
            case Unavailable:
                tvField.setText(msg.getUnavailable());
                setBackgroundColorNeutral(tvField);
                break;
            case Lost:
                tvField.setText(msg.getLost());
                setBackgroundColorNeutral(tvField);
                break;
            case VeryBad:
                tvField.setText(msg.getVeryBad());
                setBackgroundColorVeryBad(tvField);
                break;
            case Bad:
                tvField.setText(msg.getBad());
                setBackgroundColorBad(tvField);
                break;
            case Good:
                tvField.setText(msg.getGood());
                setBackgroundColorGood(tvField);
                break;
            case VeryGood:
                tvField.setText(msg.getVeryGood());
                setBackgroundColorVeryGood(tvField);
                break;
            // Any constant not named above is shown the same way as a null value.
            default:
                tvField.setText(msg.getUnknown());
                setBackgroundColorNeutral(tvField);
                break;
        }

    }


    /**
     * Uses the same mapping as the cell version, applied to the wifi availability. For example,
     * VeryGood gives the very-good text and colour, and Lost gives the lost text on neutral.
     */
    public void setWifiAvailabilityStatus(DebugConnectionData data, TextView tvField) {
        if (data.getWifiAvailability() == null) {
            tvField.setText(msg.getUnknown());
            setBackgroundColorNeutral(tvField);
            return;
        }

        switch(data.getWifiAvailability()) {
            case Disabled:
                tvField.setText(msg.getDisabled());
                setBackgroundColorNeutral(tvField);
                break;
            case Unavailable:
                tvField.setText(msg.getUnavailable());
                setBackgroundColorNeutral(tvField);
                break;
            case Lost:
                tvField.setText(msg.getLost());
                setBackgroundColorNeutral(tvField);
                break;
            case VeryBad:
                tvField.setText(msg.getVeryBad());
                setBackgroundColorVeryBad(tvField);
                break;
            case Bad:
                tvField.setText(msg.getBad());
                setBackgroundColorBad(tvField);
                break;
            case Good:
                tvField.setText(msg.getGood());
                setBackgroundColorGood(tvField);
                break;
            case VeryGood:
                tvField.setText(msg.getVeryGood());
                setBackgroundColorVeryGood(tvField);
                break;
            default:
                tvField.setText(msg.getUnknown());
                setBackgroundColorNeutral(tvField);
                break;
        }
    }


    /**
     * Sets only the text and leaves the background as it was. The connection way must not be null,
     * since switching on a null enum throws NullPointerException.
     */
    public void setNetworkTypeStatus(DebugConnectionData data, TextView tvField) {
        switch(data.getConnectionWay()) {
            case Cellular:
                tvField.setText(msg.getCellular());
                break;
            case Wifi:
                tvField.setText("Wifi");
                break;
            case Any:
                tvField.setText(msg.getVeryBad());
                break;
            default:
                tvField.setText(msg.getUnknown());
        }
    }


    /**
     * The connection screen's pages (ConnectivityEvent): the cell quality is the event's primary
     * cell, the wifi quality its secondary cell, the network type its target. Same texts and
     * colours as above; a missing value is shown as unknown.
     */
    public void setCellAvailabilityStatus(ConnectivityEvent event, TextView tvField) {
        setSignalQualityStatus(event.getPrimaryCell(), tvField);
    }

    public void setWifiAvailabilityStatus(ConnectivityEvent event, TextView tvField) {
        setSignalQualityStatus(event.getSecondaryCell(), tvField);
    }

    /**
     * Shared by both ConnectivityEvent quality overloads. There is no default branch, so a
     * constant other than those listed leaves the field's text and colour unchanged.
     */
    private void setSignalQualityStatus(NetworkListener.SignalQuality quality, TextView tvField) {
        if (quality == null) {
            tvField.setText(msg.getUnknown());
            setBackgroundColorNeutral(tvField);
            return;
        }
        switch (quality) {
            case Disabled:
                tvField.setText(msg.getDisabled());
                setBackgroundColorNeutral(tvField);
                break;
            case Unavailable:
                tvField.setText(msg.getUnavailable());
                setBackgroundColorNeutral(tvField);
                break;
            case Lost:
                tvField.setText(msg.getLost());
                setBackgroundColorNeutral(tvField);
                break;
            case VeryBad:
                tvField.setText(msg.getVeryBad());
                setBackgroundColorVeryBad(tvField);
                break;
            case Bad:
                tvField.setText(msg.getBad());
                setBackgroundColorBad(tvField);
                break;
            case Good:
                tvField.setText(msg.getGood());
                setBackgroundColorGood(tvField);
                break;
            case VeryGood:
                tvField.setText(msg.getVeryGood());
                setBackgroundColorVeryGood(tvField);
                break;
        }
    }

    /**
     * Unlike the DebugConnectionData version, this one checks for a null target first and shows it
     * as unknown. It also leaves the background untouched.
     */
    public void setNetworkTypeStatus(ConnectivityEvent event, TextView tvField) {
        if (event.getTarget() == null) {
            tvField.setText(msg.getUnknown());
            return;
        }
        switch (event.getTarget()) {
            case Cellular:
                tvField.setText(msg.getCellular());
                break;
            case Wifi:
                tvField.setText("Wifi");
                break;
            case Any:
                tvField.setText(msg.getVeryBad());
                break;
            default:
                tvField.setText(msg.getUnknown());
        }
    }

}
