/*
 * Gives typed access to the valviro_hijack_activity layout through its ConstraintLayout root and
 * one TextView child. The root is exposed twice, as getRoot() and as hijackBackground. bind checks
 * the root type before it searches for the child. The inflate overloads just load the layout and
 * delegate to bind.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * Binding for R.layout.valviro_hijack_activity, whose root ConstraintLayout is also exposed as
 * hijackBackground.
 */
public final class ValviroHijackActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, because bind sets both from the one view it is given.
   */
  @NonNull
  public final ConstraintLayout hijackBackground;

  @NonNull
  public final TextView valviroHijackTimeText;

  private ValviroHijackActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout hijackBackground, @NonNull TextView valviroHijackTimeText) {
    this.rootView = rootView;
    this.hijackBackground = hijackBackground;
    this.valviroHijackTimeText = valviroHijackTimeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroHijackActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroHijackActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens separately, so root is always the
    // layout's own root.
    View root = inflater.inflate(R.layout.valviro_hijack_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroHijackActivityBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root that is not a ConstraintLayout throws
    // ClassCastException even when the child is present. The other bindings check their children
    // first.
    ConstraintLayout hijackBackground = (ConstraintLayout) rootView;

    int id;
    missingId: {
      // This is the only required child. If it is absent, its id is recorded and control breaks
      // out to the throw.
      TextView valviroHijackTimeText = ViewBindings.findChildViewById(rootView, R.id.valviro_hijack_time_text);
      if (valviroHijackTimeText == null) {
        id = R.id.valviro_hijack_time_text;
        break missingId;
      }

      return new ValviroHijackActivityBinding((ConstraintLayout) rootView, hijackBackground,
          valviroHijackTimeText);
    }
    // The message names the id in full package:type/entry form, for example ending in
    // ":id/valviro_hijack_time_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
