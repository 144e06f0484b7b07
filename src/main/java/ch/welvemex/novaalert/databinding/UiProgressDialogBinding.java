/*
 * Binds the ui_progress_dialog layout: a LinearLayout root holding a title TextView, a message
 * TextView and a ProgressBar. inflate builds the tree and calls bind, which checks the three ids
 * in order and throws a NullPointerException naming the first missing one; otherwise all three
 * fields are non-null.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class UiProgressDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final ProgressBar dialogProgress;

  @NonNull
  public final TextView progressDialogTitle;

  private UiProgressDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogMessage,
      @NonNull ProgressBar dialogProgress, @NonNull TextView progressDialogTitle) {
    this.rootView = rootView;
    this.dialogMessage = dialogMessage;
    this.dialogProgress = dialogProgress;
    this.progressDialogTitle = progressDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes are not applied as layout params until
    // something adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ui_progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiProgressDialogBinding bind(@NonNull View rootView) {
    int id;
    // Checks dialog_message, then dialog_progress, then progress_dialog_title; if the first two
    // are present and the title is missing, id is R.id.progress_dialog_title when the throw runs.
    missingId: {
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, R.id.dialog_message);
      if (dialogMessage == null) {
        id = R.id.dialog_message;
        break missingId;
      }

      ProgressBar dialogProgress = ViewBindings.findChildViewById(rootView, R.id.dialog_progress);
      if (dialogProgress == null) {
        id = R.id.dialog_progress;
        break missingId;
      }

      TextView progressDialogTitle = ViewBindings.findChildViewById(rootView, R.id.progress_dialog_title);
      if (progressDialogTitle == null) {
        id = R.id.progress_dialog_title;
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all three lookups
      // have passed.
      return new UiProgressDialogBinding((LinearLayout) rootView, dialogMessage, dialogProgress,
          progressDialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
