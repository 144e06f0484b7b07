/*
 * Exposes the views of the layout dashboard_menu_item. inflate creates the view tree and passes
 * its root to bind. bind resolves a colour card, an image, a progress bar, a progress card and a
 * text view by ID, then stores them with the root. The root RelativeLayout serves as both rootView
 * and dashboardMenuItemContainer.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class DashboardMenuItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView dashboardMenuItemColor;

  @NonNull
  public final RelativeLayout dashboardMenuItemContainer;

  @NonNull
  public final ImageView dashboardMenuItemImage;

  @NonNull
  public final ProgressBar dashboardMenuItemProgress;

  @NonNull
  public final CardView dashboardMenuItemProgressView;

  @NonNull
  public final TextView dashboardMenuItemText;

  /**
   * The two CardView and the two RelativeLayout parameters share types, so swapping a pair in
   * bind's call would compile and bind the wrong views.
   */
  private DashboardMenuItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView dashboardMenuItemColor,
      @NonNull RelativeLayout dashboardMenuItemContainer,
      @NonNull ImageView dashboardMenuItemImage,
      @NonNull ProgressBar dashboardMenuItemProgress,
      @NonNull CardView dashboardMenuItemProgressView, @NonNull TextView dashboardMenuItemText) {
    this.rootView = rootView;
    this.dashboardMenuItemColor = dashboardMenuItemColor;
    this.dashboardMenuItemContainer = dashboardMenuItemContainer;
    this.dashboardMenuItemImage = dashboardMenuItemImage;
    this.dashboardMenuItemProgress = dashboardMenuItemProgress;
    this.dashboardMenuItemProgressView = dashboardMenuItemProgressView;
    this.dashboardMenuItemText = dashboardMenuItemText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the call returns the layout root that bind expects. With attachToParent true
    // the root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dashboard_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardMenuItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.dashboard_menu_item_color;
      // A view of another class under this ID throws ClassCastException at this assignment, not
      // the missing-ID error below.
      CardView dashboardMenuItemColor = ViewBindings.findChildViewById(rootView, id);
      if (dashboardMenuItemColor == null) {
        break missingId;
      }

      // Taken from the root itself, so this step can fail only through ClassCastException and
      // never changes id.
      RelativeLayout dashboardMenuItemContainer = (RelativeLayout) rootView;

      id = R.id.dashboard_menu_item_image;
      ImageView dashboardMenuItemImage = ViewBindings.findChildViewById(rootView, id);
      if (dashboardMenuItemImage == null) {
        break missingId;
      }

      id = R.id.dashboard_menu_item_progress;
      ProgressBar dashboardMenuItemProgress = ViewBindings.findChildViewById(rootView, id);
      if (dashboardMenuItemProgress == null) {
        break missingId;
      }

      id = R.id.dashboard_menu_item_progress_view;
      CardView dashboardMenuItemProgressView = ViewBindings.findChildViewById(rootView, id);
      if (dashboardMenuItemProgressView == null) {
        break missingId;
      }

      id = R.id.dashboard_menu_item_text;
      TextView dashboardMenuItemText = ViewBindings.findChildViewById(rootView, id);
      if (dashboardMenuItemText == null) {
        break missingId;
      }

      return new DashboardMenuItemBinding((RelativeLayout) rootView, dashboardMenuItemColor,
          dashboardMenuItemContainer, dashboardMenuItemImage, dashboardMenuItemProgress,
          dashboardMenuItemProgressView, dashboardMenuItemText);
    }
    // Names whichever ID was assigned last. If dashboard_menu_item_image and
    // dashboard_menu_item_text are both absent, only the image is reported, since it is checked
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
