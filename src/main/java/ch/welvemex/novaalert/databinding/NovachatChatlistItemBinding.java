/*
 * Exposes the views of one chat-list row as typed fields: a channel icon, a muted icon and their
 * container, plus text views for the chat name, the last message, its time and the unread count.
 * inflate creates R.layout.novachat_chatlist_item and hands it to bind, which resolves seven
 * children by ID and stops at the first one missing. The root itself also serves as the
 * clContainer field, so that field needs no lookup.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class NovachatChatlistItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind assigns both from the one root view.
   */
  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final ImageView ivChannelIcon;

  @NonNull
  public final ImageView ivMutedIcon;

  @NonNull
  public final RelativeLayout rlIconContainer;

  @NonNull
  public final TextView tvChatName;

  @NonNull
  public final TextView tvLastChatMessage;

  @NonNull
  public final TextView tvLastMessageTime;

  @NonNull
  public final TextView tvUnreadedMessages;

  private NovachatChatlistItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContainer, @NonNull ImageView ivChannelIcon,
      @NonNull ImageView ivMutedIcon, @NonNull RelativeLayout rlIconContainer,
      @NonNull TextView tvChatName, @NonNull TextView tvLastChatMessage,
      @NonNull TextView tvLastMessageTime, @NonNull TextView tvUnreadedMessages) {
    this.rootView = rootView;
    this.clContainer = clContainer;
    this.ivChannelIcon = ivChannelIcon;
    this.ivMutedIcon = ivMutedIcon;
    this.rlIconContainer = rlIconContainer;
    this.tvChatName = tvChatName;
    this.tvLastChatMessage = tvLastChatMessage;
    this.tvLastMessageTime = tvLastMessageTime;
    this.tvUnreadedMessages = tvUnreadedMessages;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatChatlistItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, inflation cannot supply layout params from one, so the row root keeps none
    // until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatChatlistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false in the inflater call because with true it would return parent instead of the
    // row; the flag is applied by the addView below.
    View root = inflater.inflate(R.layout.novachat_chatlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatChatlistItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      // This cast runs before any ID lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException rather than the missing-view exception.
      ConstraintLayout clContainer = (ConstraintLayout) rootView;

      id = R.id.iv_channel_icon;
      ImageView ivChannelIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelIcon == null) {
        break missingId;
      }

      id = R.id.iv_muted_icon;
      ImageView ivMutedIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMutedIcon == null) {
        break missingId;
      }

      id = R.id.rl_icon_container;
      RelativeLayout rlIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlIconContainer == null) {
        break missingId;
      }

      id = R.id.tv_chat_name;
      TextView tvChatName = ViewBindings.findChildViewById(rootView, id);
      if (tvChatName == null) {
        break missingId;
      }

      id = R.id.tv_last_chat_message;
      TextView tvLastChatMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLastChatMessage == null) {
        break missingId;
      }

      id = R.id.tv_last_message_time;
      TextView tvLastMessageTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLastMessageTime == null) {
        break missingId;
      }

      id = R.id.tv_unreaded_messages;
      TextView tvUnreadedMessages = ViewBindings.findChildViewById(rootView, id);
      if (tvUnreadedMessages == null) {
        break missingId;
      }

      // rootView is cast a second time here, so both constructor arguments point at the same view.
      return new NovachatChatlistItemBinding((ConstraintLayout) rootView, clContainer,
          ivChannelIcon, ivMutedIcon, rlIconContainer, tvChatName, tvLastChatMessage,
          tvLastMessageTime, tvUnreadedMessages);
    }
    // id keeps the last value assigned before the break; e.g. if tv_last_message_time is absent,
    // the message names that ID and the tv_unreaded_messages lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
