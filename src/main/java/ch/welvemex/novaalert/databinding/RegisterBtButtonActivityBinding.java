/*
 * Binds the register_bt_button_activity layout, exposing only its LinearLayout root. inflate
 * passes the inflated root to bind, which checks for null and casts. No child views are looked up,
 * so this binding never fails because of a missing ID.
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

public final class RegisterBtButtonActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private RegisterBtButtonActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterBtButtonActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterBtButtonActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView. Passing attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.register_bt_button_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterBtButtonActivityBinding bind(@NonNull View rootView) {
    // A cast of null would succeed, so this check is the only thing that stops a null root from
    // being stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException.
    return new RegisterBtButtonActivityBinding((LinearLayout) rootView);
  }
}
