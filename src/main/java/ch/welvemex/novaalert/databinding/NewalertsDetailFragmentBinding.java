/*
 * Binds the alert detail screen from newalerts_detail_fragment under a LinearLayout root. The
 * screen includes header and status rows, message text and a web view, attachment and protocol
 * areas, action buttons and the quit confirm and cancel buttons. Each view is a public final field
 * that is never null. inflate always ends in bind. bind walks the ids one after another and stops
 * at the first one not found, so a binding exists only when the whole tree matches the field
 * types. The class keeps no state beyond these references and has no setters.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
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

public final class NewalertsDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * ActionButton is the app's own view class from ui.util; the layout element must be that class
   * or a subclass for bind's assignment to succeed.
   */
  @NonNull
  public final ActionButton btAttachments;

  @NonNull
  public final ActionButton btChat;

  @NonNull
  public final ActionButton btMute;

  @NonNull
  public final Button btQuitCancel;

  @NonNull
  public final Button btQuitOk;

  @NonNull
  public final ImageView ivAlertImage;

  @NonNull
  public final ImageView ivDetailContinuingStatus;

  @NonNull
  public final ImageView ivDetailStatus;

  @NonNull
  public final LinearLayout llAttachmentView;

  @NonNull
  public final LinearLayout llButtonsContainer;

  @NonNull
  public final LinearLayout llCallButtonsContainer;

  @NonNull
  public final LinearLayout llContinuingStatusContainer;

  @NonNull
  public final LinearLayout llDetailColor;

  @NonNull
  public final LinearLayout llHeader;

  /**
   * Not looked up by id: bind assigns the root itself, so this field, rootView and getRoot all
   * refer to one object.
   */
  @NonNull
  public final LinearLayout llMainContainer;

  @NonNull
  public final LinearLayout llProtocolView;

  @NonNull
  public final LinearLayout llQuitNegative;

  @NonNull
  public final LinearLayout llQuitPosNegContainer;

  @NonNull
  public final LinearLayout llQuitPositive;

  @NonNull
  public final LinearLayout llQuitSpaceBetween;

  @NonNull
  public final LinearLayout llSpaceBetween;

  @NonNull
  public final LinearLayout llStatusContainer;

  /**
   * Found by id under the root, so the scroll view sits inside the root LinearLayout and not the
   * other way round.
   */
  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final TextView tvContinuingStatus;

  @NonNull
  public final TextView tvDetailMessageFullText;

  @NonNull
  public final TextView tvDetailStatus;

  @NonNull
  public final TextView tvDetailTimestamp;

  @NonNull
  public final TextView tvDetailTimestamp2;

  @NonNull
  public final TextView tvSubject;

  @NonNull
  public final TextView tvTriggeredBy;

  @NonNull
  public final WebView wvFormattedMessageView;

  /**
   * Private and called only by bind after all 30 child lookups have succeeded, so no field can
   * hold null.
   */
  private NewalertsDetailFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ActionButton btAttachments, @NonNull ActionButton btChat,
      @NonNull ActionButton btMute, @NonNull Button btQuitCancel, @NonNull Button btQuitOk,
      @NonNull ImageView ivAlertImage, @NonNull ImageView ivDetailContinuingStatus,
      @NonNull ImageView ivDetailStatus, @NonNull LinearLayout llAttachmentView,
      @NonNull LinearLayout llButtonsContainer, @NonNull LinearLayout llCallButtonsContainer,
      @NonNull LinearLayout llContinuingStatusContainer, @NonNull LinearLayout llDetailColor,
      @NonNull LinearLayout llHeader, @NonNull LinearLayout llMainContainer,
      @NonNull LinearLayout llProtocolView, @NonNull LinearLayout llQuitNegative,
      @NonNull LinearLayout llQuitPosNegContainer, @NonNull LinearLayout llQuitPositive,
      @NonNull LinearLayout llQuitSpaceBetween, @NonNull LinearLayout llSpaceBetween,
      @NonNull LinearLayout llStatusContainer, @NonNull ScrollView scrollview,
      @NonNull TextView tvContinuingStatus, @NonNull TextView tvDetailMessageFullText,
      @NonNull TextView tvDetailStatus, @NonNull TextView tvDetailTimestamp,
      @NonNull TextView tvDetailTimestamp2, @NonNull TextView tvSubject,
      @NonNull TextView tvTriggeredBy, @NonNull WebView wvFormattedMessageView) {
    this.rootView = rootView;
    this.btAttachments = btAttachments;
    this.btChat = btChat;
    this.btMute = btMute;
    this.btQuitCancel = btQuitCancel;
    this.btQuitOk = btQuitOk;
    this.ivAlertImage = ivAlertImage;
    this.ivDetailContinuingStatus = ivDetailContinuingStatus;
    this.ivDetailStatus = ivDetailStatus;
    this.llAttachmentView = llAttachmentView;
    this.llButtonsContainer = llButtonsContainer;
    this.llCallButtonsContainer = llCallButtonsContainer;
    this.llContinuingStatusContainer = llContinuingStatusContainer;
    this.llDetailColor = llDetailColor;
    this.llHeader = llHeader;
    this.llMainContainer = llMainContainer;
    this.llProtocolView = llProtocolView;
    this.llQuitNegative = llQuitNegative;
    this.llQuitPosNegContainer = llQuitPosNegContainer;
    this.llQuitPositive = llQuitPositive;
    this.llQuitSpaceBetween = llQuitSpaceBetween;
    this.llSpaceBetween = llSpaceBetween;
    this.llStatusContainer = llStatusContainer;
    this.scrollview = scrollview;
    this.tvContinuingStatus = tvContinuingStatus;
    this.tvDetailMessageFullText = tvDetailMessageFullText;
    this.tvDetailStatus = tvDetailStatus;
    this.tvDetailTimestamp = tvDetailTimestamp;
    this.tvDetailTimestamp2 = tvDetailTimestamp2;
    this.tvSubject = tvSubject;
    this.tvTriggeredBy = tvTriggeredBy;
    this.wvFormattedMessageView = wvFormattedMessageView;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers get the concrete type
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewalertsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate with no parent and no attaching; the caller adds the returned root
    // wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewalertsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives the root the parent's layout parameters without adding
    // it. A true flag then needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.newalerts_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a view tree inflated elsewhere, as long as its root is a LinearLayout and every
   * id below exists under it.
   */
  @NonNull
  public static NewalertsDetailFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes the id before its lookup, so a break leaves id on the one that failed. For
    // example, if bt_quit_ok is absent, the first four lookups succeed and the fifth returns null.
    // The message then names bt_quit_ok, and the later ids are never checked.
    missingId: {
      id = R.id.bt_attachments;
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // and returns its result through an unchecked generic cast. A view of the wrong class
      // therefore fails here with ClassCastException instead of yielding null.
      ActionButton btAttachments = ViewBindings.findChildViewById(rootView, id);
      if (btAttachments == null) {
        break missingId;
      }

      id = R.id.bt_chat;
      ActionButton btChat = ViewBindings.findChildViewById(rootView, id);
      if (btChat == null) {
        break missingId;
      }

      id = R.id.bt_mute;
      ActionButton btMute = ViewBindings.findChildViewById(rootView, id);
      if (btMute == null) {
        break missingId;
      }

      // The quit buttons are plain android.widget.Button, unlike the three ActionButton fields, so
      // the layout must use Button or a subclass here.
      id = R.id.bt_quit_cancel;
      Button btQuitCancel = ViewBindings.findChildViewById(rootView, id);
      if (btQuitCancel == null) {
        break missingId;
      }

      id = R.id.bt_quit_ok;
      Button btQuitOk = ViewBindings.findChildViewById(rootView, id);
      if (btQuitOk == null) {
        break missingId;
      }

      id = R.id.iv_alert_image;
      ImageView ivAlertImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAlertImage == null) {
        break missingId;
      }

      id = R.id.iv_detail_continuing_status;
      ImageView ivDetailContinuingStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailContinuingStatus == null) {
        break missingId;
      }

      id = R.id.iv_detail_status;
      ImageView ivDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailStatus == null) {
        break missingId;
      }

      id = R.id.ll_attachment_view;
      LinearLayout llAttachmentView = ViewBindings.findChildViewById(rootView, id);
      if (llAttachmentView == null) {
        break missingId;
      }

      id = R.id.ll_buttons_container;
      LinearLayout llButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llButtonsContainer == null) {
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

      id = R.id.ll_detail_color;
      LinearLayout llDetailColor = ViewBindings.findChildViewById(rootView, id);
      if (llDetailColor == null) {
        break missingId;
      }

      id = R.id.ll_header;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      // The main container is the root itself, so it is taken by cast without a lookup and id is
      // left unchanged; findChildViewById would not find the root.
      LinearLayout llMainContainer = (LinearLayout) rootView;

      id = R.id.ll_protocol_view;
      LinearLayout llProtocolView = ViewBindings.findChildViewById(rootView, id);
      if (llProtocolView == null) {
        break missingId;
      }

      id = R.id.ll_quit_negative;
      LinearLayout llQuitNegative = ViewBindings.findChildViewById(rootView, id);
      if (llQuitNegative == null) {
        break missingId;
      }

      id = R.id.ll_quit_pos_neg_container;
      LinearLayout llQuitPosNegContainer = ViewBindings.findChildViewById(rootView, id);
      if (llQuitPosNegContainer == null) {
        break missingId;
      }

      id = R.id.ll_quit_positive;
      LinearLayout llQuitPositive = ViewBindings.findChildViewById(rootView, id);
      if (llQuitPositive == null) {
        break missingId;
      }

      id = R.id.ll_quit_space_between;
      LinearLayout llQuitSpaceBetween = ViewBindings.findChildViewById(rootView, id);
      if (llQuitSpaceBetween == null) {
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

      id = R.id.tv_detail_message_full_text;
      TextView tvDetailMessageFullText = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailMessageFullText == null) {
        break missingId;
      }

      id = R.id.tv_detail_status;
      TextView tvDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailStatus == null) {
        break missingId;
      }

      id = R.id.tv_detail_timestamp;
      TextView tvDetailTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailTimestamp == null) {
        break missingId;
      }

      id = R.id.tv_detail_timestamp2;
      TextView tvDetailTimestamp2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailTimestamp2 == null) {
        break missingId;
      }

      id = R.id.tv_subject;
      TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      id = R.id.tv_triggered_by;
      TextView tvTriggeredBy = ViewBindings.findChildViewById(rootView, id);
      if (tvTriggeredBy == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return means all 30 child views were found.
      id = R.id.wv_formatted_message_view;
      WebView wvFormattedMessageView = ViewBindings.findChildViewById(rootView, id);
      if (wvFormattedMessageView == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly. Many share a type, so two
      // LinearLayouts or TextViews passed in the wrong places would still compile.
      return new NewalertsDetailFragmentBinding((LinearLayout) rootView, btAttachments, btChat,
          btMute, btQuitCancel, btQuitOk, ivAlertImage, ivDetailContinuingStatus, ivDetailStatus,
          llAttachmentView, llButtonsContainer, llCallButtonsContainer, llContinuingStatusContainer,
          llDetailColor, llHeader, llMainContainer, llProtocolView, llQuitNegative,
          llQuitPosNegContainer, llQuitPositive, llQuitSpaceBetween, llSpaceBetween,
          llStatusContainer, scrollview, tvContinuingStatus, tvDetailMessageFullText, tvDetailStatus,
          tvDetailTimestamp, tvDetailTimestamp2, tvSubject, tvTriggeredBy, wvFormattedMessageView);
    }
    // Reached only through a break. getResourceName gives the package:type/entry form, for example
    // a name ending in id/wv_formatted_message_view when the web view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so callers of bind and inflate never receive a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
