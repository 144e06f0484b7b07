/*
 * Binds makro_detail_activity, whose root LinearLayout is also exposed as makroContainer, so
 * getRoot and that field return the same object. Both inflate overloads build the tree and
 * delegate to bind. bind only checks for null and casts, with no child lookups.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.welvemex.novaalert.R;

public final class MakroDetailActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same instance as rootView, so views added here go straight into the root.
   */
  @NonNull
  public final LinearLayout makroContainer;

  private MakroDetailActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout makroContainer) {
    this.rootView = rootView;
    this.makroContainer = makroContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MakroDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MakroDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps parent for layout params only; the optional attach happens once, in the
    // addView below.
    View root = inflater.inflate(R.layout.makro_detail_activity, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and parent must then be non-null because it is
      // dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MakroDetailActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is reused as the container; a root that is not a LinearLayout fails here with
    // ClassCastException.
    LinearLayout makroContainer = (LinearLayout) rootView;

    return new MakroDetailActivityBinding((LinearLayout) rootView, makroContainer);
  }
}
