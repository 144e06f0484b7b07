/*
 * Binds the summary layout's LinearLayout root to a row container and three text views for title,
 * value and note. bind checks summary_row, summary_title, summary_value and summary_note in that
 * order and builds the binding only if all four exist. The first absent one is named in a
 * NullPointerException, and inflate simply inflates the layout before calling bind.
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

public final class SummaryBinding2 implements ViewBinding {
    public final LinearLayout summaryRow;

    public final TextView summaryNote;

    public final TextView summaryTitle;

    public final TextView summaryValue;

    private final LinearLayout root;

    public static SummaryBinding2 inflate(LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean attachToParent) {
        // The parent only supplies layout params here; the separate addView call requires a
        // non-null viewGroup when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.summary, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return SummaryBinding2.bind(root);
    }

    public static SummaryBinding2 bind(View rootView) {
        int id;
        // id tracks the current lookup. If summary_value is missing, the block ends with id equal
        // to R.id.summary_value and summary_note is never looked up.
        missingId:
        {
            id = R.id.summary_row;
            LinearLayout summaryRow = ViewBindings.findChildViewById(rootView, id);
            if (summaryRow != null) {
                id = R.id.summary_title;
                TextView summaryTitle = ViewBindings.findChildViewById(rootView, id);
                if (summaryTitle != null) {
                    id = R.id.summary_value;
                    TextView summaryValue = ViewBindings.findChildViewById(rootView, id);
                    if (summaryValue != null) {
                        id = R.id.summary_note;
                        TextView summaryNote = ViewBindings.findChildViewById(rootView, id);
                        if (summaryNote != null) {
                            // Throws ClassCastException if the layout's root is not a
                            // LinearLayout; the arguments follow the constructor's parameter
                            // order.
                            return new SummaryBinding2((LinearLayout) rootView, summaryRow, summaryTitle,
                                    summaryValue, summaryNote);
                        }
                    }
                }
            }
            break missingId;
        }
        // Reachable only when a lookup failed, since the success path returns from inside the
        // block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private SummaryBinding2(LinearLayout root, LinearLayout summaryRow, TextView summaryTitle,
                            TextView summaryValue, TextView summaryNote) {
        this.root = root;
        this.summaryRow = summaryRow;
        this.summaryTitle = summaryTitle;
        this.summaryValue = summaryValue;
        this.summaryNote = summaryNote;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
