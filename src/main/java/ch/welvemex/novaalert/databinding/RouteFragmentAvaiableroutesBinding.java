/*
 * Wraps the LinearLayout root of the route_fragment_avaiableroutes layout, which exposes no child
 * views. inflate loads it against an optional parent and passes the root to bind, which checks for
 * null and casts.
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

public final class RouteFragmentAvaiableroutesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private RouteFragmentAvaiableroutesBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteFragmentAvaiableroutesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteFragmentAvaiableroutesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.route_fragment_avaiableroutes, parent, false);
    // The view is added only when attachToParent is true, and parent must then be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteFragmentAvaiableroutesBinding bind(@NonNull View rootView) {
    // Without this check, a null view would pass the cast and be stored as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RouteFragmentAvaiableroutesBinding((LinearLayout) rootView);
  }
}
