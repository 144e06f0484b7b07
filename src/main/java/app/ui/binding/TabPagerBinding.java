/*
 * Binds a ConstraintLayout root to fourteen required views: a ComposeView, two ImageButtons, three
 * ImageViews, a plain View, a TabLayout, two TextViews, two LinearLayouts, a nested
 * ConstraintLayout and a ViewPager. bind looks them up one by one in a fixed order, each lookup
 * guarded by the success of the one before, and throws a NullPointerException naming the first
 * absent id. inflate creates the layout unattached and forwards its root to bind, and getRoot
 * returns that root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class TabPagerBinding implements androidx.viewbinding.ViewBinding {
    private final ConstraintLayout rootLayout;
    public final ComposeView composeView;
    public final ImageButton firstButton;
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;
    public final ImageButton secondButton;
    /**
     * Declared as View, so the binding accepts any widget type under this id.
     */
    public final View dividerView;
    /**
     * tabLayout and viewPager are only held here; nothing in this binding links them, so any
     * pairing of tabs with pages is set up by the code that uses the binding.
     */
    public final TabLayout tabLayout;
    public final TextView titleText;
    public final TextView subtitleText;
    public final LinearLayout leftLayout;
    public final LinearLayout rightLayout;
    public final ConstraintLayout bottomLayout;
    public final ViewPager viewPager;

    /**
     * Private; it takes fifteen arguments, several of which share a type, so a reordering in bind
     * would still compile while putting views into the wrong fields.
     */
    private TabPagerBinding(ConstraintLayout rootLayout, ComposeView composeView, ImageButton firstButton,
            ImageView iconOne, ImageView iconTwo, ImageView iconThree, ImageButton secondButton, View dividerView,
            TabLayout tabLayout, TextView titleText, TextView subtitleText, LinearLayout leftLayout,
            LinearLayout rightLayout, ConstraintLayout bottomLayout, ViewPager viewPager) {
        this.rootLayout = rootLayout;
        this.composeView = composeView;
        this.firstButton = firstButton;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.secondButton = secondButton;
        this.dividerView = dividerView;
        this.tabLayout = tabLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.bottomLayout = bottomLayout;
        this.viewPager = viewPager;
    }

    public static TabPagerBinding bind(View view) {
        // Each level assigns id before its lookup; for example, if the ComposeView, both
        // ImageButtons and all three ImageViews are found but the divider is missing, id holds the
        // divider's value, the seven later lookups are skipped, and the message names the divider.
        int id = 2131296696;
        ComposeView composeView = (ComposeView) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131296696);

        if (composeView != null) {
            id = 2131296783;
            ImageButton firstButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131296783);

            if (firstButton != null) {
                id = 2131296824;
                ImageView iconOne = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131296824);

                if (iconOne != null) {
                    id = 2131296836;
                    ImageView iconTwo = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131296836);

                    if (iconTwo != null) {
                        id = 2131296841;
                        ImageView iconThree = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131296841);

                        if (iconThree != null) {
                            id = 2131296856;
                            ImageButton secondButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131296856);

                            if (secondButton != null) {
                                id = 2131297134;
                                // No cast is needed because the field type is View, so presence is
                                // the only check.
                                View dividerView = androidx.viewbinding.ViewBindings.findChildViewById(view, 2131297134);

                                if (dividerView != null) {
                                    id = 2131297384;
                                    // A view under this id that is not a TabLayout throws
                                    // ClassCastException here rather than reaching the
                                    // missing-view error below.
                                    TabLayout tabLayout = (TabLayout) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131297384);

                                    if (tabLayout != null) {
                                        id = 2131297436;
                                        TextView titleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131297436);

                                        if (titleText != null) {
                                            id = 2131297445;
                                            TextView subtitleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131297445);

                                            if (subtitleText != null) {
                                                id = 2131297570;
                                                LinearLayout leftLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view, 2131297570);

                                                if (leftLayout != null) {
                                                    id = 2131297572;
                                                    LinearLayout rightLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,
                                                            2131297572);

                                                    if (rightLayout != null) {
                                                        id = 2131297578;
                                                        ConstraintLayout bottomLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(
                                                                view, 2131297578);

                                                        if (bottomLayout != null) {
                                                            id = 2131297600;
                                                            ViewPager viewPager = (ViewPager) androidx.viewbinding.ViewBindings.findChildViewById(view,
                                                                    2131297600);

                                                            if (viewPager != null) {
                                                                // Reached only when all fourteen lookups are
                                                                // non-null; the root is cast to ConstraintLayout
                                                                // here, so a root of another type fails with
                                                                // ClassCastException after every child has been
                                                                // found.
                                                                return new TabPagerBinding((ConstraintLayout) view, composeView,
                                                                        firstButton, iconOne, iconTwo, iconThree,
                                                                        secondButton, dividerView, tabLayout, titleText,
                                                                        subtitleText, leftLayout, rightLayout,
                                                                        bottomLayout, viewPager);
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

        // id is the last value assigned, which is the id of the lookup that returned null;
        // getResourceName turns it into a readable name and throws Resources.NotFoundException if
        // the id is not among the app's resources.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static TabPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false lets inflate return the layout root rather than parent, which bind needs as its
        // starting view.
        View view = inflater.inflate(2131493099, parent, false);

        // The view is added before bind runs, so a bind failure leaves it attached; parent must be
        // non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    /**
     * Returns the view that was passed to bind, already cast to ConstraintLayout.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
