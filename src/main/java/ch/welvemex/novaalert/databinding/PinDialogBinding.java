/*
 * Wraps the pin_dialog layout: a LinearLayout root with one required EditText found by the id
 * pin_dialog_pin. inflate produces the layout and passes it to bind, which either returns the
 * binding or throws a NullPointerException naming that id when the EditText is absent.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class PinDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText pinDialogPin;

  private PinDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText pinDialogPin) {
    this.rootView = rootView;
    this.pinDialogPin = pinDialogPin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pin_dialog, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinDialogBinding bind(@NonNull View rootView) {
    // With a single lookup, the thrown message can only ever name pin_dialog_pin.
    int id;
    missingId: {
      id = R.id.pin_dialog_pin;
      EditText pinDialogPin = ViewBindings.findChildViewById(rootView, id);
      if (pinDialogPin == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new PinDialogBinding((LinearLayout) rootView, pinDialogPin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
