package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for a layout whose root is a LinearLayout holding one required TextView.
 */
public final class ItemTitleBinding implements ViewBinding {
  private final LinearLayout rootLayout;

  public final TextView titleText;

  private ItemTitleBinding(LinearLayout rootLayout, TextView titleText) {
    this.rootLayout = rootLayout;
    this.titleText = titleText;
  }

  /**
   *  Returns the root view of this binding.
   */
  @Override
  public LinearLayout getRoot() {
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
  public static ItemTitleBinding inflate(LayoutInflater layoutInflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching by hand after inflating keeps root as the inflated view. parent must be non-null
    // when attachToParent is true.
    View root = layoutInflater.inflate(2131493061, parent, false);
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
  public static ItemTitleBinding bind(View rootView) {
    int id;
    // Only one child is required, so the block has a single break. id still names that child in
    // the error.
    missingId: {
      id = 2131297459;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new ItemTitleBinding((LinearLayout) rootView, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
