/*
 * Wraps the debug_connection_activity layout, whose root LinearLayout is the only view exposed.
 * bind performs no ID lookups, so it fails only on a null root or a root that is not a
 * LinearLayout.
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

public final class DebugConnectionActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, since bind passes the one cast root for both arguments.
   */
  @NonNull
  public final LinearLayout debugConnectionContainer;

  private DebugConnectionActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout debugConnectionContainer) {
    this.rootView = rootView;
    this.debugConnectionContainer = debugConnectionContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugConnectionActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugConnectionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.debug_connection_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugConnectionActivityBinding bind(@NonNull View rootView) {
    // With no children to look up, this check is the file's only null error, and its message is
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout debugConnectionContainer = (LinearLayout) rootView;

    return new DebugConnectionActivityBinding((LinearLayout) rootView, debugConnectionContainer);
  }
}
