/*
 * Binds the register_bt_button_fragment layout, which has a ScrollView root, into typed fields;
 * one of those fields is itself a binding for a sub-layout. inflate passes the root to bind. bind
 * checks the children by ID in order and breaks to a NullPointerException naming the first one
 * missing. The loss-detection child is found first as a plain View and then passed to
 * BtButtonListItemBinding.bind, so callers get nested typed access to that part of the screen.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class RegisterBtButtonFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView ivRegisterLossBeaconButton;

  @NonNull
  public final ImageView ivRegisterNewBtButton;

  @NonNull
  public final LinearLayout llCordOnlyWhileValviroItem;

  @NonNull
  public final RecyclerView rcRegisteredBtButtonsList;

  /**
   * A platform android.widget.Switch. The lookup casts to this type, so the layout must use that
   * same class.
   */
  @NonNull
  public final Switch sCordOnlyWhileValviroSwitch;

  @NonNull
  public final TextView tvNoLossDetection;

  @NonNull
  public final TextView tvNoRegisteredButtons;

  /**
   * A nested binding rather than a View. It is built by passing the child found under
   * v_loss_detection_view to BtButtonListItemBinding.bind.
   */
  @NonNull
  public final BtButtonListItemBinding vLossDetectionView;

  /**
   * Private, so instances only come from bind after every lookup, nested one included, has
   * returned.
   */
  private RegisterBtButtonFragmentBinding(@NonNull ScrollView rootView,
      @NonNull ImageView ivRegisterLossBeaconButton, @NonNull ImageView ivRegisterNewBtButton,
      @NonNull LinearLayout llCordOnlyWhileValviroItem,
      @NonNull RecyclerView rcRegisteredBtButtonsList,
      @NonNull Switch sCordOnlyWhileValviroSwitch, @NonNull TextView tvNoLossDetection,
      @NonNull TextView tvNoRegisteredButtons,
      @NonNull BtButtonListItemBinding vLossDetectionView) {
    this.rootView = rootView;
    this.ivRegisterLossBeaconButton = ivRegisterLossBeaconButton;
    this.ivRegisterNewBtButton = ivRegisterNewBtButton;
    this.llCordOnlyWhileValviroItem = llCordOnlyWhileValviroItem;
    this.rcRegisteredBtButtonsList = rcRegisteredBtButtonsList;
    this.sCordOnlyWhileValviroSwitch = sCordOnlyWhileValviroSwitch;
    this.tvNoLossDetection = tvNoLossDetection;
    this.tvNoRegisteredButtons = tvNoRegisteredButtons;
    this.vLossDetectionView = vLossDetectionView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterBtButtonFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterBtButtonFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams during inflation. Attaching happens in addView,
    // which throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.register_bt_button_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterBtButtonFragmentBinding bind(@NonNull View rootView) {
    // Set before each lookup so the throw at the end reports the ID that failed.
    int id;
    missingId: {
      id = R.id.iv_register_loss_beacon_button;
      ImageView ivRegisterLossBeaconButton = ViewBindings.findChildViewById(rootView, id);
      if (ivRegisterLossBeaconButton == null) {
        break missingId;
      }

      id = R.id.iv_register_new_bt_button;
      ImageView ivRegisterNewBtButton = ViewBindings.findChildViewById(rootView, id);
      if (ivRegisterNewBtButton == null) {
        break missingId;
      }

      id = R.id.ll_cord_only_while_valviro_item;
      LinearLayout llCordOnlyWhileValviroItem = ViewBindings.findChildViewById(rootView, id);
      if (llCordOnlyWhileValviroItem == null) {
        break missingId;
      }

      // This ID has a capital L. Resource names are case-sensitive, so the layout must declare
      // exactly this spelling.
      id = R.id.rc_registered_bt_buttons_List;
      RecyclerView rcRegisteredBtButtonsList = ViewBindings.findChildViewById(rootView, id);
      if (rcRegisteredBtButtonsList == null) {
        break missingId;
      }

      id = R.id.s_cord_only_while_valviro_switch;
      Switch sCordOnlyWhileValviroSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sCordOnlyWhileValviroSwitch == null) {
        break missingId;
      }

      id = R.id.tv_no_loss_detection;
      TextView tvNoLossDetection = ViewBindings.findChildViewById(rootView, id);
      if (tvNoLossDetection == null) {
        break missingId;
      }

      id = R.id.tv_no_registered_buttons;
      TextView tvNoRegisteredButtons = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRegisteredButtons == null) {
        break missingId;
      }

      id = R.id.v_loss_detection_view;
      // Looked up as a plain View, because the typed fields for this part come from the nested
      // binding.
      View vLossDetectionView = ViewBindings.findChildViewById(rootView, id);
      if (vLossDetectionView == null) {
        break missingId;
      }
      // Runs only after the outer lookup has found the view. Any exception the nested bind throws
      // propagates out of this method without going through the missing-ID message below.
      BtButtonListItemBinding binding_vLossDetectionView = BtButtonListItemBinding.bind(vLossDetectionView);

      // The root is cast to ScrollView only once every lookup has succeeded. Any other root type
      // throws ClassCastException.
      return new RegisterBtButtonFragmentBinding((ScrollView) rootView,
          ivRegisterLossBeaconButton, ivRegisterNewBtButton, llCordOnlyWhileValviroItem,
          rcRegisteredBtButtonsList, sCordOnlyWhileValviroSwitch, tvNoLossDetection,
          tvNoRegisteredButtons, binding_vLossDetectionView);
    }
    // For example, if tv_no_loss_detection is missing, the later lookups never run and the message
    // names tv_no_loss_detection.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
