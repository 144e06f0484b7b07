/*
 * Binds the grid item layout, whose root is a GridLayout, to a button, an icon and two text views.
 * bind looks them up in the order button, icon, title, subtitle and stops at the first one
 * missing, reporting its resource name in a NullPointerException. inflate only inflates the layout
 * and then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class GridBinding implements ViewBinding {
    public final ImageButton gridButton;

    public final ImageView gridIcon;

    public final TextView gridSubtitle;

    public final TextView gridTitle;

    private final GridLayout root;

    public static GridBinding inflate(LayoutInflater layoutInflater,
                                             ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.grid, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return GridBinding.bind(root);
    }

    /**
     * Because lookups run in a fixed order, a layout missing both grid_icon and grid_subtitle
     * reports only grid_icon.
     */
    public static GridBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.grid_button;
            ImageButton gridButton = ViewBindings.findChildViewById(rootView, id);
            if (gridButton != null) {
                id = R.id.grid_icon;
                ImageView gridIcon = ViewBindings.findChildViewById(rootView, id);
                if (gridIcon != null) {
                    id = R.id.grid_title;
                    TextView gridTitle = ViewBindings.findChildViewById(rootView, id);
                    if (gridTitle != null) {
                        id = R.id.grid_subtitle;
                        TextView gridSubtitle = ViewBindings.findChildViewById(rootView, id);
                        if (gridSubtitle != null) {

                            // The GridLayout cast fails with ClassCastException if the layout's
                            // root is any other view type.
                            return new GridBinding((GridLayout) rootView, gridButton, gridIcon,
                                    gridTitle, gridSubtitle);
                        }
                    }
                }
            }
            break missingId;
        }
        // Reached only after some lookup returned null, and id still holds the ID that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private GridBinding(GridLayout root, ImageButton gridButton, ImageView gridIcon,
                        TextView gridTitle, TextView gridSubtitle) {
        this.root = root;
        this.gridButton = gridButton;
        this.gridIcon = gridIcon;
        this.gridTitle = gridTitle;
        this.gridSubtitle = gridSubtitle;
    }

    /**
     * The return type narrows ViewBinding's View to GridLayout, so callers need no cast.
     */
    @Override
    public GridLayout getRoot() {
        return root;
    }
}
