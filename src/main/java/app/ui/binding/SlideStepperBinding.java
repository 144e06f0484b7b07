/*
 * Binds a ConstraintLayout root to seven required views: a slide-to-act control, a
 * CircularProgressStepper, an icon, a footer ConstraintLayout, a RecyclerView and two TextViews.
 * bind looks them up in that order, each only after the previous one was found, and throws a
 * NullPointerException naming the first absent id; inflate creates the layout and forwards its
 * root to bind. The binding attaches no behaviour to these views and only hands them out.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.novaalert.ui.CircularProgressStepper;

import com.ncorti.slidetoact.SlideToActView;

public final class SlideStepperBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;
    public final SlideToActView slideView;
    public final CircularProgressStepper stepper;
    public final ImageView iconView;
    public final ConstraintLayout footerLayout;
    public final RecyclerView listView;
    public final TextView titleText;
    public final TextView subtitleText;

    /**
     * Private and reached only from bind, so every argument is a non-null view taken from the same
     * inflated tree.
     */
    private SlideStepperBinding(ConstraintLayout rootLayout, SlideToActView slideView, CircularProgressStepper stepper,
            ImageView iconView, ConstraintLayout footerLayout, RecyclerView listView, TextView titleText,
            TextView subtitleText) {
        this.rootLayout = rootLayout;
        this.slideView = slideView;
        this.stepper = stepper;
        this.iconView = iconView;
        this.footerLayout = footerLayout;
        this.listView = listView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public static SlideStepperBinding bind(View view) {
        // The SlideToActView is checked first; if it is absent, id still holds its value and none
        // of the six later lookups run.
        int id = 2131296458;
        SlideToActView slideView = (SlideToActView) ViewBindings.findChildViewById(view, 2131296458);

        if (slideView != null) {
            id = 2131296575;
            // The cast to CircularProgressStepper means a view of another type under this id
            // throws ClassCastException instead of producing the missing-view message, so a wrong
            // type shows up differently from a missing view.
            CircularProgressStepper stepper = (CircularProgressStepper) ViewBindings.findChildViewById(view, 2131296575);

            if (stepper != null) {
                id = 2131296716;
                ImageView iconView = (ImageView) ViewBindings.findChildViewById(view, 2131296716);

                if (iconView != null) {
                    id = 2131296761;
                    ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131296761);

                    if (footerLayout != null) {
                        id = 2131297159;
                        RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(view, 2131297159);

                        if (listView != null) {
                            id = 2131297409;
                            TextView titleText = (TextView) ViewBindings.findChildViewById(view, 2131297409);

                            if (titleText != null) {
                                id = 2131297410;
                                TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, 2131297410);

                                if (subtitleText != null) {
                                    // All seven children are non-null at this point, and the root
                                    // view is cast to ConstraintLayout only here.
                                    return new SlideStepperBinding((ConstraintLayout) view, slideView, stepper, iconView,
                                            footerLayout, listView, titleText, subtitleText);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The message is built from the resource name of the id that failed; for example, when
        // only the footer layout is absent, it carries the footer's name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static SlideStepperBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is handled separately so that inflate returns the layout root and not
        // parent; when it is true, parent must be non-null.
        View view = inflater.inflate(2131492899, parent, false);

        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
