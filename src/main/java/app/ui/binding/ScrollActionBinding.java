/*
 * Binds a ScrollView root to ten required children: a title TextView, two ActionButton instances,
 * three ImageViews and four further TextViews. bind walks them in a fixed order through nested
 * null checks, updating a single id variable before each lookup, and builds the binding only after
 * all ten are found. inflate creates the tree from a layout resource and delegates to bind, and
 * getRoot exposes the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.ui.util.ActionButton;

public final class ScrollActionBinding implements ViewBinding {
    /**
     * Kept private and reached through getRoot, which the ViewBinding interface requires; the
     * child fields are public and final and are set once in the constructor.
     */
    private final ScrollView rootScroll;
    public final TextView titleText;
    public final ActionButton confirmButton;
    public final ActionButton cancelButton;
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;
    public final TextView textOne;
    public final TextView textTwo;
    public final TextView textThree;
    public final TextView textFour;

    /**
     * Private, so instances come only from bind or inflate, and bind passes a non-null view for
     * every argument.
     */
    private ScrollActionBinding(ScrollView rootScroll, TextView titleText, ActionButton confirmButton,
            ActionButton cancelButton, ImageView iconOne, ImageView iconTwo, ImageView iconThree, TextView textOne,
            TextView textTwo, TextView textThree, TextView textFour) {
        this.rootScroll = rootScroll;
        this.titleText = titleText;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
    }

    public static ScrollActionBinding bind(View view) {
        // Each nested level first overwrites id and then performs its lookup; if any lookup
        // returns null, control skips all remaining levels and reaches the throw below with id
        // still naming that view. For example, a missing third image leaves id at that image's
        // value, and the four text lookups are skipped.
        int id = 2131296414;
        TextView titleText = (TextView) ViewBindings.findChildViewById(view, 2131296414);

        if (titleText != null) {
            id = 2131296472;
            ActionButton confirmButton = (ActionButton) ViewBindings.findChildViewById(view, 2131296472);

            if (confirmButton != null) {
                id = 2131296478;
                ActionButton cancelButton = (ActionButton) ViewBindings.findChildViewById(view, 2131296478);

                if (cancelButton != null) {
                    id = 2131296833;
                    ImageView iconOne = (ImageView) ViewBindings.findChildViewById(view, 2131296833);

                    if (iconOne != null) {
                        id = 2131296842;
                        ImageView iconTwo = (ImageView) ViewBindings.findChildViewById(view, 2131296842);

                        if (iconTwo != null) {
                            id = 2131296857;
                            ImageView iconThree = (ImageView) ViewBindings.findChildViewById(view, 2131296857);

                            if (iconThree != null) {
                                id = 2131297503;
                                TextView textOne = (TextView) ViewBindings.findChildViewById(view, 2131297503);

                                if (textOne != null) {
                                    id = 2131297504;
                                    TextView textTwo = (TextView) ViewBindings.findChildViewById(view, 2131297504);

                                    if (textTwo != null) {
                                        id = 2131297505;
                                        TextView textThree = (TextView) ViewBindings.findChildViewById(view, 2131297505);

                                        if (textThree != null) {
                                            id = 2131297506;
                                            TextView textFour = (TextView) ViewBindings.findChildViewById(view, 2131297506);

                                            if (textFour != null) {
                                                // Reached only when all ten lookups returned
                                                // non-null; the root is cast to ScrollView here, so
                                                // a root of a different type fails with
                                                // ClassCastException.
                                                return new ScrollActionBinding((ScrollView) view, titleText,
                                                        confirmButton, cancelButton, iconOne, iconTwo, iconThree,
                                                        textOne, textTwo, textThree, textFour);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ScrollActionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching the view itself, so the call returns the layout
        // root that bind needs; attachment is done separately below.
        View view = inflater.inflate(2131492892, parent, false);

        // addView runs before bind, so if bind throws, the inflated view stays attached to parent;
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @Override
    public ScrollView getRoot() {
        return rootScroll;
    }
}
