/*
 * Gives typed access to the views of the history_detail_fragment layout, so callers can reach them
 * without repeated lookups. Callers get an instance from one of the inflate methods, which inflate
 * the layout and pass its root to bind, or by calling bind directly on a view that is already
 * inflated. bind looks up each required child by resource ID in a fixed order. At the first child
 * it cannot find, it throws an exception naming that ID. Otherwise it hands every found view to
 * the private constructor, whose final fields then stay fixed to the view tree as it was when
 * bound.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.util.ActionButton;

/**
 * Every public field is non-null once constructed, because the only path to the constructor is a
 * bind call that found each view.
 */
public final class HistoryDetailFragmentBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to LinearLayout, and getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * ActionButton is the app's own view type. findChildViewById casts generically, so a view of
   * another class at bt_attachments would throw ClassCastException at the assignment in bind
   * rather than yield null.
   */
  @NonNull
  public final ActionButton btAttachments;

  @NonNull
  public final ActionButton btChat;

  @NonNull
  public final ImageView ivAlertImage;

  @NonNull
  public final ImageView ivContinuingStatusIcon;

  @NonNull
  public final ImageView ivReportIcon;

  @NonNull
  public final ImageView ivStatusIcon;

  @NonNull
  public final LinearLayout llAlertColor;

  @NonNull
  public final LinearLayout llAlertStateView;

  /**
   * Taken from ID llAttachment_view, whose casing differs from the snake_case of the other IDs;
   * renaming that ID changes the R constant that bind looks up.
   */
  @NonNull
  public final LinearLayout llAttachmentView;

  @NonNull
  public final LinearLayout llCallButtonsContainer;

  @NonNull
  public final LinearLayout llContinuingStatusContainer;

  @NonNull
  public final LinearLayout llHeader;

  @NonNull
  public final LinearLayout llProtocolView;

  @NonNull
  public final LinearLayout llSpaceBetween;

  @NonNull
  public final LinearLayout llStatusContainer;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final TextView tvContinuingStatus;

  @NonNull
  public final TextView tvMessageFullText;

  @NonNull
  public final TextView tvStatusText;

  @NonNull
  public final TextView tvSubject;

  @NonNull
  public final TextView tvTimestamp;

  /**
   * Taken from ID tv_timestamp_2; it is separate from tvTimestamp, and bind requires both to exist
   * in the layout.
   */
  @NonNull
  public final TextView tvTimestamp2;

  @NonNull
  public final TextView tvTriggeredBy;

  /**
   * bind only finds this WebView and applies no settings to it.
   */
  @NonNull
  public final WebView wvFormattedMessageView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private HistoryDetailFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ActionButton btAttachments, @NonNull ActionButton btChat,
      @NonNull ImageView ivAlertImage, @NonNull ImageView ivContinuingStatusIcon,
      @NonNull ImageView ivReportIcon, @NonNull ImageView ivStatusIcon,
      @NonNull LinearLayout llAlertColor, @NonNull LinearLayout llAlertStateView,
      @NonNull LinearLayout llAttachmentView, @NonNull LinearLayout llCallButtonsContainer,
      @NonNull LinearLayout llContinuingStatusContainer, @NonNull LinearLayout llHeader,
      @NonNull LinearLayout llProtocolView, @NonNull LinearLayout llSpaceBetween,
      @NonNull LinearLayout llStatusContainer, @NonNull ScrollView scrollview,
      @NonNull TextView tvContinuingStatus, @NonNull TextView tvMessageFullText,
      @NonNull TextView tvStatusText, @NonNull TextView tvSubject, @NonNull TextView tvTimestamp,
      @NonNull TextView tvTimestamp2, @NonNull TextView tvTriggeredBy,
      @NonNull WebView wvFormattedMessageView) {
    this.rootView = rootView;
    this.btAttachments = btAttachments;
    this.btChat = btChat;
    this.ivAlertImage = ivAlertImage;
    this.ivContinuingStatusIcon = ivContinuingStatusIcon;
    this.ivReportIcon = ivReportIcon;
    this.ivStatusIcon = ivStatusIcon;
    this.llAlertColor = llAlertColor;
    this.llAlertStateView = llAlertStateView;
    this.llAttachmentView = llAttachmentView;
    this.llCallButtonsContainer = llCallButtonsContainer;
    this.llContinuingStatusContainer = llContinuingStatusContainer;
    this.llHeader = llHeader;
    this.llProtocolView = llProtocolView;
    this.llSpaceBetween = llSpaceBetween;
    this.llStatusContainer = llStatusContainer;
    this.scrollview = scrollview;
    this.tvContinuingStatus = tvContinuingStatus;
    this.tvMessageFullText = tvMessageFullText;
    this.tvStatusText = tvStatusText;
    this.tvSubject = tvSubject;
    this.tvTimestamp = tvTimestamp;
    this.tvTimestamp2 = tvTimestamp2;
    this.tvTriggeredBy = tvTriggeredBy;
    this.wvFormattedMessageView = wvFormattedMessageView;
  }

  /**
   * Returns the view given to bind, typed as LinearLayout rather than plain View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has no container to build the root's layout params from, so
   * layout attributes on the root element are dropped.
   */
  @NonNull
  public static HistoryDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used to produce matching layout params and, when attachToParent is true, as the
   * target of addView; a true flag therefore needs a non-null parent.
   */
  @NonNull
  public static HistoryDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root itself; with true it would
    // return parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.history_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup can break out of the labeled block, which skips the constructor and lands on the
   * failure path with id still set to the ID that failed. Example: if bt_chat is absent,
   * bt_attachments is found, id becomes R.id.bt_chat, findChildViewById returns null, and the
   * exception names bt_chat's resource. Lookups after the first missing view never run.
   */
  @NonNull
  public static HistoryDetailFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the failure path after it can read which ID was being
    // looked up.
    int id;
    missingId: {
      id = R.id.bt_attachments;
      ActionButton btAttachments = ViewBindings.findChildViewById(rootView, id);
      if (btAttachments == null) {
        break missingId;
      }

      id = R.id.bt_chat;
      ActionButton btChat = ViewBindings.findChildViewById(rootView, id);
      if (btChat == null) {
        break missingId;
      }

      id = R.id.iv_alert_image;
      ImageView ivAlertImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAlertImage == null) {
        break missingId;
      }

      id = R.id.iv_continuing_status_icon;
      ImageView ivContinuingStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivContinuingStatusIcon == null) {
        break missingId;
      }

      id = R.id.iv_report_icon;
      ImageView ivReportIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivReportIcon == null) {
        break missingId;
      }

      id = R.id.iv_status_icon;
      ImageView ivStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusIcon == null) {
        break missingId;
      }

      id = R.id.ll_alert_color;
      LinearLayout llAlertColor = ViewBindings.findChildViewById(rootView, id);
      if (llAlertColor == null) {
        break missingId;
      }

      id = R.id.ll_alert_state_view;
      LinearLayout llAlertStateView = ViewBindings.findChildViewById(rootView, id);
      if (llAlertStateView == null) {
        break missingId;
      }

      id = R.id.llAttachment_view;
      LinearLayout llAttachmentView = ViewBindings.findChildViewById(rootView, id);
      if (llAttachmentView == null) {
        break missingId;
      }

      id = R.id.ll_call_buttons_container;
      LinearLayout llCallButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llCallButtonsContainer == null) {
        break missingId;
      }

      id = R.id.ll_continuing_status_container;
      LinearLayout llContinuingStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContinuingStatusContainer == null) {
        break missingId;
      }

      id = R.id.ll_header;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.ll_protocol_view;
      LinearLayout llProtocolView = ViewBindings.findChildViewById(rootView, id);
      if (llProtocolView == null) {
        break missingId;
      }

      id = R.id.ll_space_between;
      LinearLayout llSpaceBetween = ViewBindings.findChildViewById(rootView, id);
      if (llSpaceBetween == null) {
        break missingId;
      }

      id = R.id.ll_status_container;
      LinearLayout llStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (llStatusContainer == null) {
        break missingId;
      }

      id = R.id.scrollview;
      ScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.tv_continuing_status;
      TextView tvContinuingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvContinuingStatus == null) {
        break missingId;
      }

      id = R.id.tv_message_full_text;
      TextView tvMessageFullText = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageFullText == null) {
        break missingId;
      }

      id = R.id.tv_status_text;
      TextView tvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusText == null) {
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

      id = R.id.wv_formatted_message_view;
      WebView wvFormattedMessageView = ViewBindings.findChildViewById(rootView, id);
      if (wvFormattedMessageView == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; this cast runs only after all children were found and
      // throws ClassCastException for any other root type.
      return new HistoryDetailFragmentBinding((LinearLayout) rootView, btAttachments, btChat,
          ivAlertImage, ivContinuingStatusIcon, ivReportIcon, ivStatusIcon, llAlertColor,
          llAlertStateView, llAttachmentView, llCallButtonsContainer, llContinuingStatusContainer,
          llHeader, llProtocolView, llSpaceBetween, llStatusContainer, scrollview,
          tvContinuingStatus, tvMessageFullText, tvStatusText, tvSubject, tvTimestamp, tvTimestamp2,
          tvTriggeredBy, wvFormattedMessageView);
    }
    // getResourceName turns the numeric ID into its full package:type/entry form so the message is
    // readable; the missing view is reported as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
