/*
 * Wraps the server_status_history_activity layout. Its LinearLayout root has no views bound by id,
 * so the binding exposes only getRoot. inflate builds the tree and passes it to bind, which does
 * no child lookups.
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

public final class ServerStatusHistoryActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ServerStatusHistoryActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerStatusHistoryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerStatusHistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params; if attachToParent is true, parent must be non-null for
    // addView below.
    View root = inflater.inflate(R.layout.server_status_history_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerStatusHistoryActivityBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-id path, so a null root is the only check. It
    // fails with a NullPointerException whose message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException if the root is not a LinearLayout.
    return new ServerStatusHistoryActivityBinding((LinearLayout) rootView);
  }
}
