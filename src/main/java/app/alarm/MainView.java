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

	void onRoutesChanged(boolean muted);

	void onDataReset();

	void onServerConnectionChanged(boolean filtered);

	void refreshTitle();

	void onDashboardStateChanged(boolean filtered);

	void onPresenceStateChanged(boolean filtered);

	void onAlertNoticeFiles(AlertNotice left, List section, List serverNames2);

	void onGroupStateChanged(boolean animate);

	void refreshDashboard();

	void onUnreadChatsChanged(int i);

	/**
	 * The AtomicBoolean is shared and mutable, so either side may change it after the call.
	 */
	void onChatsLoaded(List selection, AtomicBoolean showInfo);

	void onPushStateChanged(boolean isEdit);

	void onMacroShortcutsAvailable(boolean checked);

	void onLocationStateChanged(boolean show);

	void onBeaconChanged(Beacon alert);

	void onControllerReady();

	/**
	 * Three boolean flags in one call; argument order matters because the types cannot catch a
	 * swap.
	 */
	void onStatusItemsVisibilityChanged(boolean isOwner, boolean isUnlockEnabled, boolean isBatonPickup);

	void onValviRoChanged(boolean isUnlockEnabled);

	void onPttChannelChanged(ChatChannel alert);

	void onValviRoAliveChanged(boolean dimmed);

	void onAlertNotice(AlertNotice alarm);

	void onContinuingAlertsChanged(int progress);

	void onSyncFinished();

	void onFeatureAvailable(boolean noImages);

	void onAlertShortcutsChanged();

	void onDeviceStateChanged(int offset, int length);

	void onNewAlertsChanged(int i);

	/**
	 * Like onChatsLoaded, this passes a shared AtomicBoolean rather than a plain boolean.
	 */
	void onAlertsLoaded(Alert alarm, AtomicBoolean isOwnerUnlocked);

	void onCordConnectionChanged(boolean enabled);

	void onStatusText(String alertType);

	void onFlicButtonChanged();

	void onMacroChanged(AlertContext alert, TriggerHandler alarmList);

	void onAudioStateChanged(boolean e);

    void onSettingsChanged();

	void onMapStateChanged(boolean hidden);

    void onStatusBarSettingsChanged();

	void onBleAvailabilityChanged(boolean busy);

	void onMessagingStateChanged(boolean describingsUser);
}
