/*
 * Binds a LinearLayout-rooted item with three image views, a progress bar, two ConstraintLayout
 * areas and three text views; body is the root itself. inflate inflates the layout and delegates
 * to bind. bind looks up the nine children by id in a fixed order and throws a
 * NullPointerException naming the first one missing. It builds the binding only after all nine are
 * found, so every field of a returned instance is non-null.
 */
package app.ui.binding;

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

public final class ItemProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final ImageView thumbnail;

  /**
   * Same object as rootView, not a child found by id.
   */
  @NonNull
  public final LinearLayout body;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ConstraintLayout overlay;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ConstraintLayout actionRow;

  /**
   * Called only from bind once all nine lookups have returned non-null views.
   */
  private ItemProgressBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull ImageView badge, @NonNull ImageView thumbnail,
      @NonNull LinearLayout body, @NonNull ProgressBar progress,
      @NonNull ConstraintLayout overlay, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView footerText,
      @NonNull ConstraintLayout actionRow) {
    this.rootView = rootView;
    this.icon = icon;
    this.badge = badge;
    this.thumbnail = thumbnail;
    this.body = body;
    this.progress = progress;
    this.overlay = overlay;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
    this.actionRow = actionRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent serves only to build layout params during inflation; attachment happens next when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(2131493112, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProgressBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Each break carries the failed id to the throw. For example, if icon, badge and thumbnail are
    // found but progress is null, the message names the fourth id.
    missingId: {
      id = 2131296800;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131296849;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = 2131296855;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so id is not updated and this step cannot break out.
      // The cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout body = (LinearLayout) rootView;

      id = 2131297094;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = 2131297209;
      ConstraintLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = 2131297361;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297485;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131297538;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131297581;
      ConstraintLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      // rootView and body receive the same object here.
      return new ItemProgressBinding((LinearLayout) rootView, icon, badge, thumbnail, body,
          progress, overlay, titleText, subtitleText, footerText, actionRow);
    }
    // Names the failed id via the root's resources so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
