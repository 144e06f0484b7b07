package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for three required TextViews under a RelativeLayout root. contentLayout is that root,
 * not a child.
 */
public final class RelativeTextItemBinding implements ViewBinding {
  private final RelativeLayout rootLayout;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView timeText;

  /**
   * Always the same object as rootLayout.
   */
  public final RelativeLayout contentLayout;

  private RelativeTextItemBinding(RelativeLayout rootLayout, TextView titleText,
      TextView subtitleText, TextView timeText,
      RelativeLayout contentLayout) {
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
    this.contentLayout = contentLayout;
  }

  /**
   *  Returns the root view of this binding.
   */
  @Override
  public RelativeLayout getRoot() {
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
  public static RelativeTextItemBinding inflate(LayoutInflater layoutInflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is the layout root. parent must be non-null only when
    // attachToParent is true.
    View root = layoutInflater.inflate(2131493064, parent, false);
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
  public static RelativeTextItemBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one ends the search.
    int id;
    // Lookups stop at the first missing ID and later IDs are not checked, so the error names one
    // view at a time.
    missingId: {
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

      // The root view doubles as the content layout.
      RelativeLayout rootView_ = (RelativeLayout) rootView;
      // A root that is not a RelativeLayout throws ClassCastException here.
      return new RelativeTextItemBinding((RelativeLayout) rootView, titleText, subtitleText, timeText,
          rootView_);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
