/*
 * Wraps the LinearLayout root of the debug_sensor_profil_activity layout and hands it back through
 * getRoot. Both inflate overloads end in bind, and this class exposes no child views.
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
public final class DebugSensorProfilActivityBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  private DebugSensorProfilActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugSensorProfilActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugSensorProfilActivityBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
    // The parent only lends layout params during inflation; the root is attached afterwards when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.debug_sensor_profil_activity, parent, false);
    if(attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugSensorProfilActivityBinding bind(@NonNull View rootView) {
    // A null rootView fails here with a message naming rootView; a non-null root of any type other
    // than LinearLayout throws ClassCastException at the cast below.
    if(rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DebugSensorProfilActivityBinding((LinearLayout) rootView);
  }
}
