/*
 * Gives typed access to the contact-list fragment layout: a back button, a create-chat button,
 * their container, the contact RecyclerView and a nested empty-list binding. Both inflate
 * overloads build R.layout.novachat_contactlist_fragment and end in bind. bind resolves five
 * children in a fixed order and throws on the first one missing.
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

public final class NovachatContactlistFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btBackButton;

  @NonNull
  public final LinearLayout llButtonContainer;

  @NonNull
  public final Button novachatContactlistCreateChat;

  @NonNull
  public final RecyclerView rcContactList;

  /**
   * Built from the child with ID v_empty_view; the chat-list and create-chat fragment bindings
   * resolve the same ID, each within its own view tree.
   */
  @NonNull
  public final EmtyListViewBinding vEmptyView;

  private NovachatContactlistFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btBackButton, @NonNull LinearLayout llButtonContainer,
      @NonNull Button novachatContactlistCreateChat, @NonNull RecyclerView rcContactList,
      @NonNull EmtyListViewBinding vEmptyView) {
    this.rootView = rootView;
    this.btBackButton = btBackButton;
    this.llButtonContainer = llButtonContainer;
    this.novachatContactlistCreateChat = novachatContactlistCreateChat;
    this.rcContactList = rcContactList;
    this.vEmptyView = vEmptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatContactlistFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatContactlistFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the call returns the fragment root instead of parent; parent, when
    // given, only provides layout params.
    View root = inflater.inflate(R.layout.novachat_contactlist_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatContactlistFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.bt_back_button;
      Button btBackButton = ViewBindings.findChildViewById(rootView, id);
      if (btBackButton == null) {
        break missingId;
      }

      id = R.id.ll_button_container;
      LinearLayout llButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llButtonContainer == null) {
        break missingId;
      }

      id = R.id.novachat_contactlist_create_chat;
      Button novachatContactlistCreateChat = ViewBindings.findChildViewById(rootView, id);
      if (novachatContactlistCreateChat == null) {
        break missingId;
      }

      id = R.id.rc_contact_list;
      RecyclerView rcContactList = ViewBindings.findChildViewById(rootView, id);
      if (rcContactList == null) {
        break missingId;
      }

      id = R.id.v_empty_view;
      View vEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (vEmptyView == null) {
        break missingId;
      }
      // Only reached once v_empty_view is found, so the nested bind always receives a non-null
      // view.
      EmtyListViewBinding binding_vEmptyView = EmtyListViewBinding.bind(vEmptyView);

      // The LinearLayout cast comes last, so missing children are reported before a wrong root
      // type would be.
      return new NovachatContactlistFragmentBinding((LinearLayout) rootView, btBackButton,
          llButtonContainer, novachatContactlistCreateChat, rcContactList, binding_vEmptyView);
    }
    // E.g. if rc_contact_list is absent, id still holds it, and getResourceName gives its full
    // package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
