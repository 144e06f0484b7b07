/*
 * Wraps one protocol_list_item row: a LinearLayout root holding an ImageView found by
 * iv_response_image and a TextView found by tv_person_name. A caller inflates a row, optionally
 * against a parent for layout params, or binds an existing row view. bind throws a
 * NullPointerException naming the first of the two ids it cannot find.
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

public final class ProtocolListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivResponseImage;

  @NonNull
  public final TextView tvPersonName;

  private ProtocolListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivResponseImage, @NonNull TextView tvPersonName) {
    this.rootView = rootView;
    this.ivResponseImage = ivResponseImage;
    this.tvPersonName = tvPersonName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProtocolListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProtocolListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but not attached to it, so the row gets the parent's layout params
    // while adding it is left to attachToParent.
    View root = inflater.inflate(R.layout.protocol_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProtocolListItemBinding bind(@NonNull View rootView) {
    int id;
    // iv_response_image is checked first, so when both views are absent the message names it and
    // not tv_person_name.
    missingId: {
      id = R.id.iv_response_image;
      ImageView ivResponseImage = ViewBindings.findChildViewById(rootView, id);
      if (ivResponseImage == null) {
        break missingId;
      }

      id = R.id.tv_person_name;
      TextView tvPersonName = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new ProtocolListItemBinding((LinearLayout) rootView, ivResponseImage, tvPersonName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
