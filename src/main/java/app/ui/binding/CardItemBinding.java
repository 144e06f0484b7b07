package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for an icon and three text views. footerLayout is the root itself, so the root must be a
 * ConstraintLayout.
 */
public final class CardItemBinding implements ViewBinding {
  private final ConstraintLayout rootLayout;

  public final ImageView iconView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView timeText;

  /**
   * Always the same object as rootLayout.
   */
  public final ConstraintLayout footerLayout;

  private CardItemBinding(ConstraintLayout rootLayout, ImageView iconView,
      TextView titleText, TextView subtitleText, TextView timeText,
      ConstraintLayout footerLayout) {
    this.rootLayout = rootLayout;
    this.iconView = iconView;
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
  public static CardItemBinding inflate(LayoutInflater layoutInflater,
      ViewGroup parent, boolean attachToParent) {
    // The third argument is false so that root is the inflated view, not parent. Attaching by hand
    // needs a non-null parent.
    View root = layoutInflater.inflate(2131493068, parent, false);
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
  public static CardItemBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one ends the search.
    int id;
    // id holds the ID being looked up, so a break leaves it naming the missing view.
    missingId: {
      id = 2131296846;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131297428;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297486;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131297487;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root view doubles as the footer layout.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;
      // Throws ClassCastException here if rootView is not a ConstraintLayout.
      return new CardItemBinding((ConstraintLayout) rootView, iconView, titleText, subtitleText,
          timeText, rootView_);
    }
    // An ID with no name in these resources makes this throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
