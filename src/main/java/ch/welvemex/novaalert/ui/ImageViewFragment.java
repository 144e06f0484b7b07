/*
 * Shows an attachment image in a zoomable tiled view and positions it according to the
 * attachment's data. A controller is created in onResume and cleared in onPause, and it reports
 * through the CameraView callbacks. Those callbacks store the attachment or the downloaded file
 * and post all view work to handler. updateView then picks one of three modes: an in-house map
 * with the alarm marker, an image centred on a parsed point, or the whole image. The localization
 * button either refreshes the user's position or zooms to it, and localization results are written
 * into the title and map.
 */
package ch.welvemex.novaalert.ui;

import ch.welvemex.novaalert.databinding.ImageViewFragmentBinding;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.ImageViewController;
import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.alarm.CameraView;

import java.io.File;

import app.media.LocalizationHelper;
import app.media.ResultFuture;

import app.diagnostics.Timing2;
import app.diagnostics.UITrack;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

import connection.PositionReading;

import ch.welvemex.mobile.domain.Attachment;

public class ImageViewFragment extends BaseFragment implements CameraView {
  private static final Logger2 LOG = LoggerFactory2.getLogger(ImageViewFragment.class);

  private ImageViewFragmentBinding binding;

  private ImageViewController controller;

  /**
   * The three fields below can be set by newInstance, and any matching "file", "serverguid" or
   * "attachment_id" argument read in onCreateView overrides them.
   */
  private String filePath;
  private String serverGuid;
  private String attachmentId;

  /**
   * Stays null until the controller calls setAttachment or updateFinished; while it is null,
   * updateView shows the file as a plain image.
   */
  private Attachment attachment;
  /**
   * Parsed from getImageCenterTo and never reset, so a point from an earlier updateView stays in
   * use when the string is later empty or invalid.
   */
  private android.graphics.Point point;
  /**
   * -1 means no size was given; zoomToPoint then keeps scale 1, because -1 never exceeds the
   * screen width.
   */
  private int zoom = -1;

  public static ImageViewFragment newInstance(String filePath, String serverGuid, String attachmentId) {
    ImageViewFragment fragment = new ImageViewFragment();
    fragment.serverGuid = serverGuid;
    fragment.attachmentId = attachmentId;
    fragment.filePath = filePath;
    return fragment;
  }

  /**
   * If the map has an own address, it first tries zoomToHighlighted. Only when that returns false
   * does it ask through a dialog, and on confirmation it switches to another screen.
   */
  private void fetchLocation() {
    if (!isViewAvailable()) return;
    if (!binding.mapView.hasOwnAddress()) {
      return;
    }

    if (binding.mapView.zoomToHighlighted()) {
      return;
    }

    createSubItem(stringResources.myLocationDialogText(), stringResources.myLocationDialogButton(), stringResources.getCancel())
        .addSuccessCallback(new ResultFuture.Callback() {
          @Override
          public void onResult(Object result) {
            if (!isViewAvailable()) return;
            showScreen(2131296631);
          }
        });

  }

  /**
   * Sets the title only when the map has a name. The marker comes from
   * attachment.getInHouseMapPosition(), not from the parameter, so attachment must be non-null.
   */
  private void showMapPosition(AlarmAttachmentProtocolUtils.InHouseMapPosition point) {
    if (!StringUtils.isNullOrEmpty(point.MapName)) {
      binding.tvTitle.setText(point.LocationDescription + "\n" + stringResources.mapLabel() + ": " + point.MapName);
    }
    binding.mapView.setLocalization(point, "");
    binding.mapView.setImage(ImageSource.uri(filePath).tilingEnabled());
    binding.mapView.setOrientation(SubsamplingScaleImageView.ORIENTATION_0);
    binding.mapView.zoomToPosition(attachment.getInHouseMapPosition());
  }

  /**
   * Requires attachment.getInHouseMapPosition() to be non-null, because both the title comparison
   * and setLocalization dereference it.
   */
  private void showAttachmentInfo(final PositionReading location, final LocalizationHelper.LocalizationCallback localizationCallback) {
    if (!isViewAvailable()) return;

    binding.pbMyLocationUpdateProgress.setVisibility(View.GONE);
    String address = location.getRaw();
    if (StringUtils.isNullOrEmpty(address)) return;

    String title = stringResources.locationLabel(location.getLabel());
    final String newTitle;

    String tag;
    if (null != location.getMapPosition()) {
      tag = location.getMapPosition().MapName;
    } else {
      tag = "";
    }
    // the map name is only appended when the location lies on another map
    if ((StringUtils.isNullOrEmpty(tag) || attachment.getInHouseMapPosition().MapName.equals(tag))) {
      newTitle = title;
    } else {
      newTitle = title + "\n" + stringResources.mapLabel() + ": " + tag;
    }
    binding.tvMyLocationText.setText(newTitle);

    binding.ibLocalizationButton.setVisibility(View.VISIBLE);
    binding.vMyLocationContainer.setVisibility(View.VISIBLE);
    binding.tvMyLocationUpdated.setVisibility(View.VISIBLE);

    // An unchanged address returns here, so the map is not redrawn and localizationCallback is not
    // invoked.
    if (binding.mapView.hasOwnAddress()) {
      if (binding.mapView.getOwnAddress().equals(address)) {
        return;
      }
    }
    binding.mapView.setLocalization(attachment.getInHouseMapPosition(), address);
    binding.mapView.invalidate();

    if (null != localizationCallback) {
      localizationCallback.onResult(location, true, false);
    }
  }

  private void hideLoading() {
    if (!isViewAvailable()) return;
    // Used when localization is not supported, so the button that starts it is removed.
    binding.ibLocalizationButton.setVisibility(View.GONE);
  }

  private void showLoading() {
    if (!isViewAvailable()) return;
    binding.pbMyLocationUpdateProgress.setVisibility(View.VISIBLE);
  }

  private void showConnectionError() {
    if (!isViewAvailable()) return;
    binding.pbMyLocationUpdateProgress.setVisibility(View.GONE);
    showMessage(stringResources.locationError());
  }

  private void showUpdating() {
    if (!isViewAvailable()) return;
    binding.mapView.setVisibility(View.GONE);
    binding.pbUpdateProgress.setVisibility(View.VISIBLE);

    binding.tvUpdateProgressText.setVisibility(View.VISIBLE);
  }

  private void setUpdatePercent(int percent) {
    if (!isViewAvailable()) return;
    binding.tvUpdateProgressText.setText(percent + "%");
  }

  /**
   * Checks binding directly instead of isViewAvailable and also needs controller, which is null
   * between onPause and onResume.
   */
  private void updateRemainingTime() {
    if (null == binding || controller == null || !controller.hasLocalization()) return;
    long dt = controller.getLocationTimestamp();
    // Elapsed value since the location timestamp, divided by 1000 and truncated to int for
    // formatDuration.
    dt = Timing2.nanoTime() - dt;
    dt /= 1000L;
    binding.tvMyLocationUpdated.setText(stringResources.formatDuration((int) dt));
  }

  private void finishUpdate() {
    if (!isViewAvailable()) return;
    binding.pbUpdateProgress.setVisibility(View.GONE);
    binding.tvUpdateProgressText.setVisibility(View.GONE);
    binding.tvUpdateProgressText.setText("");
    // Re-running updateView makes mapView visible again after showUpdating hid it, and it reloads
    // from the new filePath.
    updateView();
  }

  private void showUpdateFailure() {
    if (!isViewAvailable()) return;
    showMessage("Update failed!");
    binding.pbUpdateProgress.setVisibility(View.GONE);
    binding.tvUpdateProgressText.setVisibility(View.GONE);
    binding.tvUpdateProgressText.setText("");
    updateView();
  }

  private void showImageFromFile() {
    // Without a path there is nothing to load, so the view keeps whatever it showed before.
    if (StringUtils.isNullOrEmpty(filePath)) return;

    // CENTER_INSIDE lets the smallest zoom fit the whole image on screen.
    binding.mapView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);

    binding.mapView.setOrientation(SubsamplingScaleImageView.ORIENTATION_0);

    binding.mapView.setImage(ImageSource.uri(filePath).tilingEnabled());
  }

  private void updateView() {
    // Any exception, including one from a null binding, is caught here and recorded in Crashlytics
    // instead of ending the app.
    try {
      binding.mapView.setVisibility(View.VISIBLE);
      if (attachment == null) {
        showImageFromFile();
        return;
      }

      String title = attachment.getTitle();
      if (StringUtils.isNullOrEmpty(title)) {
        title = attachment.getTitle();
      }
      binding.tvTitle.setText(title);

      // A cache time of 0 offers a manual download; the result arrives later through
      // updateFinished or updateFailed.
      if (attachment.getCacheTime() == 0) {
        binding.ibUpdateButton.setVisibility(View.VISIBLE);
        binding.ibUpdateButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            UITrack.logUserAction("ImageView.updateAttachment");
            if (!isViewAvailable()) {
              return;
            }
            controller.downloadAttachment();
          }
        });
      }

      if (attachment.getInHouseMapPosition() != null
          ) {
        binding.vAlarmLocationMarker.setVisibility(View.VISIBLE);
        binding.ibGoToLocationButton.setVisibility(View.VISIBLE);

        // When localization is enabled but showing my location is off, the button's visibility is
        // left as it was.
        if (!appConfig.isLocalizationEnabled()) {
          binding.ibLocalizationButton.setVisibility(View.GONE);
        } else if (appConfig.isShowMyLocation()) {
          binding.ibLocalizationButton.setVisibility(View.VISIBLE);
        }

        binding.ibCenterButton.setVisibility(View.VISIBLE);
        showMapPosition(attachment.getInHouseMapPosition());
        // Map mode ends here, so getImageCenterTo is ignored for attachments with an in-house
        // position.
        return;
      }

      if (!StringUtils.isNullOrEmpty(attachment.getImageCenterTo())) {
        // format: "x;y" or "x;y;size"
        String zoomTo = attachment.getImageCenterTo();
        try {
          String[] parts = StringUtils.split(zoomTo, ";");
          // Example: "120;80;50" gives point (120,80) and zoom 100. "120;80" leaves zoom at its
          // previous value. If the third number fails to parse, point is already set but zoom is
          // unchanged.
          point = new android.graphics.Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
          if (parts.length == 3) {
            zoom = 2 * Integer.parseInt(parts[2]);
          }
        } catch (Exception e) {
          FirebaseCrashlytics.getInstance().log("ZoomImage: Invalid point format + '" + zoomTo + "'");
          FirebaseCrashlytics.getInstance().recordException(e);
        }
      }

      if (point != null) {
        binding.ibGoToLocationButton.setVisibility(View.VISIBLE);
        binding.vAlarmLocationMarker.setVisibility(View.VISIBLE);
        binding.ibCenterButton.setVisibility(View.VISIBLE);
        zoomToPoint(point.x, point.y, zoom);
      } else {
        showImageFromFile();
      }
    } catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().log("ZoomImage: ZoomImage Failed");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  /**
   * The third argument receives zoom, not a measured width, and is compared with the screen width
   * in dp to choose the scale.
   */
  private void zoomToPoint(int x, final int y, int imageWidth) {
    Uri uri = Uri.parse(filePath);

    if (null == uri) {
      LOG.error("ZoomToPoint failed - can not parse '" + filePath + "'");
      return;
    }

    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

    // screen width in dp
    float dh = dm.densityDpi / 160f;
    float width = Resources.getSystem().getDisplayMetrics().widthPixels / dh;

    float scale = 1;

    if (imageWidth > width) {
      scale = width / imageWidth;
    }

    // The state centres the view on (x, y) in image coordinates at the chosen scale.
    ImageViewState imageViewState = new ImageViewState(scale, new PointF(x, y), SubsamplingScaleImageView.ORIENTATION_0);

    // Passing the state with the image applies it once the image has loaded.
    binding.mapView.setImage(ImageSource.uri(filePath).tilingEnabled(), imageViewState);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = ImageViewFragmentBinding.inflate(inflater, container, false);

    // Arguments are read after the binding is inflated and replace any values set by newInstance.
    Bundle args = getArguments();

    if (null != args) {
      if (args.containsKey("file")) {
        filePath = getArguments().getString("file");
      }

      if (args.containsKey("serverguid")) {
        serverGuid = getArguments().getString("serverguid");
      }

      if (args.containsKey("attachment_id")) {
        attachmentId = getArguments().getString("attachment_id");
      }
    }

    // Location widgets stay hidden until a localization result arrives in showAttachmentInfo.
    binding.vMyLocationContainer.setVisibility(View.GONE);
    binding.vAlarmLocationMarker.setVisibility(View.GONE);
    binding.tvMyLocationUpdated.setVisibility(View.GONE);

    binding.ibGoToLocationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isViewAvailable()) {
          return;
        }
        UITrack.logUserAction("ImageView.gotoLocation");
        // The in-house map position takes precedence; the parsed point is only a fallback.
        if (attachment != null && attachment.getInHouseMapPosition() != null) {
          binding.mapView.zoomToPosition(attachment.getInHouseMapPosition());
          return;
        } else if (point != null) {
          zoomToPoint(point.x, point.y, zoom);
        }
      }
    });

    binding.ibCenterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isViewAvailable()) {
          return;
        }
        UITrack.logUserAction("ImageView.centerLocation");
        binding.mapView.resetScaleAndCenter();
      }
    });

    binding.mapView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
      @Override
      public void onImageLoaded() {
        if (!isViewAvailable()) return;
        // Clears the spinner that showUpdating started once the new image has loaded.
        binding.pbUpdateProgress.setVisibility(View.GONE);
      }
    });

    binding.ibLocalizationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UITrack.logUserAction("ImageView.goToMyLocation");
        if (!isViewAvailable()) return;
        // Without an own address the position is refreshed first. The refresh callback ignores its
        // arguments and only posts fetchLocation, which reads the address now stored on the map.
        if (!binding.mapView.hasOwnAddress()) {
          controller.refreshLocation(new LocalizationHelper.LocalizationCallback() {
            @Override
            public void onResult(PositionReading location, boolean hasLocation, boolean ignoreTime) {
              handler.post(() -> onLocationRefreshed());
            }

            private void onLocationRefreshed() {
              fetchLocation();
            }
          });
        } else {
          fetchLocation();
        }
      }
    });

    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared so that later posted callbacks find no view: updateRemainingTime checks binding
    // directly, and the other callbacks check isViewAvailable.
    binding = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    // getServiceController returns null from now until onResume creates a new controller.
    controller = null;
  }

  @Override
  public void onResume() {
    // The guid and id are passed on only when both are present; otherwise the controller is
    // created without attachment parameters.
    if (serverGuid != null && attachmentId != null) {
      controller = (ImageViewController) createController(ImageViewController.class, CameraView.class, this, (Object) serverGuid, (Object) attachmentId);
    } else {
      controller = (ImageViewController) createController(ImageViewController.class, CameraView.class, this);
    }
    // The controller is created before the base onResume runs.
    super.onResume();
  }

  @Override
  public void startUpdating() {
    LOG.debug("AttachmentView: Start updating attachment");
    // As in the other CameraView callbacks, view changes are posted to handler rather than made in
    // the callback itself.
    handler.post(this::showUpdating);
  }

  @Override
  public void updateProgressChanged(final int percent) {
    handler.post(() -> setUpdatePercent(percent));
  }

  @Override
  public void setAttachment(Attachment attachment) {
    // Unlike the other callbacks, this one calls updateView directly instead of posting it.
    this.attachment = attachment;
    if (null != attachment && attachment.getInHouseMapPosition() != null) {
      // The elapsed-time label is only scheduled for attachments with an in-house map position,
      // since only those show location data.
      scheduleTask(1000, this::updateRemainingTime);
    }
    updateView();
  }

  @Override
  public BackgroundServiceController getServiceController() {
    return controller;
  }

  @Override
  public void updateFinished(Attachment alertAttachment, final File file) {
    LOG.debug("AttachmentView: Attachment successfully updated");
    attachment = alertAttachment;
    // Stored as a URI string, so both ImageSource.uri and Uri.parse in zoomToPoint can use it.
    filePath = Uri.fromFile(file).toString();
    handler.post(this::finishUpdate);
  }

  @Override
  public void onLocalizationNotSupported() {
    handler.post(this::hideLoading);
  }

  @Override
  public void onLocalizationFailed() {
    handler.post(this::showConnectionError);
  }

  @Override
  public void onLocalizationFinished(final PositionReading location, final LocalizationHelper.LocalizationCallback localizationCallback) {
    handler.post(() -> showAttachmentInfo(location, localizationCallback));
  }

  @Override
  public void onLocalizationStart() {
    handler.post(this::showLoading);

  }

  @Override
  public void updateFailed(String errorMessage) {
    // The error text only goes to the log; the user sees the fixed message from showUpdateFailure.
    LOG.error("AttachmentView: Failed to update attachment! " + errorMessage);
    handler.post(this::showUpdateFailure);
  }
}
