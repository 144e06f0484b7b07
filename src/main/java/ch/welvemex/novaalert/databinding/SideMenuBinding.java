/*
 * Wraps an inflated side menu layout in an object that holds a typed, non-null reference to each
 * of its named views, so callers reach them as fields instead of repeated id lookups. Instances
 * come only from bind, either called directly on an existing view or through the two inflate
 * methods, which inflate the side_menu layout and then call bind. bind looks up every required
 * view in a fixed order and either builds the object in one constructor call or throws, naming the
 * first id it could not find. After construction the fields never change.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * Every field points into the one hierarchy under rootView, so holding a binding keeps that whole
 * view hierarchy reachable for as long as the binding itself is reachable.
 */
public final class SideMenuBinding implements ViewBinding {
  /**
   * Same object as menuLeftDrawer: bind passes the cast root view for both, and getRoot returns
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like menuNewAlertsCurrentAlerts and menuItemNovaChatNewMessages, this is a TextView separate
   * from any row's ...Text field, and bind requires it just like every other field.
   */
  @NonNull
  public final TextView menuInteractiveAlertsCurrentAlerts;

  /**
   * From here on, each menu entry is a LinearLayout row field followed by its ImageView and, for
   * most entries, a TextView named ...Text or ...Label.
   */
  @NonNull
  public final LinearLayout menuItemDashboard;

  @NonNull
  public final ImageView menuItemDashboardImage;

  @NonNull
  public final TextView menuItemDashboardText;

  @NonNull
  public final LinearLayout menuItemHistory;

  @NonNull
  public final ImageView menuItemHistoryImage;

  @NonNull
  public final TextView menuItemHistoryText;

  @NonNull
  public final LinearLayout menuItemInteractiveAlerts;

  @NonNull
  public final ImageView menuItemInteractiveAlertsImage;

  @NonNull
  public final TextView menuItemInteractiveAlertsText;

  /**
   * Unlike most rows, this one has no ...Text or ...Label field in the binding; menuLocalization
   * is a separate TextView with its own id.
   */
  @NonNull
  public final LinearLayout menuItemLocalization;

  @NonNull
  public final ImageView menuItemLocalizationImage;

  @NonNull
  public final LinearLayout menuItemLogOnOff;

  @NonNull
  public final ImageView menuItemLogOnOffImage;

  @NonNull
  public final TextView menuItemLogOnOffText;

  @NonNull
  public final LinearLayout menuItemValviro;

  @NonNull
  public final ImageView menuItemValviroImage;

  @NonNull
  public final TextView menuItemValviroLabel;

  @NonNull
  public final LinearLayout menuItemNewAlerts;

  @NonNull
  public final ImageView menuItemNewAlertsImage;

  @NonNull
  public final TextView menuItemNewAlertsText;

  @NonNull
  public final LinearLayout menuItemNovaChat;

  @NonNull
  public final ImageView menuItemNovaChatImage;

  @NonNull
  public final TextView menuItemNovaChatNewMessages;

  @NonNull
  public final TextView menuItemNovaChatText;

  @NonNull
  public final LinearLayout menuItemPosition;

  @NonNull
  public final ImageView menuItemPositionImage;

  @NonNull
  public final TextView menuItemPositionText;

  /**
   * Like the localization row, this row has only an image field here; menuPtt is a separate
   * TextView found by its own id.
   */
  @NonNull
  public final LinearLayout menuItemPtt;

  @NonNull
  public final ImageView menuItemPttImage;

  @NonNull
  public final LinearLayout menuItemRoute;

  @NonNull
  public final ImageView menuItemRouteImage;

  @NonNull
  public final TextView menuItemRouteLabel;

  @NonNull
  public final LinearLayout menuItemSendBugreport;

  @NonNull
  public final ImageView menuItemSendBugreportImage;

  @NonNull
  public final TextView menuItemSendBugreportLabel;

  @NonNull
  public final LinearLayout menuItemTriggerableAlerts;

  @NonNull
  public final ImageView menuItemTriggerableAlertsImage;

  @NonNull
  public final TextView menuItemTriggerableAlertsText;

  /**
   * Not a child lookup: bind assigns the root view itself here, so this is the same LinearLayout
   * as rootView and getRoot().
   */
  @NonNull
  public final LinearLayout menuLeftDrawer;

  @NonNull
  public final TextView menuLocalization;

  @NonNull
  public final TextView menuNewAlertsCurrentAlerts;

  @NonNull
  public final TextView menuPtt;

  /**
   * Found under the root like the other child views; if it is absent, bind throws instead of
   * leaving this field null.
   */
  @NonNull
  public final ScrollView menuScrollnav;

  /**
   * Private, so the only way to get an instance is bind, called directly or via inflate, which
   * ensures every argument is non-null and of the declared type. Arguments follow the field order;
   * when adding a view, keep the parameter, the assignment and the call in bind in the same order,
   * since many arguments share a type and a swap would still compile.
   */
  private SideMenuBinding(@NonNull LinearLayout rootView,
      @NonNull TextView menuInteractiveAlertsCurrentAlerts,
      @NonNull LinearLayout menuItemDashboard, @NonNull ImageView menuItemDashboardImage,
      @NonNull TextView menuItemDashboardText, @NonNull LinearLayout menuItemHistory,
      @NonNull ImageView menuItemHistoryImage, @NonNull TextView menuItemHistoryText,
      @NonNull LinearLayout menuItemInteractiveAlerts,
      @NonNull ImageView menuItemInteractiveAlertsImage,
      @NonNull TextView menuItemInteractiveAlertsText,
      @NonNull LinearLayout menuItemLocalization, @NonNull ImageView menuItemLocalizationImage,
      @NonNull LinearLayout menuItemLogOnOff, @NonNull ImageView menuItemLogOnOffImage,
      @NonNull TextView menuItemLogOnOffText, @NonNull LinearLayout menuItemValviro,
      @NonNull ImageView menuItemValviroImage, @NonNull TextView menuItemValviroLabel,
      @NonNull LinearLayout menuItemNewAlerts, @NonNull ImageView menuItemNewAlertsImage,
      @NonNull TextView menuItemNewAlertsText, @NonNull LinearLayout menuItemNovaChat,
      @NonNull ImageView menuItemNovaChatImage, @NonNull TextView menuItemNovaChatNewMessages,
      @NonNull TextView menuItemNovaChatText, @NonNull LinearLayout menuItemPosition,
      @NonNull ImageView menuItemPositionImage, @NonNull TextView menuItemPositionText,
      @NonNull LinearLayout menuItemPtt, @NonNull ImageView menuItemPttImage,
      @NonNull LinearLayout menuItemRoute, @NonNull ImageView menuItemRouteImage,
      @NonNull TextView menuItemRouteLabel, @NonNull LinearLayout menuItemSendBugreport,
      @NonNull ImageView menuItemSendBugreportImage,
      @NonNull TextView menuItemSendBugreportLabel,
      @NonNull LinearLayout menuItemTriggerableAlerts,
      @NonNull ImageView menuItemTriggerableAlertsImage,
      @NonNull TextView menuItemTriggerableAlertsText, @NonNull LinearLayout menuLeftDrawer,
      @NonNull TextView menuLocalization, @NonNull TextView menuNewAlertsCurrentAlerts,
      @NonNull TextView menuPtt, @NonNull ScrollView menuScrollnav) {
    // Assignments only, with no checks, because bind has already rejected every null before
    // calling.
    this.rootView = rootView;
    this.menuInteractiveAlertsCurrentAlerts = menuInteractiveAlertsCurrentAlerts;
    this.menuItemDashboard = menuItemDashboard;
    this.menuItemDashboardImage = menuItemDashboardImage;
    this.menuItemDashboardText = menuItemDashboardText;
    this.menuItemHistory = menuItemHistory;
    this.menuItemHistoryImage = menuItemHistoryImage;
    this.menuItemHistoryText = menuItemHistoryText;
    this.menuItemInteractiveAlerts = menuItemInteractiveAlerts;
    this.menuItemInteractiveAlertsImage = menuItemInteractiveAlertsImage;
    this.menuItemInteractiveAlertsText = menuItemInteractiveAlertsText;
    this.menuItemLocalization = menuItemLocalization;
    this.menuItemLocalizationImage = menuItemLocalizationImage;
    this.menuItemLogOnOff = menuItemLogOnOff;
    this.menuItemLogOnOffImage = menuItemLogOnOffImage;
    this.menuItemLogOnOffText = menuItemLogOnOffText;
    this.menuItemValviro = menuItemValviro;
    this.menuItemValviroImage = menuItemValviroImage;
    this.menuItemValviroLabel = menuItemValviroLabel;
    this.menuItemNewAlerts = menuItemNewAlerts;
    this.menuItemNewAlertsImage = menuItemNewAlertsImage;
    this.menuItemNewAlertsText = menuItemNewAlertsText;
    this.menuItemNovaChat = menuItemNovaChat;
    this.menuItemNovaChatImage = menuItemNovaChatImage;
    this.menuItemNovaChatNewMessages = menuItemNovaChatNewMessages;
    this.menuItemNovaChatText = menuItemNovaChatText;
    this.menuItemPosition = menuItemPosition;
    this.menuItemPositionImage = menuItemPositionImage;
    this.menuItemPositionText = menuItemPositionText;
    this.menuItemPtt = menuItemPtt;
    this.menuItemPttImage = menuItemPttImage;
    this.menuItemRoute = menuItemRoute;
    this.menuItemRouteImage = menuItemRouteImage;
    this.menuItemRouteLabel = menuItemRouteLabel;
    this.menuItemSendBugreport = menuItemSendBugreport;
    this.menuItemSendBugreportImage = menuItemSendBugreportImage;
    this.menuItemSendBugreportLabel = menuItemSendBugreportLabel;
    this.menuItemTriggerableAlerts = menuItemTriggerableAlerts;
    this.menuItemTriggerableAlertsImage = menuItemTriggerableAlertsImage;
    this.menuItemTriggerableAlertsText = menuItemTriggerableAlertsText;
    this.menuLeftDrawer = menuLeftDrawer;
    this.menuLocalization = menuLocalization;
    this.menuNewAlertsCurrentAlerts = menuNewAlertsCurrentAlerts;
    this.menuPtt = menuPtt;
    this.menuScrollnav = menuScrollnav;
  }

  /**
   * Returns the root LinearLayout, which is also menuLeftDrawer.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static SideMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent,
   * parent.addView throws a NullPointerException after inflation has already happened.
   */
  @NonNull
  public static SideMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to
    // parent without adding the view yet, and makes inflate return the layout's own root rather
    // than parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.side_menu, parent, false);
    // Attaching by hand happens before bind, so if bind then throws, the view is already in
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException if any required id is absent under rootView, and
   * ClassCastException if rootView is not a LinearLayout or a found view's class does not match
   * its field's type.
   */
  @NonNull
  public static SideMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each step stores the id before the lookup so that a break leaves id pointing at the view
      // that was not found. Example: if menu_item_history is absent, the first four lookups
      // succeed, id becomes R.id.menu_item_history, the null check breaks out, and the message
      // ends in that entry's resource name.
      id = R.id.menu_interactive_alerts_current_alerts;
      // findChildViewById searches below rootView and returns null when nothing matches; lookups
      // run in the order written, so only the first missing id is reported even if several are
      // gone.
      TextView menuInteractiveAlertsCurrentAlerts = ViewBindings.findChildViewById(rootView, id);
      if (menuInteractiveAlertsCurrentAlerts == null) {
        break missingId;
      }

      id = R.id.menu_item_dashboard;
      LinearLayout menuItemDashboard = ViewBindings.findChildViewById(rootView, id);
      if (menuItemDashboard == null) {
        break missingId;
      }

      id = R.id.menu_item_dashboard_image;
      ImageView menuItemDashboardImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemDashboardImage == null) {
        break missingId;
      }

      id = R.id.menu_item_dashboard_text;
      TextView menuItemDashboardText = ViewBindings.findChildViewById(rootView, id);
      if (menuItemDashboardText == null) {
        break missingId;
      }

      id = R.id.menu_item_history;
      LinearLayout menuItemHistory = ViewBindings.findChildViewById(rootView, id);
      if (menuItemHistory == null) {
        break missingId;
      }

      id = R.id.menu_item_history_image;
      ImageView menuItemHistoryImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemHistoryImage == null) {
        break missingId;
      }

      id = R.id.menu_item_history_text;
      TextView menuItemHistoryText = ViewBindings.findChildViewById(rootView, id);
      if (menuItemHistoryText == null) {
        break missingId;
      }

      id = R.id.menu_item_interactive_alerts;
      LinearLayout menuItemInteractiveAlerts = ViewBindings.findChildViewById(rootView, id);
      if (menuItemInteractiveAlerts == null) {
        break missingId;
      }

      id = R.id.menu_item_interactive_alerts_image;
      ImageView menuItemInteractiveAlertsImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemInteractiveAlertsImage == null) {
        break missingId;
      }

      id = R.id.menu_item_interactive_alerts_text;
      TextView menuItemInteractiveAlertsText = ViewBindings.findChildViewById(rootView, id);
      if (menuItemInteractiveAlertsText == null) {
        break missingId;
      }

      id = R.id.menu_item_localization;
      LinearLayout menuItemLocalization = ViewBindings.findChildViewById(rootView, id);
      if (menuItemLocalization == null) {
        break missingId;
      }

      id = R.id.menu_item_localization_image;
      ImageView menuItemLocalizationImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemLocalizationImage == null) {
        break missingId;
      }

      id = R.id.menu_item_log_on_off;
      LinearLayout menuItemLogOnOff = ViewBindings.findChildViewById(rootView, id);
      if (menuItemLogOnOff == null) {
        break missingId;
      }

      id = R.id.menu_item_log_on_off_image;
      ImageView menuItemLogOnOffImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemLogOnOffImage == null) {
        break missingId;
      }

      id = R.id.menu_item_log_on_off_text;
      TextView menuItemLogOnOffText = ViewBindings.findChildViewById(rootView, id);
      if (menuItemLogOnOffText == null) {
        break missingId;
      }

      id = R.id.menu_item_valviro;
      LinearLayout menuItemValviro = ViewBindings.findChildViewById(rootView, id);
      if (menuItemValviro == null) {
        break missingId;
      }

      id = R.id.menu_item_valviro_image;
      ImageView menuItemValviroImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemValviroImage == null) {
        break missingId;
      }

      id = R.id.menu_item_valviro_label;
      TextView menuItemValviroLabel = ViewBindings.findChildViewById(rootView, id);
      if (menuItemValviroLabel == null) {
        break missingId;
      }

      id = R.id.menu_item_new_alerts;
      LinearLayout menuItemNewAlerts = ViewBindings.findChildViewById(rootView, id);
      if (menuItemNewAlerts == null) {
        break missingId;
      }

      id = R.id.menu_item_new_alerts_image;
      ImageView menuItemNewAlertsImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemNewAlertsImage == null) {
        break missingId;
      }

      id = R.id.menu_item_new_alerts_text;
      TextView menuItemNewAlertsText = ViewBindings.findChildViewById(rootView, id);
      if (menuItemNewAlertsText == null) {
        break missingId;
      }

      id = R.id.menu_item_nova_chat;
      LinearLayout menuItemNovaChat = ViewBindings.findChildViewById(rootView, id);
      if (menuItemNovaChat == null) {
        break missingId;
      }

      id = R.id.menu_item_nova_chat_image;
      ImageView menuItemNovaChatImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemNovaChatImage == null) {
        break missingId;
      }

      id = R.id.menu_item_nova_chat_new_messages;
      TextView menuItemNovaChatNewMessages = ViewBindings.findChildViewById(rootView, id);
      if (menuItemNovaChatNewMessages == null) {
        break missingId;
      }

      id = R.id.menu_item_nova_chat_text;
      TextView menuItemNovaChatText = ViewBindings.findChildViewById(rootView, id);
      if (menuItemNovaChatText == null) {
        break missingId;
      }

      id = R.id.menu_item_position;
      LinearLayout menuItemPosition = ViewBindings.findChildViewById(rootView, id);
      if (menuItemPosition == null) {
        break missingId;
      }

      id = R.id.menu_item_position_image;
      ImageView menuItemPositionImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemPositionImage == null) {
        break missingId;
      }

      id = R.id.menu_item_position_text;
      TextView menuItemPositionText = ViewBindings.findChildViewById(rootView, id);
      if (menuItemPositionText == null) {
        break missingId;
      }

      id = R.id.menu_item_ptt;
      LinearLayout menuItemPtt = ViewBindings.findChildViewById(rootView, id);
      if (menuItemPtt == null) {
        break missingId;
      }

      id = R.id.menu_item_ptt_image;
      ImageView menuItemPttImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemPttImage == null) {
        break missingId;
      }

      id = R.id.menu_item_route;
      LinearLayout menuItemRoute = ViewBindings.findChildViewById(rootView, id);
      if (menuItemRoute == null) {
        break missingId;
      }

      id = R.id.menu_item_route_image;
      ImageView menuItemRouteImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemRouteImage == null) {
        break missingId;
      }

      id = R.id.menu_item_route_label;
      TextView menuItemRouteLabel = ViewBindings.findChildViewById(rootView, id);
      if (menuItemRouteLabel == null) {
        break missingId;
      }

      id = R.id.menu_item_send_bugreport;
      LinearLayout menuItemSendBugreport = ViewBindings.findChildViewById(rootView, id);
      if (menuItemSendBugreport == null) {
        break missingId;
      }

      id = R.id.menu_item_send_bugreport_image;
      ImageView menuItemSendBugreportImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemSendBugreportImage == null) {
        break missingId;
      }

      id = R.id.menu_item_send_bugreport_label;
      TextView menuItemSendBugreportLabel = ViewBindings.findChildViewById(rootView, id);
      if (menuItemSendBugreportLabel == null) {
        break missingId;
      }

      id = R.id.menu_item_triggerable_alerts;
      LinearLayout menuItemTriggerableAlerts = ViewBindings.findChildViewById(rootView, id);
      if (menuItemTriggerableAlerts == null) {
        break missingId;
      }

      id = R.id.menu_item_triggerable_alerts_image;
      ImageView menuItemTriggerableAlertsImage = ViewBindings.findChildViewById(rootView, id);
      if (menuItemTriggerableAlertsImage == null) {
        break missingId;
      }

      id = R.id.menu_item_triggerable_alerts_text;
      TextView menuItemTriggerableAlertsText = ViewBindings.findChildViewById(rootView, id);
      if (menuItemTriggerableAlertsText == null) {
        break missingId;
      }

      // The drawer is the root itself, cast rather than looked up; this cast throws
      // ClassCastException if the root is not a LinearLayout, after the earlier lookups have
      // already run.
      LinearLayout menuLeftDrawer = (LinearLayout) rootView;

      id = R.id.menu_localization;
      TextView menuLocalization = ViewBindings.findChildViewById(rootView, id);
      if (menuLocalization == null) {
        break missingId;
      }

      id = R.id.menu_new_alerts_current_alerts;
      TextView menuNewAlertsCurrentAlerts = ViewBindings.findChildViewById(rootView, id);
      if (menuNewAlertsCurrentAlerts == null) {
        break missingId;
      }

      id = R.id.menu_ptt;
      TextView menuPtt = ViewBindings.findChildViewById(rootView, id);
      if (menuPtt == null) {
        break missingId;
      }

      id = R.id.menu_scrollnav;
      ScrollView menuScrollnav = ViewBindings.findChildViewById(rootView, id);
      if (menuScrollnav == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, so every field of the new binding
      // is set.
      return new SideMenuBinding((LinearLayout) rootView, menuInteractiveAlertsCurrentAlerts,
          menuItemDashboard, menuItemDashboardImage, menuItemDashboardText, menuItemHistory,
          menuItemHistoryImage, menuItemHistoryText, menuItemInteractiveAlerts,
          menuItemInteractiveAlertsImage, menuItemInteractiveAlertsText, menuItemLocalization,
          menuItemLocalizationImage, menuItemLogOnOff, menuItemLogOnOffImage, menuItemLogOnOffText,
          menuItemValviro, menuItemValviroImage, menuItemValviroLabel, menuItemNewAlerts,
          menuItemNewAlertsImage, menuItemNewAlertsText, menuItemNovaChat, menuItemNovaChatImage,
          menuItemNovaChatNewMessages, menuItemNovaChatText, menuItemPosition,
          menuItemPositionImage, menuItemPositionText, menuItemPtt, menuItemPttImage, menuItemRoute,
          menuItemRouteImage, menuItemRouteLabel, menuItemSendBugreport,
          menuItemSendBugreportImage, menuItemSendBugreportLabel, menuItemTriggerableAlerts,
          menuItemTriggerableAlertsImage, menuItemTriggerableAlertsText, menuLeftDrawer,
          menuLocalization, menuNewAlertsCurrentAlerts, menuPtt, menuScrollnav);
    }
    // Reached only through a break; id holds the failing id, and getResourceName turns it into
    // package:type/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no throws clause; it means the layout and this
    // binding no longer match, for example after a view id is renamed in side_menu.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
