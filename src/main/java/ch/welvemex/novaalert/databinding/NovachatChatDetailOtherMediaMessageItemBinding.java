/*
 * Binds the novachat_chat_detail_other_media_message_item layout, whose root must be a
 * ConstraintLayout, to nine typed fields. inflate inflates the layout and calls bind, which
 * resolves eight required children by id one after another; the first miss aborts with a
 * NullPointerException naming that id. vgMessageContainer is not looked up but is the root view
 * itself, so it and getRoot refer to the same object.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class NovachatChatDetailOtherMediaMessageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field comes from bind, which returns nothing unless each lookup succeeded, so
   * none of them is null.
   */
  @NonNull
  public final ConstraintLayout clInfoBox;

  @NonNull
  public final ImageView ivAlertStateImage;

  @NonNull
  public final ImageView ivProgressImage;

  @NonNull
  public final ProgressBar novachatChatDetailProgress;

  @NonNull
  public final TextView tvChatMessage;

  @NonNull
  public final TextView tvInfoText;

  @NonNull
  public final TextView tvMessageTime;

  @NonNull
  public final TextView tvMessageWriter;

  @NonNull
  public final ConstraintLayout vgMessageContainer;

  private NovachatChatDetailOtherMediaMessageItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clInfoBox, @NonNull ImageView ivAlertStateImage,
      @NonNull ImageView ivProgressImage, @NonNull ProgressBar novachatChatDetailProgress,
      @NonNull TextView tvChatMessage, @NonNull TextView tvInfoText,
      @NonNull TextView tvMessageTime, @NonNull TextView tvMessageWriter,
      @NonNull ConstraintLayout vgMessageContainer) {
    this.rootView = rootView;
    this.clInfoBox = clInfoBox;
    this.ivAlertStateImage = ivAlertStateImage;
    this.ivProgressImage = ivProgressImage;
    this.novachatChatDetailProgress = novachatChatDetailProgress;
    this.tvChatMessage = tvChatMessage;
    this.tvInfoText = tvInfoText;
    this.tvMessageTime = tvMessageTime;
    this.tvMessageWriter = tvMessageWriter;
    this.vgMessageContainer = vgMessageContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, layout_ attributes on the root element are not turned into LayoutParams and
   * the view stays detached.
   */
  @NonNull
  public static NovachatChatDetailOtherMediaMessageItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatChatDetailOtherMediaMessageItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs LayoutParams here; attaching is left to addView so bind always receives
    // the bare inflated root.
    View root = inflater.inflate(R.layout.novachat_chat_detail_other_media_message_item, parent, false);
    // parent must be non-null whenever this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatChatDetailOtherMediaMessageItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The order of lookups decides which id is reported: if both iv_progress_image and
    // tv_info_text are missing, the check for iv_progress_image runs first and breaks, so only
    // that one is named.
    missingId: {
      id = R.id.cl_info_box;
      ConstraintLayout clInfoBox = ViewBindings.findChildViewById(rootView, id);
      if (clInfoBox == null) {
        break missingId;
      }

      id = R.id.iv_alert_state_image;
      ImageView ivAlertStateImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAlertStateImage == null) {
        break missingId;
      }

      id = R.id.iv_progress_image;
      ImageView ivProgressImage = ViewBindings.findChildViewById(rootView, id);
      if (ivProgressImage == null) {
        break missingId;
      }

      id = R.id.novachat_chat_detail_progress;
      ProgressBar novachatChatDetailProgress = ViewBindings.findChildViewById(rootView, id);
      if (novachatChatDetailProgress == null) {
        break missingId;
      }

      // The ids tv_chat_message, tv_info_text, tv_message_time and tv_message_writer also appear
      // in other bindings in this package; findChildViewById only searches under this root, so
      // there is no clash.
      id = R.id.tv_chat_message;
      TextView tvChatMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvChatMessage == null) {
        break missingId;
      }

      id = R.id.tv_info_text;
      TextView tvInfoText = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoText == null) {
        break missingId;
      }

      id = R.id.tv_message_time;
      TextView tvMessageTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageTime == null) {
        break missingId;
      }

      id = R.id.tv_message_writer;
      TextView tvMessageWriter = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageWriter == null) {
        break missingId;
      }

      // The container is the root cast to ConstraintLayout, not a child; a different root type
      // throws ClassCastException here.
      ConstraintLayout vgMessageContainer = (ConstraintLayout) rootView;

      return new NovachatChatDetailOtherMediaMessageItemBinding((ConstraintLayout) rootView,
          clInfoBox, ivAlertStateImage, ivProgressImage, novachatChatDetailProgress, tvChatMessage,
          tvInfoText, tvMessageTime, tvMessageWriter, vgMessageContainer);
    }
    // Reached only through a break, with id holding the first id that findChildViewById could not
    // resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
