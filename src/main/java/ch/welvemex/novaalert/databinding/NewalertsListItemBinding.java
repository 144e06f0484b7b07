/*
 * Binds the newalerts_list_item layout to eleven typed fields, four ImageViews, two LinearLayouts
 * and five TextViews, plus the LinearLayout root. A binding is built either by inflate, which
 * inflates the layout and hands the root to bind, or by calling bind on a root that is already
 * inflated. bind requires every listed child to be present. The first one absent stops the lookup
 * and its resource name goes into a NullPointerException, so a partly filled binding is never
 * returned.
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

@SuppressWarnings("all")
public final class NewalertsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView ivAttachmentStatus;

  @NonNull
  public final ImageView ivInteractiveStatus;

  @NonNull
  public final ImageView ivSimpleStatus;

  @NonNull
  public final LinearLayout llColor;

  @NonNull
  public final LinearLayout llSpaceBetween;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvSubject;

  @NonNull
  public final TextView tvTimestamp;

  /**
   * tvTimestamp2 is bound to its own id, tv_timestamp_2, and is a separate view from tvTimestamp.
   */
  @NonNull
  public final TextView tvTimestamp2;

  @NonNull
  public final TextView tvTriggeredBy;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument is non-null.
   */
  private NewalertsListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull ImageView ivAttachmentStatus, @NonNull ImageView ivInteractiveStatus,
      @NonNull ImageView ivSimpleStatus, @NonNull LinearLayout llColor,
      @NonNull LinearLayout llSpaceBetween, @NonNull TextView tvMessage, @NonNull TextView tvSubject,
      @NonNull TextView tvTimestamp, @NonNull TextView tvTimestamp2,
      @NonNull TextView tvTriggeredBy) {
    this.rootView = rootView;
    this.image = image;
    this.ivAttachmentStatus = ivAttachmentStatus;
    this.ivInteractiveStatus = ivInteractiveStatus;
    this.ivSimpleStatus = ivSimpleStatus;
    this.llColor = llColor;
    this.llSpaceBetween = llSpaceBetween;
    this.tvMessage = tvMessage;
    this.tvSubject = tvSubject;
    this.tvTimestamp = tvTimestamp;
    this.tvTimestamp2 = tvTimestamp2;
    this.tvTriggeredBy = tvTriggeredBy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewalertsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewalertsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView rather than by the inflater, so parent must be non-null
    // when it is true. When it is false the root comes back detached.
    View root = inflater.inflate(R.layout.newalerts_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewalertsListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in declaration order and id is set before each one, so when several views are
    // absent only the first is reported. With both tv_message and tv_subject missing, the break
    // happens at tv_message and the message names it.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.iv_attachment_status;
      ImageView ivAttachmentStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentStatus == null) {
        break missingId;
      }

      id = R.id.iv_interactive_status;
      ImageView ivInteractiveStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivInteractiveStatus == null) {
        break missingId;
      }

      id = R.id.iv_simple_status;
      ImageView ivSimpleStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivSimpleStatus == null) {
        break missingId;
      }

      id = R.id.ll_color;
      LinearLayout llColor = ViewBindings.findChildViewById(rootView, id);
      if (llColor == null) {
        break missingId;
      }

      id = R.id.ll_space_between;
      LinearLayout llSpaceBetween = ViewBindings.findChildViewById(rootView, id);
      if (llSpaceBetween == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_subject;
      TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = R.id.tv_timestamp_2;
      TextView tvTimestamp2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp2 == null) {
        break missingId;
      }

      id = R.id.tv_triggered_by;
      TextView tvTriggeredBy = ViewBindings.findChildViewById(rootView, id);
      if (tvTriggeredBy == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout. Any other root type makes this throw
      // ClassCastException instead of the missing-view error.
      return new NewalertsListItemBinding((LinearLayout) rootView, image, ivAttachmentStatus,
          ivInteractiveStatus, ivSimpleStatus, llColor, llSpaceBetween, tvMessage, tvSubject,
          tvTimestamp, tvTimestamp2, tvTriggeredBy);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
