/*
 * Binds the register_flic_dialog layout, a ConstraintLayout holding a description, an icon and a
 * title, into typed final fields. inflate inflates the layout and passes the root to bind. bind
 * finds each child by ID and throws naming the first one that is absent, so every binding it
 * returns has all three views.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class RegisterFlicDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView registerFlicDescription;

  @NonNull
  public final ImageView registerFlicIcon;

  @NonNull
  public final TextView registerFlicTitle;

  /**
   * Private, so only bind creates instances, once all three lookups have succeeded.
   */
  private RegisterFlicDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView registerFlicDescription, @NonNull ImageView registerFlicIcon,
      @NonNull TextView registerFlicTitle) {
    this.rootView = rootView;
    this.registerFlicDescription = registerFlicDescription;
    this.registerFlicIcon = registerFlicIcon;
    this.registerFlicTitle = registerFlicTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterFlicDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterFlicDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below. Passing attachToParent true with a null parent
    // throws there.
    View root = inflater.inflate(R.layout.register_flic_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterFlicDialogBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup so that a break leaves the failing ID in it.
    int id;
    missingId: {
      // The order is description, then icon, then title. If a layout is missing both icon and
      // title, the message reports the icon.
      id = R.id.register_flic_description;
      TextView registerFlicDescription = ViewBindings.findChildViewById(rootView, id);
      if (registerFlicDescription == null) {
        break missingId;
      }

      id = R.id.register_flic_icon;
      ImageView registerFlicIcon = ViewBindings.findChildViewById(rootView, id);
      if (registerFlicIcon == null) {
        break missingId;
      }

      id = R.id.register_flic_title;
      TextView registerFlicTitle = ViewBindings.findChildViewById(rootView, id);
      if (registerFlicTitle == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A root that is not a ConstraintLayout
      // throws ClassCastException.
      return new RegisterFlicDialogBinding((ConstraintLayout) rootView, registerFlicDescription,
          registerFlicIcon, registerFlicTitle);
    }
    // Resolves the failing ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
