/*
 * Binds a LinearLayout root to a nested LinearLayout and a Button found inside it by id, checking
 * them in that order and throwing a NullPointerException named after the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LinearButtonBinding implements ViewBinding {
    private final LinearLayout rootLayout;
    public final LinearLayout firstLayout;
    public final Button actionButton;

    private LinearButtonBinding(LinearLayout rootLayout, LinearLayout firstLayout, Button actionButton) {
        this.rootLayout = rootLayout;
        this.firstLayout = firstLayout;
        this.actionButton = actionButton;
    }

    public static LinearButtonBinding bind(View view) {
        int id = 2131296373;
        // Unlike the lookups in the sibling bindings, these results are assigned without an
        // explicit cast, because findChildViewById is generic and the target type is inferred from
        // the variable.
        LinearLayout firstLayout = ViewBindings.findChildViewById(view, 2131296373);

        if (firstLayout != null) {
            id = 2131296374;
            Button actionButton = ViewBindings.findChildViewById(view, 2131296374);

            if (actionButton != null) {
                return new LinearButtonBinding((LinearLayout) view, firstLayout, actionButton);
            }
        }

        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static LinearButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root rather than parent, so bind
        // receives the view it expects; parent must be non-null whenever attachToParent is true,
        // because addView is called on it.
        View view = inflater.inflate(2131492896, parent, false);

        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }
}
