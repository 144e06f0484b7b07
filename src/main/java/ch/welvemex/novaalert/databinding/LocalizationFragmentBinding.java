/*
 * Holds typed references to the views of the localization_fragment layout under a ConstraintLayout
 * root. inflate builds the layout and passes its root to bind. bind looks up eleven child views by
 * id in a fixed order and throws on the first one missing, and only then builds the binding.
 * imageView is not a child but the root itself, so imageView and getRoot() are one object.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.InHouseMapView;

public final class LocalizationFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot and also exposed as imageView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibCenterButton;

  @NonNull
  public final ImageButton ibGoToButton;

  @NonNull
  public final ImageButton ibRefreshButton;

  /**
   * Set from the cast root, not found by id, so it is the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout imageView;

  /**
   * bind assigns the view found at map_view to this InHouseMapView type, so a layout entry of an
   * unrelated class throws ClassCastException there.
   */
  @NonNull
  public final InHouseMapView mapView;

  @NonNull
  public final ProgressBar pgLocalizationProgress;

  @NonNull
  public final ProgressBar pgMapDownloadProgress;

  @NonNull
  public final TextView tvLastUpdated;

  @NonNull
  public final TextView tvLocationDescription;

  @NonNull
  public final TextView tvMapDownloadProgressText;

  @NonNull
  public final TextView tvNotSupportedText;

  @NonNull
  public final LinearLayout vNotSupported;

  /**
   * Private; bind is the only caller, and it passes views already checked to be non-null, with
   * rootView and imageView being the same reference.
   */
  private LocalizationFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibCenterButton, @NonNull ImageButton ibGoToButton,
      @NonNull ImageButton ibRefreshButton, @NonNull ConstraintLayout imageView,
      @NonNull InHouseMapView mapView, @NonNull ProgressBar pgLocalizationProgress,
      @NonNull ProgressBar pgMapDownloadProgress, @NonNull TextView tvLastUpdated,
      @NonNull TextView tvLocationDescription, @NonNull TextView tvMapDownloadProgressText,
      @NonNull TextView tvNotSupportedText, @NonNull LinearLayout vNotSupported) {
    this.rootView = rootView;
    this.ibCenterButton = ibCenterButton;
    this.ibGoToButton = ibGoToButton;
    this.ibRefreshButton = ibRefreshButton;
    this.imageView = imageView;
    this.mapView = mapView;
    this.pgLocalizationProgress = pgLocalizationProgress;
    this.pgMapDownloadProgress = pgMapDownloadProgress;
    this.tvLastUpdated = tvLastUpdated;
    this.tvLocationDescription = tvLocationDescription;
    this.tvMapDownloadProgressText = tvMapDownloadProgressText;
    this.tvNotSupportedText = tvNotSupportedText;
    this.vNotSupported = vNotSupported;
  }

  /**
   * Returns the exact view passed to bind, the same object held in imageView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no container supplies layout parameters for the root, and the
   * caller must attach it.
   */
  @NonNull
  public static LocalizationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout parameters to the inflater, and attaching is a separate
   * addView. If attachToParent is true and parent is null, it throws NullPointerException before
   * bind runs.
   */
  @NonNull
  public static LocalizationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.localization_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if the three buttons, map_view and pg_localization_progress exist but
   * pg_map_download_progress does not, the check for it breaks out of the block. id then equals
   * R.id.pg_map_download_progress and that entry is named. tv_last_updated and the four ids after
   * it are never checked.
   */
  @NonNull
  public static LocalizationFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ib_center_button;
      ImageButton ibCenterButton = ViewBindings.findChildViewById(rootView, id);
      if (ibCenterButton == null) {
        break missingId;
      }

      id = R.id.ib_go_to_button;
      ImageButton ibGoToButton = ViewBindings.findChildViewById(rootView, id);
      if (ibGoToButton == null) {
        break missingId;
      }

      id = R.id.ib_refresh_button;
      ImageButton ibRefreshButton = ViewBindings.findChildViewById(rootView, id);
      if (ibRefreshButton == null) {
        break missingId;
      }

      // No lookup here. A root that is not a ConstraintLayout throws ClassCastException, but only
      // after the three button lookups succeed.
      ConstraintLayout imageView = (ConstraintLayout) rootView;

      id = R.id.map_view;
      InHouseMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.pg_localization_progress;
      ProgressBar pgLocalizationProgress = ViewBindings.findChildViewById(rootView, id);
      if (pgLocalizationProgress == null) {
        break missingId;
      }

      id = R.id.pg_map_download_progress;
      ProgressBar pgMapDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (pgMapDownloadProgress == null) {
        break missingId;
      }

      id = R.id.tv_last_updated;
      TextView tvLastUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdated == null) {
        break missingId;
      }

      id = R.id.tv_location_description;
      TextView tvLocationDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationDescription == null) {
        break missingId;
      }

      id = R.id.tv_map_download_progress_text;
      TextView tvMapDownloadProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvMapDownloadProgressText == null) {
        break missingId;
      }

      id = R.id.tv_not_supported_text;
      TextView tvNotSupportedText = ViewBindings.findChildViewById(rootView, id);
      if (tvNotSupportedText == null) {
        break missingId;
      }

      id = R.id.v_not_supported;
      LinearLayout vNotSupported = ViewBindings.findChildViewById(rootView, id);
      if (vNotSupported == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null. The root is cast again for
      // rootView.
      return new LocalizationFragmentBinding((ConstraintLayout) rootView, ibCenterButton,
          ibGoToButton, ibRefreshButton, imageView, mapView, pgLocalizationProgress,
          pgMapDownloadProgress, tvLastUpdated, tvLocationDescription, tvMapDownloadProgressText,
          tvNotSupportedText, vNotSupported);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
