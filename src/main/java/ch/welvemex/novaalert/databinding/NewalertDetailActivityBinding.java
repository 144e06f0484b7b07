/*
 * Binds the newalert_detail_activity layout, whose LinearLayout root also serves as the new-alert
 * container, so no child lookup is needed. inflate reads the layout and defers to bind, which only
 * checks the root for null and casts it.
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

public final class NewalertDetailActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, since bind passes the cast root for both.
   */
  @NonNull
  public final LinearLayout newAlertContainer;

  private NewalertDetailActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout newAlertContainer) {
    this.rootView = rootView;
    this.newAlertContainer = newAlertContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewalertDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewalertDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.newalert_detail_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewalertDetailActivityBinding bind(@NonNull View rootView) {
    // The check is explicit because @NonNull is not enforced at runtime; the message names the
    // parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout newAlertContainer = (LinearLayout) rootView;

    return new NewalertDetailActivityBinding((LinearLayout) rootView, newAlertContainer);
  }
}
