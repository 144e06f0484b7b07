/*
 * Binds one row of the history_list_item layout, giving typed access to its images, text fields,
 * color and spacing containers, and an indentation view. A row is built either by inflate, which
 * inflates the layout detached and then optionally adds it to a parent, or by bind on an existing
 * view. bind resolves each required child by ID in turn. The first missing one aborts with a
 * NullPointerException that names it. Only when all are found does bind construct the binding,
 * with the root cast to LinearLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * Shares several ID names with the detail-screen binding, such as iv_alert_image and tv_subject,
 * but looks them up only inside its own root, so the two sets of views stay separate.
 */
public final class HistoryListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAlertImage;

  @NonNull
  public final ImageView ivAttachmentStatus;

  @NonNull
  public final ImageView ivInteractiveStatus;

  @NonNull
  public final ImageView ivReportIcon;

  @NonNull
  public final ImageView ivSimpleStatus;

  @NonNull
  public final LinearLayout llAlertColor;

  @NonNull
  public final LinearLayout llSpaceBetween;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvSubject;

  @NonNull
  public final TextView tvTimestamp;

  @NonNull
  public final TextView tvTimestamp2;

  @NonNull
  public final TextView tvTriggeredBy;

  /**
   * Held as a plain View, so bind accepts a view of any type at v_indentation; only its presence
   * is checked.
   */
  @NonNull
  public final View vIndentation;

  /**
   * Private, so instances come only from bind after every argument has passed its null check.
   */
  private HistoryListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAlertImage,
      @NonNull ImageView ivAttachmentStatus, @NonNull ImageView ivInteractiveStatus,
      @NonNull ImageView ivReportIcon, @NonNull ImageView ivSimpleStatus,
      @NonNull LinearLayout llAlertColor, @NonNull LinearLayout llSpaceBetween,
      @NonNull TextView tvMessage, @NonNull TextView tvSubject, @NonNull TextView tvTimestamp,
      @NonNull TextView tvTimestamp2, @NonNull TextView tvTriggeredBy, @NonNull View vIndentation) {
    this.rootView = rootView;
    this.ivAlertImage = ivAlertImage;
    this.ivAttachmentStatus = ivAttachmentStatus;
    this.ivInteractiveStatus = ivInteractiveStatus;
    this.ivReportIcon = ivReportIcon;
    this.ivSimpleStatus = ivSimpleStatus;
    this.llAlertColor = llAlertColor;
    this.llSpaceBetween = llSpaceBetween;
    this.tvMessage = tvMessage;
    this.tvSubject = tvSubject;
    this.tvTimestamp = tvTimestamp;
    this.tvTimestamp2 = tvTimestamp2;
    this.tvTriggeredBy = tvTriggeredBy;
    this.vIndentation = vIndentation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the row's own root, which bind needs. Passing
    // parent still lets the root's layout params be created for that parent's type.
    View root = inflater.inflate(R.layout.history_list_item, parent, false);
    // Needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryListItemBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up so the failure path after the block can report it.
    int id;
    // Each lookup below breaks out on null; reaching the return means all thirteen children exist.
    missingId: {
      id = R.id.iv_alert_image;
      ImageView ivAlertImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAlertImage == null) {
        break missingId;
      }

      id = R.id.iv_attachment_status;
      ImageView ivAttachmentStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentStatus == null) {
        break missingId;
      }

      id = R.id.iv_interactive_status;
      ImageView ivInteractiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivInteractiveStatus == null) {
        break missingId;
      }

      id = R.id.iv_report_icon;
      ImageView ivReportIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivReportIcon == null) {
        break missingId;
      }

      id = R.id.iv_simple_status;
      ImageView ivSimpleStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivSimpleStatus == null) {
        break missingId;
      }

      id = R.id.ll_alert_color;
      LinearLayout llAlertColor = ViewBindings.findChildViewById(rootView, id);
      if (llAlertColor == null) {
        break missingId;
      }

      id = R.id.ll_space_between;
      LinearLayout llSpaceBetween = ViewBindings.findChildViewById(rootView, id);
      if (llSpaceBetween == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_subject;
      TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = R.id.tv_timestamp_2;
      TextView tvTimestamp2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp2 == null) {
        break missingId;
      }

      id = R.id.tv_triggered_by;
      TextView tvTriggeredBy = ViewBindings.findChildViewById(rootView, id);
      if (tvTriggeredBy == null) {
        break missingId;
      }

      id = R.id.v_indentation;
      View vIndentation = ViewBindings.findChildViewById(rootView, id);
      if (vIndentation == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a LinearLayout throws ClassCastException
      // only after every child lookup has succeeded.
      return new HistoryListItemBinding((LinearLayout) rootView, ivAlertImage, ivAttachmentStatus,
          ivInteractiveStatus, ivReportIcon, ivSimpleStatus, llAlertColor, llSpaceBetween,
          tvMessage, tvSubject, tvTimestamp, tvTimestamp2, tvTriggeredBy, vIndentation);
    }
    // Reached only through a break. For example, a layout without tv_message leaves id at
    // R.id.tv_message, and the exception message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
