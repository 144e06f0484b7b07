/*
 * Wraps the LinearLayout root of the debug_lacation_activity layout so a caller can inflate or
 * bind it and get it back through getRoot. This class exposes no child views, so the root is its
 * only state.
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
public final class DebugLacationActivityBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  private DebugLacationActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugLacationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugLacationActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
    // Inflates with attach set to false even when a parent is given, so the parent only supplies
    // layout params; with attachToParent true, parent must be non-null because addView is called
    // on it.
    View root = inflater.inflate(R.layout.debug_lacation_activity, parent, false);
    if(attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugLacationActivityBinding bind(@NonNull View rootView) {
    // A null rootView fails here with a message naming rootView, before the cast below; a root of
    // any type other than LinearLayout throws ClassCastException at that cast instead.
    if(rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DebugLacationActivityBinding((LinearLayout) rootView);
  }
}
