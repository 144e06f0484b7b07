/*
 * Wraps the pre_alert_activity layout, whose root LinearLayout is also exposed as
 * preAlertActivityContainer. It performs no child lookups, so bind only checks the view for null
 * and casts it.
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

public final class PreAlertActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout preAlertActivityContainer;

  private PreAlertActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout preAlertActivityContainer) {
    this.rootView = rootView;
    this.preAlertActivityContainer = preAlertActivityContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreAlertActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreAlertActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pre_alert_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreAlertActivityBinding bind(@NonNull View rootView) {
    // Without this check a null would pass the casts below, since casting null succeeds, and the
    // binding would hold null in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as rootView and as the value getRoot returns.
    LinearLayout preAlertActivityContainer = (LinearLayout) rootView;

    return new PreAlertActivityBinding((LinearLayout) rootView, preAlertActivityContainer);
  }
}
