/*
 * Binds the connection_errors_dialog layout, a ConstraintLayout root with two TextViews,
 * textView19 and tvErrorsText. inflate leads to bind. bind either finds both views and builds the
 * instance, or throws a NullPointerException naming the first id it could not find.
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

public final class ConnectionErrorsDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final TextView tvErrorsText;

  private ConnectionErrorsDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textView19, @NonNull TextView tvErrorsText) {
    this.rootView = rootView;
    this.textView19 = textView19;
    this.tvErrorsText = tvErrorsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionErrorsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectionErrorsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; a true attachToParent adds the view afterwards and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.connection_errors_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionErrorsDialogBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // If textView19 is absent, tv_errors_text is never looked up, and the message names textView19
    // even when both are missing.
    missingId: {
      id = R.id.textView19;
      TextView textView19 = ViewBindings.findChildViewById(rootView, id);
      if (textView19 == null) {
        break missingId;
      }

      id = R.id.tv_errors_text;
      TextView tvErrorsText = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorsText == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed; a root of another class throws
      // ClassCastException here.
      return new ConnectionErrorsDialogBinding((ConstraintLayout) rootView, textView19,
          tvErrorsText);
    }
    // getResourceName converts the id left from the failed lookup into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
