/*
 * Binds the recycler layout's ConstraintLayout root to its RecyclerView and to an included
 * sub-layout. For the include, bind finds the included root by ID and hands it to
 * IconLabelItemBinding.bind. The result therefore nests a second binding, and that binding checks
 * its own required views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class RecyclerBinding implements ViewBinding {
    public final RecyclerView recyclerView;

    public final IconLabelItemBinding includedLayout;

    private final ConstraintLayout root;

    public static RecyclerBinding inflate(LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.recycler, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return RecyclerBinding.bind(root);
    }

    public static RecyclerBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                id = R.id.included_layout;
                // Typed as a plain View because only its ID is known here; the nested binding
                // supplies the typed children.
                View includedLayout = ViewBindings.findChildViewById(rootView, id);
                if (includedLayout != null) {
                    // Any exception the nested bind throws for a view missing inside the include
                    // propagates out of this method unchanged, without passing through the message
                    // below.
                    IconLabelItemBinding binding_includedLayout = IconLabelItemBinding.bind(includedLayout);

                    return new RecyclerBinding((ConstraintLayout) rootView, recyclerView, binding_includedLayout);
                }
            }
            break missingId;
        }
        // id names recycler_view or included_layout, whichever lookup failed first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private RecyclerBinding(ConstraintLayout root, RecyclerView recyclerView,
                            IconLabelItemBinding includedLayout) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.includedLayout = includedLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
