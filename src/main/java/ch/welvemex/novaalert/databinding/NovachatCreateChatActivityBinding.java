/*
 * Wraps the create-chat activity layout, whose root LinearLayout is exposed both through getRoot
 * and as createChatContainer. bind needs no child lookups; it rejects a null view and casts the
 * root.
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

public final class NovachatCreateChatActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root view itself, not to a child.
   */
  @NonNull
  public final LinearLayout createChatContainer;

  private NovachatCreateChatActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout createChatContainer) {
    this.rootView = rootView;
    this.createChatContainer = createChatContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatCreateChatActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatCreateChatActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.novachat_create_chat_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatCreateChatActivityBinding bind(@NonNull View rootView) {
    // The null check is explicit because neither cast below fails on null, and the binding would
    // otherwise hold null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException here, before the binding is built.
    LinearLayout createChatContainer = (LinearLayout) rootView;

    return new NovachatCreateChatActivityBinding((LinearLayout) rootView, createChatContainer);
  }
}
