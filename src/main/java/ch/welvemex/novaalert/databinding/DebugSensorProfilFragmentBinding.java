/*
 * Holds typed references to the views of the debug_sensor_profil_fragment layout, whose root is a
 * LinearLayout with nine child views. Either inflate overload creates the layout and hands its
 * root to bind. bind looks up each child by ID and builds the object only once all nine are found;
 * otherwise it throws, naming the first absent ID. The private constructor is reached only from
 * bind, so every public field is non-null for the life of the instance.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.MovementGraphView;
import ch.welvemex.novaalert.ui.util.ActionButton;

public final class DebugSensorProfilFragmentBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout; getRoot returns it so a caller can attach it or
   * set it as content.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ActionButton btMovementButton;

  @NonNull
  public final ActionButton btTiltButton;

  @NonNull
  public final LinearLayout debugSensorProfil;

  @NonNull
  public final ImageView ivProfilTilt;

  @NonNull
  public final MovementGraphView movementGraphView;

  @NonNull
  public final TextView tvMovementConfig;

  @NonNull
  public final TextView tvMovementDescription;

  @NonNull
  public final TextView tvTiltConfig;

  @NonNull
  public final TextView tvTiltDescription;

  private DebugSensorProfilFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ActionButton btMovementButton, @NonNull ActionButton btTiltButton,
      @NonNull LinearLayout debugSensorProfil, @NonNull ImageView ivProfilTilt,
      @NonNull MovementGraphView movementGraphView, @NonNull TextView tvMovementConfig,
      @NonNull TextView tvMovementDescription, @NonNull TextView tvTiltConfig,
      @NonNull TextView tvTiltDescription) {
    this.rootView = rootView;
    this.btMovementButton = btMovementButton;
    this.btTiltButton = btTiltButton;
    this.debugSensorProfil = debugSensorProfil;
    this.ivProfilTilt = ivProfilTilt;
    this.movementGraphView = movementGraphView;
    this.tvMovementConfig = tvMovementConfig;
    this.tvMovementDescription = tvMovementDescription;
    this.tvTiltConfig = tvTiltConfig;
    this.tvTiltDescription = tvTiltDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugSensorProfilFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout gets no parent-based layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugSensorProfilFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false even when attaching keeps the returned view the layout's own root rather than
    // the parent, which is what bind must receive; the parent, when given, is still used to build
    // the root's layout params.
    View root = inflater.inflate(R.layout.debug_sensor_profil_fragment, parent, false);
    // When attachToParent is true the parent must be non-null, since it receives addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugSensorProfilFragmentBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named.
    int id;
    // Each lookup sets id first. A null result breaks out of this block and skips the constructor,
    // leaving id holding the absent view's ID.
    missingId: {
      id = R.id.bt_movement_button;
      ActionButton btMovementButton = ViewBindings.findChildViewById(rootView, id);
      if (btMovementButton == null) {
        break missingId;
      }

      id = R.id.bt_tilt_button;
      ActionButton btTiltButton = ViewBindings.findChildViewById(rootView, id);
      if (btTiltButton == null) {
        break missingId;
      }

      id = R.id.debug_sensor_profil;
      LinearLayout debugSensorProfil = ViewBindings.findChildViewById(rootView, id);
      if (debugSensorProfil == null) {
        break missingId;
      }

      id = R.id.iv_profil_tilt;
      ImageView ivProfilTilt = ViewBindings.findChildViewById(rootView, id);
      if (ivProfilTilt == null) {
        break missingId;
      }

      id = R.id.movementGraphView;
      MovementGraphView movementGraphView = ViewBindings.findChildViewById(rootView, id);
      if (movementGraphView == null) {
        break missingId;
      }

      id = R.id.tv_movement_config;
      TextView tvMovementConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvMovementConfig == null) {
        break missingId;
      }

      id = R.id.tv_movement_description;
      TextView tvMovementDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvMovementDescription == null) {
        break missingId;
      }

      id = R.id.tv_tilt_config;
      TextView tvTiltConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvTiltConfig == null) {
        break missingId;
      }

      // Example: if only tv_tilt_description is missing, eight lookups succeed and this ninth
      // breaks out, so the exception names tv_tilt_description.
      id = R.id.tv_tilt_description;
      TextView tvTiltDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvTiltDescription == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; a root of any other type fails with
      // ClassCastException.
      return new DebugSensorProfilFragmentBinding((LinearLayout) rootView, btMovementButton,
          btTiltButton, debugSensorProfil, ivProfilTilt, movementGraphView, tvMovementConfig,
          tvMovementDescription, tvTiltConfig, tvTiltDescription);
    }
    // getResourceName gives the full package:type/entry name, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
