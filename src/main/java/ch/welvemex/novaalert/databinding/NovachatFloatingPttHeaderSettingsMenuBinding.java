/*
 * Gives typed access to three views of the novachat_floating_ptt_header_settings_menu layout: two
 * ImageView children found by id, and the ConstraintLayout root. inflate creates the layout and
 * hands the root to bind, and bind can also be called on a view inflated elsewhere. bind either
 * returns a complete instance or throws, naming the first missing id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class NovachatFloatingPttHeaderSettingsMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView novachatFloatingPttRadialBackground;

  /**
   * Refers to the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout novachatFloatingPttRadialMenuLayout;

  @NonNull
  public final ImageView novachatFloatingPttSettingsClose;

  private NovachatFloatingPttHeaderSettingsMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView novachatFloatingPttRadialBackground,
      @NonNull ConstraintLayout novachatFloatingPttRadialMenuLayout,
      @NonNull ImageView novachatFloatingPttSettingsClose) {
    this.rootView = rootView;
    this.novachatFloatingPttRadialBackground = novachatFloatingPttRadialBackground;
    this.novachatFloatingPttRadialMenuLayout = novachatFloatingPttRadialMenuLayout;
    this.novachatFloatingPttSettingsClose = novachatFloatingPttSettingsClose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatFloatingPttHeaderSettingsMenuBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatFloatingPttHeaderSettingsMenuBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind runs on the layout's own root; attaching afterwards via
    // addView needs a non-null parent.
    View root = inflater.inflate(R.layout.novachat_floating_ptt_header_settings_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatFloatingPttHeaderSettingsMenuBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order background, then close, and id holds the one being searched so the
    // throw after the block can name it.
    missingId: {
      id = R.id.novachat_floating_ptt_radial_background;
      ImageView novachatFloatingPttRadialBackground = ViewBindings.findChildViewById(rootView, id);
      if (novachatFloatingPttRadialBackground == null) {
        break missingId;
      }

      // Taken from the cast root, not searched for, so no null check is needed.
      ConstraintLayout novachatFloatingPttRadialMenuLayout = (ConstraintLayout) rootView;

      id = R.id.novachat_floating_ptt_settings_close;
      ImageView novachatFloatingPttSettingsClose = ViewBindings.findChildViewById(rootView, id);
      if (novachatFloatingPttSettingsClose == null) {
        break missingId;
      }

      return new NovachatFloatingPttHeaderSettingsMenuBinding((ConstraintLayout) rootView,
          novachatFloatingPttRadialBackground, novachatFloatingPttRadialMenuLayout,
          novachatFloatingPttSettingsClose);
    }
    // Reached only through a break, so id is the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
