/*
 * Main screen contract. It receives change notifications for alerts, routes, chats, connections to
 * the server and the cord, beacons, ValviRo, settings, and sync. It also has visibility setters
 * for features such as history, chat, PTT, routes, and localization.
 */
package app.alarm;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.alert3.Alert;
import app.alert3.AlertContext;
import app.alert3.AlertNotice;
import ch.welvemex.mobile.domain.ChatChannel;
import app.alert3.TriggerHandler;
import app.beacon2.Beacon;

public interface MainView extends BaseView {

    void onTriggerResult(boolean busy);

    void onAlertListChanged();

	void onRoutesChanged(boolean active);

	void onDataReset();

	void onServerConnectionChanged(boolean connected);

	void refreshTitle();

	void setHistoryVisible(boolean visible);

	void setCanSendProblemReportVisible(boolean visible);

	/**
	 * Passes the notice together with two untyped lists, one of active notices and one of notice
	 * history.
	 */
	void onAlertNoticeFiles(AlertNotice notice, List activeNotices, List noticeHistory);

	void setContinuingAlertVisible(boolean visible);

	void refreshDashboard();

	void onUnreadChatsChanged(int unreadChatCount);

	/**
	 * Like onAlertsLoaded, this passes a mutable AtomicBoolean instead of a plain flag.
	 */
	void onChatsLoaded(List selection, AtomicBoolean showInfo);

	void setNewAlertVisible(boolean visible);

	void setTriggerableAlertVisible(boolean visible);

	void setEnterLocationVisible(boolean visible);

	void onBeaconChanged(Beacon beacon);

	void onControllerReady();

	/**
	 * Sets three independent visibility flags, one per status item, in a single call.
	 */
	void onStatusItemsVisibilityChanged(boolean beaconVisible, boolean cordVisible, boolean valviRoVisible);

	void onValviRoChanged(boolean active);

	void onPttChannelChanged(ChatChannel channel);

	void onValviRoAliveChanged(boolean alive);

	void onAlertNotice(AlertNotice notice);

	void onContinuingAlertsChanged(int count);

	void onSyncFinished();

	void setLocalizationVisible(boolean visible);

	void onAlertShortcutsChanged();

	/**
	 * Receives an offset and a length rather than a state object.
	 */
	void onDeviceStateChanged(int offset, int length);

	void onNewAlertsChanged(int count);

	/**
	 * Like onChatsLoaded, this passes a shared AtomicBoolean rather than a plain boolean.
	 */
	void onAlertsLoaded(Alert alarm, AtomicBoolean isOwnerUnlocked);

	void onCordConnectionChanged(boolean connected);

	void onStatusText(String text);

	void onFlicButtonChanged();

	void onMacroChanged(AlertContext context, TriggerHandler macro);

	void setPttVisible(boolean visible);

    void onSettingsChanged();

	void setRouteVisible(boolean visible);

    void onStatusBarSettingsChanged();

	void onBleAvailabilityChanged(boolean busy);

	void setChatVisible(boolean visible);
}
