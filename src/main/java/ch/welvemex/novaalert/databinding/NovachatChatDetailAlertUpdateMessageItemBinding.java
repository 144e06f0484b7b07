/*
 * Binds the novachat_chat_detail_alert_update_message_item layout to an ImageView, two TextViews
 * and its RelativeLayout root. inflate inflates the layout and hands the root to bind, which finds
 * the three children in order and throws on the first absent one. The message container field is
 * the root itself, so only the three child lookups can fail.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

@SuppressWarnings("all")
public final class NovachatChatDetailAlertUpdateMessageItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivAlertStateImage;

  @NonNull
  public final TextView tvChatMessage;

  @NonNull
  public final TextView tvMessageTime;

  /**
   * Refers to the same RelativeLayout as rootView; see bind.
   */
  @NonNull
  public final RelativeLayout vgMessageContainer;

  private NovachatChatDetailAlertUpdateMessageItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivAlertStateImage, @NonNull TextView tvChatMessage,
      @NonNull TextView tvMessageTime, @NonNull RelativeLayout vgMessageContainer) {
    this.rootView = rootView;
    this.ivAlertStateImage = ivAlertStateImage;
    this.tvChatMessage = tvChatMessage;
    this.tvMessageTime = tvMessageTime;
    this.vgMessageContainer = vgMessageContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatChatDetailAlertUpdateMessageItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatChatDetailAlertUpdateMessageItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attachment happens through addView below and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.novachat_chat_detail_alert_update_message_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatChatDetailAlertUpdateMessageItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id first, so a break out of the block leaves id on the view that
    // failed. With tv_chat_message missing, the image has already matched and the error names
    // tv_chat_message.
    missingId: {
      id = R.id.iv_alert_state_image;
      ImageView ivAlertStateImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAlertStateImage == null) {
        break missingId;
      }

      id = R.id.tv_chat_message;
      TextView tvChatMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvChatMessage == null) {
        break missingId;
      }

      id = R.id.tv_message_time;
      TextView tvMessageTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageTime == null) {
        break missingId;
      }

      // No lookup is needed here because the container is the root cast to RelativeLayout. A root
      // of another type throws ClassCastException instead of the missing-view error.
      RelativeLayout vgMessageContainer = (RelativeLayout) rootView;

      return new NovachatChatDetailAlertUpdateMessageItemBinding((RelativeLayout) rootView,
          ivAlertStateImage, tvChatMessage, tvMessageTime, vgMessageContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
