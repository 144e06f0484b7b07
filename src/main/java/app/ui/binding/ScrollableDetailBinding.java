package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding whose footerLayout is the root itself, so getRoot() and footerLayout always return the
 * same object.
 */
public final class ScrollableDetailBinding implements ViewBinding {
  private final ConstraintLayout rootLayout;

  public final ImageButton backButton;

  public final LinearLayout contentContainer;

  public final ScrollView scrollView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView bodyText;

  /**
   * Same reference as rootLayout, so changes made through either affect the root view.
   */
  public final ConstraintLayout footerLayout;

  private ScrollableDetailBinding(ConstraintLayout rootLayout,
      ImageButton backButton, LinearLayout contentContainer,
      ScrollView scrollView, TextView titleText, TextView subtitleText,
      TextView bodyText, ConstraintLayout footerLayout) {
    this.rootLayout = rootLayout;
    this.backButton = backButton;
    this.contentContainer = contentContainer;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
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
  public static ScrollableDetailBinding inflate(LayoutInflater layoutInflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets the layout root. The view is added to parent
    // only when attachToParent is true, and parent must then be non-null.
    View root = layoutInflater.inflate(2131493062, parent, false);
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
  public static ScrollableDetailBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one ends the search.
    int id;
    // On a break, id holds the ID of the first child not found, which the exception then names.
    missingId: {
      id = 2131297050;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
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
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131297487;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      // The root view doubles as the footer layout.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;
      // Both casts act on the same rootView. A root that is not a ConstraintLayout throws
      // ClassCastException before construction.
      return new ScrollableDetailBinding((ConstraintLayout) rootView, backButton, contentContainer,
          scrollView, titleText, subtitleText, bodyText, rootView_);
    }
    // Resolving the name can itself throw Resources.NotFoundException for an ID these resources do
    // not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
