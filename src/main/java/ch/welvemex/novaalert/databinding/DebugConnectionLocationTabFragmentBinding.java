/*
 * Binds the debug_connection_location_tab_fragment layout: a LinearLayout root with a list layout
 * for visible beacons and three TextViews for GPS accuracy, position and source. inflate creates
 * the root and passes it to bind, which checks the four children in turn and returns a binding
 * only if all are present; otherwise it throws naming the first missing ID.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class DebugConnectionLocationTabFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llVisibleBeacons;

  @NonNull
  public final TextView tvGpsAccuracy;

  @NonNull
  public final TextView tvGpsPosition;

  @NonNull
  public final TextView tvGpsSource;

  /**
   * Reachable only through bind, so every argument has passed a null check.
   */
  private DebugConnectionLocationTabFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llVisibleBeacons, @NonNull TextView tvGpsAccuracy,
      @NonNull TextView tvGpsPosition, @NonNull TextView tvGpsSource) {
    this.rootView = rootView;
    this.llVisibleBeacons = llVisibleBeacons;
    this.tvGpsAccuracy = tvGpsAccuracy;
    this.tvGpsPosition = tvGpsPosition;
    this.tvGpsSource = tvGpsSource;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugConnectionLocationTabFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugConnectionLocationTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater, so parent serves only as the LayoutParams
    // source.
    View root = inflater.inflate(R.layout.debug_connection_location_tab_fragment, parent, false);
    // A true attachToParent with a null parent makes addView throw; the root is attached before
    // bind can fail.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugConnectionLocationTabFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    // On a break, id holds the ID whose lookup returned null, e.g. R.id.tv_gps_position if that
    // view is absent.
    missingId: {
      id = R.id.ll_visible_beacons;
      LinearLayout llVisibleBeacons = ViewBindings.findChildViewById(rootView, id);
      if (llVisibleBeacons == null) {
        break missingId;
      }

      id = R.id.tv_gps_accuracy;
      TextView tvGpsAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsAccuracy == null) {
        break missingId;
      }

      id = R.id.tv_gps_position;
      TextView tvGpsPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsPosition == null) {
        break missingId;
      }

      id = R.id.tv_gps_source;
      TextView tvGpsSource = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsSource == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new DebugConnectionLocationTabFragmentBinding((LinearLayout) rootView, llVisibleBeacons,
          tvGpsAccuracy, tvGpsPosition, tvGpsSource);
    }
    // The failing ID is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
