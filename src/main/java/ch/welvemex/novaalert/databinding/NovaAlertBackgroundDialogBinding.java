/*
 * Binds the nova_alert_background_dialog layout to typed fields for a title TextView, a message
 * TextView and an inner LinearLayout container. inflate inflates the layout and forwards the root
 * to bind. bind checks the three children in the order message, title, container and throws,
 * naming the first one that is absent.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

@SuppressWarnings("all")
public final class NovaAlertBackgroundDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  /**
   * This container is looked up by id under the root rather than taken from the LinearLayout root
   * that getRoot returns.
   */
  @NonNull
  public final LinearLayout serverStatusHistoryDialogMainContainer;

  private NovaAlertBackgroundDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogMessage, @NonNull TextView dialogTitle,
      @NonNull LinearLayout serverStatusHistoryDialogMainContainer) {
    this.rootView = rootView;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
    this.serverStatusHistoryDialogMainContainer = serverStatusHistoryDialogMainContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovaAlertBackgroundDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovaAlertBackgroundDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the inflater build the root's layout
    // params from the parent. The later addView does the attach, so it needs a non-null parent.
    View root = inflater.inflate(R.layout.nova_alert_background_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovaAlertBackgroundDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out skips the return and leaves id set to the lookup that failed. For example, if
    // dialog_title is missing, dialog_message has already matched and the message names
    // dialog_title.
    missingId: {
      id = R.id.dialog_message;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.server_status_history_dialog_main_container;
      LinearLayout serverStatusHistoryDialogMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryDialogMainContainer == null) {
        break missingId;
      }

      return new NovaAlertBackgroundDialogBinding((LinearLayout) rootView, dialogMessage,
          dialogTitle, serverStatusHistoryDialogMainContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
