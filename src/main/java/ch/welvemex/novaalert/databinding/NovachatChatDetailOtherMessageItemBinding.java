/*
 * Binds the novachat_chat_detail_other_message_item layout, whose root must be a RelativeLayout,
 * to three required text views plus the root itself. inflate inflates the layout and passes it to
 * bind, which looks up tv_chat_message, tv_message_time and tv_message_writer in that order and
 * throws a NullPointerException naming the first one not found.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class NovachatChatDetailOtherMessageItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvChatMessage;

  @NonNull
  public final TextView tvMessageTime;

  @NonNull
  public final TextView tvMessageWriter;

  /**
   * Same instance as rootView, assigned from the root in bind without a lookup.
   */
  @NonNull
  public final RelativeLayout vgMessageContainer;

  private NovachatChatDetailOtherMessageItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvChatMessage, @NonNull TextView tvMessageTime,
      @NonNull TextView tvMessageWriter, @NonNull RelativeLayout vgMessageContainer) {
    this.rootView = rootView;
    this.tvChatMessage = tvChatMessage;
    this.tvMessageTime = tvMessageTime;
    this.tvMessageWriter = tvMessageWriter;
    this.vgMessageContainer = vgMessageContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatChatDetailOtherMessageItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatChatDetailOtherMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for LayoutParams; when attachToParent is true it must be non-null, as
    // addView is called on it next.
    View root = inflater.inflate(R.layout.novachat_chat_detail_other_message_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatChatDetailOtherMessageItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A failing lookup breaks out with id still set, so e.g. a missing tv_message_time is reported
    // even though tv_chat_message was found.
    missingId: {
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

      id = R.id.tv_message_writer;
      TextView tvMessageWriter = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageWriter == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if the layout's root is not a
      // RelativeLayout; on success both it and rootView name the same view.
      RelativeLayout vgMessageContainer = (RelativeLayout) rootView;

      return new NovachatChatDetailOtherMessageItemBinding((RelativeLayout) rootView, tvChatMessage,
          tvMessageTime, tvMessageWriter, vgMessageContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
