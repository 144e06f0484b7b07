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
 * Binding with a separate content child and a footer that is the root itself. Eight children must
 * be found for bind to succeed.
 */
public final class LoadingCardBinding implements ViewBinding {
  private final ConstraintLayout rootLayout;

  /**
   * A child found by ID, distinct from rootLayout.
   */
  public final ConstraintLayout contentLayout;

  public final ImageView iconView;

  public final ImageView avatarView;

  public final ImageView thumbView;

  public final ProgressBar progressBar;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView timeText;

  /**
   * Always the same object as rootLayout.
   */
  public final ConstraintLayout footerLayout;

  private LoadingCardBinding(ConstraintLayout rootLayout,
      ConstraintLayout contentLayout, ImageView iconView,
      ImageView avatarView, ImageView thumbView, ProgressBar progressBar,
      TextView titleText, TextView subtitleText, TextView timeText,
      ConstraintLayout footerLayout) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.iconView = iconView;
    this.avatarView = avatarView;
    this.thumbView = thumbView;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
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
  public static LoadingCardBinding inflate(LayoutInflater layoutInflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root as the layout root for bind. parent must be non-null when
    // attachToParent is true.
    View root = layoutInflater.inflate(2131493067, parent, false);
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
  public static LoadingCardBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one ends the search.
    int id;
    // Only the first missing ID is reported, so adding it may reveal the next missing one.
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

      id = 2131296846;
      ImageView thumbView = ViewBindings.findChildViewById(rootView, id);
      if (thumbView == null) {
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

      // The root view doubles as the footer layout.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;
      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new LoadingCardBinding((ConstraintLayout) rootView, contentLayout, iconView, avatarView,
          thumbView, progressBar, titleText, subtitleText, timeText, rootView_);
    }
    // The missing ID is turned into its resource name. An unknown ID makes this throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
