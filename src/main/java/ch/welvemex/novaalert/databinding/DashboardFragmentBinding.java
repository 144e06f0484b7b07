/*
 * Binds the dashboard_fragment layout to public final fields, so callers reach its scroll
 * container, labels, images, FlexboxLayout and many LinearLayout and RelativeLayout containers
 * without their own ID lookups. inflate produces the view tree and passes its root to bind. bind
 * resolves each child by ID in a fixed order, casts the root LinearLayout for dashboardLayout, and
 * hands everything to the private constructor. If any lookup fails the whole bind throws, so every
 * field is non-null in any instance that exists.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.google.android.flexbox.FlexboxLayout;

public final class DashboardFragmentBinding implements ViewBinding {
  /**
   * Same object as dashboardLayout, since both come from casting the one root passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by ID through the root's children, so this ScrollView is a descendant of the root
   * LinearLayout and never the root itself.
   */
  @NonNull
  public final ScrollView dashboardContainer;

  @NonNull
  public final TextView dashboardHistoryLable;

  @NonNull
  public final LinearLayout dashboardLayout;

  @NonNull
  public final ImageView dashboardValviroImage;

  @NonNull
  public final TextView dashboardValviroLable;

  @NonNull
  public final ImageView dashboardPttImage;

  @NonNull
  public final TextView dashboardPttText;

  @NonNull
  public final ImageView dashboardRouteImage;

  @NonNull
  public final TextView dashboardRouteLable;

  /**
   * Typed as the flexbox library's FlexboxLayout. The view at fl_menu_container must be that class
   * or a subclass, otherwise bind throws ClassCastException instead of the missing-ID error.
   */
  @NonNull
  public final FlexboxLayout flMenuContainer;

  @NonNull
  public final ImageView ivBtButtonBatteryStateIcon;

  @NonNull
  public final ImageView ivBtButtonConnectionStatus;

  @NonNull
  public final ImageView ivBtButtonIcon;

  @NonNull
  public final ImageView ivCordConnectionStatus;

  @NonNull
  public final ImageView ivCordIcon;

  @NonNull
  public final ImageView ivSosButtonConnectionStatus;

  @NonNull
  public final ImageView ivSosButtonIcon;

  /**
   * bind resolves these LinearLayout fields one after another, from llHistory through
   * llTriggerAlert. The first one absent from the XML is therefore the one named in the error.
   */
  @NonNull
  public final LinearLayout llHistory;

  @NonNull
  public final LinearLayout llInteractiveAlerts;

  @NonNull
  public final LinearLayout llLocalization;

  @NonNull
  public final LinearLayout llValviro;

  @NonNull
  public final LinearLayout llMacro;

  @NonNull
  public final LinearLayout llNewAlerts;

  @NonNull
  public final LinearLayout llNovaChat;

  @NonNull
  public final LinearLayout llPushToTalk;

  @NonNull
  public final LinearLayout llRegisterPosition;

  @NonNull
  public final LinearLayout llRoute;

  @NonNull
  public final LinearLayout llStatusBar;

  @NonNull
  public final LinearLayout llTriggerAlert;

  @NonNull
  public final TextView recordText;

  @NonNull
  public final LinearLayout recordView;

  /**
   * These RelativeLayout lookups run after every LinearLayout lookup. A missing rl_ ID is reported
   * only if every earlier ID was found.
   */
  @NonNull
  public final RelativeLayout rlBtButtonLayout;

  @NonNull
  public final RelativeLayout rlCordLayout;

  @NonNull
  public final RelativeLayout rlSosButtonLayout;

  /**
   * The three TextView lookups at the end of bind are the final checks before construction. Their
   * absence surfaces only once everything above them resolves.
   */
  @NonNull
  public final TextView tvCurrentInteractiveAlerts;

  @NonNull
  public final TextView tvCurrentNewAlerts;

  @NonNull
  public final TextView tvNewChatMessages;

  /**
   * Takes the root plus one argument per public field, in declaration order. Many arguments share
   * ImageView, TextView or LinearLayout, so a transposition in bind's call would compile and
   * attach the wrong view. Only bind calls it, after every lookup has succeeded.
   */
  private DashboardFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ScrollView dashboardContainer, @NonNull TextView dashboardHistoryLable,
      @NonNull LinearLayout dashboardLayout, @NonNull ImageView dashboardValviroImage,
      @NonNull TextView dashboardValviroLable, @NonNull ImageView dashboardPttImage,
      @NonNull TextView dashboardPttText, @NonNull ImageView dashboardRouteImage,
      @NonNull TextView dashboardRouteLable, @NonNull FlexboxLayout flMenuContainer,
      @NonNull ImageView ivBtButtonBatteryStateIcon,
      @NonNull ImageView ivBtButtonConnectionStatus, @NonNull ImageView ivBtButtonIcon,
      @NonNull ImageView ivCordConnectionStatus, @NonNull ImageView ivCordIcon,
      @NonNull ImageView ivSosButtonConnectionStatus, @NonNull ImageView ivSosButtonIcon,
      @NonNull LinearLayout llHistory, @NonNull LinearLayout llInteractiveAlerts,
      @NonNull LinearLayout llLocalization, @NonNull LinearLayout llValviro,
      @NonNull LinearLayout llMacro, @NonNull LinearLayout llNewAlerts,
      @NonNull LinearLayout llNovaChat, @NonNull LinearLayout llPushToTalk,
      @NonNull LinearLayout llRegisterPosition, @NonNull LinearLayout llRoute,
      @NonNull LinearLayout llStatusBar, @NonNull LinearLayout llTriggerAlert,
      @NonNull TextView recordText, @NonNull LinearLayout recordView,
      @NonNull RelativeLayout rlBtButtonLayout, @NonNull RelativeLayout rlCordLayout,
      @NonNull RelativeLayout rlSosButtonLayout, @NonNull TextView tvCurrentInteractiveAlerts,
      @NonNull TextView tvCurrentNewAlerts, @NonNull TextView tvNewChatMessages) {
    // Plain assignments with no checks: the constructor relies on bind to have rejected every null
    // before calling it.
    this.rootView = rootView;
    this.dashboardContainer = dashboardContainer;
    this.dashboardHistoryLable = dashboardHistoryLable;
    this.dashboardLayout = dashboardLayout;
    this.dashboardValviroImage = dashboardValviroImage;
    this.dashboardValviroLable = dashboardValviroLable;
    this.dashboardPttImage = dashboardPttImage;
    this.dashboardPttText = dashboardPttText;
    this.dashboardRouteImage = dashboardRouteImage;
    this.dashboardRouteLable = dashboardRouteLable;
    this.flMenuContainer = flMenuContainer;
    this.ivBtButtonBatteryStateIcon = ivBtButtonBatteryStateIcon;
    this.ivBtButtonConnectionStatus = ivBtButtonConnectionStatus;
    this.ivBtButtonIcon = ivBtButtonIcon;
    this.ivCordConnectionStatus = ivCordConnectionStatus;
    this.ivCordIcon = ivCordIcon;
    this.ivSosButtonConnectionStatus = ivSosButtonConnectionStatus;
    this.ivSosButtonIcon = ivSosButtonIcon;
    this.llHistory = llHistory;
    this.llInteractiveAlerts = llInteractiveAlerts;
    this.llLocalization = llLocalization;
    this.llValviro = llValviro;
    this.llMacro = llMacro;
    this.llNewAlerts = llNewAlerts;
    this.llNovaChat = llNovaChat;
    this.llPushToTalk = llPushToTalk;
    this.llRegisterPosition = llRegisterPosition;
    this.llRoute = llRoute;
    this.llStatusBar = llStatusBar;
    this.llTriggerAlert = llTriggerAlert;
    this.recordText = recordText;
    this.recordView = recordView;
    this.rlBtButtonLayout = rlBtButtonLayout;
    this.rlCordLayout = rlCordLayout;
    this.rlSosButtonLayout = rlSosButtonLayout;
    this.tvCurrentInteractiveAlerts = tvCurrentInteractiveAlerts;
    this.tvCurrentNewAlerts = tvCurrentNewAlerts;
    this.tvNewChatMessages = tvNewChatMessages;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the layout root rather than parent, which is the view bind
    // needs to search.
    View root = inflater.inflate(R.layout.dashboard_fragment, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The labeled block turns each failed lookup into a jump past the return. Each lookup writes
    // id first, so at the throw id identifies the view that was not found.
    missingId: {
      id = R.id.dashboard_container;
      ScrollView dashboardContainer = ViewBindings.findChildViewById(rootView, id);
      if (dashboardContainer == null) {
        break missingId;
      }

      id = R.id.dashboard_history_lable;
      TextView dashboardHistoryLable = ViewBindings.findChildViewById(rootView, id);
      if (dashboardHistoryLable == null) {
        break missingId;
      }

      // Unlike its neighbours, dashboardLayout comes from casting the root, not from a lookup. It
      // assigns no id, so a failure here is a ClassCastException and never reaches the missing-ID
      // path.
      LinearLayout dashboardLayout = (LinearLayout) rootView;

      id = R.id.dashboard_valviro_image;
      ImageView dashboardValviroImage = ViewBindings.findChildViewById(rootView, id);
      if (dashboardValviroImage == null) {
        break missingId;
      }

      id = R.id.dashboard_valviro_lable;
      TextView dashboardValviroLable = ViewBindings.findChildViewById(rootView, id);
      if (dashboardValviroLable == null) {
        break missingId;
      }

      // The order is not alphabetical: the valviro IDs are checked before the ptt IDs. With both
      // dashboard_valviro_lable and dashboard_ptt_text absent, the error names
      // dashboard_valviro_lable.
      id = R.id.dashboard_ptt_image;
      ImageView dashboardPttImage = ViewBindings.findChildViewById(rootView, id);
      if (dashboardPttImage == null) {
        break missingId;
      }

      id = R.id.dashboard_ptt_text;
      TextView dashboardPttText = ViewBindings.findChildViewById(rootView, id);
      if (dashboardPttText == null) {
        break missingId;
      }

      id = R.id.dashboard_route_image;
      ImageView dashboardRouteImage = ViewBindings.findChildViewById(rootView, id);
      if (dashboardRouteImage == null) {
        break missingId;
      }

      id = R.id.dashboard_route_lable;
      TextView dashboardRouteLable = ViewBindings.findChildViewById(rootView, id);
      if (dashboardRouteLable == null) {
        break missingId;
      }

      id = R.id.fl_menu_container;
      // findChildViewById returns an unchecked generic type, so a view of another class under this
      // ID throws ClassCastException at this assignment.
      FlexboxLayout flMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (flMenuContainer == null) {
        break missingId;
      }

      id = R.id.iv_bt_button_battery_state_icon;
      ImageView ivBtButtonBatteryStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBtButtonBatteryStateIcon == null) {
        break missingId;
      }

      id = R.id.iv_bt_button_connection_status;
      ImageView ivBtButtonConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivBtButtonConnectionStatus == null) {
        break missingId;
      }

      id = R.id.iv_bt_button_icon;
      ImageView ivBtButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBtButtonIcon == null) {
        break missingId;
      }

      id = R.id.iv_cord_connection_status;
      ImageView ivCordConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivCordConnectionStatus == null) {
        break missingId;
      }

      id = R.id.iv_cord_icon;
      ImageView ivCordIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCordIcon == null) {
        break missingId;
      }

      id = R.id.iv_sos_button_connection_status;
      ImageView ivSosButtonConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivSosButtonConnectionStatus == null) {
        break missingId;
      }

      id = R.id.iv_sos_button_icon;
      ImageView ivSosButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSosButtonIcon == null) {
        break missingId;
      }

      id = R.id.ll_history;
      LinearLayout llHistory = ViewBindings.findChildViewById(rootView, id);
      if (llHistory == null) {
        break missingId;
      }

      id = R.id.ll_interactive_alerts;
      LinearLayout llInteractiveAlerts = ViewBindings.findChildViewById(rootView, id);
      if (llInteractiveAlerts == null) {
        break missingId;
      }

      id = R.id.ll_localization;
      LinearLayout llLocalization = ViewBindings.findChildViewById(rootView, id);
      if (llLocalization == null) {
        break missingId;
      }

      id = R.id.ll_valviro;
      LinearLayout llValviro = ViewBindings.findChildViewById(rootView, id);
      if (llValviro == null) {
        break missingId;
      }

      id = R.id.ll_macro;
      LinearLayout llMacro = ViewBindings.findChildViewById(rootView, id);
      if (llMacro == null) {
        break missingId;
      }

      id = R.id.ll_new_alerts;
      LinearLayout llNewAlerts = ViewBindings.findChildViewById(rootView, id);
      if (llNewAlerts == null) {
        break missingId;
      }

      id = R.id.ll_nova_chat;
      LinearLayout llNovaChat = ViewBindings.findChildViewById(rootView, id);
      if (llNovaChat == null) {
        break missingId;
      }

      id = R.id.ll_push_to_talk;
      LinearLayout llPushToTalk = ViewBindings.findChildViewById(rootView, id);
      if (llPushToTalk == null) {
        break missingId;
      }

      id = R.id.ll_register_position;
      LinearLayout llRegisterPosition = ViewBindings.findChildViewById(rootView, id);
      if (llRegisterPosition == null) {
        break missingId;
      }

      id = R.id.ll_route;
      LinearLayout llRoute = ViewBindings.findChildViewById(rootView, id);
      if (llRoute == null) {
        break missingId;
      }

      id = R.id.ll_status_bar;
      LinearLayout llStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (llStatusBar == null) {
        break missingId;
      }

      id = R.id.ll_trigger_alert;
      LinearLayout llTriggerAlert = ViewBindings.findChildViewById(rootView, id);
      if (llTriggerAlert == null) {
        break missingId;
      }

      // record_text and record_view are separate required IDs. Removing either from the layout
      // makes every bind fail with that ID's name.
      id = R.id.record_text;
      TextView recordText = ViewBindings.findChildViewById(rootView, id);
      if (recordText == null) {
        break missingId;
      }

      id = R.id.record_view;
      LinearLayout recordView = ViewBindings.findChildViewById(rootView, id);
      if (recordView == null) {
        break missingId;
      }

      id = R.id.rl_bt_button_layout;
      RelativeLayout rlBtButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlBtButtonLayout == null) {
        break missingId;
      }

      id = R.id.rl_cord_layout;
      RelativeLayout rlCordLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlCordLayout == null) {
        break missingId;
      }

      id = R.id.rl_sos_button_layout;
      RelativeLayout rlSosButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (rlSosButtonLayout == null) {
        break missingId;
      }

      id = R.id.tv_current_interactive_alerts;
      TextView tvCurrentInteractiveAlerts = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentInteractiveAlerts == null) {
        break missingId;
      }

      id = R.id.tv_current_new_alerts;
      TextView tvCurrentNewAlerts = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentNewAlerts == null) {
        break missingId;
      }

      id = R.id.tv_new_chat_messages;
      TextView tvNewChatMessages = ViewBindings.findChildViewById(rootView, id);
      if (tvNewChatMessages == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null. The root is cast again here,
      // giving the same object as dashboardLayout.
      return new DashboardFragmentBinding((LinearLayout) rootView, dashboardContainer,
          dashboardHistoryLable, dashboardLayout, dashboardValviroImage, dashboardValviroLable,
          dashboardPttImage, dashboardPttText, dashboardRouteImage, dashboardRouteLable,
          flMenuContainer, ivBtButtonBatteryStateIcon, ivBtButtonConnectionStatus, ivBtButtonIcon,
          ivCordConnectionStatus, ivCordIcon, ivSosButtonConnectionStatus, ivSosButtonIcon,
          llHistory, llInteractiveAlerts, llLocalization, llValviro, llMacro, llNewAlerts,
          llNovaChat, llPushToTalk, llRegisterPosition, llRoute, llStatusBar, llTriggerAlert,
          recordText, recordView, rlBtButtonLayout, rlCordLayout, rlSosButtonLayout,
          tvCurrentInteractiveAlerts, tvCurrentNewAlerts, tvNewChatMessages);
    }
    // getResourceName returns the full package:type/entry form. For example, if the last lookup
    // failed, the result is ch.welvemex.novaalert:id/tv_new_chat_messages.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
