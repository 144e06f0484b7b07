/*
 * Holds typed references to the views of the route_fragment_report_item layout, so callers can
 * reach them without repeated lookups. inflate builds the view tree from that layout and hands it
 * to bind, which finds each required child by id and then calls the private constructor. bind can
 * also be used on its own for a tree inflated elsewhere. Every field is final and set once, so a
 * binding stays tied to the tree it was bound to and must be rebuilt if that tree is replaced. A
 * missing child ends binding with a NullPointerException naming the missing id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class RouteFragmentReportItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView ivReportImage;

  @NonNull
  public final ImageView ivUploadConfirmImg;

  /**
   * Not looked up by id: bind assigns the root view itself here, so it always equals getRoot().
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final ProgressBar pbCurrentlyUploadingProgress;

  @NonNull
  public final ConstraintLayout routeReportHolder;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTimestamp;

  @NonNull
  public final ConstraintLayout vRepeatUpload;

  private RouteFragmentReportItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView3, @NonNull ImageView ivReportImage,
      @NonNull ImageView ivUploadConfirmImg, @NonNull LinearLayout llContainer,
      @NonNull ProgressBar pbCurrentlyUploadingProgress,
      @NonNull ConstraintLayout routeReportHolder, @NonNull TextView textView2,
      @NonNull TextView tvMessage, @NonNull TextView tvTimestamp,
      @NonNull ConstraintLayout vRepeatUpload) {
    this.rootView = rootView;
    this.imageView3 = imageView3;
    this.ivReportImage = ivReportImage;
    this.ivUploadConfirmImg = ivUploadConfirmImg;
    this.llContainer = llContainer;
    this.pbCurrentlyUploadingProgress = pbCurrentlyUploadingProgress;
    this.routeReportHolder = routeReportHolder;
    this.textView2 = textView2;
    this.tvMessage = tvMessage;
    this.tvTimestamp = tvTimestamp;
    this.vRepeatUpload = vRepeatUpload;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteFragmentReportItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteFragmentReportItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, the inflater uses parent only to build layout params for the root.
    // Attaching is done by hand below, so bind always receives the layout's own root rather than
    // the parent that inflate would return when attaching.
    View root = inflater.inflate(R.layout.route_fragment_report_item, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteFragmentReportItemBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each step writes the id it is about to look up into id before searching. A
    // break out of the block therefore leaves id naming the first missing view in the order listed
    // here; if tv_message is absent, for example, id holds R.id.tv_message when the code after the
    // block runs.
    missingId: {
      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.iv_report_image;
      ImageView ivReportImage = ViewBindings.findChildViewById(rootView, id);
      if (ivReportImage == null) {
        break missingId;
      }

      id = R.id.iv_upload_confirm_img;
      ImageView ivUploadConfirmImg = ViewBindings.findChildViewById(rootView, id);
      if (ivUploadConfirmImg == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a LinearLayout. No id lookup
      // happens here, so id keeps the previous value.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.pb_currently_uploading_progress;
      ProgressBar pbCurrentlyUploadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbCurrentlyUploadingProgress == null) {
        break missingId;
      }

      id = R.id.route_report_holder;
      ConstraintLayout routeReportHolder = ViewBindings.findChildViewById(rootView, id);
      if (routeReportHolder == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = R.id.v_repeat_upload;
      ConstraintLayout vRepeatUpload = ViewBindings.findChildViewById(rootView, id);
      if (vRepeatUpload == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view.
      return new RouteFragmentReportItemBinding((LinearLayout) rootView, imageView3, ivReportImage,
          ivUploadConfirmImg, llContainer, pbCurrentlyUploadingProgress, routeReportHolder,
          textView2, tvMessage, tvTimestamp, vRepeatUpload);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
