/*
 * Binds the novachat_chat_detail_activity layout, whose root is itself the only bound view. As a
 * result bind needs no child lookups and has no missing-view path.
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

@SuppressWarnings("all")
public final class NovachatChatDetailActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout novachatChatDetailContainer;

  private NovachatChatDetailActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout novachatChatDetailContainer) {
    this.rootView = rootView;
    this.novachatChatDetailContainer = novachatChatDetailContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatChatDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatChatDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, and addView below attaches it when asked, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.novachat_chat_detail_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatChatDetailActivityBinding bind(@NonNull View rootView) {
    // A null root fails here with an explicit NullPointerException named after the argument,
    // rather than on a later call.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root view itself, so novachatChatDetailContainer and getRoot return the
    // same LinearLayout. A root of any other type throws ClassCastException here.
    LinearLayout novachatChatDetailContainer = (LinearLayout) rootView;

    return new NovachatChatDetailActivityBinding((LinearLayout) rootView,
        novachatChatDetailContainer);
  }
}
