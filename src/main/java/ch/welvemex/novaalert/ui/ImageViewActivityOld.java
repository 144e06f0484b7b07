/*
 * Shows an image file named in the launching intent, optionally zoomed onto a marked point.
 * onCreate and onNewIntent both run updateImageView, which reads the intent extras, sets the
 * title, and derives the shared coordinates and diameter fields from an inHousePosition or
 * imageCenter extra. When a point is found, zoomToPoint loads the image centered on it, scaled
 * down if the diameter is wider than the screen width in dp. The center button repeats that zoom
 * from the stored fields. Without a point the image is shown whole and centered, and exceptions in
 * updateImageView are printed and recorded to Crashlytics rather than thrown.
 */
package ch.welvemex.novaalert.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.novaalert.R;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ImageViewActivityOld extends Activity
{
  private static final Logger log = LoggerFactory.getLogger(ImageViewActivityOld.class);

  private InHouseMapView imageView;
  private String imageUri;
  /**
   * Point to zoom to, passed as the center of the ImageViewState; null means the whole image is
   * shown instead.
   */
  private Point coordinates;
  /**
   * Twice the received radius, or -1 for none; -1 never exceeds the screen width, so it always
   * gives scale 1 in zoomToPoint.
   */
  private int diameter = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.image_view_fragment);

    updateImageView();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // The stored intent is replaced so updateImageView, which reads getIntent(), sees the new
    // extras rather than the first ones.
    setIntent(intent);
    updateImageView();
  }

  private void zoomToPoint(int x, int y, int diameter)
  {
    Uri myUri = Uri.parse(imageUri);
    if (myUri == null)
    {
      log.error("ZoomToPoint failed - can not parse '" + imageUri + "'");
      return;
    }
    DisplayMetrics displayMetrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    // Density comes from the window's display, while the pixel width comes from the system
    // resources' metrics.
    int dens = displayMetrics.densityDpi;
    int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
    // Converts the pixel width to dp: for example 1080 pixels at 480 dpi gives 1080 / 3 = 360 dp,
    // so a diameter of 720 yields scale 360 / 720 = 0.5.
    float dp = widthPixels / (dens / 160f);
    float screenShowDp = dp;

    float scale = 1f;

    // shrink so that the whole marked area fits on screen
    if (diameter > screenShowDp)
    {
      scale = screenShowDp / (float)diameter;
    }

    // The tiled image is loaded with a preset state of the computed scale, centered on (x, y),
    // orientation 0.
    imageView.setImage(ImageSource.uri(imageUri).tilingEnabled(), new ImageViewState(scale, new PointF(x, y), 0));
  }

  private void updateImageView()
  {
    try
    {
      final View locationContainer = findViewById(R.id.v_my_location_container);
      final View titleContainer = findViewById(R.id.image_view_title_container);
      final ProgressBar progressbar = findViewById(R.id.pb_update_progress);
      final ImageButton ibCenter = findViewById(R.id.ib_go_to_location_button);

      // Listeners are set again on every update; the click reads coordinates and diameter at click
      // time, so it follows the latest intent.
      ibCenter.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          UITrack.trackUserAction("ImageView.gotoLocation");
          if (coordinates != null)
          {
            zoomToPoint(coordinates.x, coordinates.y, diameter);
          }
        }
      });

      imageView = findViewById(R.id.map_view);
      // The progress bar is hidden only once the view reports the image as loaded.
      imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener()
      {
        @Override
        public void onImageLoaded()
        {
          progressbar.setVisibility(View.GONE);
        }
      });

      TextView tvTitle = findViewById(R.id.tv_title);

      Bundle extras = getIntent().getExtras();
      // With no extras the method stops before any image is set.
      if (extras == null)
      {
        log.error("Initialization of ImageView went wrong!");
        return;
      }

      String title = extras.getString("title");
      String locationDescription;
      // A non-empty location_description replaces the title; an empty or null one leaves the title
      // extra in place.
      if (extras.containsKey("location_description"))
      {
        locationDescription = extras.getString("location_description");
        if (!StringUtilities.isNullOrEmpty(locationDescription))
        {
          title = locationDescription;
        }
      }
      // When no title remains, both the title and the location containers are hidden.
      if (!StringUtilities.isNullOrEmpty(title))
      {
        tvTitle.setText(title);
      }
      else
      {
        titleContainer.setVisibility(View.GONE);
        locationContainer.setVisibility(View.GONE);
      }
      setTitle(title);

      imageUri = extras.getString("file");

      if (extras.containsKey("isUpdateAllowed"))
      {
        final ImageButton ibUpdateButton = findViewById(R.id.ib_update_button);
        ibUpdateButton.setVisibility(View.GONE);
        ((ImageButton)ibUpdateButton).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {

          }
        });
      }

      // The inHousePosition key wins over imageCenter, even when its value is empty. coordinates
      // and diameter are reset first, so values from an earlier intent do not carry over when the
      // new one sets none.
      coordinates = null;
      diameter = -1;
      if (extras.containsKey("inHousePosition"))
      {
        String raw = extras.getString("inHousePosition");
        if (!StringUtilities.isNullOrEmpty(raw))
        {
          handleInHouseMapPosition(AlarmAttachmentProtocolUtils.InHouseMapPosition.fromString(raw));
        }
      }
      else if (extras.containsKey("imageCenter"))
      {
        String unsureWhatThisIs = extras.getString("imageCenter");
        if (!StringUtilities.isNullOrEmpty(unsureWhatThisIs))
        {
          try
          {
            // The expected format is "x;y" or "x;y;radius", and the radius is doubled. For
            // example, "120;80;15" gives point (120, 80) with diameter 30. If the third field
            // fails to parse, the point is kept and the diameter stays -1.
            String[] xpos = StringUtilities.split(unsureWhatThisIs, ";");
            this.coordinates = new Point(Integer.parseInt(xpos[0]), Integer.parseInt(xpos[1]));
            if (xpos.length == 3)
            {
              diameter = Integer.parseInt(xpos[2]) * 2;
            }

          }
          catch (Exception e)
          {
            FirebaseCrashlytics.getInstance().log("ZoomImage: Invalid point format + '" + unsureWhatThisIs + "'");
            FirebaseCrashlytics.getInstance().recordException(e);
          }
        }
      }

      // check if has coordinates
      if (coordinates != null)
      {
        ibCenter.setVisibility(View.VISIBLE);
        zoomToPoint(coordinates.x, coordinates.y, diameter);
      }
      else
      {
        // without location it should just center
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_0);
        imageView.setImage(ImageSource.uri(imageUri).tilingEnabled());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().log("ZoomImage: ZoomImage Failed");
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  private void handleInHouseMapPosition(AlarmAttachmentProtocolUtils.InHouseMapPosition map)
  {
    // A null position leaves coordinates null, so the whole image is shown centered.
    if (map == null) return;

    this.coordinates = new Point(map.PosX, map.PosY);
    // A radius of 15 gives a diameter of 30, the same doubling as the imageCenter path.
    this.diameter = map.PosRadius * 2;
    // The view also receives the position itself, with an empty string as the second argument.
    imageView.setInHouseMapPosition(map, "");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Events are tagged with the simple class name, for example "resume-activity
    // ImageViewActivityOld".
    UITrack.trackNavigateApp("resume-activity " + this.getClass().getSimpleName());
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    UITrack.trackNavigateApp("pause-activity " + this.getClass().getSimpleName());
  }
}
