/*
 * Binds a ConstraintLayout root to four required children: a FrameLayout, a ProgressBar, a
 * TextView and a nested ConstraintLayout. bind checks them in that fixed order and stops at the
 * first absent one, throwing a NullPointerException whose message carries that child's resource
 * name, so each call reports at most one missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ProgressFrameBinding implements androidx.viewbinding.ViewBinding {
    private final ConstraintLayout rootLayout;
    public final FrameLayout frameLayout;
    public final ProgressBar progressBar;
    public final TextView messageText;
    public final ConstraintLayout contentLayout;

    private ProgressFrameBinding(ConstraintLayout rootLayout, FrameLayout frameLayout, ProgressBar progressBar,
            TextView messageText, ConstraintLayout contentLayout) {
        this.rootLayout = rootLayout;
        this.frameLayout = frameLayout;
        this.progressBar = progressBar;
        this.messageText = messageText;
        this.contentLayout = contentLayout;
    }

    public static ProgressFrameBinding bind(View view) {
        int id = 2131296568;
        FrameLayout frameLayout = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131296568);

        if (frameLayout != null) {
            id = 2131296667;
            ProgressBar progressBar = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131296667);

            if (progressBar != null) {
                id = 2131297124;
                TextView messageText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131297124);

                if (messageText != null) {
                    id = 2131297125;
                    ConstraintLayout contentLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131297125);

                    if (contentLayout != null) {
                        // The root is cast only here, after every child has been found, so a root
                        // of the wrong type raises ClassCastException only when all four lookups
                        // have succeeded.
                        return new ProgressFrameBinding((ConstraintLayout) view, frameLayout, progressBar, messageText,
                                contentLayout);
                    }
                }
            }
        }

        // getResourceName resolves the id last assigned above; for example, if the FrameLayout and
        // ProgressBar are found but the TextView is not, id holds the TextView's value and that
        // name appears in the message. getResourceName itself throws Resources.NotFoundException
        // for an id the resources do not know.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ProgressFrameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(2131492902, parent, false);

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
