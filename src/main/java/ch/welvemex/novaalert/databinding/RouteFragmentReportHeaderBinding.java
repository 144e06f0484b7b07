/*
 * Binds the route_fragment_report_header layout, whose root is a LinearLayout, into one object
 * with a field for each required view. Callers inflate through an inflate overload or pass an
 * existing root to bind. bind finds three children by id and reuses the root itself as one of the
 * fields. A missing child stops the process with an exception that names its id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class RouteFragmentReportHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivReportImage;

  /**
   * References the same object as rootView, so changes made through llContainer also affect what
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final ConstraintLayout routeReportHolder;

  @NonNull
  public final TextView tvCheckpointName;

  private RouteFragmentReportHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivReportImage, @NonNull LinearLayout llContainer,
      @NonNull ConstraintLayout routeReportHolder, @NonNull TextView tvCheckpointName) {
    this.rootView = rootView;
    this.ivReportImage = ivReportImage;
    this.llContainer = llContainer;
    this.routeReportHolder = routeReportHolder;
    this.tvCheckpointName = tvCheckpointName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteFragmentReportHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteFragmentReportHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the layout's own root as the value passed to bind;
    // attachToParent then adds it to a parent, which must be non-null.
    View root = inflater.inflate(R.layout.route_fragment_report_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteFragmentReportHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id set to the missing view; if the image is absent, id is
    // R.id.iv_report_image and the cast below never runs.
    missingId: {
      id = R.id.iv_report_image;
      ImageView ivReportImage = ViewBindings.findChildViewById(rootView, id);
      if (ivReportImage == null) {
        break missingId;
      }

      // The container is the root layout itself.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.route_report_holder;
      ConstraintLayout routeReportHolder = ViewBindings.findChildViewById(rootView, id);
      if (routeReportHolder == null) {
        break missingId;
      }

      id = R.id.tv_checkpoint_name;
      TextView tvCheckpointName = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckpointName == null) {
        break missingId;
      }

      // rootView is cast a second time here and passed as the root, so the root and llContainer
      // arguments are the same instance.
      return new RouteFragmentReportHeaderBinding((LinearLayout) rootView, ivReportImage,
          llContainer, routeReportHolder, tvCheckpointName);
    }
    // Converts the failing id into a readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
