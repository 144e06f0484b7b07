/*
 * Binds the route_fragment_report layout into one object with a field for each required view. One
 * of those fields is itself a nested binding for an included empty-list view. The inflate
 * overloads inflate the layout and pass its root to bind, which finds five children in a fixed
 * order, wraps the last one in its own binding, and only then constructs the instance. A missing
 * child ends the process with an exception that names its id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class RouteFragmentReportBinding implements ViewBinding {
  /**
   * The root here is a ConstraintLayout, so bind casts its argument to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btCancelButton;

  @NonNull
  public final FloatingActionButton fabAddEntry;

  @NonNull
  public final RecyclerView rcReportList;

  @NonNull
  public final LinearLayout routeFragmentReportButtonContainer;

  /**
   * Holds a nested binding rather than a View, so callers reach the included layout's views
   * through this object.
   */
  @NonNull
  public final EmtyListViewBinding vEmptyView;

  private RouteFragmentReportBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btCancelButton, @NonNull FloatingActionButton fabAddEntry,
      @NonNull RecyclerView rcReportList, @NonNull LinearLayout routeFragmentReportButtonContainer,
      @NonNull EmtyListViewBinding vEmptyView) {
    this.rootView = rootView;
    this.btCancelButton = btCancelButton;
    this.fabAddEntry = fabAddEntry;
    this.rcReportList = rcReportList;
    this.routeFragmentReportButtonContainer = routeFragmentReportButtonContainer;
    this.vEmptyView = vEmptyView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteFragmentReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent; the inflater is told not to attach, so that the
   * returned root, not parent, goes to bind.
   */
  @NonNull
  public static RouteFragmentReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.route_fragment_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteFragmentReportBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out with id holding the missing view's id; for example, a missing
    // fab_add_entry stops at the second lookup.
    missingId: {
      id = R.id.bt_cancel_button;
      Button btCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (btCancelButton == null) {
        break missingId;
      }

      id = R.id.fab_add_entry;
      FloatingActionButton fabAddEntry = ViewBindings.findChildViewById(rootView, id);
      if (fabAddEntry == null) {
        break missingId;
      }

      id = R.id.rc_report_list;
      RecyclerView rcReportList = ViewBindings.findChildViewById(rootView, id);
      if (rcReportList == null) {
        break missingId;
      }

      id = R.id.route_fragment_report_button_container;
      LinearLayout routeFragmentReportButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeFragmentReportButtonContainer == null) {
        break missingId;
      }

      id = R.id.v_empty_view;
      // Looked up as a plain View because only the nested binding below needs its concrete type.
      View vEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (vEmptyView == null) {
        break missingId;
      }
      // EmtyListViewBinding.bind runs on the found view, so any exception it raises comes from
      // that call, not from the labeled block.
      EmtyListViewBinding binding_vEmptyView = EmtyListViewBinding.bind(vEmptyView);

      return new RouteFragmentReportBinding((ConstraintLayout) rootView, btCancelButton,
          fabAddEntry, rcReportList, routeFragmentReportButtonContainer, binding_vEmptyView);
    }
    // Turns the numeric id into a resource name so that the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
