/*
 * Cell tab of the connection debug screen. Each data point fills in the serving cell's id,
 * carrier, network type and signal strength, and colours the strength by its level. It also
 * rebuilds a striped list of every visible cell, with the serving cell marked.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.DebugConnectionGsmTabFragmentBinding;

public class DebugConnectionCellTabFragment extends DebugConnectionBaseTabFragment implements IConnectionDebugTab {

    /**
     * View binding set in onCreateView and cleared in onDestroyView, so it is non-null only while
     * the view exists.
     */
    private DebugConnectionGsmTabFragmentBinding b;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        b = DebugConnectionGsmTabFragmentBinding.inflate(inflater, container, false);
        return b.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        b = null;
    }

    @Override
    public void setCurrentDataPoint(DebugConnectionData data) {
        // Updates that arrive while the tab is not resumed are dropped, which also ensures the
        // binding is not null here.
        if (data!=null && isResumed()) {

            b.tvCellId.setText(data.getCellId());
            b.tvCellCarrier.setText(data.getCellCarrier());
            b.tvCellNetworkType.setText(data.getCellNetworkType());

            b.tvCellStrength.setText(data.getCellStrength() + "dBm");
            // Levels 4 to 1 map to very good, good, bad and very bad. For example, level 3 gives
            // the good colour, while 0 or any other value gives neutral.
            switch(data.getCellLevel()) {
                case 4:
                    setBackgroundColorVeryGood(b.tvCellStrength);
                    break;
                case 3:
                    setBackgroundColorGood(b.tvCellStrength);
                    break;
                case 2:
                    setBackgroundColorBad(b.tvCellStrength);
                    break;
                case 1:
                    setBackgroundColorVeryBad(b.tvCellStrength);
                    break;
                default:
                    setBackgroundColorNeutral(b.tvCellStrength);
                    break;
            }

            // The list is rebuilt from scratch on every update. A visible cell whose id matches
            // the current cell id, ignoring case, gets the current-network suffix.
            b.llVisibleCells.removeAllViews();
            for (IStatisticsReporter.VisibleCell cell : data.getCellVisibleCells()) {
                TextView tv = new TextView(getContext()); // this produces a crash if it is null, but this shall never occur at this point
                tv.setText(cell.getCellNetworkType() + " " + cell.getCellId() + " " + cell.getCellCarrier() + " " + cell.getCellStrength() + "dBm");
                if (cell.getCellId().equalsIgnoreCase(data.getCellId())) {
                    tv.append(" (" + msg.getCurrentNetwork() + ")");
                }

                tv.setPadding(20, 25, 20, 25);
                // The child count before adding is the new row's index. Rows 1, 3 and 5 get the
                // divider colour, while rows 0, 2 and 4 get none.
                if ((b.llVisibleCells.getChildCount() % 2) != 0 && (b.llVisibleCells.getChildCount() != 0)) {
                    tv.setBackgroundColor(getResources().getColor(R.color.colorListDivider));
                }
                b.llVisibleCells.addView(tv);
            }


        }
    }

}
