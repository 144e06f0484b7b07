/*
 * Binds the file_chooser_popup_menu layout, whose root is a GridLayout with three ImageButtons and
 * a TextView beneath it. inflate produces the view tree and calls bind, which looks up the four
 * children by ID and fails with a NullPointerException on the first one absent. The root itself is
 * exposed twice, through getRoot and as fileChooserPopupMenuView, and both are the same object.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class FileChooserPopupMenuBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  /**
   * These four fields come from ID lookups beneath the root and are non-null once construction
   * succeeds.
   */
  @NonNull
  public final ImageButton fileChooserPopupAckMessage;

  @NonNull
  public final TextView fileChooserPopupAckMessageText;

  @NonNull
  public final ImageButton fileChooserPopupCameraButton;

  @NonNull
  public final ImageButton fileChooserPopupFileButton;

  /**
   * Not looked up by ID: it is the root view cast to GridLayout, so it is identical to rootView
   * and cannot be missing.
   */
  @NonNull
  public final GridLayout fileChooserPopupMenuView;

  private FileChooserPopupMenuBinding(@NonNull GridLayout rootView,
      @NonNull ImageButton fileChooserPopupAckMessage,
      @NonNull TextView fileChooserPopupAckMessageText,
      @NonNull ImageButton fileChooserPopupCameraButton,
      @NonNull ImageButton fileChooserPopupFileButton,
      @NonNull GridLayout fileChooserPopupMenuView) {
    this.rootView = rootView;
    this.fileChooserPopupAckMessage = fileChooserPopupAckMessage;
    this.fileChooserPopupAckMessageText = fileChooserPopupAckMessageText;
    this.fileChooserPopupCameraButton = fileChooserPopupCameraButton;
    this.fileChooserPopupFileButton = fileChooserPopupFileButton;
    this.fileChooserPopupMenuView = fileChooserPopupMenuView;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileChooserPopupMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileChooserPopupMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the inflated GridLayout root rather than parent. A
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.file_chooser_popup_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileChooserPopupMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only four IDs are checked, and a break leaves id at the failing one. For example, a layout
    // without file_chooser_popup_file_button passes the first three checks and reports that ID.
    missingId: {
      id = R.id.file_chooser_popup_ack_message;
      ImageButton fileChooserPopupAckMessage = ViewBindings.findChildViewById(rootView, id);
      if (fileChooserPopupAckMessage == null) {
        break missingId;
      }

      id = R.id.file_chooser_popup_ack_message_text;
      TextView fileChooserPopupAckMessageText = ViewBindings.findChildViewById(rootView, id);
      if (fileChooserPopupAckMessageText == null) {
        break missingId;
      }

      id = R.id.file_chooser_popup_camera_button;
      ImageButton fileChooserPopupCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (fileChooserPopupCameraButton == null) {
        break missingId;
      }

      id = R.id.file_chooser_popup_file_button;
      ImageButton fileChooserPopupFileButton = ViewBindings.findChildViewById(rootView, id);
      if (fileChooserPopupFileButton == null) {
        break missingId;
      }

      // The popup menu view is the root itself, so it needs no lookup or null check. A root that
      // is not a GridLayout throws ClassCastException here before the constructor runs.
      GridLayout fileChooserPopupMenuView = (GridLayout) rootView;

      return new FileChooserPopupMenuBinding((GridLayout) rootView, fileChooserPopupAckMessage,
          fileChooserPopupAckMessageText, fileChooserPopupCameraButton, fileChooserPopupFileButton,
          fileChooserPopupMenuView);
    }
    // Reached only via break. getResourceName turns the int ID into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
