package ch.welvemex.androidbase.controller;

import ch.welvemex.mobile.domain.TriggerableAlert;

import app.alarm.MainView;
import app.alert3.Alert;
import app.alert3.AlertContext;
import app.alert3.AlertNotice;
import app.alert3.ChatChannel;
import app.alert3.TriggerHandler;
import app.beacon2.Beacon;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;
import app.diagnostics.ValueHolder;
import app.braderel.SelfTestStep;
import app.route2.ReadyState;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;

import connection.OperationResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Feeds the main view from the store and service, and pushes later service changes to it.
 */
public class ConfiguredFeaturesController extends BackgroundServiceController {

	private static final Logger2 logger = LoggerFactory2.getLogger(ConfiguredFeaturesController.class);

	private final MainView view;
	private List alertList;
	private List deviceList;

	public ConfiguredFeaturesController(MainView mainview) {
		super();
		this.view = mainview;
	}

	@Override
	protected void onAttached() {
        // Pushes the full state on attach, because the callbacks below only deliver changes.
        view.onDataReset();
        view.onDashboardStateChanged(store.isHighlighted());
		view.onFeatureAvailable(store.isRequired());
		view.onGroupStateChanged(store.isCompact());
		view.onMacroShortcutsAvailable(store.isPinned());
		view.onPushStateChanged(store.isLocked());
		view.onLocationStateChanged(store.isRestricted());
		view.onPresenceStateChanged(store.isSelectable());
		view.onMessagingStateChanged(store.isSelected());
		view.onAudioStateChanged(store.getBusyState());
		view.onCordConnectionChanged(service.getBorderState());
		view.onValviRoAliveChanged(service.isSelfTestRunning());
        view.onMapStateChanged(store.isHidden());
        // Toggles are only offered when the store supports them and the service reports the
        // feature ready.
        view.onStatusItemsVisibilityChanged(store.isToggleSupported() && service.isFeatureReady(), store.getToggleOption(), store.getToggleMode());

		// Only the count is shown. The list is kept in deviceList.
		this.deviceList = service.getAlertInstances();
		view.onNewAlertsChanged(deviceList.size());

		// Columns is the total entry count over all groups, e.g. groups of 2 and 3 give 5.
		int columns = 0;
		for (List items : (Collection<List>) service.getGroupedAlerts().values()) columns += items.size();
		view.onUnreadChatsChanged(columns);
		this.alertList = service.getContinuingAlerts();
		view.onContinuingAlertsChanged(alertList.size());
		view.onRoutesChanged(service.isRouteBusy());
		view.onValviRoChanged(service.isChecked());
		view.onAlertShortcutsChanged();
		view.onPttChannelChanged(service.getChatChannel());
		view.onStatusBarSettingsChanged();
		view.onControllerReady();
		view.onAlertNoticeFiles(null, service.getCategories(), service.getSelection());
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
		view.onServerConnectionChanged(enabled);
	}

	@Override
	public void onSyncingChanged(boolean busy) {
		view.onTriggerResult(busy);
	}

	public List getTriggerableAlerts() {
		return service.getFavourites();
	}

	public List getMacros() {
		return this.service.getAlertHandlers();
	}

	public boolean isBeaconActive() {
		return this.service.hasActiveAlert();
	}

	public boolean isValviRoAlive() {
		return this.service.isSyncRequired();
	}

	@Override
	public void onRouteState(RoutesUIState state) {
		super.onRouteStateChanged(state);
		// Muted in every route state except ReadyState.
		if (state instanceof ReadyState) {
			view.onRoutesChanged(false);
		} else {
			view.onRoutesChanged(true);
		}
		view.onValviRoChanged(service.isChecked());
	}

	@Override
	public void onDevicesChanged() {
		view.onFlicButtonChanged();
	}

	@Override
	public void onConfirmRequested(Alert alert, AtomicBoolean cancelFlag) {
		view.onAlertsLoaded(alert, cancelFlag);
	}

	@Override
	public void onShowMenu() {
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

	@Override public void onAlertInstancesChanged(List instances) {
		view.onNewAlertsChanged(instances.size());
	}

	@Override
	public void onContinuingAlertsChanged(List instances) {
		view.onContinuingAlertsChanged(instances.size());
	}

	@Override
	public void onGroupedAlertsChanged(boolean cache) {
		// The cache flag is ignored. The count is recomputed from the service as on attach.
		int current = 0;
		for (List items : (Collection<List>) service.getGroupedAlerts().values()) current += items.size();
		view.onUnreadChatsChanged(current);
	}

	@Override public void onNotice(AlertNotice alert) {
		view.onAlertNotice(alert);
	}

	@Override
	public void onNodesChanged(List nodes) {
	    view.onAlertShortcutsChanged();
	}

	@Override
	public void onTagline(String message) {
		view.onStatusText(message);
	}

	@Override
	public void onShowIntro() {
		view.onSettingsChanged();
	}

	@Override
	public void onProgress(int current, int max) {
		view.onDeviceStateChanged(current, max);
	}

	@Override
	public void onChatChannel(ChatChannel message) {
		view.onPttChannelChanged(message);
	}
	
	@Override
    public void onBeacon(Beacon device) {
		view.onBeaconChanged(device);
    }

	@Override public void onFocusChanged(boolean isFocused) {
		view.onBleAvailabilityChanged(isFocused);
	}

	/**
	 * Store flags are re-read rather than taken from the arguments. The arguments only pick the
	 * follow-up: onSyncFinished when hidden, then refreshDashboard when highlighted, else
	 * refreshTitle unless pinned. Both onSyncFinished and refreshDashboard can run.
	 */
	@Override
	public void onFlagsChanged(boolean hidden, boolean highlighed, boolean pinned) {
		view.onDashboardStateChanged(store.isHighlighted());
		view.onFeatureAvailable(store.isRequired());
		view.onGroupStateChanged(store.isCompact());
		view.onMacroShortcutsAvailable(store.isPinned());
		view.onPushStateChanged(store.isLocked());
		view.onLocationStateChanged(store.isRestricted());
        view.onPresenceStateChanged(store.isSelectable());
        view.onMessagingStateChanged(store.isSelected());
		view.onMapStateChanged(store.isHidden());
		view.onAudioStateChanged(store.getBusyState());
		view.onCordConnectionChanged(service.getBorderState());
        view.onValviRoChanged(service.isChecked());
        if (hidden) view.onSyncFinished();
        if (highlighed) view.refreshDashboard();
        else if (!pinned) view.refreshTitle();

		view.onStatusItemsVisibilityChanged(store.isToggleSupported() && service.isFeatureReady(), store.getToggleOption(), store.getToggleMode());
		view.onAlertShortcutsChanged();
		view.onStatusBarSettingsChanged();
		view.onControllerReady();
	}

	public boolean isBeaconFeatureEnabled() {
		return this.service.isFeatureReady();
	}

	public void reportVoiceUploadFailure() {
		this.service.refreshFeatures();
	}

	public void setBeaconEnabled(boolean dark) {
		this.service.setFeatureEnabled(dark);
	}

	public void setVoiceRecording(boolean hide) {
		this.service.setFeaturesHidden(hide);
	}

	public Beacon getBeacon() {
		return this.service.getLastDevice();
	}

	public void triggerMacro(TriggerHandler action) {
		// Runs on a background runner, so the view calls in reconnectFeatures happen off the
		// caller's thread.
		AsyncRunner.runAsync("async reconnect", () -> reconnectFeatures(action));
	}

	private void reconnectFeatures(TriggerHandler trigger) {
		// Nothing is shown when tryReconnect() fails.
		if (!tryReconnect()) return;

		// "<x>" in the reconnect text is replaced by the trigger name.
		this.view.showProgress();
		this.view.showMessage(StringUtils.replace(preferences.getReconnectMessage(), "<x>", trigger.getSourceLabel()));
		final HashMap extra = new HashMap();
		final AlertContext context = this.service.createAlertContext(trigger, extra);
		// Progress is hidden before the optional confirmation and the context are shown.
		this.view.hideProgress();
		if (context.isConfirmed()) {
			this.view.showConfirmation();
		}
		this.view.onMacroChanged(context, trigger);
	}

	public boolean isSupported(ReportType type) {
		return service.isReportEnabled(type);
	}

	public void triggerDirectAlert(TriggerableAlert alert) {
		service.prepareAlert(alert);
	}

	public OperationResult triggerAlert(TriggerableAlert alert, String enteredPassword, long pin, ValueHolder messageForDisplay,
			List nodeConfigs, List deviceConfigs) {
		return service.triggerAlert(alert, enteredPassword, pin, messageForDisplay, nodeConfigs, deviceConfigs);
	}

	@Override
	public void onSelfTest(SelfTestStep info) {
	    view.onValviRoAliveChanged(service.isSelfTestRunning());
		view.onValviRoChanged(service.isChecked());
	}
}
