/*
 * Wraps the inflated server status history layout so callers reach its list, close control, side
 * title, text view and nested empty-list binding through typed final fields instead of repeated id
 * lookups. Either inflate overload inflates the layout and hands the root to bind. bind resolves
 * each child by id in a fixed order and wraps the empty view in EmtyListViewBinding. It then
 * either builds the object or throws, naming the first id it could not find. All fields are set
 * once in the private constructor, so an instance only exists when every child was present.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class ServerStatusHistoryFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rcHistoryList;

  @NonNull
  public final TextView serverStatusHistoryCloseBtn;

  @NonNull
  public final LinearLayout serverStatusHistorySideTitle;

  @NonNull
  public final TextView serverStatusHistoryTextView;

  /**
   * Holds the result of EmtyListViewBinding.bind on the v_empty_view child rather than that child
   * View itself.
   */
  @NonNull
  public final EmtyListViewBinding vEmptyView;

  private ServerStatusHistoryFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rcHistoryList, @NonNull TextView serverStatusHistoryCloseBtn,
      @NonNull LinearLayout serverStatusHistorySideTitle,
      @NonNull TextView serverStatusHistoryTextView, @NonNull EmtyListViewBinding vEmptyView) {
    this.rootView = rootView;
    this.rcHistoryList = rcHistoryList;
    this.serverStatusHistoryCloseBtn = serverStatusHistoryCloseBtn;
    this.serverStatusHistorySideTitle = serverStatusHistorySideTitle;
    this.serverStatusHistoryTextView = serverStatusHistoryTextView;
    this.vEmptyView = vEmptyView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerStatusHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerStatusHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params for it,
    // while attaching is left to the check below; with attachToParent true and a null parent,
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.server_status_history_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerStatusHistoryFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.rc_history_list;
      RecyclerView rcHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (rcHistoryList == null) {
        break missingId;
      }

      id = R.id.server_status_history_close_btn;
      TextView serverStatusHistoryCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryCloseBtn == null) {
        break missingId;
      }

      id = R.id.server_status_history_side_title;
      LinearLayout serverStatusHistorySideTitle = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistorySideTitle == null) {
        break missingId;
      }

      id = R.id.server_status_history_text_view;
      TextView serverStatusHistoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryTextView == null) {
        break missingId;
      }

      id = R.id.v_empty_view;
      // The empty view is looked up as a plain View and wrapped only after the null check, so a
      // missing id takes the shared error path instead of being handed on as null.
      View vEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (vEmptyView == null) {
        break missingId;
      }
      EmtyListViewBinding binding_vEmptyView = EmtyListViewBinding.bind(vEmptyView);

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when every
      // child was found.
      return new ServerStatusHistoryFragmentBinding((ConstraintLayout) rootView, rcHistoryList,
          serverStatusHistoryCloseBtn, serverStatusHistorySideTitle, serverStatusHistoryTextView,
          binding_vEmptyView);
    }
    // Reached only through a break, so id holds the last id tried; for example, if the list and
    // close button exist but server_status_history_side_title does not, the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
