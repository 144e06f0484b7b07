/*
 * Produces a typed holder for a layout with a LinearLayout root and seven required children: a
 * Button, a FlexboxLayout, an ImageView, two LinearLayouts and two TextViews. inflate creates the
 * tree from a fixed layout resource and hands it to bind. bind resolves each child by id and stops
 * at the first one that is absent. Only a complete set yields an instance. Its references are
 * public final fields plus getRoot, so they never change after bind returns.
 */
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

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FlexboxBinding implements ViewBinding {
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
    // Passing parent only lets the inflater produce matching layout params. false prevents
    // automatic attachment, which happens explicitly below when requested.
    View root = inflater.inflate(2131492983, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlexboxBinding bind(@NonNull final View rootView) {
    int id;
    // Lookups run in ascending id order, and only the first missing view is reported. For example,
    // a missing 2131296735 ends binding after the button was found, and the later ids are never
    // searched.
    missingId: {
      id = 2131296461;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }
      id = 2131296735;
      FlexboxLayout tagsLayout = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (tagsLayout == null) {
        break missingId;
      }
      id = 2131296837;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }
      id = 2131296886;
      LinearLayout leftLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }
      id = 2131296934;
      LinearLayout rightLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }
      // ButtonTextBinding reads this same id, 2131297461, into a different field. Each bind
      // searches only below the root it is given, so the two uses resolve independently.
      id = 2131297461;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = 2131297529;
      TextView valueView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      return new FlexboxBinding((LinearLayout) rootView, actionButton, tagsLayout, iconView, leftLayout, rightLayout, titleView, valueView);
    }
    // getResourceName turns the failed id into the resource's full name for the message. The
    // NullPointerException signals a layout that does not match this binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
