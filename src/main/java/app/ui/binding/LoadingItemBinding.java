package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding with nine views besides the root. footerLayout is the root itself, while contentLayout
 * is a separate child that must be found under it.
 */
public final class LoadingItemBinding implements ViewBinding {
  private final ConstraintLayout rootLayout;

  /**
   * Found by ID under the root, so it is a different view from rootLayout and footerLayout.
   */
  public final ConstraintLayout contentLayout;

  public final ImageView iconView;

  public final ImageView avatarView;

  public final ProgressBar progressBar;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView timeText;

  public final TextView statusText;

  /**
   * Always the same object as rootLayout.
   */
  public final ConstraintLayout footerLayout;

  private LoadingItemBinding(ConstraintLayout rootLayout,
      ConstraintLayout contentLayout, ImageView iconView,
      ImageView avatarView, ProgressBar progressBar, TextView titleText,
      TextView subtitleText, TextView timeText, TextView statusText,
      ConstraintLayout footerLayout) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.iconView = iconView;
    this.avatarView = avatarView;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
    this.statusText = statusText;
    this.footerLayout = footerLayout;
  }

  /**
   *  Returns the root view of this binding.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   *  Inflates a new instance of this binding's layout.
   *
   *  @param layoutInflater The LayoutInflater used to inflate the view.
   *  @param parent The view hierarchy that this layout's params should be
   *        attached to.
   *  @param attachToParent Whether the inflated hierarchy should be attached to
   *        `parent`. If false, `parent` is only used to create
   *        the correct subclass of LayoutParams for the root view in the XML.
   */
  public static LoadingItemBinding inflate(LayoutInflater layoutInflater,
      ViewGroup parent, boolean attachToParent) {
    // The third argument is false so that root is the inflated view rather than parent. Attaching
    // is then done by hand, which needs a non-null parent.
    View root = layoutInflater.inflate(2131493063, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   *  Binds the child views of `rootView`.
   *
   *  @param rootView The view hierarchy to bind. Its root view will be returned.
   */
  public static LoadingItemBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one ends the search.
    int id;
    // The order of lookups decides which ID is reported when several children are missing: only
    // the first one is.
    missingId: {
      id = 2131296535;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131296819;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131296844;
      ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = 2131297053;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297428;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297460;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131297486;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = 2131297487;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root view doubles as the footer layout.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;
      // rootView must be a ConstraintLayout, or the cast throws ClassCastException after all eight
      // lookups have run.
      return new LoadingItemBinding((ConstraintLayout) rootView, contentLayout, iconView, avatarView,
          progressBar, titleText, subtitleText, timeText, statusText, rootView_);
    }
    // The message carries the resource name of the missing ID. The lookup throws
    // Resources.NotFoundException if these resources do not know it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
