/*
 * Gives typed access to the create-chat fragment layout: cancel and create buttons, a chat-name
 * label and input, several LinearLayout containers, the members RecyclerView and a nested
 * empty-list binding. Both inflate overloads build R.layout.novachat_create_chat_fragment and pass
 * the root to bind. bind resolves twelve children by ID in a fixed order and wraps the
 * v_empty_view child in EmtyListViewBinding. Only then does it cast the root and call the
 * constructor. Any absent child ends binding with an exception naming that ID.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class NovachatCreateChatFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btCancelButton;

  @NonNull
  public final Button btCreateChat;

  /**
   * Holds the EditText found by et_chat_name; tvChatName is a separate TextView found by
   * tv_chat_name.
   */
  @NonNull
  public final EditText etChatName;

  @NonNull
  public final LinearLayout llBackContainer;

  @NonNull
  public final LinearLayout llChatButtonContainer;

  @NonNull
  public final LinearLayout llChatNameContainer;

  @NonNull
  public final LinearLayout llEmptyListContainer;

  @NonNull
  public final LinearLayout llHeader;

  @NonNull
  public final LinearLayout llHeaderSeparator;

  @NonNull
  public final RecyclerView rcMembersList;

  @NonNull
  public final TextView tvChatName;

  /**
   * Nested binding built from the v_empty_view child, unlike the plain LinearLayout held in
   * llEmptyListContainer.
   */
  @NonNull
  public final EmtyListViewBinding vEmptyView;

  private NovachatCreateChatFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btCancelButton, @NonNull Button btCreateChat, @NonNull EditText etChatName,
      @NonNull LinearLayout llBackContainer, @NonNull LinearLayout llChatButtonContainer,
      @NonNull LinearLayout llChatNameContainer, @NonNull LinearLayout llEmptyListContainer,
      @NonNull LinearLayout llHeader, @NonNull LinearLayout llHeaderSeparator,
      @NonNull RecyclerView rcMembersList, @NonNull TextView tvChatName,
      @NonNull EmtyListViewBinding vEmptyView) {
    this.rootView = rootView;
    this.btCancelButton = btCancelButton;
    this.btCreateChat = btCreateChat;
    this.etChatName = etChatName;
    this.llBackContainer = llBackContainer;
    this.llChatButtonContainer = llChatButtonContainer;
    this.llChatNameContainer = llChatNameContainer;
    this.llEmptyListContainer = llEmptyListContainer;
    this.llHeader = llHeader;
    this.llHeaderSeparator = llHeaderSeparator;
    this.rcMembersList = rcMembersList;
    this.tvChatName = tvChatName;
    this.vEmptyView = vEmptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatCreateChatFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatCreateChatFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the fragment root, not parent, is returned; attaching, if requested,
    // happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.novachat_create_chat_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatCreateChatFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.bt_cancel_button;
      Button btCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (btCancelButton == null) {
        break missingId;
      }

      // R.id.bt_create_chat is the same ID the chat-list fragment binding looks up; that is
      // harmless because each lookup searches only the descendants of its own root.
      id = R.id.bt_create_chat;
      Button btCreateChat = ViewBindings.findChildViewById(rootView, id);
      if (btCreateChat == null) {
        break missingId;
      }

      id = R.id.et_chat_name;
      EditText etChatName = ViewBindings.findChildViewById(rootView, id);
      if (etChatName == null) {
        break missingId;
      }

      id = R.id.ll_back_container;
      LinearLayout llBackContainer = ViewBindings.findChildViewById(rootView, id);
      if (llBackContainer == null) {
        break missingId;
      }

      id = R.id.ll_chat_button_container;
      LinearLayout llChatButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llChatButtonContainer == null) {
        break missingId;
      }

      id = R.id.ll_chat_name_container;
      LinearLayout llChatNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (llChatNameContainer == null) {
        break missingId;
      }

      id = R.id.ll_empty_list_container;
      LinearLayout llEmptyListContainer = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyListContainer == null) {
        break missingId;
      }

      id = R.id.ll_header;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.ll_header_separator;
      LinearLayout llHeaderSeparator = ViewBindings.findChildViewById(rootView, id);
      if (llHeaderSeparator == null) {
        break missingId;
      }

      id = R.id.rc_members_list;
      RecyclerView rcMembersList = ViewBindings.findChildViewById(rootView, id);
      if (rcMembersList == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so when several views are absent the message names the
      // first in order; e.g. et_chat_name is reported before tv_chat_name.
      id = R.id.tv_chat_name;
      TextView tvChatName = ViewBindings.findChildViewById(rootView, id);
      if (tvChatName == null) {
        break missingId;
      }

      id = R.id.v_empty_view;
      View vEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (vEmptyView == null) {
        break missingId;
      }
      // Reached only with a non-null vEmptyView, so the nested bind gets a real view.
      EmtyListViewBinding binding_vEmptyView = EmtyListViewBinding.bind(vEmptyView);

      // The root cast happens only here, so a wrong root type surfaces as ClassCastException only
      // when all twelve children exist.
      return new NovachatCreateChatFragmentBinding((LinearLayout) rootView, btCancelButton,
          btCreateChat, etChatName, llBackContainer, llChatButtonContainer, llChatNameContainer,
          llEmptyListContainer, llHeader, llHeaderSeparator, rcMembersList, tvChatName,
          binding_vEmptyView);
    }
    // id holds the ID assigned just before the break; getResourceName expands it into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
