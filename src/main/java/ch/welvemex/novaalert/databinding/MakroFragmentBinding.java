/*
 * Binds the makro_fragment layout, a LinearLayout root holding the macro list and an empty-list
 * view. inflate builds the view tree from the resource, may attach it to a parent, and always
 * hands the root to bind. bind can also be called on its own for a view inflated elsewhere. Either
 * path ends in bind, so an instance exists only once both views have been found.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class MakroFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rcMacrosList;

  /**
   * Holds a nested binding instead of the raw view, so the included layout's views are reached
   * through it.
   */
  @NonNull
  public final EmtyListViewBinding vEmptyView;

  private MakroFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rcMacrosList, @NonNull EmtyListViewBinding vEmptyView) {
    this.rootView = rootView;
    this.rcMacrosList = rcMacrosList;
    this.vEmptyView = vEmptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MakroFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MakroFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so the parent only supplies layout parameters; attaching happens by
    // hand below, and a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.makro_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MakroFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The id is stored before each lookup, so a break leaves id naming the view that was not
    // found, and the code after the block reports it.
    missingId: {
      id = R.id.rc_macros_list;
      RecyclerView rcMacrosList = ViewBindings.findChildViewById(rootView, id);
      if (rcMacrosList == null) {
        break missingId;
      }

      id = R.id.v_empty_view;
      View vEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (vEmptyView == null) {
        break missingId;
      }
      EmtyListViewBinding binding_vEmptyView = EmtyListViewBinding.bind(vEmptyView);

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new MakroFragmentBinding((LinearLayout) rootView, rcMacrosList, binding_vEmptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
