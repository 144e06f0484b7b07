/*
 * Wraps the localization_activity layout and exposes its root LinearLayout twice: as getRoot() and
 * as localizationActivityContainer. bind does no child lookups, so only the root type is checked.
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

public final class LocalizationActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not a child view: bind stores the root here as well, so this field and getRoot() return one
   * object.
   */
  @NonNull
  public final LinearLayout localizationActivityContainer;

  private LocalizationActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout localizationActivityContainer) {
    this.rootView = rootView;
    this.localizationActivityContainer = localizationActivityContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalizationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true and parent is null, addView throws NullPointerException.
   */
  @NonNull
  public static LocalizationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.localization_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalizationActivityBinding bind(@NonNull View rootView) {
    // Apart from this null check, the only other failure is the cast below, which throws
    // ClassCastException for a root that is not a LinearLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout localizationActivityContainer = (LinearLayout) rootView;

    // Both constructor arguments are the same root reference.
    return new LocalizationActivityBinding((LinearLayout) rootView, localizationActivityContainer);
  }
}
