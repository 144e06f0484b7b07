/*
 * Binds the views of the novachat_chat_detail_other_acknowledge_message_item layout, whose root
 * must be a ConstraintLayout. inflate builds the view tree and hands it to bind, which finds six
 * required children by id in order and stops at the first missing one with a NullPointerException
 * carrying its resource name. The seventh view, vgMessageContainer, is not looked up: bind takes
 * it to be the root itself, so getRoot and that field return the same object.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class NovachatChatDetailOtherAcknowledgeMessageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton novachatChatDetailAckMessageButton;

  @NonNull
  public final LinearLayout novachatChatDetailAckedPplList;

  @NonNull
  public final ScrollView novachatChatDetailAckedScrollview;

  @NonNull
  public final TextView tvChatMessage;

  @NonNull
  public final TextView tvMessageTime;

  @NonNull
  public final TextView tvMessageWriter;

  /**
   * Set from the root in bind rather than found by lookup, so it can never be missing, and any
   * change made through it changes the root view.
   */
  @NonNull
  public final ConstraintLayout vgMessageContainer;

  private NovachatChatDetailOtherAcknowledgeMessageItemBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ImageButton novachatChatDetailAckMessageButton,
      @NonNull LinearLayout novachatChatDetailAckedPplList,
      @NonNull ScrollView novachatChatDetailAckedScrollview, @NonNull TextView tvChatMessage,
      @NonNull TextView tvMessageTime, @NonNull TextView tvMessageWriter,
      @NonNull ConstraintLayout vgMessageContainer) {
    this.rootView = rootView;
    this.novachatChatDetailAckMessageButton = novachatChatDetailAckMessageButton;
    this.novachatChatDetailAckedPplList = novachatChatDetailAckedPplList;
    this.novachatChatDetailAckedScrollview = novachatChatDetailAckedScrollview;
    this.tvChatMessage = tvChatMessage;
    this.tvMessageTime = tvMessageTime;
    this.tvMessageWriter = tvMessageWriter;
    this.vgMessageContainer = vgMessageContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatChatDetailOtherAcknowledgeMessageItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatChatDetailOtherAcknowledgeMessageItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams only; attaching waits for the addView call below.
    View root = inflater.inflate(R.layout.novachat_chat_detail_other_acknowledge_message_item, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatChatDetailOtherAcknowledgeMessageItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A break from any check skips the constructor and lands at the exception code with id set to
    // the view that was not found; e.g. a missing acked scrollview leaves id at
    // R.id.novachat_chat_detail_acked_scrollview while the two earlier lookups have already
    // succeeded.
    missingId: {
      id = R.id.novachat_chat_detail_ack_message_button;
      ImageButton novachatChatDetailAckMessageButton = ViewBindings.findChildViewById(rootView, id);
      if (novachatChatDetailAckMessageButton == null) {
        break missingId;
      }

      id = R.id.novachat_chat_detail_acked_ppl_list;
      LinearLayout novachatChatDetailAckedPplList = ViewBindings.findChildViewById(rootView, id);
      if (novachatChatDetailAckedPplList == null) {
        break missingId;
      }

      id = R.id.novachat_chat_detail_acked_scrollview;
      ScrollView novachatChatDetailAckedScrollview = ViewBindings.findChildViewById(rootView, id);
      if (novachatChatDetailAckedScrollview == null) {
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

      id = R.id.tv_message_writer;
      TextView tvMessageWriter = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageWriter == null) {
        break missingId;
      }

      // No lookup here: the root itself is the container, and casting it fails with
      // ClassCastException if the layout's root is not a ConstraintLayout.
      ConstraintLayout vgMessageContainer = (ConstraintLayout) rootView;

      // The root is cast a second time for the rootView argument, so both fields hold the same
      // instance.
      return new NovachatChatDetailOtherAcknowledgeMessageItemBinding((ConstraintLayout) rootView,
          novachatChatDetailAckMessageButton, novachatChatDetailAckedPplList,
          novachatChatDetailAckedScrollview, tvChatMessage, tvMessageTime, tvMessageWriter,
          vgMessageContainer);
    }
    // Only reached via break; getResourceName turns the int id into a readable package:id/name
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
