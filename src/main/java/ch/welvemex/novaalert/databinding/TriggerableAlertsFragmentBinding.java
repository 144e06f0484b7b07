/*
 * Binds the triggerable_alerts_fragment layout: a LinearLayout root, a RecyclerView for the list
 * and a child view wrapped in its own EmtyListViewBinding. inflate builds the tree and passes it
 * to bind, which resolves the two ids in order and throws a NullPointerException naming the first
 * one missing.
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

public final class TriggerableAlertsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvTriggerableAlertsList;

  /**
   * A nested binding rather than a View; the child view itself is reached with
   * vEmptyView.getRoot().
   */
  @NonNull
  public final EmtyListViewBinding vEmptyView;

  private TriggerableAlertsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvTriggerableAlertsList, @NonNull EmtyListViewBinding vEmptyView) {
    this.rootView = rootView;
    this.rvTriggerableAlertsList = rvTriggerableAlertsList;
    this.vEmptyView = vEmptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TriggerableAlertsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TriggerableAlertsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, even when attachToParent is true; a true value requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.triggerable_alerts_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TriggerableAlertsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Here id is assigned only inside each failing branch, just before break, so it is set
    // whenever the throw below is reached.
    missingId: {
      RecyclerView rvTriggerableAlertsList = ViewBindings.findChildViewById(rootView, R.id.rv_triggerable_alerts_list);
      if (rvTriggerableAlertsList == null) {
        id = R.id.rv_triggerable_alerts_list;
        break missingId;
      }

      View vEmptyView = ViewBindings.findChildViewById(rootView, R.id.v_empty_view);
      if (vEmptyView == null) {
        id = R.id.v_empty_view;
        break missingId;
      }
      // The nested binding is built only after the lookup succeeds, from the found child rather
      // than from the root.
      EmtyListViewBinding binding_vEmptyView = EmtyListViewBinding.bind(vEmptyView);

      return new TriggerableAlertsFragmentBinding((LinearLayout) rootView, rvTriggerableAlertsList,
          binding_vEmptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
