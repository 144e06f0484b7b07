/*
 * Binds the confirm_attachment_activity layout: a RelativeLayout root with an ImageButton, an
 * EditText, an ImageView and a LinearLayout named south. bind looks up the four children by id in
 * field order and stops at the first absent one, throwing with its resource name. The root is
 * stored twice, as rootView and as confirmAttachmentActivityLayout. Both inflate methods inflate
 * the layout and pass the result to bind.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class ConfirmAttachmentActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton confirmAttachmentActivityConfirmButton;

  @NonNull
  public final EditText confirmAttachmentActivityEditbox;

  /**
   * The same object as the root; bind fills it by a cast, not by a lookup.
   */
  @NonNull
  public final RelativeLayout confirmAttachmentActivityLayout;

  @NonNull
  public final ImageView confirmAttachmentActivityView;

  @NonNull
  public final LinearLayout south;

  private ConfirmAttachmentActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton confirmAttachmentActivityConfirmButton,
      @NonNull EditText confirmAttachmentActivityEditbox,
      @NonNull RelativeLayout confirmAttachmentActivityLayout,
      @NonNull ImageView confirmAttachmentActivityView, @NonNull LinearLayout south) {
    this.rootView = rootView;
    this.confirmAttachmentActivityConfirmButton = confirmAttachmentActivityConfirmButton;
    this.confirmAttachmentActivityEditbox = confirmAttachmentActivityEditbox;
    this.confirmAttachmentActivityLayout = confirmAttachmentActivityLayout;
    this.confirmAttachmentActivityView = confirmAttachmentActivityView;
    this.south = south;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmAttachmentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmAttachmentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; when attachToParent is true, addView runs afterwards
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.confirm_attachment_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmAttachmentActivityBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // If confirm_attachment_activity_editbox and south were both absent, the break after the
    // editbox leaves id there, and only that name reaches the message.
    missingId: {
      id = R.id.confirm_attachment_activity_confirm_button;
      ImageButton confirmAttachmentActivityConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmAttachmentActivityConfirmButton == null) {
        break missingId;
      }

      id = R.id.confirm_attachment_activity_editbox;
      EditText confirmAttachmentActivityEditbox = ViewBindings.findChildViewById(rootView, id);
      if (confirmAttachmentActivityEditbox == null) {
        break missingId;
      }

      // Set between lookups because the root is not its own child and cannot be found by
      // findChildViewById. If the root is not a RelativeLayout, the cast throws ClassCastException
      // here, before the last two lookups run.
      RelativeLayout confirmAttachmentActivityLayout = (RelativeLayout) rootView;

      id = R.id.confirm_attachment_activity_view;
      ImageView confirmAttachmentActivityView = ViewBindings.findChildViewById(rootView, id);
      if (confirmAttachmentActivityView == null) {
        break missingId;
      }

      id = R.id.south;
      LinearLayout south = ViewBindings.findChildViewById(rootView, id);
      if (south == null) {
        break missingId;
      }

      // The first and fourth arguments are the same view, so rootView and
      // confirmAttachmentActivityLayout always point to one object.
      return new ConfirmAttachmentActivityBinding((RelativeLayout) rootView,
          confirmAttachmentActivityConfirmButton, confirmAttachmentActivityEditbox,
          confirmAttachmentActivityLayout, confirmAttachmentActivityView, south);
    }
    // Reached only after a break; id names the first view that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
