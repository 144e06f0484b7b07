/*
 * Binds the route_dialog_report_input_form layout: a ConstraintLayout root with an add-image
 * label, a floating action button, a divider, an image view and an EditText for the report text.
 * inflate loads the layout and hands it to bind. bind checks the five children by id in order,
 * uses the root itself as the form layout, and throws with the resource name of the first missing
 * child.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class RouteDialogReportInputFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView routeDialogReportAddImage;

  /**
   * A Material FloatingActionButton, so the layout must supply that class under this id for the
   * assignment cast to succeed.
   */
  @NonNull
  public final FloatingActionButton routeDialogReportAddImageFab;

  @NonNull
  public final View routeDialogReportDivider;

  @NonNull
  public final ImageView routeDialogReportImage;

  /**
   * Same object as rootView; it is the root, not a child found by id.
   */
  @NonNull
  public final ConstraintLayout routeDialogReportInputFormLayout;

  @NonNull
  public final EditText routeDialogReportInputText;

  private RouteDialogReportInputFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView routeDialogReportAddImage,
      @NonNull FloatingActionButton routeDialogReportAddImageFab,
      @NonNull View routeDialogReportDivider, @NonNull ImageView routeDialogReportImage,
      @NonNull ConstraintLayout routeDialogReportInputFormLayout,
      @NonNull EditText routeDialogReportInputText) {
    this.rootView = rootView;
    this.routeDialogReportAddImage = routeDialogReportAddImage;
    this.routeDialogReportAddImageFab = routeDialogReportAddImageFab;
    this.routeDialogReportDivider = routeDialogReportDivider;
    this.routeDialogReportImage = routeDialogReportImage;
    this.routeDialogReportInputFormLayout = routeDialogReportInputFormLayout;
    this.routeDialogReportInputText = routeDialogReportInputText;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteDialogReportInputFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteDialogReportInputFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so inflate itself never attaches. parent only shapes the layout
    // params until the explicit add below, which needs parent non-null.
    View root = inflater.inflate(R.layout.route_dialog_report_input_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteDialogReportInputFormBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup writes id first, so a break leaves it on that view. If only
    // route_dialog_report_image is missing, the first three checks pass and the message carries
    // that name.
    missingId: {
      id = R.id.route_dialog_report_add_image;
      TextView routeDialogReportAddImage = ViewBindings.findChildViewById(rootView, id);
      if (routeDialogReportAddImage == null) {
        break missingId;
      }

      id = R.id.route_dialog_report_add_image_fab;
      FloatingActionButton routeDialogReportAddImageFab = ViewBindings.findChildViewById(rootView, id);
      if (routeDialogReportAddImageFab == null) {
        break missingId;
      }

      id = R.id.route_dialog_report_divider;
      View routeDialogReportDivider = ViewBindings.findChildViewById(rootView, id);
      if (routeDialogReportDivider == null) {
        break missingId;
      }

      id = R.id.route_dialog_report_image;
      ImageView routeDialogReportImage = ViewBindings.findChildViewById(rootView, id);
      if (routeDialogReportImage == null) {
        break missingId;
      }

      // Taken from the root between lookups and sets no id, so a later miss still reports the
      // child's id. A root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout routeDialogReportInputFormLayout = (ConstraintLayout) rootView;

      id = R.id.route_dialog_report_input_text;
      EditText routeDialogReportInputText = ViewBindings.findChildViewById(rootView, id);
      if (routeDialogReportInputText == null) {
        break missingId;
      }

      return new RouteDialogReportInputFormBinding((ConstraintLayout) rootView,
          routeDialogReportAddImage, routeDialogReportAddImageFab, routeDialogReportDivider,
          routeDialogReportImage, routeDialogReportInputFormLayout, routeDialogReportInputText);
    }
    // getResourceName gives the full package, type and entry name of id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
