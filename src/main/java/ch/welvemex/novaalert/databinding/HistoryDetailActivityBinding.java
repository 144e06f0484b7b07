/*
 * Binds the history_detail_activity layout, whose LinearLayout root is also exposed as
 * historyContainer. inflate builds the tree, and bind checks for null and casts the root, so no
 * child lookup can fail here.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.welvemex.novaalert.R;

public final class HistoryDetailActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, not a child view: bind assigns it from the root.
   */
  @NonNull
  public final LinearLayout historyContainer;

  private HistoryDetailActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout historyContainer) {
    this.rootView = rootView;
    this.historyContainer = historyContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root rather than parent. Attaching happens
    // only through addView, with a non-null parent.
    View root = inflater.inflate(R.layout.history_detail_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryDetailActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root doubles as the container, so the cast yields both fields at once. A root of another
    // type throws ClassCastException here.
    LinearLayout historyContainer = (LinearLayout) rootView;

    return new HistoryDetailActivityBinding((LinearLayout) rootView, historyContainer);
  }
}
