package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;

import Y1.a_2;
import Y1.b_2;

/**
 * Has the same lookup shape as MovementGraphBinding, without the second button, the second icon
 * and the graph view.
 */
public final class FlexboxBinding implements a_2 {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final FlexboxLayout tagsLayout;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView valueView;

  private FlexboxBinding(@NonNull final LinearLayout rootView, @NonNull final Button actionButton,
      @NonNull final FlexboxLayout tagsLayout, @NonNull final ImageView iconView,
      @NonNull final LinearLayout leftLayout, @NonNull final LinearLayout rightLayout,
      @NonNull final TextView titleView, @NonNull final TextView valueView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.tagsLayout = tagsLayout;
    this.iconView = iconView;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
    this.titleView = titleView;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlexboxBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflates unattached so bind receives the new root rather than the parent.
    View root = inflater.inflate(2131492983, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When several views are missing, the order of lookups decides which one the error names.
   */
  @NonNull
  public static FlexboxBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
      id = 2131296461;
      Button actionButton = (Button) b_2.a(rootView, id);
      if (actionButton == null) {
        break missingId;
      }
      id = 2131296735;
      FlexboxLayout tagsLayout = (FlexboxLayout) b_2.a(rootView, id);
      if (tagsLayout == null) {
        break missingId;
      }
      id = 2131296837;
      ImageView iconView = (ImageView) b_2.a(rootView, id);
      if (iconView == null) {
        break missingId;
      }
      id = 2131296886;
      LinearLayout leftLayout = (LinearLayout) b_2.a(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }
      id = 2131296934;
      LinearLayout rightLayout = (LinearLayout) b_2.a(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }
      // This id is bound as titleView here but as valueView in MovementGraphBinding.
      id = 2131297461;
      TextView titleView = (TextView) b_2.a(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = 2131297529;
      TextView valueView = (TextView) b_2.a(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new FlexboxBinding((LinearLayout) rootView, actionButton, tagsLayout, iconView, leftLayout, rightLayout, titleView, valueView);
    }
    // id still holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
