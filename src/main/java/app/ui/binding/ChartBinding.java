/*
 * Binds the chart layout's root and five required child views to typed fields. inflate builds the
 * view tree and passes its root to bind, which looks up each child by ID in a fixed order. bind
 * either returns a fully populated binding or throws an exception naming the first ID it could not
 * find. Only bind calls the private constructor, so no field of a built instance is null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.github.mikephil.charting.charts.LineChart;

public final class ChartBinding implements ViewBinding {
    public final TextView title;

    public final LineChart chart;

    public final LinearLayout chartContainer;

    public final TextView unitText;

    public final TextView valueText;

    private final LinearLayout root;

    public static ChartBinding inflate(LayoutInflater layoutInflater,
                                              ViewGroup viewGroup, boolean attachToParent) {
        // The inflater gets viewGroup only so the new root receives layout params from that
        // parent. The addView below does the attaching, so viewGroup must be non-null whenever
        // attachToParent is true.
        View root = layoutInflater.inflate(R.layout.chart, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return ChartBinding.bind(root);
    }

    public static ChartBinding bind(View rootView) {
        int id;
        // id is reassigned before each lookup, so when a lookup returns null and control leaves
        // this block, id names that missing view. With title and chart present but no
        // chartContainer, id ends as R.id.chartContainer.
        missingId:
        {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                id = R.id.chart;
                LineChart chart = ViewBindings.findChildViewById(rootView, id);
                if (chart != null) {
                    id = R.id.chartContainer;
                    LinearLayout chartContainer = ViewBindings.findChildViewById(rootView, id);
                    if (chartContainer != null) {
                        id = R.id.unitText;
                        TextView unitText = ViewBindings.findChildViewById(rootView, id);
                        if (unitText != null) {
                            id = R.id.valueText;
                            TextView valueText = ViewBindings.findChildViewById(rootView, id);
                            if (valueText != null) {

                                // The cast requires the layout's root to be a LinearLayout and
                                // throws ClassCastException otherwise.
                                return new ChartBinding((LinearLayout) rootView, title, chart, chartContainer, unitText, valueText);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName turns the numeric ID into a readable name, which the exception message
        // carries.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ChartBinding(LinearLayout root, TextView title, LineChart chart, LinearLayout chartContainer, TextView unitText, TextView valueText) {
        this.root = root;
        this.title = title;
        this.chart = chart;
        this.chartContainer = chartContainer;
        this.valueText = valueText;
        this.unitText = unitText;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
