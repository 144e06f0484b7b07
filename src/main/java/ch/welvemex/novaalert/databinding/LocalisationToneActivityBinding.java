/*
 * Wraps the localisation_tone_activity layout, whose root LinearLayout also serves as the single
 * exposed container. bind performs no child lookups, so any LinearLayout root binds.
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

public final class LocalisationToneActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind assigns the root to both fields, so anything done through either
   * affects one view.
   */
  @NonNull
  public final LinearLayout localisationToneActivityContainer;

  private LocalisationToneActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout localisationToneActivityContainer) {
    this.rootView = rootView;
    this.localisationToneActivityContainer = localisationToneActivityContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalisationToneActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true and parent is null, addView throws NullPointerException.
   */
  @NonNull
  public static LocalisationToneActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.localisation_tone_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalisationToneActivityBinding bind(@NonNull View rootView) {
    // This is the only explicit check. The cast below throws ClassCastException if the root is not
    // a LinearLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout localisationToneActivityContainer = (LinearLayout) rootView;

    // The root is cast a second time for rootView, so both constructor arguments are the same
    // reference.
    return new LocalisationToneActivityBinding((LinearLayout) rootView,
        localisationToneActivityContainer);
  }
}
