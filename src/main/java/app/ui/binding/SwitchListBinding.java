/*
 * Binds a ScrollView root to seven required views plus an included sub-layout, whose own binding
 * is built by SwitchPanelBinding.bind. bind checks two ImageViews, a LinearLayout, a RecyclerView,
 * a MaterialSwitch and two TextViews in order, then finds the included root and delegates to the
 * nested binding before constructing this one. The first missing id becomes a NullPointerException
 * that carries its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class SwitchListBinding implements ViewBinding {
    private final ScrollView rootScroll;
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final LinearLayout contentLayout;
    public final RecyclerView listView;
    public final MaterialSwitch toggleSwitch;
    public final TextView titleText;
    public final TextView subtitleText;
    /**
     * Nested binding for the included layout; bind creates it from the view found under the
     * include's id, so it covers part of the same view tree as this binding.
     */
    public final SwitchPanelBinding includedBinding;

    private SwitchListBinding(ScrollView rootScroll, ImageView iconOne, ImageView iconTwo, LinearLayout contentLayout,
            RecyclerView listView, MaterialSwitch toggleSwitch, TextView titleText, TextView subtitleText,
            SwitchPanelBinding includedBinding) {
        this.rootScroll = rootScroll;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.contentLayout = contentLayout;
        this.listView = listView;
        this.toggleSwitch = toggleSwitch;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.includedBinding = includedBinding;
    }

    public static SwitchListBinding bind(View view) {
        // id tracks the lookup in progress; for example, if both images and the content layout
        // exist but the RecyclerView does not, id ends at the RecyclerView's value and the message
        // names it.
        int id = 2131296847;
        ImageView iconOne = (ImageView) ViewBindings.findChildViewById(view, 2131296847);

        if (iconOne != null) {
            id = 2131296848;
            ImageView iconTwo = (ImageView) ViewBindings.findChildViewById(view, 2131296848);

            if (iconTwo != null) {
                id = 2131296894;
                LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(view, 2131296894);

                if (contentLayout != null) {
                    id = 2131297151;
                    RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(view, 2131297151);

                    if (listView != null) {
                        id = 2131297217;
                        MaterialSwitch toggleSwitch = (MaterialSwitch) ViewBindings.findChildViewById(view, 2131297217);

                        if (toggleSwitch != null) {
                            id = 2131297499;
                            TextView titleText = (TextView) ViewBindings.findChildViewById(view, 2131297499);

                            if (titleText != null) {
                                id = 2131297501;
                                TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, 2131297501);

                                if (subtitleText != null) {
                                    id = 2131297575;
                                    // Looked up as a plain View with no cast, leaving its concrete
                                    // type to SwitchPanelBinding; only its presence is checked
                                    // here.
                                    View includedView = ViewBindings.findChildViewById(view, 2131297575);

                                    if (includedView != null) {
                                        // Runs only after all seven outer views have been found;
                                        // any exception that SwitchPanelBinding.bind throws
                                        // propagates out of this bind, since nothing here catches
                                        // it, and no outer binding is created.
                                        SwitchPanelBinding includedBinding = SwitchPanelBinding.bind(includedView);
                                        return new SwitchListBinding((ScrollView) view, iconOne, iconTwo,
                                                contentLayout, listView, toggleSwitch, titleText, subtitleText,
                                                includedBinding);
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

    public static SwitchListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that bind receives the layout root; a null parent with
        // attachToParent true fails in addView.
        View view = inflater.inflate(2131493102, parent, false);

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
