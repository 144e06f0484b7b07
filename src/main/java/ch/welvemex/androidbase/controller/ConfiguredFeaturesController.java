/*
 * Feeds the main screen. On attach it resets the view, sets each feature's visibility from the
 * store, pushes the current service state and counts, then signals onControllerReady; afterwards
 * it relays service callbacks to the matching view methods. Flag changes re-apply the same
 * visibility settings. It also exposes service queries and actions to the screen and runs macros
 * on a background thread, with progress and result messages shown on the view. Pending alerts,
 * continuing alerts and unread chats reach the view only as counts.
 */
package ch.welvemex.androidbase.controller;

import ch.welvemex.mobile.domain.TriggerableAlert;

import app.alarm.MainView;
import app.alert3.Alert;
import app.alert3.AlertContext;
import app.alert3.AlertNotice;
import ch.welvemex.mobile.domain.ChatChannel;
import app.alert3.TriggerHandler;
import app.beacon2.Beacon;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;
import ch.welvemex.mobile.common.Reference;
import app.braderel.SelfTestStep;
import app.route2.ReadyState;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;

import connection.OperationResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfiguredFeaturesController extends BackgroundServiceController {

	private static final Logger2 logger = LoggerFactory2.getLogger(ConfiguredFeaturesController.class);

	private final MainView view;
	/**
	 * alertList and pendingAlerts are set only in onAttached; later callbacks report the sizes of
	 * the lists they receive instead of these fields.
	 */
	private List alertList;
	private List pendingAlerts;

	public ConfiguredFeaturesController(MainView mainview) {
		super();
		this.view = mainview;
	}

	@Override
	protected void onAttached() {
        // onDataReset runs before all other updates, so every value below lands on a reset view.
        view.onDataReset();
        view.setHistoryVisible(store.canSeeHistory());
		view.setLocalizationVisible(store.isAnyLocalizationEnabled());
		view.setContinuingAlertVisible(store.canSeeContinuingAlerts());
		view.setTriggerableAlertVisible(store.canSeeTriggerableAlerts());
		view.setNewAlertVisible(store.canSeePendingAlerts());
		view.setEnterLocationVisible(store.canSeeDynamicLocation());
		view.setCanSendProblemReportVisible(store.canSendProblemReport());
		view.setChatVisible(store.isChatEnabled());
		view.setPttVisible(store.isPttEnabled());
		view.onCordConnectionChanged(service.isUSBCableConnected());
		view.onValviRoAliveChanged(service.isUserPresent());
        view.setRouteVisible(store.canSeeRoutes());
        // The first flag needs both permission for an external panic button and localization
        // support in the service.
        view.onStatusItemsVisibilityChanged(store.isBtExternalPanicAllowed() && service.isLocalizationSupported(), store.isCordConfigured(), store.isPanicConfigured());

		// Only the count is shown. The list is kept in pendingAlerts.
		this.pendingAlerts = service.getPendingList();
		view.onNewAlertsChanged(pendingAlerts.size());

		// unreadCount is the total entry count over all groups, e.g. groups of 2 and 3 give 5.
		int unreadCount = 0;
		for (List items : (Collection<List>) service.getAllUnreadMessages().values()) unreadCount += items.size();
		view.onUnreadChatsChanged(unreadCount);
		this.alertList = service.getControllerContinuingAlerts();
		view.onContinuingAlertsChanged(alertList.size());
		view.onRoutesChanged(service.isRouteActive());
		view.onValviRoChanged(service.isUserPresent());
		view.onAlertShortcutsChanged();
		view.onPttChannelChanged(service.getCurrentPTTChannel());
		view.onStatusBarSettingsChanged();
		// onControllerReady follows all state pushes. The notice files update after it passes null
		// as the first argument, together with the continuing alerts and the debug connection
		// data.
		view.onControllerReady();
		view.onAlertNoticeFiles(null, service.getControllerContinuingAlerts(), service.getDebugConnectionData());
	}

	@Override
	public void onEnabled(boolean enabled) {
		// Reports the enabled flag as the server connection state.
		view.onServerConnectionChanged(enabled);
	}

	@Override
	public void onToggle(boolean busy) {
		// The busy flag is reported as the trigger result.
		view.onTriggerResult(busy);
	}

	public List getTriggerableAlerts() {
		return service.getTriggerableAlerts();
	}

	public List getMacros() {
		return this.service.getRunnableMacros();
	}

	public boolean isBeaconActive() {
		return this.service.isInBackground();
	}

	public boolean isValviRoAlive() {
		return this.service.isUserPresent();
	}

	@Override
	public void onRouteState(RoutesUIState state) {
		// The base handling runs first, then the route indicator and the presence status are
		// updated.
		super.onRouteState(state);
		// Active in every route state except ReadyState.
		if (state instanceof ReadyState) {
			view.onRoutesChanged(false);
		} else {
			view.onRoutesChanged(true);
		}
		view.onValviRoChanged(service.isUserPresent());
	}

	@Override
	public void onReady() {
		view.onFlicButtonChanged();
	}

	@Override
	public void onAlert(Alert alert, AtomicBoolean cancelFlag) {
		view.onAlertsLoaded(alert, cancelFlag);
	}

	@Override
	public void onFinished() {
		view.onAlertListChanged();
	}

	@Override
	public void onItems(List items, AtomicBoolean isReordering) {
		view.onChatsLoaded(items, isReordering);
	}

	@Override
	public void onNotice(AlertNotice lastReorder, List categories, List selection) {
		view.onAlertNoticeFiles(lastReorder, categories, selection);
	}

	@Override public void onPending(List instances) {
		view.onNewAlertsChanged(instances.size());
	}

	@Override
	public void onListUpdated(List instances) {
		view.onContinuingAlertsChanged(instances.size());
	}

	@Override
	public void onUnreadMessagesChanged(boolean cache) {
		int current = 0;
		// Gives the same total as in onAttached, recomputed from the service on each change; the
		// cache argument is not used.
		for (List items : (Collection<List>) service.getAllUnreadMessages().values()) current += items.size();
		view.onUnreadChatsChanged(current);
	}

	@Override public void onNoticeAdded(AlertNotice alert) {
		view.onAlertNotice(alert);
	}

	@Override
	public void onEntries(List nodes) {
	    view.onAlertShortcutsChanged();
	}

	@Override
	public void onText(String message) {
		view.onStatusText(message);
	}

	@Override
	public void onReset() {
		view.onSettingsChanged();
	}

	@Override
	public void onProgress(int current, int max) {
		view.onDeviceStateChanged(current, max);
	}

	@Override
	public void onPttChannelChanged(ChatChannel message) {
		view.onPttChannelChanged(message);
	}
	
	@Override
    public void onBeacon(Beacon device) {
		view.onBeaconChanged(device);
    }

	@Override public void onVisible(boolean isFocused) {
		view.onBleAvailabilityChanged(isFocused);
	}

	/**
	 * Store flags are re-read rather than taken from the arguments. The arguments only pick the
	 * follow-up: onSyncFinished when hidden, then refreshDashboard when highlighted, else
	 * refreshTitle unless pinned. Both onSyncFinished and refreshDashboard can run.
	 */
	@Override
	public void onFlagsChanged(boolean hidden, boolean highlighed, boolean pinned) {
		view.setHistoryVisible(store.canSeeHistory());
		view.setLocalizationVisible(store.isAnyLocalizationEnabled());
		view.setContinuingAlertVisible(store.canSeeContinuingAlerts());
		view.setTriggerableAlertVisible(store.canSeeTriggerableAlerts());
		view.setNewAlertVisible(store.canSeePendingAlerts());
		view.setEnterLocationVisible(store.canSeeDynamicLocation());
        view.setCanSendProblemReportVisible(store.canSendProblemReport());
        view.setChatVisible(store.isChatEnabled());
		view.setRouteVisible(store.canSeeRoutes());
		view.setPttVisible(store.isPttEnabled());
		view.onCordConnectionChanged(service.isUSBCableConnected());
        view.onValviRoChanged(service.isUserPresent());
        if (hidden) view.onSyncFinished();
        if (highlighed) view.refreshDashboard();
        else if (!pinned) view.refreshTitle();

		// Sent after the follow-up calls, with the same three flags as in onAttached.
		view.onStatusItemsVisibilityChanged(store.isBtExternalPanicAllowed() && service.isLocalizationSupported(), store.isCordConfigured(), store.isPanicConfigured());
		view.onAlertShortcutsChanged();
		view.onStatusBarSettingsChanged();
		view.onControllerReady();
	}

	public boolean isBeaconFeatureEnabled() {
		return this.service.isLocalizationSupported();
	}

	public void reportVoiceUploadFailure() {
		this.service.sendAttachmentUploadNotSupported();
	}

	public void setBeaconEnabled(boolean enabled) {
		// Passes the value unchanged, so true enables alarms.
		this.service.setAlarmEnabled(enabled);
	}

	public void setVoiceRecording(boolean active) {
		this.service.setShortcutVoiceRecordActive(active);
	}

	public Beacon getBeacon() {
		return this.service.getRegisteredBtAlertButton();
	}

	public void triggerMacro(TriggerHandler action) {
		// Returns at once; reconnectFeatures, including the runMacro call, runs on an AsyncRunner
		// thread.
		AsyncRunner.runAsync("async reconnect", () -> reconnectFeatures(action));
	}

	private void reconnectFeatures(TriggerHandler trigger) {
		// Nothing is shown when tryReconnect fails.
		if (!tryReconnect()) return;

		this.view.showProgress();
		// The "<x>" placeholder in the message template is replaced with the trigger's source
		// label.
		this.view.showMessage(StringUtils.replace(messages.getReconnectMessage(), "<x>", trigger.getSourceLabel()));
		final HashMap extra = new HashMap();
		// Runs with an empty parameter map, and progress stays visible until it returns.
		final AlertContext context = this.service.runMacro(trigger, extra);
		this.view.hideProgress();
		// Success is shown only for a confirmed context, but onMacroChanged is called in either
		// case.
		if (context.isConfirmed()) {
			this.view.showSuccess();
		}
		this.view.onMacroChanged(context, trigger);
	}

	public boolean isSupported(ReportType type) {
		return service.hasPermission(type);
	}

	public void triggerDirectAlert(TriggerableAlert alert) {
		service.onAlertReceived(alert);
	}

	public OperationResult triggerAlert(TriggerableAlert alert, String message, long timestamp, Reference<String> triggeredAlertId,
			List attachments, List alertListExtensions) {
		// Forwards all arguments as given; triggeredAlertId is the same Reference the caller
		// passed.
		return service.createAlertRequest(alert, message, timestamp, triggeredAlertId, attachments, alertListExtensions);
	}

	@Override
	public void onSelfTest(SelfTestStep info) {
	    // The step info is ignored; both presence indicators are refreshed from isUserPresent.
	    view.onValviRoAliveChanged(service.isUserPresent());
		view.onValviRoChanged(service.isUserPresent());
	}
}
