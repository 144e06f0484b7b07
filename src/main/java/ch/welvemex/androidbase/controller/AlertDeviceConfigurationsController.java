package ch.welvemex.androidbase.controller;

import app.alarm.FolderView;
import app.beacon2.Beacon;
import app.beacon2.BeaconData;
import app.beacon2.BeaconInfo;
import app.beacon2.BeaconLocation;
import app.beacon2.LocationCollector;
import app.diagnostics.Timing2;

import ch.welvemex.mobile.com.xml.entities.TriggerReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bridges the beacon device service and a FolderView: service calls go through, and service
 * callbacks are turned into view updates.
 */
public class AlertDeviceConfigurationsController extends
		BackgroundServiceController {

	private FolderView view;

	public AlertDeviceConfigurationsController(FolderView ui) {
		this.view = ui;
	}

	@Override
	protected void onAttached() {
		// The list goes first, then the status, so the view starts with both filled from the
		// current service state.
		updateDeviceList();
		this.updateStatus();
	}

	@Override
	public void detachService() {

	}

	public Beacon getLastDevice() {
		return this.service.getLastDevice();
	}

	public List getDeviceList() {
		return this.service.getDevices();
	}

	public FolderView getView() {
		return view;
	}

	/**
	 * Adding, removing, clearing or selecting devices changes the list, so each refreshes the
	 * device list. Enabling or disabling only changes the status.
	 */
	public void addDevice(BeaconData data) {
		this.service.addDevice(data);
		updateDeviceList();
	}

	public void removeDevice(BeaconData data) {
		this.service.removeDevice(data);
		updateDeviceList();
	}

	public void enableDevice(BeaconData data) {
		this.service.enableDevice(data);
		this.updateStatus();
	}

	public void disableDevice(BeaconData data) {
		this.service.disableDevice(data);
		this.updateStatus();
	}

	public void startScan() {
		this.service.startScan();
	}

	public void stopScan() {
		this.service.stopScan();
	}

	public void clearDevices() {
		this.service.clearDevices();
		updateDeviceList();
	}

	public void selectDevice(Beacon beacon) {
		this.service.selectDevice(beacon);
		updateDeviceList();
	}

	public void setFeatureEnabled(boolean enabled) {
		this.service.setFeatureEnabled(enabled);
	}

	public long getLastSeenTime() {
		return service.getLastSeenTime();
	}

	public int getStatusCode() {
		return service.getStatusCode();
	}

	public void setExtraParams(HashMap parameters) {
		this.service.setExtraParams(parameters);
	}

	public boolean isBtleCharacteristicsEnabled() {
		return service.isBtleCharacteristicsEnabled();
	}

	public void setBtleCharacteristicsEnabled(boolean btleCharacteristics) {
		this.service.setBtleCharacteristicsEnabled(btleCharacteristics);
	}

	/**
	 * true stops the repeating connection-device poll and false starts it. Both calls are no-ops
	 * when already in that state.
	 */
	public void setPollingPaused(boolean paused) {
		if (paused) {
			stopPolling();
		} else {
			startPolling();
		}
	}

	@Override
	public void onBeaconDataChanged(BeaconData device) {
		view.updateBeaconData(device);
	}

	@Override
	public void onDevicesChanged() {
		updateDeviceList();
	}

	@Override
	public void onBeaconInfo(BeaconInfo device, boolean busy) {
		view.showBeaconInfo(device);
	}
	
	@Override
	public void onShowSpinner() {
		view.showSpinner();
	}

	@Override
	public void onDeviceChanged(Beacon device) {
		updateDeviceList();
		updateStatus();
	}

	@Override
	public void onSettingsChanged(boolean visible, boolean highlighed, boolean pinned) {
		// The base handler runs before the view flags are set.
		super.onSettingsChanged(visible, highlighed, pinned);
		view.setFlags(visible, highlighed, pinned);
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
		super.onEnabledChanged(enabled);
		view.setEnabled(enabled);
	}

	private void updateStatus() {
		view.showStatus(service.getDeviceStatus());
	}

	private Timing2.TimingTaskHandle pollTask;

	/**
	 * In connection mode "always" (matched ignoring case), the service's connection device is
	 * shown. Otherwise a BTLE location is collected and shown only if it is a BeaconLocation; any
	 * other result shows null.
	 */
	private void applyConnectionDevice() {
		if (store.isConnectionModeEnabled() && store.getConnectionMode().equalsIgnoreCase("always")) {
			view.showConnectionDevice(service.getConnectionDevice(), service.getConnectionInfo());
		} else {
			LocationCollector.Location2 loc = service
					.collectLocation(LocationCollector.Source.BTLE, TriggerReason.UNKNOWN);
			BeaconLocation device = null;
			if (loc != null && loc instanceof BeaconLocation) {
				device = (BeaconLocation) loc;
			}
			view.showConnectionDevice(device, service.getConnectionInfo());
		}
	}

	/**
	 * Builds a new list rather than handing over the service's list. The last device, when
	 * present, is appended after the known devices.
	 */
	private void updateDeviceList() {
		List<Beacon> deviceList = new ArrayList<Beacon>();
		deviceList.addAll(service.getDevices());
		if (service.getLastDevice() != null) {
			deviceList.add(service.getLastDevice());
		}
		view.showDeviceList(deviceList);
	}

	/**
	 * pollTask being null means not polling. Both methods are synchronized so a start and a stop
	 * cannot interleave on this field.
	 */
	private synchronized void stopPolling() {
		if (pollTask != null) {
			service.setPolling(false);
			pollTask.cancel();
			pollTask = null;
		}
	}

	private synchronized void startPolling() {
		if (pollTask == null) {
			// The service is told polling is on before the task is scheduled. The period is twice
			// the stored poll interval, e.g. 5 becomes 10.
			service.setPolling(true);
			pollTask = Timing2.runRepeatingNow(store.getPollInterval() << 1,
					new Runnable() {
						@Override
						public void run() {
							applyConnectionDevice();
						}
					}, true);
		}
	}
}
