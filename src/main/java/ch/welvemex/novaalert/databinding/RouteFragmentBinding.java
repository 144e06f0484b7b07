/*
 * Binds the route_fragment layout, a LinearLayout root with a RecyclerView for routes and an
 * included empty-list view. bind looks up both children by id, wraps the empty view in its own
 * EmtyListViewBinding, and throws with the resource name of the first id not found. inflate loads
 * the layout and delegates to bind.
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

public final class RouteFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rcRouteList;

  /**
   * Holds a nested EmtyListViewBinding built from the view found under v_empty_view, not the raw
   * View.
   */
  @NonNull
  public final EmtyListViewBinding vEmptyView;

  private RouteFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rcRouteList, @NonNull EmtyListViewBinding vEmptyView) {
    this.rootView = rootView;
    this.rcRouteList = rcRouteList;
    this.vEmptyView = vEmptyView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.route_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.rc_route_list;
      RecyclerView rcRouteList = ViewBindings.findChildViewById(rootView, id);
      if (rcRouteList == null) {
        break missingId;
      }

      id = R.id.v_empty_view;
      // Looked up as a plain View because it is wrapped in its own binding below rather than
      // stored directly.
      View vEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (vEmptyView == null) {
        break missingId;
      }
      // Runs only after both lookups succeed; any exception from this nested bind propagates from
      // here instead of the missing-id message below.
      EmtyListViewBinding binding_vEmptyView = EmtyListViewBinding.bind(vEmptyView);

      return new RouteFragmentBinding((LinearLayout) rootView, rcRouteList, binding_vEmptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
