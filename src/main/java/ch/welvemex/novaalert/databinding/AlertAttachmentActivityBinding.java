/*
 * View binding for the alert attachment layout, a LinearLayout root holding an inner LinearLayout
 * for attachments and an OK button. bind looks them up in that order and throws with the name of
 * the first missing ID, so a built binding always holds both views.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class AlertAttachmentActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field keeps the layout's own spelling of the ID, alert_attachement_view, so renaming the
   * ID in the layout changes this field name too.
   */
  @NonNull
  public final LinearLayout alertAttachementView;

  @NonNull
  public final Button alertAttachmentOkButton;

  /**
   * Private, so instances come only from bind, after both views have been found.
   */
  private AlertAttachmentActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout alertAttachementView, @NonNull Button alertAttachmentOkButton) {
    this.rootView = rootView;
    this.alertAttachementView = alertAttachementView;
    this.alertAttachmentOkButton = alertAttachmentOkButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertAttachmentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertAttachmentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added by hand, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.alert_attachment_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertAttachmentActivityBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // If the attachment container is missing, id stays R.id.alert_attachement_view at the break,
      // the button is never looked up, and the message names that ID.
      id = R.id.alert_attachement_view;
      LinearLayout alertAttachementView = ViewBindings.findChildViewById(rootView, id);
      if (alertAttachementView == null) {
        break missingId;
      }

      id = R.id.alert_attachment_ok_button;
      Button alertAttachmentOkButton = ViewBindings.findChildViewById(rootView, id);
      if (alertAttachmentOkButton == null) {
        break missingId;
      }

      // The cast of the root throws ClassCastException if the layout root is not a LinearLayout.
      return new AlertAttachmentActivityBinding((LinearLayout) rootView, alertAttachementView,
          alertAttachmentOkButton);
    }
    // getResourceName gives the full package:id/entry name of the ID held at the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
