/*
 * Wraps the valviro_progress_icon_active layout, whose root is itself a TextView, so no child
 * lookups are needed. The inflate overloads load the layout and pass the root to bind, which only
 * checks the root and casts it.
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
 * Both fields refer to the same TextView, because text is just the root under a second name.
 */
public final class ValviroProgressIconActiveBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text;

  private ValviroProgressIconActiveBinding(@NonNull TextView rootView, @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroProgressIconActiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroProgressIconActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then adding the view by hand keeps root as the
    // TextView. Inflating with attach set to true would return parent.
    View root = inflater.inflate(R.layout.valviro_progress_icon_active, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroProgressIconActiveBinding bind(@NonNull View rootView) {
    // A null root fails here with a NullPointerException whose message is "rootView", before the
    // cast is reached.
    Objects.requireNonNull(rootView, "rootView");

    // A root that is not a TextView throws ClassCastException here. The same object is then passed
    // as both constructor arguments.
    TextView text = (TextView) rootView;

    return new ValviroProgressIconActiveBinding((TextView) rootView, text);
  }
}
