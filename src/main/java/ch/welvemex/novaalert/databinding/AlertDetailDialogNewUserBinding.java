/*
 * Binds the alert_detail_dialog_new_user layout to typed fields: a form with paired labels and
 * inputs for name, email, telephone and SMS, plus save and cancel buttons. inflate builds the view
 * tree and hands its root to bind, which looks up each required child by id and passes them to the
 * private constructor. The root ConstraintLayout appears both as rootView and as
 * alertDetailDialogAlarmListContainer, while alertDetailDialogAlarmList is a separate child found
 * by id. Any missing child makes bind throw a NullPointerException naming it.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class AlertDetailDialogNewUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A child ConstraintLayout found by id, not the root; compare
   * alertDetailDialogAlarmListContainer below.
   */
  @NonNull
  public final ConstraintLayout alertDetailDialogAlarmList;

  /**
   * Filled by bind with the root view itself, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout alertDetailDialogAlarmListContainer;

  @NonNull
  public final LinearLayout alertDetailDialogButtonsLayout;

  @NonNull
  public final Button alertDetailDialogCancelButton;

  @NonNull
  public final View alertDetailDialogDivider3;

  @NonNull
  public final EditText alertDetailDialogEmailInput;

  @NonNull
  public final TextView alertDetailDialogEmailTextView;

  @NonNull
  public final EditText alertDetailDialogNameInput;

  @NonNull
  public final TextView alertDetailDialogNameTextView;

  @NonNull
  public final Button alertDetailDialogSaveButton;

  @NonNull
  public final EditText alertDetailDialogSmsInput;

  @NonNull
  public final TextView alertDetailDialogSmsTextView;

  @NonNull
  public final EditText alertDetailDialogTelephoneInput;

  @NonNull
  public final TextView alertDetailDialogTelephoneTextView;

  /**
   * Private; only bind calls it, after every lookup has returned a non-null view.
   */
  private AlertDetailDialogNewUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout alertDetailDialogAlarmList,
      @NonNull ConstraintLayout alertDetailDialogAlarmListContainer,
      @NonNull LinearLayout alertDetailDialogButtonsLayout,
      @NonNull Button alertDetailDialogCancelButton, @NonNull View alertDetailDialogDivider3,
      @NonNull EditText alertDetailDialogEmailInput,
      @NonNull TextView alertDetailDialogEmailTextView,
      @NonNull EditText alertDetailDialogNameInput, @NonNull TextView alertDetailDialogNameTextView,
      @NonNull Button alertDetailDialogSaveButton, @NonNull EditText alertDetailDialogSmsInput,
      @NonNull TextView alertDetailDialogSmsTextView,
      @NonNull EditText alertDetailDialogTelephoneInput,
      @NonNull TextView alertDetailDialogTelephoneTextView) {
    this.rootView = rootView;
    this.alertDetailDialogAlarmList = alertDetailDialogAlarmList;
    this.alertDetailDialogAlarmListContainer = alertDetailDialogAlarmListContainer;
    this.alertDetailDialogButtonsLayout = alertDetailDialogButtonsLayout;
    this.alertDetailDialogCancelButton = alertDetailDialogCancelButton;
    this.alertDetailDialogDivider3 = alertDetailDialogDivider3;
    this.alertDetailDialogEmailInput = alertDetailDialogEmailInput;
    this.alertDetailDialogEmailTextView = alertDetailDialogEmailTextView;
    this.alertDetailDialogNameInput = alertDetailDialogNameInput;
    this.alertDetailDialogNameTextView = alertDetailDialogNameTextView;
    this.alertDetailDialogSaveButton = alertDetailDialogSaveButton;
    this.alertDetailDialogSmsInput = alertDetailDialogSmsInput;
    this.alertDetailDialogSmsTextView = alertDetailDialogSmsTextView;
    this.alertDetailDialogTelephoneInput = alertDetailDialogTelephoneInput;
    this.alertDetailDialogTelephoneTextView = alertDetailDialogTelephoneTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind received, not the inner alertDetailDialogAlarmList
    // layout.
    return rootView;
  }

  /**
   * Passing no parent means no container resolves the root's layout parameters, and nothing is
   * attached.
   */
  @NonNull
  public static AlertDetailDialogNewUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDetailDialogNewUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns this layout's root rather than parent; parent
    // only supplies layout parameters.
    View root = inflater.inflate(R.layout.alert_detail_dialog_new_user, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's ConstraintLayout root, since both the container field and
   * rootView are made by casting it; a root of another type throws ClassCastException.
   */
  @NonNull
  public static AlertDetailDialogNewUserBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below, naming its id.
    int id;
    // Each failed lookup breaks out of this block with id still set to the id just tried. Example:
    // if the email label is missing, the checks up to the email input pass, id is left at
    // alert_detail_dialog_email_text_view, and that name ends up in the message.
    missingId: {
      id = R.id.alert_detail_dialog_alarm_list;
      // Generic lookup among rootView's descendants. null means no view has this id, while a view
      // of another class under it fails the assignment with ClassCastException.
      ConstraintLayout alertDetailDialogAlarmList = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogAlarmList == null) {
        break missingId;
      }

      // The root itself, so there is no lookup or null check, and id still names the last id
      // looked up.
      ConstraintLayout alertDetailDialogAlarmListContainer = (ConstraintLayout) rootView;

      id = R.id.alert_detail_dialog_buttons_layout;
      LinearLayout alertDetailDialogButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogButtonsLayout == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_cancel_button;
      Button alertDetailDialogCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogCancelButton == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_divider3;
      View alertDetailDialogDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogDivider3 == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_email_input;
      EditText alertDetailDialogEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogEmailInput == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_email_text_view;
      TextView alertDetailDialogEmailTextView = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogEmailTextView == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_name_input;
      EditText alertDetailDialogNameInput = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogNameInput == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_name_text_view;
      TextView alertDetailDialogNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogNameTextView == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_save_button;
      Button alertDetailDialogSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogSaveButton == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_sms_input;
      EditText alertDetailDialogSmsInput = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogSmsInput == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_sms_text_view;
      TextView alertDetailDialogSmsTextView = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogSmsTextView == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_telephone_input;
      EditText alertDetailDialogTelephoneInput = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogTelephoneInput == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_telephone_text_view;
      TextView alertDetailDialogTelephoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogTelephoneTextView == null) {
        break missingId;
      }

      // Reached only when all thirteen child lookups succeeded; the root cast here and the
      // container field refer to one object.
      return new AlertDetailDialogNewUserBinding((ConstraintLayout) rootView,
          alertDetailDialogAlarmList, alertDetailDialogAlarmListContainer,
          alertDetailDialogButtonsLayout, alertDetailDialogCancelButton, alertDetailDialogDivider3,
          alertDetailDialogEmailInput, alertDetailDialogEmailTextView, alertDetailDialogNameInput,
          alertDetailDialogNameTextView, alertDetailDialogSaveButton, alertDetailDialogSmsInput,
          alertDetailDialogSmsTextView, alertDetailDialogTelephoneInput,
          alertDetailDialogTelephoneTextView);
    }
    // Reached only after a break; the full resource name of the missing id is fetched for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
