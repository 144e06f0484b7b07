/*
 * Binds the server_status_history_element layout under a LinearLayout root. It exposes an image;
 * severity, message and two timestamp text views; and color, metadata and message containers.
 * inflate builds the tree and hands it to bind, which runs eight id lookups in order and creates
 * the binding only when all succeed. The first missing view triggers a NullPointerException with
 * that id's resource name. One field, serverStatusHistoryElementContainer, is not looked up at
 * all; it is the root itself.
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

public final class ServerStatusHistoryElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final LinearLayout llColor;

  @NonNull
  public final LinearLayout llMessageContainer;

  /**
   * Same object as rootView and getRoot(); bind takes it from the root rather than looking it up
   * by id.
   */
  @NonNull
  public final LinearLayout serverStatusHistoryElementContainer;

  @NonNull
  public final LinearLayout serverStatusHistoryElementMetadata;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvSeverity;

  @NonNull
  public final TextView tvTimestamp;

  /**
   * A separate view from tvTimestamp; bind requires both ids to be present.
   */
  @NonNull
  public final TextView tvTimestamp2;

  private ServerStatusHistoryElementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivImage, @NonNull LinearLayout llColor,
      @NonNull LinearLayout llMessageContainer,
      @NonNull LinearLayout serverStatusHistoryElementContainer,
      @NonNull LinearLayout serverStatusHistoryElementMetadata, @NonNull TextView tvMessage,
      @NonNull TextView tvSeverity, @NonNull TextView tvTimestamp, @NonNull TextView tvTimestamp2) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.llColor = llColor;
    this.llMessageContainer = llMessageContainer;
    this.serverStatusHistoryElementContainer = serverStatusHistoryElementContainer;
    this.serverStatusHistoryElementMetadata = serverStatusHistoryElementMetadata;
    this.tvMessage = tvMessage;
    this.tvSeverity = tvSeverity;
    this.tvTimestamp = tvTimestamp;
    this.tvTimestamp2 = tvTimestamp2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerStatusHistoryElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerStatusHistoryElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes the root's layout params. Attaching is done by hand, so bind
    // always receives the inflated root.
    View root = inflater.inflate(R.layout.server_status_history_element, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerStatusHistoryElementBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first records its id, so a break leaves id pointing at the missing view. If
    // tv_severity were absent, for example, id would be R.id.tv_severity and the later lookups
    // would not run.
    missingId: {
      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ll_color;
      LinearLayout llColor = ViewBindings.findChildViewById(rootView, id);
      if (llColor == null) {
        break missingId;
      }

      id = R.id.ll_message_container;
      LinearLayout llMessageContainer = ViewBindings.findChildViewById(rootView, id);
      if (llMessageContainer == null) {
        break missingId;
      }

      // The root is cast with no id lookup, so id is left unchanged. The cast throws a
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout serverStatusHistoryElementContainer = (LinearLayout) rootView;

      id = R.id.server_status_history_element_metadata;
      LinearLayout serverStatusHistoryElementMetadata = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistoryElementMetadata == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_severity;
      TextView tvSeverity = ViewBindings.findChildViewById(rootView, id);
      if (tvSeverity == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = R.id.tv_timestamp2;
      TextView tvTimestamp2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp2 == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The root is passed twice: once as rootView
      // and once as the container field.
      return new ServerStatusHistoryElementBinding((LinearLayout) rootView, ivImage, llColor,
          llMessageContainer, serverStatusHistoryElementContainer, serverStatusHistoryElementMetadata,
          tvMessage, tvSeverity, tvTimestamp, tvTimestamp2);
    }
    // The resource name of the failing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
