/*
 * Binds a LinearLayout root to fifteen required descendants, among them a ConstraintLayout
 * container, a header, a progress bar, two side layouts, a shimmer frame, a RecyclerView, an
 * ImageButton and six labels. bind checks them one at a time in a fixed order and keeps the
 * current id so that the first missing view can be named in the thrown NullPointerException.
 * Unlike its siblings, this binding also exposes the root a second time as contentLayout, and it
 * casts the root early rather than at construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class ShimmerListBinding2 implements ViewBinding {
    /**
     * Once bind has run, this is the same object as contentLayout, because bind passes the root
     * view into both constructor slots.
     */
    private final LinearLayout rootLayout;
    public final ConstraintLayout container;
    /**
     * Not looked up by id: it is filled with the root view itself, so contentLayout and getRoot()
     * refer to one and the same view.
     */
    public final LinearLayout contentLayout;
    public final TextView headerText;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final LinearLayout leftLayout;
    public final LinearLayout rightLayout;
    /**
     * Typed as the shimmer library's frame layout, so the cast in bind fails with
     * ClassCastException if the view under that id is a plain FrameLayout.
     */
    public final ShimmerFrameLayout shimmerLayout;
    public final RecyclerView listView;
    public final ImageButton backButton;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final TextView labelFour;
    public final TextView labelFive;
    public final TextView labelSix;

    /**
     * Private; callers get instances only through bind or inflate, which pass a non-null value for
     * every slot.
     */
    private ShimmerListBinding2(LinearLayout rootLayout, ConstraintLayout container, LinearLayout contentLayout,
            TextView headerText, ProgressBar progressBar, TextView statusText, LinearLayout leftLayout,
            LinearLayout rightLayout, ShimmerFrameLayout shimmerLayout, RecyclerView listView, ImageButton backButton,
            TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour, TextView labelFive,
            TextView labelSix) {
        this.rootLayout = rootLayout;
        this.container = container;
        this.contentLayout = contentLayout;
        this.headerText = headerText;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.shimmerLayout = shimmerLayout;
        this.listView = listView;
        this.backButton = backButton;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
    }

    public static ShimmerListBinding2 bind(View view) {
        // id is reassigned before each lookup and never after a failed one, so after the chain it
        // holds exactly the id whose lookup returned null. For example, a missing labelFive means
        // thirteen earlier lookups succeeded and labelSix was never searched for.
        int id = 2131296537;
        ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131296537);

        if (container != null) {
            // The cast happens right after the container is found and before the remaining
            // lookups, so a root that is not a LinearLayout throws ClassCastException here, ahead
            // of any missing-view error from the later ids.
            LinearLayout rootLayout = (LinearLayout) view;
            id = 2131297035;
            TextView headerText = (TextView) ViewBindings.findChildViewById(view, 2131297035);

            if (headerText != null) {
                id = 2131297101;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, 2131297101);

                if (progressBar != null) {
                    id = 2131297113;
                    TextView statusText = (TextView) ViewBindings.findChildViewById(view, 2131297113);

                    if (statusText != null) {
                        id = 2131297126;
                        LinearLayout leftLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131297126);

                        if (leftLayout != null) {
                            id = 2131297127;
                            LinearLayout rightLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131297127);

                            if (rightLayout != null) {
                                id = 2131297128;
                                ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) ViewBindings.findChildViewById(view, 2131297128);

                                if (shimmerLayout != null) {
                                    id = 2131297149;
                                    RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(view, 2131297149);

                                    if (listView != null) {
                                        id = 2131297326;
                                        ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(view, 2131297326);

                                        if (backButton != null) {
                                            id = 2131297408;
                                            TextView labelOne = (TextView) ViewBindings.findChildViewById(view, 2131297408);

                                            if (labelOne != null) {
                                                id = 2131297494;
                                                TextView labelTwo = (TextView) ViewBindings.findChildViewById(view, 2131297494);

                                                if (labelTwo != null) {
                                                    id = 2131297500;
                                                    TextView labelThree = (TextView) ViewBindings.findChildViewById(view, 2131297500);

                                                    if (labelThree != null) {
                                                        id = 2131297507;
                                                        TextView labelFour = (TextView) ViewBindings.findChildViewById(view, 2131297507);

                                                        if (labelFour != null) {
                                                            id = 2131297509;
                                                            TextView labelFive = (TextView) ViewBindings.findChildViewById(view, 2131297509);

                                                            if (labelFive != null) {
                                                                id = 2131297510;
                                                                TextView labelSix = (TextView) ViewBindings.findChildViewById(view,
                                                                        2131297510);

                                                                if (labelSix != null) {
                                                                    // rootLayout is passed twice, once as the root and
                                                                    // once as contentLayout; the argument order must
                                                                    // match the constructor exactly, because several
                                                                    // neighbouring parameters share a type and a swap
                                                                    // would still compile.
                                                                    return new ShimmerListBinding2(rootLayout, container,
                                                                            rootLayout, headerText, progressBar,
                                                                            statusText, leftLayout, rightLayout,
                                                                            shimmerLayout, listView, backButton,
                                                                            labelOne, labelTwo, labelThree, labelFour,
                                                                            labelFive, labelSix);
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
                        }
                    }
                }
            }
        }

        // Reached only when some lookup returned null; the resource name of that id points the
        // message to the layout entry instead of a bare integer.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ShimmerListBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching, so the returned View is the layout root, the
        // object that bind casts to LinearLayout.
        View view = inflater.inflate(2131493097, parent, false);

        // Attaching happens before bind, so a bind failure still leaves the new view inside
        // parent; a null parent with attachToParent true throws from addView.
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    /**
     * Returns the same LinearLayout that contentLayout holds.
     */
    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }
}
