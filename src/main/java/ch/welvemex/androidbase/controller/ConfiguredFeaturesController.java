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
import app.route2.RouteState;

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
        view.hideMenu();
        view.setHighlighted(store.isHighlighted());
		view.setRequired(store.isRequired());
		view.setCompact(store.isCompact());
		view.setPinned(store.isPinned());
		view.setLocked(store.isLocked());
		view.setRestricted(store.isRestricted());
		view.setSelectable(store.isSelectable());
		view.setSelected(store.isSelected());
		view.setBusyState(store.getBusyState());
		view.setBorder(service.getBorderState());
		view.setDimmed(service.isSelfTestRunning());
        view.setHidden(store.isHidden());
        // Toggles are only offered when the store supports them and the service reports the
        // feature ready.
        view.setToggles(store.isToggleSupported() && service.isFeatureReady(), store.getToggleOption(), store.getToggleMode());

		// Only the count is shown. The list is kept in deviceList.
		this.deviceList = service.getAlertInstances();
		view.setTabIndex(deviceList.size());

		// Columns is the total entry count over all groups, e.g. groups of 2 and 3 give 5.
		int columns = 0;
		for (List items : (Collection<List>) service.getGroupedAlerts().values()) columns += items.size();
		view.setColumns(columns);
		this.alertList = service.getContinuingAlerts();
		view.setProgress(alertList.size());
		view.setMuted(service.isRouteBusy());
		view.setChecked(service.isChecked());
		view.showHelp();
		view.showInfoPanel(service.getChatChannel());
		view.showReport();
		view.scrollToTop();
		view.showSections(null, service.getCategories(), service.getSelection());
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
		view.setMainEnabled(enabled);
	}

	@Override
	public void onSyncingChanged(boolean busy) {
		view.setSyncing(busy);
	}

	public List getFavourites() {
		return service.getFavourites();
	}

	public List getAlertHandlers() {
		return this.service.getAlertHandlers();
	}

	public boolean hasActiveAlert() {
		return this.service.hasActiveAlert();
	}

	public boolean isSyncRequired() {
		return this.service.isSyncRequired();
	}

	@Override
	public void onRouteStateChanged(RouteState state) {
		super.onRouteStateChanged(state);
		// Muted in every route state except ReadyState.
		if (state instanceof ReadyState) {
			view.setMuted(false);
		} else {
			view.setMuted(true);
		}
		view.setChecked(service.isChecked());
	}

	@Override
	public void onDevicesChanged() {
		view.refresh();
	}

	@Override
	public void onConfirmRequested(Alert alert, AtomicBoolean cancelFlag) {
		view.showConfirm(alert, cancelFlag);
	}

	@Override
	public void onShowMenu() {
		view.showMenu();
	}

	@Override
	public void onSelectionChanged(List items, AtomicBoolean isReordering) {
		view.showSelection(items, isReordering);
	}

	@Override
	public void onSectionsChanged(AlertNotice lastReorder, List categories, List selection) {
		view.showSections(lastReorder, categories, selection);
	}

	@Override public void onAlertInstancesChanged(List instances) {
		view.setTabIndex(instances.size());
	}

	@Override
	public void onContinuingAlertsChanged(List instances) {
		view.setProgress(instances.size());
	}

	@Override
	public void onGroupedAlertsChanged(boolean cache) {
		// The cache flag is ignored. The count is recomputed from the service as on attach.
		int current = 0;
		for (List items : (Collection<List>) service.getGroupedAlerts().values()) current += items.size();
		view.setColumns(current);
	}

	@Override public void onNotice(AlertNotice alert) {
		view.showProfile(alert);
	}

	@Override
	public void onNodesChanged(List nodes) {
	    view.showHelp();
	}

	@Override
	public void onTagline(String message) {
		view.showTagline(message);
	}

	@Override
	public void onShowIntro() {
		view.showIntro();
	}

	@Override
	public void onRangeChanged(int current, int max) {
		view.setRange(current, max);
	}

	@Override
	public void onChatChannel(ChatChannel message) {
		view.showInfoPanel(message);
	}
	
	@Override
    public void onDeviceChanged(Beacon device) {
		view.showDevice(device);
    }

	@Override public void onFocusChanged(boolean isFocused) {
		view.setFocus(isFocused);
	}

	/**
	 * Store flags are re-read rather than taken from the arguments. The arguments only pick the
	 * follow-up: clearAll when hidden, then refreshAll when highlighted, else showSummary unless
	 * pinned. Both clearAll and refreshAll can run.
	 */
	@Override
	public void onSettingsChanged(boolean hidden, boolean highlighed, boolean pinned) {
		view.setHighlighted(store.isHighlighted());
		view.setRequired(store.isRequired());
		view.setCompact(store.isCompact());
		view.setPinned(store.isPinned());
		view.setLocked(store.isLocked());
		view.setRestricted(store.isRestricted());
        view.setSelectable(store.isSelectable());
        view.setSelected(store.isSelected());
		view.setHidden(store.isHidden());
		view.setBusyState(store.getBusyState());
		view.setBorder(service.getBorderState());
        view.setChecked(service.isChecked());
        if (hidden) view.clearAll();
        if (highlighed) view.refreshAll();
        else if (!pinned) view.showSummary();

		view.setToggles(store.isToggleSupported() && service.isFeatureReady(), store.getToggleOption(), store.getToggleMode());
		view.showHelp();
		view.showReport();
		view.scrollToTop();
	}

	public boolean isFeatureReady() {
		return this.service.isFeatureReady();
	}

	public void refreshFeatures() {
		this.service.refreshFeatures();
	}

	public void setFeatureEnabled(boolean dark) {
		this.service.setFeatureEnabled(dark);
	}

	public void setFeaturesHidden(boolean hide) {
		this.service.setFeaturesHidden(hide);
	}

	public Beacon getLastDevice() {
		return this.service.getLastDevice();
	}

	public void reconnect(TriggerHandler action) {
		// Runs on a background runner, so the view calls in reconnectFeatures happen off the
		// caller's thread.
		AsyncRunner.runAsync("async reconnect", () -> reconnectFeatures(action));
	}

	private void reconnectFeatures(TriggerHandler trigger) {
		// Nothing is shown when tryReconnect() fails.
		if (!tryReconnect()) return;

		// "<x>" in the reconnect text is replaced by the trigger name.
		this.view.showStatusText(StringUtils.replace(texts.getReconnectMessage(), "<x>", trigger.getName()));
		final HashMap extra = new HashMap();
		final AlertContext context = this.service.createAlertContext(trigger, extra);
		// Progress is hidden before the optional confirmation and the context are shown.
		this.view.hideProgress();
		if (context.isConfirmed()) {
			this.view.showConfirmation();
		}
		this.view.showAlertContext(context, trigger);
	}

	public boolean isReportEnabled(ReportType type) {
		return service.isReportEnabled(type);
	}

	public void prepareAlert(TriggerableAlert alert) {
		service.prepareAlert(alert);
	}

	public OperationResult triggerAlert(TriggerableAlert alert, String enteredPassword, long pin, ValueHolder messageForDisplay,
			List nodeConfigs, List deviceConfigs) {
		return service.triggerAlert(alert, enteredPassword, pin, messageForDisplay, nodeConfigs, deviceConfigs);
	}

	@Override
	public void onSelfTestStep(SelfTestStep info) {
	    view.setDimmed(service.isSelfTestRunning());
		view.setChecked(service.isChecked());
	}
}
