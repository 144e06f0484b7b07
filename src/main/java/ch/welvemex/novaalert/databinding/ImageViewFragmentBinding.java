/*
 * Holds typed references to the views of the image_view_fragment layout, so callers do not have to
 * look views up by id. inflate creates the layout from a LayoutInflater and passes its root to
 * bind. bind looks up fourteen child views by id in a fixed order and throws on the first one that
 * is absent. Only when all are found does it call the private constructor. Every view field is
 * final and set once, and imageView is the root itself rather than a child.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.InHouseMapView;

public final class ImageViewFragmentBinding implements ViewBinding {
  /**
   * Root of the bound layout. bind requires it to be a RelativeLayout, and getRoot returns it
   * unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton ibCenterButton;

  @NonNull
  public final ImageButton ibGoToLocationButton;

  @NonNull
  public final ImageButton ibLocalizationButton;

  @NonNull
  public final ImageButton ibUpdateButton;

  /**
   * Not a separate child. bind assigns the root view itself here, so this field and getRoot()
   * refer to the same object.
   */
  @NonNull
  public final RelativeLayout imageView;

  @NonNull
  public final LinearLayout imageViewTitleContainer;

  /**
   * bind assigns the view found at map_view to this InHouseMapView type, so a layout entry of an
   * unrelated class throws ClassCastException there instead of binding.
   */
  @NonNull
  public final InHouseMapView mapView;

  @NonNull
  public final ProgressBar pbMyLocationUpdateProgress;

  @NonNull
  public final ProgressBar pbUpdateProgress;

  @NonNull
  public final TextView tvMyLocationText;

  @NonNull
  public final TextView tvMyLocationUpdated;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUpdateProgressText;

  @NonNull
  public final View vAlarmLocationMarker;

  @NonNull
  public final LinearLayout vMyLocationContainer;

  /**
   * Private, so instances come only from bind. bind has already checked that every argument is
   * non-null, and the constructor stores them without further checks.
   */
  private ImageViewFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton ibCenterButton, @NonNull ImageButton ibGoToLocationButton,
      @NonNull ImageButton ibLocalizationButton, @NonNull ImageButton ibUpdateButton,
      @NonNull RelativeLayout imageView, @NonNull LinearLayout imageViewTitleContainer,
      @NonNull InHouseMapView mapView, @NonNull ProgressBar pbMyLocationUpdateProgress,
      @NonNull ProgressBar pbUpdateProgress, @NonNull TextView tvMyLocationText,
      @NonNull TextView tvMyLocationUpdated, @NonNull TextView tvTitle,
      @NonNull TextView tvUpdateProgressText, @NonNull View vAlarmLocationMarker,
      @NonNull LinearLayout vMyLocationContainer) {
    this.rootView = rootView;
    this.ibCenterButton = ibCenterButton;
    this.ibGoToLocationButton = ibGoToLocationButton;
    this.ibLocalizationButton = ibLocalizationButton;
    this.ibUpdateButton = ibUpdateButton;
    this.imageView = imageView;
    this.imageViewTitleContainer = imageViewTitleContainer;
    this.mapView = mapView;
    this.pbMyLocationUpdateProgress = pbMyLocationUpdateProgress;
    this.pbUpdateProgress = pbUpdateProgress;
    this.tvMyLocationText = tvMyLocationText;
    this.tvMyLocationUpdated = tvMyLocationUpdated;
    this.tvTitle = tvTitle;
    this.tvUpdateProgressText = tvUpdateProgressText;
    this.vAlarmLocationMarker = vAlarmLocationMarker;
    this.vMyLocationContainer = vMyLocationContainer;
  }

  /**
   * Returns the exact view that inflate created or that was passed to bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the inflater has no container to build layout parameters for the
   * root, and the caller must attach the result.
   */
  @NonNull
  public static ImageViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so the parent only supplies layout parameters, and
   * the root is added separately when asked. If attachToParent is true and parent is null, addView
   * throws NullPointerException before bind runs.
   */
  @NonNull
  public static ImageViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_view_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order and stop at the first failure. For example, if the four
   * ImageButtons exist but image_view_title_container does not, id ends as
   * R.id.image_view_title_container and that name is reported. map_view and all later ids are
   * never checked, so only one missing view appears in any message.
   */
  @NonNull
  public static ImageViewFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ib_center_button;
      ImageButton ibCenterButton = ViewBindings.findChildViewById(rootView, id);
      if (ibCenterButton == null) {
        break missingId;
      }

      id = R.id.ib_go_to_location_button;
      ImageButton ibGoToLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (ibGoToLocationButton == null) {
        break missingId;
      }

      id = R.id.ib_localization_button;
      ImageButton ibLocalizationButton = ViewBindings.findChildViewById(rootView, id);
      if (ibLocalizationButton == null) {
        break missingId;
      }

      id = R.id.ib_update_button;
      ImageButton ibUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (ibUpdateButton == null) {
        break missingId;
      }

      // No lookup here: the root itself is used. A root that is not a RelativeLayout throws
      // ClassCastException, but only after the four button lookups succeed.
      RelativeLayout imageView = (RelativeLayout) rootView;

      id = R.id.image_view_title_container;
      LinearLayout imageViewTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTitleContainer == null) {
        break missingId;
      }

      id = R.id.map_view;
      InHouseMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.pb_my_location_update_progress;
      ProgressBar pbMyLocationUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbMyLocationUpdateProgress == null) {
        break missingId;
      }

      id = R.id.pb_update_progress;
      ProgressBar pbUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbUpdateProgress == null) {
        break missingId;
      }

      id = R.id.tv_my_location_Text;
      TextView tvMyLocationText = ViewBindings.findChildViewById(rootView, id);
      if (tvMyLocationText == null) {
        break missingId;
      }

      id = R.id.tv_my_location_updated;
      TextView tvMyLocationUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvMyLocationUpdated == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_update_progress_text;
      TextView tvUpdateProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateProgressText == null) {
        break missingId;
      }

      id = R.id.v_alarm_location_marker;
      View vAlarmLocationMarker = ViewBindings.findChildViewById(rootView, id);
      if (vAlarmLocationMarker == null) {
        break missingId;
      }

      id = R.id.v_my_location_container;
      LinearLayout vMyLocationContainer = ViewBindings.findChildViewById(rootView, id);
      if (vMyLocationContainer == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null. The root is cast again for
      // rootView, which is the same object as imageView.
      return new ImageViewFragmentBinding((RelativeLayout) rootView, ibCenterButton,
          ibGoToLocationButton, ibLocalizationButton, ibUpdateButton, imageView,
          imageViewTitleContainer, mapView, pbMyLocationUpdateProgress, pbUpdateProgress,
          tvMyLocationText, tvMyLocationUpdated, tvTitle, tvUpdateProgressText,
          vAlarmLocationMarker, vMyLocationContainer);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning a partial binding, means a returned binding never holds
    // a null view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
