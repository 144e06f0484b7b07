/*
 * Binds the server_status_history_dialog layout, giving typed access to its color, detail text,
 * image, info, main container and severity views under a LinearLayout root. inflate builds the
 * tree and calls bind, which looks up all six children in a fixed order and constructs the binding
 * only when every one exists. A missing child aborts binding with a NullPointerException naming
 * the first absent id. Unlike the element binding, the main container here is looked up as a
 * descendant rather than taken from the root, so it is a different view from getRoot().
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class ServerStatusHistoryDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout serverStatusHistoryDialogColor;

  @NonNull
  public final TextView serverStatusHistoryDialogDetailText;

  @NonNull
  public final ImageView serverStatusHistoryDialogImage;

  @NonNull
  public final TextView serverStatusHistoryDialogInfo;

  /**
   * Found by id below the root, so it is never the root itself.
   */
  @NonNull
  public final LinearLayout serverStatusHistoryDialogMainContainer;

  @NonNull
  public final TextView serverStatusHistoryDialogSeverity;

  private ServerStatusHistoryDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout serverStatusHistoryDialogColor,
      @NonNull TextView serverStatusHistoryDialogDetailText,
      @NonNull ImageView serverStatusHistoryDialogImage,
      @NonNull TextView serverStatusHistoryDialogInfo,
      @NonNull LinearLayout serverStatusHistoryDialogMainContainer,
      @NonNull TextView serverStatusHistoryDialogSeverity) {
    this.rootView = rootView;
    this.serverStatusHistoryDialogColor = serverStatusHistoryDialogColor;
    this.serverStatusHistoryDialogDetailText = serverStatusHistoryDialogDetailText;
    this.serverStatusHistoryDialogImage = serverStatusHistoryDialogImage;
    this.serverStatusHistoryDialogInfo = serverStatusHistoryDialogInfo;
    this.serverStatusHistoryDialogMainContainer = serverStatusHistoryDialogMainContainer;
    this.serverStatusHistoryDialogSeverity = serverStatusHistoryDialogSeverity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerStatusHistoryDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent supplies layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerStatusHistoryDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout root even when parent is given; parent is
    // used only to produce layout params.
    View root = inflater.inflate(R.layout.server_status_history_dialog, parent, false);
    // parent must be non-null when this is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerStatusHistoryDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so after a break it names the view that was not found.
    // With the detail text missing, for example, the message carries the resource name of
    // R.id.server_status_history_dialog_detail_text, and the later lookups never run.
    missingId: {
      id = R.id.server_status_history_dialog_color;
      LinearLayout serverStatusHistoryDialogColor = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryDialogColor == null) {
        break missingId;
      }

      id = R.id.server_status_history_dialog_detail_text;
      TextView serverStatusHistoryDialogDetailText = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryDialogDetailText == null) {
        break missingId;
      }

      id = R.id.server_status_history_dialog_image;
      ImageView serverStatusHistoryDialogImage = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryDialogImage == null) {
        break missingId;
      }

      id = R.id.server_status_history_dialog_info;
      TextView serverStatusHistoryDialogInfo = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryDialogInfo == null) {
        break missingId;
      }

      id = R.id.server_status_history_dialog_main_container;
      LinearLayout serverStatusHistoryDialogMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryDialogMainContainer == null) {
        break missingId;
      }

      id = R.id.server_status_history_dialog_severity;
      TextView serverStatusHistoryDialogSeverity = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryDialogSeverity == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; any other type fails the cast with a
      // ClassCastException.
      return new ServerStatusHistoryDialogBinding((LinearLayout) rootView,
          serverStatusHistoryDialogColor, serverStatusHistoryDialogDetailText,
          serverStatusHistoryDialogImage, serverStatusHistoryDialogInfo,
          serverStatusHistoryDialogMainContainer, serverStatusHistoryDialogSeverity);
    }
    // getResourceName converts the int id into its package:type/entry string for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
