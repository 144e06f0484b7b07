/*
 * Wraps the triggerable_alerts_attachment_item_voice layout: a ConstraintLayout root with six
 * required children, including a SeekBar and a LinearLayout. It reuses the resource IDs
 * ib_remove_button, iv_item_pre_view, tv_item_text and tv_size_text that the attachment item
 * binding also resolves. Each bind searches only inside the root it is given, so the shared IDs
 * never pick up views from another inflated item. inflate creates the tree and hands it to bind,
 * which returns a binding only when every child is present.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class TriggerableAlertsAttachmentItemVoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibRemoveButton;

  @NonNull
  public final ImageView ivItemPreView;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final SeekBar sbSeekBar;

  @NonNull
  public final TextView tvItemText;

  @NonNull
  public final TextView tvSizeText;

  private TriggerableAlertsAttachmentItemVoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibRemoveButton, @NonNull ImageView ivItemPreView,
      @NonNull LinearLayout linearLayout4, @NonNull SeekBar sbSeekBar, @NonNull TextView tvItemText,
      @NonNull TextView tvSizeText) {
    this.rootView = rootView;
    this.ibRemoveButton = ibRemoveButton;
    this.ivItemPreView = ivItemPreView;
    this.linearLayout4 = linearLayout4;
    this.sbSeekBar = sbSeekBar;
    this.tvItemText = tvItemText;
    this.tvSizeText = tvSizeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TriggerableAlertsAttachmentItemVoiceBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TriggerableAlertsAttachmentItemVoiceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params without attaching. Attaching is done below only on
    // request, and a null parent then fails at addView.
    View root = inflater.inflate(R.layout.triggerable_alerts_attachment_item_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TriggerableAlertsAttachmentItemVoiceBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Children are resolved in field order, and the first null breaks to the throw with its ID.
    // For example, a layout lacking both sb_seek_bar and tv_size_text reports sb_seek_bar.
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

      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.sb_seek_bar;
      SeekBar sbSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (sbSeekBar == null) {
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

      // The root must be a ConstraintLayout, or this cast throws ClassCastException. The
      // children's own types are not checked against the layout at this point.
      return new TriggerableAlertsAttachmentItemVoiceBinding((ConstraintLayout) rootView,
          ibRemoveButton, ivItemPreView, linearLayout4, sbSeekBar, tvItemText, tvSizeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
