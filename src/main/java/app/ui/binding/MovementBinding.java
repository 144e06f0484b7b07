/*
 * Binds the movement layout's LinearLayout root to nine required children: two ActionButton
 * instances, their row, an icon, a MovementGraphView and four value text views. bind checks them
 * one by one in a fixed order, starting with the action buttons and ending with value_four. It
 * builds the binding only when every lookup succeeds and otherwise throws naming the first missing
 * ID. inflate wraps bind, inflating R.layout.movement first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.MovementGraphView;
import ch.welvemex.novaalert.ui.util.ActionButton;

public final class MovementBinding implements ViewBinding {
    public final LinearLayout actionRow;

    public final MovementGraphView movementGraph;

    public final ActionButton primaryActionButton;

    public final ActionButton secondaryActionButton;

    public final ImageView iconImage;

    public final TextView valueFour;

    public final TextView valueOne;

    public final TextView valueThree;

    public final TextView valueTwo;

    private final LinearLayout root;

    public static MovementBinding inflate(LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed only for layout params and attaching happens separately below, so a
        // null viewGroup is allowed only while attachToParent is false.
        View root = layoutInflater.inflate(R.layout.movement, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return MovementBinding.bind(root);
    }

    public static MovementBinding bind(View rootView) {
        int id;
        // Each step stores the ID before looking it up, so id always names the lookup in progress.
        // A layout with everything except value_three leaves this labeled block with id equal to
        // R.id.value_three, and value_four is never checked.
        missingId:
        {
            id = R.id.primary_action_button;
            // findChildViewById searches the views beneath rootView, not rootView itself, so these
            // IDs must belong to views inside the root.
            ActionButton primaryActionButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryActionButton != null) {
                id = R.id.secondary_action_button;
                ActionButton secondaryActionButton = ViewBindings.findChildViewById(rootView, id);
                if (secondaryActionButton != null) {
                    id = R.id.action_row;
                    LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
                    if (actionRow != null) {
                        id = R.id.icon_image;
                        ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
                        if (iconImage != null) {
                            id = R.id.movement_graph;
                            MovementGraphView movementGraph = ViewBindings.findChildViewById(rootView, id);
                            if (movementGraph != null) {
                                id = R.id.value_one;
                                TextView valueOne = ViewBindings.findChildViewById(rootView, id);
                                if (valueOne != null) {
                                    id = R.id.value_two;
                                    TextView valueTwo = ViewBindings.findChildViewById(rootView, id);
                                    if (valueTwo != null) {
                                        id = R.id.value_three;
                                        TextView valueThree = ViewBindings.findChildViewById(rootView, id);
                                        if (valueThree != null) {
                                            id = R.id.value_four;
                                            TextView valueFour = ViewBindings.findChildViewById(rootView, id);
                                            if (valueFour != null) {

                                                // Arguments follow the constructor's parameter
                                                // order, which is the lookup order and not the field
                                                // declaration order. Adding a view means updating
                                                // the signature, this call and the assignments
                                                // together.
                                                return new MovementBinding((LinearLayout) rootView, primaryActionButton, secondaryActionButton,
                                                        actionRow, iconImage, movementGraph, valueOne, valueTwo, valueThree,
                                                        valueFour);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // The name is resolved from the app's resources at runtime. For the case traced above, the
        // message is the fixed prefix followed by a name ending in id/value_three.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private MovementBinding(LinearLayout root, ActionButton primaryActionButton,
                            ActionButton secondaryActionButton, LinearLayout actionRow, ImageView iconImage,
                            MovementGraphView movementGraph, TextView valueOne, TextView valueTwo,
                            TextView valueThree, TextView valueFour) {
        this.root = root;
        this.primaryActionButton = primaryActionButton;
        this.secondaryActionButton = secondaryActionButton;
        this.actionRow = actionRow;
        this.iconImage = iconImage;
        this.movementGraph = movementGraph;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
    }

    /**
     * Returns the same LinearLayout that bind cast from its argument, typed narrowly.
     */
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
