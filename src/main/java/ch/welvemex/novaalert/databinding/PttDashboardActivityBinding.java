/*
 * Wraps the root of the ptt_dashboard_activity layout. No children are looked up by ID, so binding
 * is only a null check and a cast. inflate passes the inflated root to bind, and the binding it
 * returns holds the same LinearLayout as both rootView and pttDashboardActivityContainer.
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

public final class PttDashboardActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout pttDashboardActivityContainer;

  private PttDashboardActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout pttDashboardActivityContainer) {
    this.rootView = rootView;
    this.pttDashboardActivityContainer = pttDashboardActivityContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttDashboardActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttDashboardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching goes through addView rather than the inflater. Passing attachToParent true with a
    // null parent fails there.
    View root = inflater.inflate(R.layout.ptt_dashboard_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttDashboardActivityBinding bind(@NonNull View rootView) {
    // Casting null succeeds without error, so without this check a null root would end up stored
    // in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException.
    LinearLayout pttDashboardActivityContainer = (LinearLayout) rootView;

    return new PttDashboardActivityBinding((LinearLayout) rootView,
        pttDashboardActivityContainer);
  }
}
