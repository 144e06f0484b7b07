/*
 * Binds the alert_detail_dialog_alarm_list layout to typed fields so callers can reach its views
 * without their own lookups. inflate turns the layout resource into a view tree and passes its
 * root to bind. bind finds each required child by id and hands them all to the private
 * constructor. The root RelativeLayout is exposed both through getRoot and through the
 * alertDetailDialogAlarmList field. Whether a caller inflates fresh views or binds a tree it
 * already holds, a missing child stops construction with an exception, so a returned binding has
 * every field set.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * Holds direct references to the dialog's views: the input field, the search and add-user buttons,
 * two RecyclerViews, a ProgressBar, an empty-state layout, dividers, and the save and cancel
 * buttons.
 */
public final class AlertDetailDialogAlarmListBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is the same object as alertDetailDialogAlarmList, because bind
   * casts the root into both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton alertDetailDialogAddUserButton;

  /**
   * Not a child lookup: bind fills this with the root view itself, so it equals what getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout alertDetailDialogAlarmList;

  @NonNull
  public final View alertDetailDialogBaseShadow;

  @NonNull
  public final ProgressBar alertDetailDialogBusy;

  @NonNull
  public final LinearLayout alertDetailDialogButtonsLayout;

  @NonNull
  public final Button alertDetailDialogCancelButton;

  @NonNull
  public final View alertDetailDialogDivider;

  @NonNull
  public final View alertDetailDialogDivider2;

  @NonNull
  public final View alertDetailDialogDivider3;

  @NonNull
  public final LinearLayout alertDetailDialogEmptyView;

  @NonNull
  public final EditText alertDetailDialogInputText;

  @NonNull
  public final LinearLayout alertDetailDialogLinearLayout;

  /**
   * The two RecyclerViews are found under separate ids, so they are distinct views and each needs
   * its own adapter setup by the caller.
   */
  @NonNull
  public final RecyclerView alertDetailDialogRecyclerViewAdded;

  @NonNull
  public final RecyclerView alertDetailDialogRecyclerViewSearch;

  @NonNull
  public final Button alertDetailDialogSaveButton;

  @NonNull
  public final ImageButton alertDetailDialogSearchButton;

  @NonNull
  public final LinearLayout alertDetailDialogSearchContainer;

  @NonNull
  public final TextView alertDetailDialogShadowText;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * it only stores references and does no work.
   */
  private AlertDetailDialogAlarmListBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton alertDetailDialogAddUserButton,
      @NonNull RelativeLayout alertDetailDialogAlarmList, @NonNull View alertDetailDialogBaseShadow,
      @NonNull ProgressBar alertDetailDialogBusy,
      @NonNull LinearLayout alertDetailDialogButtonsLayout,
      @NonNull Button alertDetailDialogCancelButton, @NonNull View alertDetailDialogDivider,
      @NonNull View alertDetailDialogDivider2, @NonNull View alertDetailDialogDivider3,
      @NonNull LinearLayout alertDetailDialogEmptyView,
      @NonNull EditText alertDetailDialogInputText,
      @NonNull LinearLayout alertDetailDialogLinearLayout,
      @NonNull RecyclerView alertDetailDialogRecyclerViewAdded,
      @NonNull RecyclerView alertDetailDialogRecyclerViewSearch,
      @NonNull Button alertDetailDialogSaveButton,
      @NonNull ImageButton alertDetailDialogSearchButton,
      @NonNull LinearLayout alertDetailDialogSearchContainer,
      @NonNull TextView alertDetailDialogShadowText) {
    this.rootView = rootView;
    this.alertDetailDialogAddUserButton = alertDetailDialogAddUserButton;
    this.alertDetailDialogAlarmList = alertDetailDialogAlarmList;
    this.alertDetailDialogBaseShadow = alertDetailDialogBaseShadow;
    this.alertDetailDialogBusy = alertDetailDialogBusy;
    this.alertDetailDialogButtonsLayout = alertDetailDialogButtonsLayout;
    this.alertDetailDialogCancelButton = alertDetailDialogCancelButton;
    this.alertDetailDialogDivider = alertDetailDialogDivider;
    this.alertDetailDialogDivider2 = alertDetailDialogDivider2;
    this.alertDetailDialogDivider3 = alertDetailDialogDivider3;
    this.alertDetailDialogEmptyView = alertDetailDialogEmptyView;
    this.alertDetailDialogInputText = alertDetailDialogInputText;
    this.alertDetailDialogLinearLayout = alertDetailDialogLinearLayout;
    this.alertDetailDialogRecyclerViewAdded = alertDetailDialogRecyclerViewAdded;
    this.alertDetailDialogRecyclerViewSearch = alertDetailDialogRecyclerViewSearch;
    this.alertDetailDialogSaveButton = alertDetailDialogSaveButton;
    this.alertDetailDialogSearchButton = alertDetailDialogSearchButton;
    this.alertDetailDialogSearchContainer = alertDetailDialogSearchContainer;
    this.alertDetailDialogShadowText = alertDetailDialogShadowText;
  }

  /**
   * Satisfies ViewBinding by returning the same RelativeLayout that was passed to bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout parameters have no container to be resolved against, and
   * nothing is attached.
   */
  @NonNull
  public static AlertDetailDialogAlarmListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDetailDialogAlarmListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns this layout's own root rather than parent;
    // parent still supplies layout parameters, and attaching happens separately below.
    View root = inflater.inflate(R.layout.alert_detail_dialog_alarm_list, parent, false);
    // Precondition: when attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Child lookups search only under root, so attaching to parent first does not change what bind
    // finds.
    return bind(root);
  }

  /**
   * Works on any already-inflated tree of this layout. rootView must be a RelativeLayout, or the
   * casts below throw ClassCastException.
   */
  @NonNull
  public static AlertDetailDialogAlarmListBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below, naming its id.
    int id;
    // The labeled block lets each failed lookup jump straight to the error code. Because id holds
    // the last id tried, the message names the first missing view in lookup order. Example: if the
    // busy ProgressBar is absent, the add-user button and base shadow are found, id is left at
    // alert_detail_dialog_busy, and that name goes into the exception.
    missingId: {
      id = R.id.alert_detail_dialog_add_user_button;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // this id. The result type is inferred from the variable, so a view of another class under
      // this id fails with ClassCastException rather than null.
      ImageButton alertDetailDialogAddUserButton = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogAddUserButton == null) {
        break missingId;
      }

      // This field is the root itself rather than a child, so there is no lookup or null check
      // here and id keeps its previous value.
      RelativeLayout alertDetailDialogAlarmList = (RelativeLayout) rootView;

      id = R.id.alert_detail_dialog_base_shadow;
      View alertDetailDialogBaseShadow = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogBaseShadow == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_busy;
      ProgressBar alertDetailDialogBusy = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogBusy == null) {
        break missingId;
      }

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

      id = R.id.alert_detail_dialog_divider;
      View alertDetailDialogDivider = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogDivider == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_divider2;
      View alertDetailDialogDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogDivider2 == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_divider3;
      View alertDetailDialogDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogDivider3 == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_empty_view;
      LinearLayout alertDetailDialogEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogEmptyView == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_input_text;
      EditText alertDetailDialogInputText = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogInputText == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_linear_layout;
      LinearLayout alertDetailDialogLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogLinearLayout == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_recycler_view_added;
      RecyclerView alertDetailDialogRecyclerViewAdded = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogRecyclerViewAdded == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_recycler_view_search;
      RecyclerView alertDetailDialogRecyclerViewSearch = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogRecyclerViewSearch == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_save_button;
      Button alertDetailDialogSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogSaveButton == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_search_button;
      ImageButton alertDetailDialogSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogSearchButton == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_search_container;
      LinearLayout alertDetailDialogSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogSearchContainer == null) {
        break missingId;
      }

      id = R.id.alert_detail_dialog_shadow_text;
      TextView alertDetailDialogShadowText = ViewBindings.findChildViewById(rootView, id);
      if (alertDetailDialogShadowText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again for the rootView field,
      // giving the same object as alertDetailDialogAlarmList.
      return new AlertDetailDialogAlarmListBinding((RelativeLayout) rootView,
          alertDetailDialogAddUserButton, alertDetailDialogAlarmList, alertDetailDialogBaseShadow,
          alertDetailDialogBusy, alertDetailDialogButtonsLayout, alertDetailDialogCancelButton,
          alertDetailDialogDivider, alertDetailDialogDivider2, alertDetailDialogDivider3,
          alertDetailDialogEmptyView, alertDetailDialogInputText, alertDetailDialogLinearLayout,
          alertDetailDialogRecyclerViewAdded, alertDetailDialogRecyclerViewSearch,
          alertDetailDialogSaveButton, alertDetailDialogSearchButton, alertDetailDialogSearchContainer,
          alertDetailDialogShadowText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
