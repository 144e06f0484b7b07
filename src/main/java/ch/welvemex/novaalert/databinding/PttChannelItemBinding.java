/*
 * Binds the ptt_channel_item layout into typed final fields: three ImageViews and a TextView under
 * a ConstraintLayout root. inflate inflates the layout and passes the root to bind. bind resolves
 * the children by ID in order and throws on the first one that is absent, so every field of a
 * returned instance is non-null. The root is available both through getRoot and as
 * pttChannelItemContainer.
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

public final class PttChannelItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView pttChannelItemCallIndicator;

  @NonNull
  public final ConstraintLayout pttChannelItemContainer;

  @NonNull
  public final ImageView pttChannelItemIcon;

  @NonNull
  public final ImageView pttChannelItemMuted;

  @NonNull
  public final TextView pttChannelItemText;

  /**
   * Private, so bind is the only way to create an instance, and only after all of its lookups
   * succeed.
   */
  private PttChannelItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView pttChannelItemCallIndicator,
      @NonNull ConstraintLayout pttChannelItemContainer, @NonNull ImageView pttChannelItemIcon,
      @NonNull ImageView pttChannelItemMuted, @NonNull TextView pttChannelItemText) {
    this.rootView = rootView;
    this.pttChannelItemCallIndicator = pttChannelItemCallIndicator;
    this.pttChannelItemContainer = pttChannelItemContainer;
    this.pttChannelItemIcon = pttChannelItemIcon;
    this.pttChannelItemMuted = pttChannelItemMuted;
    this.pttChannelItemText = pttChannelItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttChannelItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from a container and is not attached to any
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttChannelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below so the parent can still supply LayoutParams during
    // inflation. Passing attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.ptt_channel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttChannelItemBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the throw at the end reports the ID that failed.
    int id;
    missingId: {
      id = R.id.ptt_channel_item_call_indicator;
      ImageView pttChannelItemCallIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pttChannelItemCallIndicator == null) {
        break missingId;
      }

      // The container is the root cast, not a child lookup. A root that is not a ConstraintLayout
      // throws ClassCastException here, after the call-indicator lookup has already passed.
      ConstraintLayout pttChannelItemContainer = (ConstraintLayout) rootView;

      id = R.id.ptt_channel_item_icon;
      ImageView pttChannelItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (pttChannelItemIcon == null) {
        break missingId;
      }

      id = R.id.ptt_channel_item_muted;
      ImageView pttChannelItemMuted = ViewBindings.findChildViewById(rootView, id);
      if (pttChannelItemMuted == null) {
        break missingId;
      }

      id = R.id.ptt_channel_item_text;
      TextView pttChannelItemText = ViewBindings.findChildViewById(rootView, id);
      if (pttChannelItemText == null) {
        break missingId;
      }

      return new PttChannelItemBinding((ConstraintLayout) rootView, pttChannelItemCallIndicator,
          pttChannelItemContainer, pttChannelItemIcon, pttChannelItemMuted, pttChannelItemText);
    }
    // For example, if ptt_channel_item_muted is absent, the icon and indicator were found, the
    // text view is never searched, and the message names the muted view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
