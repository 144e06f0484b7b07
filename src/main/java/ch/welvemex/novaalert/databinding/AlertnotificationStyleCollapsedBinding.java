/*
 * Binds the alertnotification_style_collapsed layout, a LinearLayout root holding a title and a
 * text TextView, to typed fields. inflate creates the tree and hands its root to bind. bind treats
 * the root as the notification field and looks up the two text views by id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class AlertnotificationStyleCollapsedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind casts the root into both.
   */
  @NonNull
  public final LinearLayout notification;

  @NonNull
  public final TextView notificationText;

  @NonNull
  public final TextView notificationTitle;

  private AlertnotificationStyleCollapsedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout notification, @NonNull TextView notificationText,
      @NonNull TextView notificationTitle) {
    this.rootView = rootView;
    this.notification = notification;
    this.notificationText = notificationText;
    this.notificationTitle = notificationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertnotificationStyleCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and attaches by hand, so the returned binding always wraps
   * this layout's root; parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static AlertnotificationStyleCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alertnotification_style_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertnotificationStyleCollapsedBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below, naming its id.
    int id;
    // If a lookup fails, id still holds that view's id. Example: with notification_text present
    // and notification_title missing, id ends at notification_title.
    missingId: {
      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException before any id check.
      LinearLayout notification = (LinearLayout) rootView;

      id = R.id.notification_text;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      id = R.id.notification_title;
      TextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      return new AlertnotificationStyleCollapsedBinding((LinearLayout) rootView, notification,
          notificationText, notificationTitle);
    }
    // Reached only through a break; names the missing view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
