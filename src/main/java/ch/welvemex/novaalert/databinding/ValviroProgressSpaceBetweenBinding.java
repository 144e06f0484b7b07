/*
 * Binds valviro_progress_space_between and keeps only its root, as a plain View, with no child
 * lookups. Because the root is never cast, bind accepts a View of any type. Both inflate overloads
 * route through bind.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.welvemex.novaalert.R;

public final class ValviroProgressSpaceBetweenBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ValviroProgressSpaceBetweenBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroProgressSpaceBetweenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroProgressSpaceBetweenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the attach, if requested, is done by the explicit
    // addView, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.valviro_progress_space_between, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroProgressSpaceBetweenBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at runtime, so null is rejected here with the argument's name
    // as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ValviroProgressSpaceBetweenBinding(rootView);
  }
}
