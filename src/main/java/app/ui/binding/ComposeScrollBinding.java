/*
 * Holds typed references to a ScrollView root and its two required children, a ComposeView and a
 * LinearLayout. inflate builds the view tree and passes its root to bind, which looks the children
 * up by id and returns a binding only once both are found; otherwise it throws a
 * NullPointerException naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ComposeScrollBinding implements ViewBinding {
    private final ScrollView rootScroll;
    public final ComposeView composeView;
    public final LinearLayout contentLayout;

    private ComposeScrollBinding(ScrollView rootScroll, ComposeView composeView, LinearLayout contentLayout) {
        this.rootScroll = rootScroll;
        this.composeView = composeView;
        this.contentLayout = contentLayout;
    }

    public static ComposeScrollBinding bind(View view) {
        // id holds the id currently being looked up, so the message built after the if-chain names
        // the first child that was absent. If the ComposeView is missing, the LinearLayout lookup
        // never runs.
        int id = 2131296398;
        ComposeView composeView = (ComposeView) ViewBindings.findChildViewById(view, 2131296398);

        if (composeView != null) {
            id = 2131297169;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131297169);

            if (contentLayout != null) {
                return new ComposeScrollBinding((ScrollView) view, composeView, contentLayout);
            }
        }

        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ComposeScrollBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(2131493104, parent, false);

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
