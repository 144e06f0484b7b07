/*
 * Holds typed references to every child view of the debug_location_fragment layout, 36 in all plus
 * the LinearLayout root, so a screen can read and update them without repeated lookups. Either
 * inflate overload builds the view tree and hands it to bind. Bind resolves each id once, in a
 * fixed order, and calls the private constructor only when all of them are present. A binding
 * therefore either exists with every field non-null or is never created. The fields are final, so
 * the references stay tied to the one tree they were found in.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

@SuppressWarnings("all")
public final class DebugLocationFragmentBinding implements ViewBinding {

  /**
   * The root is kept private and exposed through getRoot, while the child views are public final
   * fields read directly.
   */
  @NonNull private final LinearLayout rootView;

  /**
   * The three Button fields and the ImageButton below are plain references; this class attaches no
   * listeners, so any click handling is set up by the code holding the binding.
   */
  @NonNull public final Button btSendLocationToServerButton;

  @NonNull public final Button btShowGpsPositionButton;

  @NonNull public final Button btStartGpsScanButton;

  @NonNull public final TextView debugLocalizationText;

  /**
   * Only holds the EditText; whatever the user types is neither parsed nor checked here.
   */
  @NonNull public final EditText etGpsDurationField;

  @NonNull public final ImageButton ibLocalizationButton;

  /**
   * There are six LinearLayout containers: the BtLe and Wifi ones end in List, and the other four
   * end in Container. This class adds no children to them and removes none.
   */
  @NonNull public final LinearLayout llBtLeList;

  @NonNull public final LinearLayout llGpsPositionContainer;

  @NonNull public final LinearLayout llManualContainer;

  @NonNull public final LinearLayout llNfcContainer;

  @NonNull public final LinearLayout llQrContainer;

  @NonNull public final LinearLayout llWifiList;

  /**
   * Typed as android.widget.Switch, so the layout must use that class or a subclass for the
   * assignment in bind to succeed.
   */
  @NonNull public final Switch sPauseSwitch;

  /**
   * Empty and Inactive TextViews come in pairs for BtLe, GpsPosition, Nfc, Qr and Wifi, while
   * Manual has only an Empty one, so code looping over all sources must treat Manual apart. The
   * names tvNfcEmty and tvWifiEmty match their ids tv_nfc_emty and tv_wifi_emty.
   */
  @NonNull public final TextView tvBtLeEmpty;

  @NonNull public final TextView tvBtLeInactive;

  @NonNull public final TextView tvGpsPositionAcc;

  @NonNull public final TextView tvGpsPositionEmpty;

  @NonNull public final TextView tvGpsPositionInactive;

  @NonNull public final TextView tvGpsPositionText;

  /**
   * There is one last-update TextView per source, six in all: BtLe, Gps, Manual, Nfc, Qr and Wifi.
   * The Gps one lacks the Position part that the other Gps fields carry.
   */
  @NonNull public final TextView tvLastUpdateBtLe;

  @NonNull public final TextView tvLastUpdateGps;

  @NonNull public final TextView tvLastUpdateManual;

  @NonNull public final TextView tvLastUpdateNfc;

  @NonNull public final TextView tvLastUpdateQr;

  @NonNull public final TextView tvLastUpdateWifi;

  @NonNull public final TextView tvManualEmpty;

  @NonNull public final TextView tvManualText;

  @NonNull public final TextView tvNfcEmty;

  @NonNull public final TextView tvNfcInactive;

  @NonNull public final TextView tvNfcText;

  @NonNull public final TextView tvQrEmpty;

  @NonNull public final TextView tvQrInactive;

  @NonNull public final TextView tvQrText;

  @NonNull public final TextView tvWifiEmty;

  @NonNull public final TextView tvWifiInactive;

  /**
   * Declared as plain View, so only View methods are available without a further cast, and bind
   * accepts a view of any class under v_gps_position_icon.
   */
  @NonNull public final View vGpsPositionIcon;

  /**
   * Private, so bind is the only way to obtain an instance. The parameter order must match the
   * arguments in the return statement of bind, since many parameters share the TextView type and a
   * swap would still compile.
   */
  private DebugLocationFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btSendLocationToServerButton, @NonNull Button btShowGpsPositionButton,
      @NonNull Button btStartGpsScanButton, @NonNull TextView debugLocalizationText,
      @NonNull EditText etGpsDurationField, @NonNull ImageButton ibLocalizationButton,
      @NonNull LinearLayout llBtLeList, @NonNull LinearLayout llGpsPositionContainer,
      @NonNull LinearLayout llManualContainer, @NonNull LinearLayout llNfcContainer,
      @NonNull LinearLayout llQrContainer, @NonNull LinearLayout llWifiList,
      @NonNull Switch sPauseSwitch, @NonNull TextView tvBtLeEmpty, @NonNull TextView tvBtLeInactive,
      @NonNull TextView tvGpsPositionAcc, @NonNull TextView tvGpsPositionEmpty,
      @NonNull TextView tvGpsPositionInactive, @NonNull TextView tvGpsPositionText,
      @NonNull TextView tvLastUpdateBtLe, @NonNull TextView tvLastUpdateGps,
      @NonNull TextView tvLastUpdateManual, @NonNull TextView tvLastUpdateNfc,
      @NonNull TextView tvLastUpdateQr, @NonNull TextView tvLastUpdateWifi,
      @NonNull TextView tvManualEmpty, @NonNull TextView tvManualText, @NonNull TextView tvNfcEmty,
      @NonNull TextView tvNfcInactive, @NonNull TextView tvNfcText, @NonNull TextView tvQrEmpty,
      @NonNull TextView tvQrInactive, @NonNull TextView tvQrText, @NonNull TextView tvWifiEmty,
      @NonNull TextView tvWifiInactive, @NonNull View vGpsPositionIcon) {
    this.rootView = rootView;
    this.btSendLocationToServerButton = btSendLocationToServerButton;
    this.btShowGpsPositionButton = btShowGpsPositionButton;
    this.btStartGpsScanButton = btStartGpsScanButton;
    this.debugLocalizationText = debugLocalizationText;
    this.etGpsDurationField = etGpsDurationField;
    this.ibLocalizationButton = ibLocalizationButton;
    this.llBtLeList = llBtLeList;
    this.llGpsPositionContainer = llGpsPositionContainer;
    this.llManualContainer = llManualContainer;
    this.llNfcContainer = llNfcContainer;
    this.llQrContainer = llQrContainer;
    this.llWifiList = llWifiList;
    this.sPauseSwitch = sPauseSwitch;
    this.tvBtLeEmpty = tvBtLeEmpty;
    this.tvBtLeInactive = tvBtLeInactive;
    this.tvGpsPositionAcc = tvGpsPositionAcc;
    this.tvGpsPositionEmpty = tvGpsPositionEmpty;
    this.tvGpsPositionInactive = tvGpsPositionInactive;
    this.tvGpsPositionText = tvGpsPositionText;
    this.tvLastUpdateBtLe = tvLastUpdateBtLe;
    this.tvLastUpdateGps = tvLastUpdateGps;
    this.tvLastUpdateManual = tvLastUpdateManual;
    this.tvLastUpdateNfc = tvLastUpdateNfc;
    this.tvLastUpdateQr = tvLastUpdateQr;
    this.tvLastUpdateWifi = tvLastUpdateWifi;
    this.tvManualEmpty = tvManualEmpty;
    this.tvManualText = tvManualText;
    this.tvNfcEmty = tvNfcEmty;
    this.tvNfcInactive = tvNfcInactive;
    this.tvNfcText = tvNfcText;
    this.tvQrEmpty = tvQrEmpty;
    this.tvQrInactive = tvQrInactive;
    this.tvQrText = tvQrText;
    this.tvWifiEmty = tvWifiEmty;
    this.tvWifiInactive = tvWifiInactive;
    this.vGpsPositionIcon = vGpsPositionIcon;
  }

  /**
   * Returns the same LinearLayout that was passed to bind, the view a caller places on screen or
   * attaches to a parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugLocationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the root gets no layout params from a
    // parent and stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugLocationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root afterwards only when asked, so
    // the parent just supplies layout params during inflation. With attachToParent true, parent
    // must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.debug_location_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugLocationFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is reassigned before every lookup, so when a break leaves the block, id still holds the
    // one that failed. Lookups run in this fixed order and stop at the first gap: if both
    // ll_wifi_list and tv_qr_text are absent, only ll_wifi_list is reported because it is checked
    // earlier.
    missingId: {
      id = R.id.bt_send_location_to_server_button;
      // findChildViewById searches beneath rootView and returns null when no view has the id. The
      // result is cast to the variable's type on assignment, so a view of another class under this
      // id throws ClassCastException rather than breaking out.
      Button btSendLocationToServerButton = ViewBindings.findChildViewById(rootView, id);
      if (btSendLocationToServerButton == null) {
        break missingId;
      }

      id = R.id.bt_show_gps_position_button;
      Button btShowGpsPositionButton = ViewBindings.findChildViewById(rootView, id);
      if (btShowGpsPositionButton == null) {
        break missingId;
      }

      id = R.id.bt_start_gps_scan_button;
      Button btStartGpsScanButton = ViewBindings.findChildViewById(rootView, id);
      if (btStartGpsScanButton == null) {
        break missingId;
      }

      id = R.id.debug_localization_text;
      TextView debugLocalizationText = ViewBindings.findChildViewById(rootView, id);
      if (debugLocalizationText == null) {
        break missingId;
      }

      id = R.id.et_gps_duration_field;
      EditText etGpsDurationField = ViewBindings.findChildViewById(rootView, id);
      if (etGpsDurationField == null) {
        break missingId;
      }

      id = R.id.ib_localization_button;
      ImageButton ibLocalizationButton = ViewBindings.findChildViewById(rootView, id);
      if (ibLocalizationButton == null) {
        break missingId;
      }

      id = R.id.ll_bt_le_list;
      LinearLayout llBtLeList = ViewBindings.findChildViewById(rootView, id);
      if (llBtLeList == null) {
        break missingId;
      }

      id = R.id.ll_gps_position_container;
      LinearLayout llGpsPositionContainer = ViewBindings.findChildViewById(rootView, id);
      if (llGpsPositionContainer == null) {
        break missingId;
      }

      id = R.id.ll_manual_container;
      LinearLayout llManualContainer = ViewBindings.findChildViewById(rootView, id);
      if (llManualContainer == null) {
        break missingId;
      }

      id = R.id.ll_nfc_container;
      LinearLayout llNfcContainer = ViewBindings.findChildViewById(rootView, id);
      if (llNfcContainer == null) {
        break missingId;
      }

      id = R.id.ll_qr_container;
      LinearLayout llQrContainer = ViewBindings.findChildViewById(rootView, id);
      if (llQrContainer == null) {
        break missingId;
      }

      id = R.id.ll_wifi_list;
      LinearLayout llWifiList = ViewBindings.findChildViewById(rootView, id);
      if (llWifiList == null) {
        break missingId;
      }

      id = R.id.s_pause_switch;
      Switch sPauseSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sPauseSwitch == null) {
        break missingId;
      }

      id = R.id.tv_bt_le_empty;
      TextView tvBtLeEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvBtLeEmpty == null) {
        break missingId;
      }

      id = R.id.tv_bt_le_inactive;
      TextView tvBtLeInactive = ViewBindings.findChildViewById(rootView, id);
      if (tvBtLeInactive == null) {
        break missingId;
      }

      id = R.id.tv_gps_position_acc;
      TextView tvGpsPositionAcc = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsPositionAcc == null) {
        break missingId;
      }

      id = R.id.tv_gps_position_empty;
      TextView tvGpsPositionEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsPositionEmpty == null) {
        break missingId;
      }

      id = R.id.tv_gps_position_inactive;
      TextView tvGpsPositionInactive = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsPositionInactive == null) {
        break missingId;
      }

      id = R.id.tv_gps_position_text;
      TextView tvGpsPositionText = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsPositionText == null) {
        break missingId;
      }

      id = R.id.tv_last_update_bt_le;
      TextView tvLastUpdateBtLe = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdateBtLe == null) {
        break missingId;
      }

      id = R.id.tv_last_update_gps;
      TextView tvLastUpdateGps = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdateGps == null) {
        break missingId;
      }

      id = R.id.tv_last_update_manual;
      TextView tvLastUpdateManual = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdateManual == null) {
        break missingId;
      }

      id = R.id.tv_last_update_nfc;
      TextView tvLastUpdateNfc = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdateNfc == null) {
        break missingId;
      }

      id = R.id.tv_last_update_qr;
      TextView tvLastUpdateQr = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdateQr == null) {
        break missingId;
      }

      id = R.id.tv_last_update_wifi;
      TextView tvLastUpdateWifi = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdateWifi == null) {
        break missingId;
      }

      id = R.id.tv_manual_empty;
      TextView tvManualEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvManualEmpty == null) {
        break missingId;
      }

      id = R.id.tv_manual_text;
      TextView tvManualText = ViewBindings.findChildViewById(rootView, id);
      if (tvManualText == null) {
        break missingId;
      }

      id = R.id.tv_nfc_emty;
      TextView tvNfcEmty = ViewBindings.findChildViewById(rootView, id);
      if (tvNfcEmty == null) {
        break missingId;
      }

      id = R.id.tv_nfc_inactive;
      TextView tvNfcInactive = ViewBindings.findChildViewById(rootView, id);
      if (tvNfcInactive == null) {
        break missingId;
      }

      id = R.id.tv_nfc_text;
      TextView tvNfcText = ViewBindings.findChildViewById(rootView, id);
      if (tvNfcText == null) {
        break missingId;
      }

      id = R.id.tv_qr_empty;
      TextView tvQrEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvQrEmpty == null) {
        break missingId;
      }

      id = R.id.tv_qr_inactive;
      TextView tvQrInactive = ViewBindings.findChildViewById(rootView, id);
      if (tvQrInactive == null) {
        break missingId;
      }

      id = R.id.tv_qr_text;
      TextView tvQrText = ViewBindings.findChildViewById(rootView, id);
      if (tvQrText == null) {
        break missingId;
      }

      id = R.id.tv_wifi_emty;
      TextView tvWifiEmty = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiEmty == null) {
        break missingId;
      }

      id = R.id.tv_wifi_inactive;
      TextView tvWifiInactive = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiInactive == null) {
        break missingId;
      }

      // This is the last check; reaching the return below means all 36 lookups succeeded.
      id = R.id.v_gps_position_icon;
      View vGpsPositionIcon = ViewBindings.findChildViewById(rootView, id);
      if (vGpsPositionIcon == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here, after all child lookups have already passed.
      return new DebugLocationFragmentBinding((LinearLayout) rootView,
          btSendLocationToServerButton, btShowGpsPositionButton, btStartGpsScanButton,
          debugLocalizationText, etGpsDurationField, ibLocalizationButton, llBtLeList,
          llGpsPositionContainer, llManualContainer, llNfcContainer, llQrContainer, llWifiList,
          sPauseSwitch, tvBtLeEmpty, tvBtLeInactive, tvGpsPositionAcc, tvGpsPositionEmpty,
          tvGpsPositionInactive, tvGpsPositionText, tvLastUpdateBtLe, tvLastUpdateGps,
          tvLastUpdateManual, tvLastUpdateNfc, tvLastUpdateQr, tvLastUpdateWifi, tvManualEmpty,
          tvManualText, tvNfcEmty, tvNfcInactive, tvNfcText, tvQrEmpty, tvQrInactive, tvQrText,
          tvWifiEmty, tvWifiInactive, vGpsPositionIcon);
    }
    // Only reached through a break. getResourceName turns the integer id into its full resource
    // name for the message, and it throws Resources.NotFoundException itself if the id cannot be
    // resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that want to handle a missing view must catch NullPointerException; the message is
    // the fixed prefix followed by the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
