/*
 * Wraps the triggerable_alerts_activity layout and exposes only its root LinearLayout, with no
 * child views to look up. inflate creates the tree and bind wraps it.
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

public final class TriggerableAlertsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private TriggerableAlertsActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TriggerableAlertsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TriggerableAlertsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done explicitly below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.triggerable_alerts_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TriggerableAlertsActivityBinding bind(@NonNull View rootView) {
    // bind has no child lookups, so this check is its only guard against a null root. It fails
    // with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    return new TriggerableAlertsActivityBinding((LinearLayout) rootView);
  }
}
