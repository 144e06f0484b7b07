/*
 * Wraps the valviro_progress_icon_inactive layout, whose root is itself a TextView, so bind has no
 * children to find. Its code has the same shape as ValviroProgressIconActiveBinding and differs
 * only in the layout it inflates.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.welvemex.novaalert.R;

import java.util.Objects;

/**
 * rootView and text always hold the same TextView, since bind passes one object for both
 * arguments.
 */
public final class ValviroProgressIconInactiveBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text;

  private ValviroProgressIconInactiveBinding(@NonNull TextView rootView,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroProgressIconInactiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroProgressIconInactiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. Attaching separately keeps root as the TextView itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.valviro_progress_icon_inactive, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroProgressIconInactiveBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException here with the message "rootView", so the cast below
    // never sees null.
    Objects.requireNonNull(rootView, "rootView");

    // Any root other than a TextView throws ClassCastException here. The single cast result serves
    // as both the root and the text field.
    TextView text = (TextView) rootView;

    return new ValviroProgressIconInactiveBinding((TextView) rootView, text);
  }
}
