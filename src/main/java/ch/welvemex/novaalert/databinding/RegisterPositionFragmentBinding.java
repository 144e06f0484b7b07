/*
 * Binds the register_position_fragment layout, whose LinearLayout root holds three ActionButtons,
 * several inner LinearLayout containers and three TextViews, all exposed as non-null final fields.
 * inflate loads the layout and hands the root to bind. bind looks up each child by id in a fixed
 * order and fails fast with the resource name of the first id it cannot find. Callers get either a
 * binding with every child found or an exception.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.util.ActionButton;

public final class RegisterPositionFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ActionButton btClearButton;

  @NonNull
  public final ActionButton btEnterPositionButton;

  @NonNull
  public final ActionButton btScanQrCodeButton;

  /**
   * Same object as rootView, because the root itself serves as the main container.
   */
  @NonNull
  public final LinearLayout llMainContainer;

  @NonNull
  public final LinearLayout llPredefinedLocationsContainer;

  @NonNull
  public final LinearLayout registerPositionButtonContainer;

  @NonNull
  public final LinearLayout registerPositionHeader;

  @NonNull
  public final TextView tvChooseFromList;

  @NonNull
  public final TextView tvCurrentPosition;

  @NonNull
  public final TextView tvLocationTime;

  /**
   * Private, so instances come only from bind, which has already checked every child view.
   */
  private RegisterPositionFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ActionButton btClearButton, @NonNull ActionButton btEnterPositionButton,
      @NonNull ActionButton btScanQrCodeButton, @NonNull LinearLayout llMainContainer,
      @NonNull LinearLayout llPredefinedLocationsContainer,
      @NonNull LinearLayout registerPositionButtonContainer,
      @NonNull LinearLayout registerPositionHeader, @NonNull TextView tvChooseFromList,
      @NonNull TextView tvCurrentPosition, @NonNull TextView tvLocationTime) {
    this.rootView = rootView;
    this.btClearButton = btClearButton;
    this.btEnterPositionButton = btEnterPositionButton;
    this.btScanQrCodeButton = btScanQrCodeButton;
    this.llMainContainer = llMainContainer;
    this.llPredefinedLocationsContainer = llPredefinedLocationsContainer;
    this.registerPositionButtonContainer = registerPositionButtonContainer;
    this.registerPositionHeader = registerPositionHeader;
    this.tvChooseFromList = tvChooseFromList;
    this.tvCurrentPosition = tvCurrentPosition;
    this.tvLocationTime = tvLocationTime;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterPositionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterPositionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, since the third argument is false. The explicit add
    // that follows needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.register_position_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterPositionFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each check sets id before its lookup, so a break leaves id naming the view just missed. If
    // both bt_clear_button and tv_location_time are absent, the error names bt_clear_button
    // because it is checked first.
    missingId: {
      id = R.id.bt_clear_button;
      ActionButton btClearButton = ViewBindings.findChildViewById(rootView, id);
      if (btClearButton == null) {
        break missingId;
      }

      id = R.id.bt_enter_position_button;
      ActionButton btEnterPositionButton = ViewBindings.findChildViewById(rootView, id);
      if (btEnterPositionButton == null) {
        break missingId;
      }

      id = R.id.bt_scan_qr_code_button;
      ActionButton btScanQrCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (btScanQrCodeButton == null) {
        break missingId;
      }

      // The root itself serves as llMainContainer, so it is cast rather than looked up and needs
      // no id. This cast throws ClassCastException if the layout's root is not a LinearLayout.
      LinearLayout llMainContainer = (LinearLayout) rootView;

      id = R.id.ll_predefined_locations_container;
      LinearLayout llPredefinedLocationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llPredefinedLocationsContainer == null) {
        break missingId;
      }

      id = R.id.register_position_button_container;
      LinearLayout registerPositionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (registerPositionButtonContainer == null) {
        break missingId;
      }

      id = R.id.register_position_header;
      LinearLayout registerPositionHeader = ViewBindings.findChildViewById(rootView, id);
      if (registerPositionHeader == null) {
        break missingId;
      }

      id = R.id.tv_choose_from_list;
      TextView tvChooseFromList = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseFromList == null) {
        break missingId;
      }

      id = R.id.tv_current_position;
      TextView tvCurrentPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPosition == null) {
        break missingId;
      }

      id = R.id.tv_location_time;
      TextView tvLocationTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationTime == null) {
        break missingId;
      }

      return new RegisterPositionFragmentBinding((LinearLayout) rootView, btClearButton,
          btEnterPositionButton, btScanQrCodeButton, llMainContainer, llPredefinedLocationsContainer,
          registerPositionButtonContainer, registerPositionHeader, tvChooseFromList,
          tvCurrentPosition, tvLocationTime);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
