/*
 * Wraps the triggerable_alerts_detail_activity layout, whose root LinearLayout also serves as the
 * triggerableAlertContainer field. inflate creates the tree and bind wraps it without any child
 * lookups.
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

public final class TriggerableAlertsDetailActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout triggerableAlertContainer;

  private TriggerableAlertsDetailActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout triggerableAlertContainer) {
    this.rootView = rootView;
    this.triggerableAlertContainer = triggerableAlertContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TriggerableAlertsDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TriggerableAlertsDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params. Explicit attaching follows when requested and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.triggerable_alerts_detail_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TriggerableAlertsDetailActivityBinding bind(@NonNull View rootView) {
    // With no lookups to fail, this is the only check in bind, and it rejects a null root with the
    // message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root itself, so both fields refer to one view and nothing can be
    // reported missing. A root that is not a LinearLayout throws ClassCastException here.
    LinearLayout triggerableAlertContainer = (LinearLayout) rootView;

    return new TriggerableAlertsDetailActivityBinding((LinearLayout) rootView,
        triggerableAlertContainer);
  }
}
