/*
 * Binds the newalerts_fragment layout to typed fields for its alert RecyclerView and its nested
 * empty-state binding. The inflate methods inflate the layout and pass the root to bind. bind
 * looks up each child in a fixed order and throws on the first one that is missing.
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

@SuppressWarnings("all")
public final class NewalertsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvNewAlertsList;

  @NonNull
  public final EmtyListViewBinding vEmptyView;

  private NewalertsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvNewAlertsList, @NonNull EmtyListViewBinding vEmptyView) {
    this.rootView = rootView;
    this.rvNewAlertsList = rvNewAlertsList;
    this.vEmptyView = vEmptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewalertsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewalertsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build layout params, and attaching is left to
    // addView below. A call with attachToParent true and a null parent therefore fails there.
    View root = inflater.inflate(R.layout.newalerts_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewalertsFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so a break leaves id on the missing view and the
    // exception below names it. For example, if the list is absent the message names
    // rv_new_alerts_list.
    missingId: {
      id = R.id.rv_new_alerts_list;
      RecyclerView rvNewAlertsList = ViewBindings.findChildViewById(rootView, id);
      if (rvNewAlertsList == null) {
        break missingId;
      }

      id = R.id.v_empty_view;
      View vEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (vEmptyView == null) {
        break missingId;
      }
      // The empty-state child is wrapped in its own binding type rather than kept as a bare View.
      EmtyListViewBinding binding_vEmptyView = EmtyListViewBinding.bind(vEmptyView);

      return new NewalertsFragmentBinding((LinearLayout) rootView, rvNewAlertsList,
          binding_vEmptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
