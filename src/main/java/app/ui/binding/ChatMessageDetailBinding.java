package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * The chat message detail screen: the message, its send state, resend/delete actions, who read it and its details.
 */
public final class ChatMessageDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chatName;

  @NonNull
  public final LinearLayout messageContainer;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout actionContainer;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final LinearLayout readBySection;

  @NonNull
  public final RecyclerView readByList;

  @NonNull
  public final LinearLayout detailSection;

  @NonNull
  public final RecyclerView detailList;

  @NonNull
  public final LinearLayout extraContainer;

  private ChatMessageDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView chatName, @NonNull LinearLayout messageContainer, @NonNull TextView statusText, @NonNull LinearLayout actionContainer, @NonNull Button actionButton, @NonNull Button deleteButton, @NonNull LinearLayout readBySection, @NonNull RecyclerView readByList, @NonNull LinearLayout detailSection, @NonNull RecyclerView detailList, @NonNull LinearLayout extraContainer) {
    this.rootView = rootView;
    this.chatName = chatName;
    this.messageContainer = messageContainer;
    this.statusText = statusText;
    this.actionContainer = actionContainer;
    this.actionButton = actionButton;
    this.deleteButton = deleteButton;
    this.readBySection = readBySection;
    this.readByList = readByList;
    this.detailSection = detailSection;
    this.detailList = detailList;
    this.extraContainer = extraContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_message_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatMessageDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chat_name;
      TextView chatName = ViewBindings.findChildViewById(rootView, id);
      if (chatName == null) {
        break missingId;
      }
      id = R.id.message_container;
      LinearLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }
      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }
      id = R.id.action_container;
      LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }
      id = R.id.delete_button;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }
      id = R.id.read_by_section;
      LinearLayout readBySection = ViewBindings.findChildViewById(rootView, id);
      if (readBySection == null) {
        break missingId;
      }
      id = R.id.read_by_list;
      RecyclerView readByList = ViewBindings.findChildViewById(rootView, id);
      if (readByList == null) {
        break missingId;
      }
      id = R.id.detail_section;
      LinearLayout detailSection = ViewBindings.findChildViewById(rootView, id);
      if (detailSection == null) {
        break missingId;
      }
      id = R.id.detail_list;
      RecyclerView detailList = ViewBindings.findChildViewById(rootView, id);
      if (detailList == null) {
        break missingId;
      }
      id = R.id.extra_container;
      LinearLayout extraContainer = ViewBindings.findChildViewById(rootView, id);
      if (extraContainer == null) {
        break missingId;
      }
      return new ChatMessageDetailBinding((LinearLayout) rootView, chatName, messageContainer, statusText, actionContainer, actionButton, deleteButton, readBySection, readByList, detailSection, detailList, extraContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
