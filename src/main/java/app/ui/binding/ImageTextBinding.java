/*
 * Wraps a layout with a LinearLayout root into an immutable holder of its four required children:
 * an ImageView, a nested LinearLayout and two TextViews. inflate creates the tree from a fixed
 * layout resource and delegates to bind. bind checks that every child exists before it constructs
 * the object.
 */
package app.ui.binding;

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

public final class ImageTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  private ImageTextBinding(@NonNull final LinearLayout rootView, @NonNull final ImageView iconView,
      @NonNull final LinearLayout contentLayout, @NonNull final TextView titleView,
      @NonNull final TextView subtitleView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.contentLayout = contentLayout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Attaching through addView keeps a single bind path for both attached and detached inflation.
    // A null parent combined with attachToParent true fails at addView.
    View root = inflater.inflate(2131492977, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageTextBinding bind(@NonNull final View rootView) {
    int id;
    // A null result from any lookup jumps past the constructor, and id keeps that lookup's value.
    // For example, a layout that lacks 2131297435 reports that resource even though the icon and
    // content layout were found.
    missingId: {
      id = 2131296827;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }
      id = 2131296930;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }
      id = 2131297435;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = 2131297529;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // The cast means a root of any type other than LinearLayout throws ClassCastException once
      // all four children have been found.
      return new ImageTextBinding((LinearLayout) rootView, iconView, contentLayout, titleView, subtitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
