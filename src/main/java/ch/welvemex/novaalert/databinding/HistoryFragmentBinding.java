/*
 * Wraps the history_fragment layout: a FrameLayout root holding a RecyclerView and an included
 * empty-list view. inflate creates the tree and delegates to bind, which finds both children by ID
 * and throws, naming the missing ID, if either is absent.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class HistoryFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rcHistoryList;

  /**
   * Not a plain View but the nested binding for the included layout, so its own children are
   * reached through this object.
   */
  @NonNull
  public final EmtyListViewBinding vEmptyView;

  private HistoryFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rcHistoryList, @NonNull EmtyListViewBinding vEmptyView) {
    this.rootView = rootView;
    this.rcHistoryList = rcHistoryList;
    this.vEmptyView = vEmptyView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.history_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rc_history_list;
      RecyclerView rcHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (rcHistoryList == null) {
        break missingId;
      }

      id = R.id.v_empty_view;
      // Looked up as a plain View because its child views are bound separately by
      // EmtyListViewBinding.bind in the next step.
      View vEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (vEmptyView == null) {
        break missingId;
      }
      EmtyListViewBinding binding_vEmptyView = EmtyListViewBinding.bind(vEmptyView);

      // rootView must be a FrameLayout; this cast is the only check of the root's type.
      return new HistoryFragmentBinding((FrameLayout) rootView, rcHistoryList, binding_vEmptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
