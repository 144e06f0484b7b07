/*
 * Gives typed access to an ImageView and two TextViews inside a layout with a RelativeLayout root,
 * and also exposes the root as a layout field. inflate creates the tree from a fixed layout
 * resource and delegates to bind. bind finds the three children by id and throws naming the first
 * one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RelativeTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final RelativeLayout contentLayout;

  private RelativeTextBinding(@NonNull final RelativeLayout rootView,
      @NonNull final ImageView iconView, @NonNull final TextView titleView,
      @NonNull final TextView subtitleView, @NonNull final RelativeLayout contentLayout) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeTextBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // When attaching is requested, it is done here rather than by the inflater, so parent must be
    // non-null in that case.
    View root = inflater.inflate(2131493059, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeTextBinding bind(@NonNull final View rootView) {
    int id;
    // Only three ids are searched. contentLayout is not looked up because findChildViewById never
    // matches the root itself.
    missingId: {
      id = 2131296819;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }
      id = 2131297428;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = 2131297486;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // the root view itself serves as this layout
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      // getRoot() and contentLayout end up referring to the same RelativeLayout. A root of any
      // other type throws ClassCastException after the three children were found.
      return new RelativeTextBinding((RelativeLayout) rootView, iconView, titleView, subtitleView, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
