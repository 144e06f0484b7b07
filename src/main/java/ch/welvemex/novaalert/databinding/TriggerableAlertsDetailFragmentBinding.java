/*
 * Gives typed, non-null access to the views of the triggerable_alerts_detail_fragment layout,
 * including buttons, a text field, an attachment list, voice-recording widgets from the
 * record_view library and a SlideToActView. Callers either call inflate, which inflates the
 * layout, optionally adds it to a parent and then hands the root to bind, or call bind on a tree
 * they inflated themselves. bind looks up each id below the root in a fixed order and stops at the
 * first miss with a NullPointerException naming that id, so a constructed instance has no null
 * fields. The root must be a RelativeLayout and doubles as rvMainContainer.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordLockView;
import com.devlomi.record_view.RecordView;
import com.ncorti.slidetoact.SlideToActView;

public final class TriggerableAlertsDetailFragmentBinding implements ViewBinding {
  /**
   * The root handed to bind, kept private and exposed through getRoot; it is the very same object
   * stored in rvMainContainer.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout additionalButtonContainer;

  @NonNull
  public final Button btCancel;

  /**
   * Typed as a ConstraintLayout, not a Button, so click handling and any casts must treat it as a
   * container view.
   */
  @NonNull
  public final ConstraintLayout btHoltToTrigger;

  /**
   * The ProgressBar found under bt_holt_to_trigger_progress_bar; bind looks it up directly from
   * the root, not through btHoltToTriggerProgressView.
   */
  @NonNull
  public final ProgressBar btHoltToTriggerProgressBar;

  @NonNull
  public final ConstraintLayout btHoltToTriggerProgressView;

  @NonNull
  public final Button btTriggerButton;

  @NonNull
  public final ConstraintLayout clTriggerButtons;

  @NonNull
  public final EditText etUserText;

  @NonNull
  public final ImageButton ibtAddUserToList;

  @NonNull
  public final ImageButton ibtChooseTemplateButton;

  @NonNull
  public final ImageButton ibtTakePicture;

  @NonNull
  public final ImageView ivAlertImage;

  @NonNull
  public final ImageView ivContinuingActionIcon;

  /**
   * Despite its name this field holds a ConstraintLayout, while linearLayout12 is a LinearLayout;
   * the view type follows the declared field, not the name.
   */
  @NonNull
  public final ConstraintLayout linearLayout11;

  @NonNull
  public final LinearLayout linearLayout12;

  @NonNull
  public final LinearLayout llAlertColor;

  @NonNull
  public final LinearLayout llAttachmentView;

  /**
   * Also a ConstraintLayout despite the ll prefix.
   */
  @NonNull
  public final ConstraintLayout llButtonContainer;

  @NonNull
  public final LinearLayout llContinuingAction;

  @NonNull
  public final LinearLayout llDetailPage;

  @NonNull
  public final LinearLayout llHeader;

  @NonNull
  public final LinearLayout llSpaceBetween;

  /**
   * A ConstraintLayout rather than a ProgressBar, so ProgressBar methods such as setProgress are
   * not available on it.
   */
  @NonNull
  public final ConstraintLayout pgDetailProgressbar;

  @NonNull
  public final RecordLockView recordLock;

  @NonNull
  public final RecordButton recordVoiceButton;

  @NonNull
  public final RadioGroup rgMessageTemplates;

  @NonNull
  public final RecyclerView rvAttachmentList;

  /**
   * Not found by id: bind stores the root itself here, so this field and getRoot() always return
   * the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rvMainContainer;

  @NonNull
  public final NestedScrollView scrollview;

  /**
   * Like recordLock, recordVoiceButton and voiceRecorderView from record_view, this widget from
   * the slidetoact library is required by bind exactly as the platform widgets are.
   */
  @NonNull
  public final SlideToActView staTriggerSlider;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView tvAttachmentTotalSize;

  @NonNull
  public final TextView tvContinuingActionTitle;

  @NonNull
  public final TextView tvReallyTrigger;

  @NonNull
  public final TextView tvSubject;

  @NonNull
  public final RecordView voiceRecorderView;

  /**
   * Private, so bind is the only way to build an instance and the only place that guarantees the
   * non-null references this constructor stores unchecked.
   */
  private TriggerableAlertsDetailFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout additionalButtonContainer, @NonNull Button btCancel,
      @NonNull ConstraintLayout btHoltToTrigger, @NonNull ProgressBar btHoltToTriggerProgressBar,
      @NonNull ConstraintLayout btHoltToTriggerProgressView, @NonNull Button btTriggerButton,
      @NonNull ConstraintLayout clTriggerButtons, @NonNull EditText etUserText,
      @NonNull ImageButton ibtAddUserToList, @NonNull ImageButton ibtChooseTemplateButton,
      @NonNull ImageButton ibtTakePicture, @NonNull ImageView ivAlertImage,
      @NonNull ImageView ivContinuingActionIcon, @NonNull ConstraintLayout linearLayout11,
      @NonNull LinearLayout linearLayout12, @NonNull LinearLayout llAlertColor,
      @NonNull LinearLayout llAttachmentView, @NonNull ConstraintLayout llButtonContainer,
      @NonNull LinearLayout llContinuingAction, @NonNull LinearLayout llDetailPage,
      @NonNull LinearLayout llHeader, @NonNull LinearLayout llSpaceBetween,
      @NonNull ConstraintLayout pgDetailProgressbar, @NonNull RecordLockView recordLock,
      @NonNull RecordButton recordVoiceButton, @NonNull RadioGroup rgMessageTemplates,
      @NonNull RecyclerView rvAttachmentList, @NonNull RelativeLayout rvMainContainer,
      @NonNull NestedScrollView scrollview, @NonNull SlideToActView staTriggerSlider,
      @NonNull TextView textView4, @NonNull TextView tvAttachmentTotalSize,
      @NonNull TextView tvContinuingActionTitle, @NonNull TextView tvReallyTrigger,
      @NonNull TextView tvSubject, @NonNull RecordView voiceRecorderView) {
    this.rootView = rootView;
    this.additionalButtonContainer = additionalButtonContainer;
    this.btCancel = btCancel;
    this.btHoltToTrigger = btHoltToTrigger;
    this.btHoltToTriggerProgressBar = btHoltToTriggerProgressBar;
    this.btHoltToTriggerProgressView = btHoltToTriggerProgressView;
    this.btTriggerButton = btTriggerButton;
    this.clTriggerButtons = clTriggerButtons;
    this.etUserText = etUserText;
    this.ibtAddUserToList = ibtAddUserToList;
    this.ibtChooseTemplateButton = ibtChooseTemplateButton;
    this.ibtTakePicture = ibtTakePicture;
    this.ivAlertImage = ivAlertImage;
    this.ivContinuingActionIcon = ivContinuingActionIcon;
    this.linearLayout11 = linearLayout11;
    this.linearLayout12 = linearLayout12;
    this.llAlertColor = llAlertColor;
    this.llAttachmentView = llAttachmentView;
    this.llButtonContainer = llButtonContainer;
    this.llContinuingAction = llContinuingAction;
    this.llDetailPage = llDetailPage;
    this.llHeader = llHeader;
    this.llSpaceBetween = llSpaceBetween;
    this.pgDetailProgressbar = pgDetailProgressbar;
    this.recordLock = recordLock;
    this.recordVoiceButton = recordVoiceButton;
    this.rgMessageTemplates = rgMessageTemplates;
    this.rvAttachmentList = rvAttachmentList;
    this.rvMainContainer = rvMainContainer;
    this.scrollview = scrollview;
    this.staTriggerSlider = staTriggerSlider;
    this.textView4 = textView4;
    this.tvAttachmentTotalSize = tvAttachmentTotalSize;
    this.tvContinuingActionTitle = tvContinuingActionTitle;
    this.tvReallyTrigger = tvReallyTrigger;
    this.tvSubject = tvSubject;
    this.voiceRecorderView = voiceRecorderView;
  }

  /**
   * Returns the same RelativeLayout passed to bind, narrowed from View, so callers can use
   * RelativeLayout methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment; the root's own layout_ attributes
   * then have no parent to build layout params from.
   */
  @NonNull
  public static TriggerableAlertsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TriggerableAlertsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent; parent only supplies layout params here.
    View root = inflater.inflate(R.layout.triggerable_alerts_detail_fragment, parent, false);
    // Attachment is done by hand instead and needs a non-null parent: passing null together with
    // true makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so if an id is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Works on any already inflated tree; the root must be a RelativeLayout and must contain every
   * id checked below, or this throws.
   */
  @NonNull
  public static TriggerableAlertsDetailFragmentBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Any break leaves this labelled block, skipping the return, and falls through to the throw
    // after it; only a run with no break reaches the constructor.
    missingId: {
      // Each id is stored before its lookup, so the first failing lookup leaves its own id behind.
      // Example: with additional_button_container present but bt_cancel absent, the second check
      // breaks while id equals R.id.bt_cancel.
      id = R.id.additional_button_container;
      // findChildViewById returns null when nothing matches; its generic result is cast to the
      // declared type on assignment, so a view of another class under this id throws
      // ClassCastException instead of breaking.
      ConstraintLayout additionalButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (additionalButtonContainer == null) {
        break missingId;
      }

      id = R.id.bt_cancel;
      Button btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.bt_holt_to_trigger;
      ConstraintLayout btHoltToTrigger = ViewBindings.findChildViewById(rootView, id);
      if (btHoltToTrigger == null) {
        break missingId;
      }

      id = R.id.bt_holt_to_trigger_progress_bar;
      ProgressBar btHoltToTriggerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (btHoltToTriggerProgressBar == null) {
        break missingId;
      }

      id = R.id.bt_holt_to_trigger_progress_view;
      ConstraintLayout btHoltToTriggerProgressView = ViewBindings.findChildViewById(rootView, id);
      if (btHoltToTriggerProgressView == null) {
        break missingId;
      }

      id = R.id.bt_trigger_button;
      Button btTriggerButton = ViewBindings.findChildViewById(rootView, id);
      if (btTriggerButton == null) {
        break missingId;
      }

      id = R.id.cl_trigger_buttons;
      ConstraintLayout clTriggerButtons = ViewBindings.findChildViewById(rootView, id);
      if (clTriggerButtons == null) {
        break missingId;
      }

      id = R.id.et_user_text;
      EditText etUserText = ViewBindings.findChildViewById(rootView, id);
      if (etUserText == null) {
        break missingId;
      }

      id = R.id.ibt_add_user_to_list;
      ImageButton ibtAddUserToList = ViewBindings.findChildViewById(rootView, id);
      if (ibtAddUserToList == null) {
        break missingId;
      }

      id = R.id.ibt_choose_template_button;
      ImageButton ibtChooseTemplateButton = ViewBindings.findChildViewById(rootView, id);
      if (ibtChooseTemplateButton == null) {
        break missingId;
      }

      id = R.id.ibt_take_picture;
      ImageButton ibtTakePicture = ViewBindings.findChildViewById(rootView, id);
      if (ibtTakePicture == null) {
        break missingId;
      }

      id = R.id.iv_alert_image;
      ImageView ivAlertImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAlertImage == null) {
        break missingId;
      }

      id = R.id.iv_continuing_action_icon;
      ImageView ivContinuingActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivContinuingActionIcon == null) {
        break missingId;
      }

      id = R.id.linearLayout11;
      ConstraintLayout linearLayout11 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout11 == null) {
        break missingId;
      }

      id = R.id.linearLayout12;
      LinearLayout linearLayout12 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout12 == null) {
        break missingId;
      }

      id = R.id.ll_alert_color;
      LinearLayout llAlertColor = ViewBindings.findChildViewById(rootView, id);
      if (llAlertColor == null) {
        break missingId;
      }

      id = R.id.ll_attachment_view;
      LinearLayout llAttachmentView = ViewBindings.findChildViewById(rootView, id);
      if (llAttachmentView == null) {
        break missingId;
      }

      id = R.id.ll_button_container;
      ConstraintLayout llButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llButtonContainer == null) {
        break missingId;
      }

      id = R.id.ll_continuing_action;
      LinearLayout llContinuingAction = ViewBindings.findChildViewById(rootView, id);
      if (llContinuingAction == null) {
        break missingId;
      }

      id = R.id.ll_detail_page;
      LinearLayout llDetailPage = ViewBindings.findChildViewById(rootView, id);
      if (llDetailPage == null) {
        break missingId;
      }

      id = R.id.ll_header;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.ll_space_between;
      LinearLayout llSpaceBetween = ViewBindings.findChildViewById(rootView, id);
      if (llSpaceBetween == null) {
        break missingId;
      }

      // Same typing rule as linearLayout11: the view under pg_detail_progressbar must be a
      // ConstraintLayout, or this assignment throws ClassCastException.
      id = R.id.pg_detail_progressbar;
      ConstraintLayout pgDetailProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (pgDetailProgressbar == null) {
        break missingId;
      }

      // The record_view widgets are required like the rest; if the layout lacks one, bind fails
      // here rather than leaving a null field.
      id = R.id.record_lock;
      RecordLockView recordLock = ViewBindings.findChildViewById(rootView, id);
      if (recordLock == null) {
        break missingId;
      }

      id = R.id.record_voice_button;
      RecordButton recordVoiceButton = ViewBindings.findChildViewById(rootView, id);
      if (recordVoiceButton == null) {
        break missingId;
      }

      id = R.id.rg_message_templates;
      RadioGroup rgMessageTemplates = ViewBindings.findChildViewById(rootView, id);
      if (rgMessageTemplates == null) {
        break missingId;
      }

      id = R.id.rv_attachment_list;
      RecyclerView rvAttachmentList = ViewBindings.findChildViewById(rootView, id);
      if (rvAttachmentList == null) {
        break missingId;
      }

      // The root itself is used, so this step has no id and cannot break; a root that is not a
      // RelativeLayout throws ClassCastException here, before the remaining lookups run.
      RelativeLayout rvMainContainer = (RelativeLayout) rootView;

      id = R.id.scrollview;
      NestedScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.sta_trigger_slider;
      SlideToActView staTriggerSlider = ViewBindings.findChildViewById(rootView, id);
      if (staTriggerSlider == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // Like textView4 and linearLayout11, this id is spelled in camel case, and the layout must
      // use exactly this spelling.
      id = R.id.tvAttachmentTotalSize;
      TextView tvAttachmentTotalSize = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentTotalSize == null) {
        break missingId;
      }

      id = R.id.tv_continuing_action_title;
      TextView tvContinuingActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContinuingActionTitle == null) {
        break missingId;
      }

      id = R.id.tv_really_trigger;
      TextView tvReallyTrigger = ViewBindings.findChildViewById(rootView, id);
      if (tvReallyTrigger == null) {
        break missingId;
      }

      id = R.id.tv_subject;
      TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      // Last lookup; once it passes, every id has been found and the constructor below receives
      // only non-null views.
      id = R.id.voice_recorder_view;
      RecordView voiceRecorderView = ViewBindings.findChildViewById(rootView, id);
      if (voiceRecorderView == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; many neighbours share a type, so
      // a swap would still compile and bind the wrong view.
      return new TriggerableAlertsDetailFragmentBinding((RelativeLayout) rootView,
          additionalButtonContainer, btCancel, btHoltToTrigger, btHoltToTriggerProgressBar,
          btHoltToTriggerProgressView, btTriggerButton, clTriggerButtons, etUserText,
          ibtAddUserToList, ibtChooseTemplateButton, ibtTakePicture, ivAlertImage,
          ivContinuingActionIcon, linearLayout11, linearLayout12, llAlertColor, llAttachmentView,
          llButtonContainer, llContinuingAction, llDetailPage, llHeader, llSpaceBetween,
          pgDetailProgressbar, recordLock, recordVoiceButton, rgMessageTemplates, rvAttachmentList,
          rvMainContainer, scrollview, staTriggerSlider, textView4, tvAttachmentTotalSize,
          tvContinuingActionTitle, tvReallyTrigger, tvSubject, voiceRecorderView);
    }
    // getResourceName gives the full package:type/entry name, so with bt_cancel missing the
    // message ends in the form package:id/bt_cancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
