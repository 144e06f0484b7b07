/*
 * Wraps the chat-list fragment layout so its two buttons, their container, the list and a nested
 * empty-list binding can be reached as typed fields. Callers either inflate
 * R.layout.novachat_chatlist_fragment through an inflate overload or pass an existing view to
 * bind. Both paths end in bind, which finds every child by ID and throws if any is absent.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class NovachatChatlistFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btCreateChat;

  @NonNull
  public final Button btShowContacts;

  @NonNull
  public final LinearLayout novachatChatlistButtonContainer;

  @NonNull
  public final RecyclerView rcChatList;

  /**
   * Holds a nested binding rather than a plain view, built in bind from the child with ID
   * v_empty_view.
   */
  @NonNull
  public final EmtyListViewBinding vEmptyView;

  private NovachatChatlistFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btCreateChat, @NonNull Button btShowContacts,
      @NonNull LinearLayout novachatChatlistButtonContainer, @NonNull RecyclerView rcChatList,
      @NonNull EmtyListViewBinding vEmptyView) {
    this.rootView = rootView;
    this.btCreateChat = btCreateChat;
    this.btShowContacts = btShowContacts;
    this.novachatChatlistButtonContainer = novachatChatlistButtonContainer;
    this.rcChatList = rcChatList;
    this.vEmptyView = vEmptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatChatlistFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, inflation cannot take layout params from one, so the root starts without
    // them and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatChatlistFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the inflated view itself rather than the parent,
    // which is what bind needs; parent only lends layout params, and attaching happens in the next
    // step.
    View root = inflater.inflate(R.layout.novachat_chatlist_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatChatlistFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.bt_create_chat;
      Button btCreateChat = ViewBindings.findChildViewById(rootView, id);
      if (btCreateChat == null) {
        break missingId;
      }

      id = R.id.bt_show_contacts;
      Button btShowContacts = ViewBindings.findChildViewById(rootView, id);
      if (btShowContacts == null) {
        break missingId;
      }

      id = R.id.novachat_chatlist_button_container;
      LinearLayout novachatChatlistButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (novachatChatlistButtonContainer == null) {
        break missingId;
      }

      id = R.id.rc_chat_list;
      RecyclerView rcChatList = ViewBindings.findChildViewById(rootView, id);
      if (rcChatList == null) {
        break missingId;
      }

      id = R.id.v_empty_view;
      View vEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (vEmptyView == null) {
        break missingId;
      }
      EmtyListViewBinding binding_vEmptyView = EmtyListViewBinding.bind(vEmptyView);

      // The LinearLayout cast runs only after all child lookups succeed, so a root of another type
      // throws ClassCastException here.
      return new NovachatChatlistFragmentBinding((LinearLayout) rootView, btCreateChat,
          btShowContacts, novachatChatlistButtonContainer, rcChatList, binding_vEmptyView);
    }
    // Reached only through a break, so id still holds the ID that failed; e.g. a missing
    // rc_chat_list becomes its full resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
