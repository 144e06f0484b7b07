/*
 * Binds the navigation layout's LinearLayout root to its single required NavigationView. With only
 * one child to check, bind uses a single null test instead of a labeled block and throws naming
 * navigation_view if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.google.android.material.navigation.NavigationView;

public final class NavigationBinding implements ViewBinding {
    public final NavigationView navigationView;

    private final LinearLayout root;

    public static NavigationBinding inflate(LayoutInflater layoutInflater,
                                                   ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.navigation, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return NavigationBinding.bind(root);
    }

    public static NavigationBinding bind(View rootView) {
        // Only views beneath rootView are searched, so a root that is itself the NavigationView is
        // not found here.
        final NavigationView navigationView = ViewBindings.findChildViewById(rootView, R.id.navigation_view);

        if (navigationView == null) {
            String missingId = rootView.getResources().getResourceName(R.id.navigation_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Throws ClassCastException if the root is not a LinearLayout.
        return new NavigationBinding((LinearLayout) rootView, navigationView);
    }

    private NavigationBinding(LinearLayout root, NavigationView navigationView) {
        this.root = root;
        this.navigationView = navigationView;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
