/*
 * Wraps the triggerable_alerts_attachment_item layout: a GridLayout root holding an ImageButton,
 * an ImageView and two TextViews, all required. inflate builds the tree and passes its root to
 * bind, which resolves each child by ID inside that root. Because lookups are scoped to the given
 * root, many copies can be inflated and bound independently without their views mixing.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class TriggerableAlertsAttachmentItemBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final ImageButton ibRemoveButton;

  @NonNull
  public final ImageView ivItemPreView;

  @NonNull
  public final TextView tvItemText;

  @NonNull
  public final TextView tvSizeText;

  private TriggerableAlertsAttachmentItemBinding(@NonNull GridLayout rootView,
      @NonNull ImageButton ibRemoveButton, @NonNull ImageView ivItemPreView,
      @NonNull TextView tvItemText, @NonNull TextView tvSizeText) {
    this.rootView = rootView;
    this.ibRemoveButton = ibRemoveButton;
    this.ivItemPreView = ivItemPreView;
    this.tvItemText = tvItemText;
    this.tvSizeText = tvSizeText;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TriggerableAlertsAttachmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TriggerableAlertsAttachmentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the row get layout params suited to that parent even when it is not
    // attached here. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.triggerable_alerts_attachment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TriggerableAlertsAttachmentItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Each null result jumps past the return to the throw, with id set to the view that failed.
    // Lookups run in field order, so if both TextViews are missing, only tv_item_text is reported.
    missingId: {
      id = R.id.ib_remove_button;
      ImageButton ibRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (ibRemoveButton == null) {
        break missingId;
      }

      id = R.id.iv_item_pre_view;
      ImageView ivItemPreView = ViewBindings.findChildViewById(rootView, id);
      if (ivItemPreView == null) {
        break missingId;
      }

      id = R.id.tv_item_text;
      TextView tvItemText = ViewBindings.findChildViewById(rootView, id);
      if (tvItemText == null) {
        break missingId;
      }

      id = R.id.tv_size_text;
      TextView tvSizeText = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeText == null) {
        break missingId;
      }

      // This cast throws ClassCastException unless the layout's root is a GridLayout.
      return new TriggerableAlertsAttachmentItemBinding((GridLayout) rootView, ibRemoveButton,
          ivItemPreView, tvItemText, tvSizeText);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message identifies
    // the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
