/*
 * Binds the route_activity layout, a RelativeLayout root with a progress bar, a FrameLayout for a
 * fragment and a shadow view. inflate loads the layout, optionally adds it to parent and passes
 * the root to bind. bind casts the root, then looks up the three children in order, throwing with
 * the resource name of the first one missing.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class RouteActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same object as rootView, since bind takes it from the root rather than by id.
   */
  @NonNull
  public final RelativeLayout routeActivity;

  @NonNull
  public final ProgressBar routeDetailProgressbar;

  @NonNull
  public final FrameLayout routeFragment;

  /**
   * Typed as a plain View, so any view class in the layout with this id is accepted.
   */
  @NonNull
  public final View vShadow;

  private RouteActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout routeActivity, @NonNull ProgressBar routeDetailProgressbar,
      @NonNull FrameLayout routeFragment, @NonNull View vShadow) {
    this.rootView = rootView;
    this.routeActivity = routeActivity;
    this.routeDetailProgressbar = routeDetailProgressbar;
    this.routeFragment = routeFragment;
    this.vShadow = vShadow;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.route_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Cast first, before any id is set, so a root that is not a RelativeLayout throws
      // ClassCastException here rather than the missing-view error.
      RelativeLayout routeActivity = (RelativeLayout) rootView;

      // Example: if route_fragment alone is missing, the first check passes and id becomes
      // route_fragment. The second break then fires, and the message carries that name.
      id = R.id.route_detail_progressbar;
      ProgressBar routeDetailProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (routeDetailProgressbar == null) {
        break missingId;
      }

      id = R.id.route_fragment;
      FrameLayout routeFragment = ViewBindings.findChildViewById(rootView, id);
      if (routeFragment == null) {
        break missingId;
      }

      id = R.id.v_shadow;
      View vShadow = ViewBindings.findChildViewById(rootView, id);
      if (vShadow == null) {
        break missingId;
      }

      return new RouteActivityBinding((RelativeLayout) rootView, routeActivity,
          routeDetailProgressbar, routeFragment, vShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
