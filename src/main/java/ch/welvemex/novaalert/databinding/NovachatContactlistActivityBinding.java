/*
 * Wraps the contact-list activity layout, whose root LinearLayout is the only view it exposes.
 * There are no child lookups, so bind only checks for null and casts; inflate builds
 * R.layout.novachat_contactlist_activity and passes the result to bind.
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

public final class NovachatContactlistActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private NovachatContactlistActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatContactlistActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatContactlistActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.novachat_contactlist_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatContactlistActivityBinding bind(@NonNull View rootView) {
    // Rejects null explicitly, since the cast below would let a null root through and getRoot
    // would then return null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than LinearLayout throws ClassCastException.
    return new NovachatContactlistActivityBinding((LinearLayout) rootView);
  }
}
