/*
 * Gives typed access to the views of the valviro_alert_triggered_fragment layout: three buttons,
 * three LinearLayouts and a status TextView. Both inflate overloads load the layout, optionally
 * attach it to a parent, and hand the root to bind. bind runs the seven lookups in a fixed order
 * and builds the holder only when every one succeeds. A view's declared type must match its field
 * type, and the root must be a LinearLayout. A holder returned by bind has all of its fields set,
 * and none of them is ever reassigned.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.util.ActionButton;

/**
 * Binding for R.layout.valviro_alert_triggered_fragment. All seven views are required below a
 * LinearLayout root, or bind throws.
 */
public final class ValviroAlertTriggeredFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btEndButton;

  /**
   * Looked up as the project's ActionButton type, so the view with this id must be that class or a
   * subclass, or the assignment from the generic lookup throws ClassCastException.
   */
  @NonNull
  public final ActionButton btMuteLocalisationButton;

  @NonNull
  public final Button btResetButton;

  @NonNull
  public final LinearLayout llAlertStateView;

  @NonNull
  public final LinearLayout llTriggeredButtonContainer;

  @NonNull
  public final LinearLayout valviroAlertTriggeredHeader;

  @NonNull
  public final TextView tvStatus;

  private ValviroAlertTriggeredFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btEndButton, @NonNull ActionButton btMuteLocalisationButton,
      @NonNull Button btResetButton, @NonNull LinearLayout llAlertStateView,
      @NonNull LinearLayout llTriggeredButtonContainer,
      @NonNull LinearLayout valviroAlertTriggeredHeader, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btEndButton = btEndButton;
    this.btMuteLocalisationButton = btMuteLocalisationButton;
    this.btResetButton = btResetButton;
    this.llAlertStateView = llAlertStateView;
    this.llTriggeredButtonContainer = llTriggeredButtonContainer;
    this.valviroAlertTriggeredHeader = valviroAlertTriggeredHeader;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroAlertTriggeredFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroAlertTriggeredFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params from it. Attaching is done
    // separately below, so root stays the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.valviro_alert_triggered_fragment, parent, false);
    if (attachToParent) {
      // This call needs a non-null parent whenever attachToParent is true, or it throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroAlertTriggeredFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null records its id and leaves the block. If both
    // bt_reset_button and tv_status are absent, only bt_reset_button is reported. Reaching the
    // return means all seven were found.
    missingId: {
      Button btEndButton = ViewBindings.findChildViewById(rootView, R.id.bt_end_button);
      if (btEndButton == null) {
        id = R.id.bt_end_button;
        break missingId;
      }
      ActionButton btMuteLocalisationButton = ViewBindings.findChildViewById(rootView, R.id.bt_mute_localisation_button);
      if (btMuteLocalisationButton == null) {
        id = R.id.bt_mute_localisation_button;
        break missingId;
      }
      Button btResetButton = ViewBindings.findChildViewById(rootView, R.id.bt_reset_button);
      if (btResetButton == null) {
        id = R.id.bt_reset_button;
        break missingId;
      }
      LinearLayout llAlertStateView = ViewBindings.findChildViewById(rootView, R.id.ll_alert_state_view);
      if (llAlertStateView == null) {
        id = R.id.ll_alert_state_view;
        break missingId;
      }
      LinearLayout llTriggeredButtonContainer = ViewBindings.findChildViewById(rootView, R.id.ll_triggered_button_container);
      if (llTriggeredButtonContainer == null) {
        id = R.id.ll_triggered_button_container;
        break missingId;
      }
      LinearLayout valviroAlertTriggeredHeader = ViewBindings.findChildViewById(rootView, R.id.valviro_alert_triggered_header);
      if (valviroAlertTriggeredHeader == null) {
        id = R.id.valviro_alert_triggered_header;
        break missingId;
      }
      // R.id.tv_status is the same constant that ValviroInfoFragmentBinding looks up, so both
      // layouts use one id for their status text.
      TextView tvStatus = ViewBindings.findChildViewById(rootView, R.id.tv_status);
      if (tvStatus == null) {
        id = R.id.tv_status;
        break missingId;
      }
      // The LinearLayout cast happens only after every child is found, so a missing view is
      // reported before a wrong root type.
      return new ValviroAlertTriggeredFragmentBinding((LinearLayout) rootView, btEndButton,
          btMuteLocalisationButton, btResetButton, llAlertStateView, llTriggeredButtonContainer,
          valviroAlertTriggeredHeader, tvStatus);
    }
    // getResourceName gives the full name in package:type/entry form, so a missing bt_end_button
    // produces a message ending in ":id/bt_end_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
