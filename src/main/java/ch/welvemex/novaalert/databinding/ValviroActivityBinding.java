/*
 * Gives typed access to the valviro_activity layout through its root and one FrameLayout child, so
 * callers don't look them up by id. Both inflate overloads load the layout and pass the new root
 * to bind. bind can also wrap a view that was inflated elsewhere. It finds the child, throws if
 * the child is absent, and builds a holder whose fields never change afterwards.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * Typed handle on R.layout.valviro_activity. The root must be a LinearLayout with a FrameLayout
 * of id valviro_fragment below it.
 */
public final class ValviroActivityBinding implements ViewBinding {
  /**
   * Same object that was passed to bind. The cast in bind runs only after the child is found, so a
   * root that is not a LinearLayout fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout valviroFragment;

  private ValviroActivityBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout valviroFragment) {
    this.rootView = rootView;
    this.valviroFragment = valviroFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent.
    // It still returns the layout's own root, which bind needs. Inflating with attach set to true
    // would return parent instead.
    View root = inflater.inflate(R.layout.valviro_activity, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroActivityBinding bind(@NonNull View rootView) {
    int id;
    // If the lookup yields null, the block stores the missing id and breaks out to the throw
    // below, and the constructor is never reached.
    missingId: {
      FrameLayout valviroFragment = ViewBindings.findChildViewById(rootView, R.id.valviro_fragment);
      if (valviroFragment == null) {
        id = R.id.valviro_fragment;
        break missingId;
      }

      return new ValviroActivityBinding((LinearLayout) rootView, valviroFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
