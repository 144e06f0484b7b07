package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding with five required children. footerLayout is the root itself rather than a child.
 */
public final class ScrollableContentBinding implements ViewBinding {
  private final ConstraintLayout rootLayout;

  public final ImageView iconView;

  public final LinearLayout contentContainer;

  public final ScrollView scrollView;

  public final TextView titleText;

  public final TextView bodyText;

  /**
   * Always the same object as rootLayout.
   */
  public final ConstraintLayout footerLayout;

  private ScrollableContentBinding(ConstraintLayout rootLayout,
      ImageView iconView, LinearLayout contentContainer,
      ScrollView scrollView, TextView titleText, TextView bodyText,
      ConstraintLayout footerLayout) {
    this.rootLayout = rootLayout;
    this.iconView = iconView;
    this.contentContainer = contentContainer;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.bodyText = bodyText;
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
  public static ScrollableContentBinding inflate(LayoutInflater layoutInflater,
      ViewGroup parent, boolean attachToParent) {
    // inflate is called with false so that root is the inflated view. parent.addView then attaches
    // it, which needs parent to be non-null.
    View root = layoutInflater.inflate(2131493066, parent, false);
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
  public static ScrollableContentBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one ends the search.
    int id;
    // After a break, id holds the first ID not found under rootView.
    missingId: {
      id = 2131296846;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131297051;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = 2131297052;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131297428;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297486;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      // The root view doubles as the footer layout.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;
      // Casting rootView throws ClassCastException if it is not a ConstraintLayout. This happens
      // only after all five children are found.
      return new ScrollableContentBinding((ConstraintLayout) rootView, iconView, contentContainer,
          scrollView, titleText, bodyText, rootView_);
    }
    // Resources.NotFoundException replaces the missing-view error if the ID has no name in these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
