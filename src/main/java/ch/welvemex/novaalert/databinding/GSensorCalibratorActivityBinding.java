/*
 * Wraps the g_sensor_calibrator_activity layout, whose root is a LinearLayout, without exposing
 * any child views. inflate creates the tree and bind only checks the root and casts it, so getRoot
 * is the only access the binding gives.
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

public final class GSensorCalibratorActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private GSensorCalibratorActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GSensorCalibratorActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GSensorCalibratorActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not parent, reaches bind. Attaching is done
    // separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.g_sensor_calibrator_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GSensorCalibratorActivityBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the only guard. A null root fails here with
    // the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a LinearLayout.
    return new GSensorCalibratorActivityBinding((LinearLayout) rootView);
  }
}
