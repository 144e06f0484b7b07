/*
 * Connects a FolderView screen to the background service for managing alert buttons and loss
 * detection. Each register or unregister call forwards to the service and then refreshes the view.
 * Button calls refresh the button list; locator calls refresh the loss-detection status. The same
 * refreshes run on attach and on beacon callbacks, and other service callbacks are relayed
 * straight to view methods. A repeating poll, started and stopped through setScanPaused, pushes
 * the current button location and the visible buttons to the view.
 */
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

public class AlertDeviceConfigurationsController extends
		BackgroundServiceController {

	private FolderView view;

	public AlertDeviceConfigurationsController(FolderView ui) {
		this.view = ui;
	}

	@Override
	protected void onAttached() {
		updateDeviceList();
		this.updateStatus();
	}

	@Override
	public void detachService() {

	}

	public Beacon getBleButton() {
		return this.service.getRegisteredBtAlertButton();
	}

	public List getRegisteredDevices() {
		return this.service.getRegisteredButtons();
	}

	public FolderView getView() {
		return view;
	}

	public void registerBeaconButton(BeaconData data) {
		this.service.registerButton(data);
		updateDeviceList();
	}

	public void unregisterBeaconButton(BeaconData data) {
		this.service.deregisterButton(data);
		updateDeviceList();
	}

	public void registerLocator(BeaconData data) {
		this.service.registerLossDetection(data);
		this.updateStatus();
	}

	public void unregisterLocator(BeaconData data) {
		this.service.deregisterLossDetection(data);
		this.updateStatus();
	}

	public void startButtonTest() {
		this.service.startLossDetectionTest();
	}

	public void stopButtonTest() {
		this.service.stop();
	}

	public void unregisterBleButton() {
		this.service.disconnect();
		updateDeviceList();
	}

	public void registerBleButton(Beacon beacon) {
		this.service.registerBtAlertButton(beacon);
		updateDeviceList();
	}

	/**
	 * Muted maps to the inverse, so passing true disables alarms on the service.
	 */
	public void setButtonsMuted(boolean muted) {
		this.service.setAlarmEnabled(!muted);
	}

	public long getTestTimeRemaining() {
		return service.getTimestamp();
	}

	public int getBatteryLevel() {
		return service.getLossDetectionBatteryLevel();
	}

	public void setTriggerTimes(HashMap parameters) {
		this.service.setProgressingButtons(parameters);
	}

	/**
	 * Reads as the inverse of the loss-detection activated flag, matching how setDeviceMuted below
	 * writes it.
	 */
	public boolean isDeviceMuted() {
		return !service.isLossDetectionActivated();
	}

	public void setDeviceMuted(boolean muted) {
		this.service.setBtLossDetectionActivated(!muted);
	}

	public void setScanPaused(boolean paused) {
		if (paused) {
			stopPolling();
		} else {
			startPolling();
		}
	}

	@Override
	public void onBeaconData(BeaconData device) {
		view.updateBtLossDetection(device);
	}

	@Override
	public void onReady() {
		updateDeviceList();
	}

	@Override
	public void onBeaconInfo(BeaconInfo device, boolean busy) {
		view.registeredButtonPressedInTestMode(device);
	}
	
	@Override
	public void onTick() {
		view.btLossDetectionFired();
	}

	@Override
	public void onBeacon(Beacon device) {
		updateDeviceList();
		updateStatus();
	}

	@Override
	public void onFlagsChanged(boolean visible, boolean highlighed, boolean pinned) {
		super.onFlagsChanged(visible, highlighed, pinned);
		view.configChanged(visible, highlighed, pinned);
	}

	@Override
	public void onEnabled(boolean enabled) {
		super.onEnabled(enabled);
		view.setEnabled(enabled);
	}

	private void updateStatus() {
		view.setRegisteredLossDetection(service.getRegisteredLossDetection());
	}

	/**
	 * Null while not polling; only startPolling and stopPolling, both synchronized on this
	 * controller, set or clear it.
	 */
	private Timing2.TimingTaskHandle pollTask;

	/**
	 * Runs on each poll tick. When scanning is enabled with mode "always" (compared ignoring
	 * case), it reuses the service's current beacon location. Otherwise it starts a fresh BTLE
	 * scan and passes the result only if it is a BeaconLocation, else null. The last visible
	 * buttons are passed in both cases.
	 */
	private void applyConnectionDevice() {
		if (store.isBtScanEnabled() && store.getBtScanMode().equalsIgnoreCase("always")) {
			view.setBtButtonLocation(service.getBeaconLocation(), service.getLastVisibleButtons());
		} else {
			LocationCollector.Location2 loc = service
					.scanForNewLocation(LocationCollector.LocationType.BTLE, TriggerReason.UNKNOWN);
			BeaconLocation device = null;
			if (loc != null && loc instanceof BeaconLocation) {
				device = (BeaconLocation) loc;
			}
			view.setBtButtonLocation(device, service.getLastVisibleButtons());
		}
	}

	/**
	 * Builds a new list on each call: the registered buttons first, then the BT alert button
	 * appended last when one is registered, so a missing BT alert button adds no entry.
	 */
	private void updateDeviceList() {
		List<Beacon> deviceList = new ArrayList<Beacon>();
		deviceList.addAll(service.getRegisteredButtons());
		if (service.getRegisteredBtAlertButton() != null) {
			deviceList.add(service.getRegisteredBtAlertButton());
		}
		view.setRegisteredButtons(deviceList);
	}

	/**
	 * Clears the scan override before cancelling; when no task is running it does nothing, so
	 * repeated pauses change nothing.
	 */
	private synchronized void stopPolling() {
		if (pollTask != null) {
			service.setOverrideBluetoothLocationScan(false);
			pollTask.cancel();
			pollTask = null;
		}
	}

	/**
	 * Only one task exists at a time, so a second start while polling does nothing. The period is
	 * the store's scan interval shifted left by one, which doubles it: 5 gives 10.
	 */
	private synchronized void startPolling() {
		if (pollTask == null) {
			service.setOverrideBluetoothLocationScan(true);
			pollTask = Timing2.runRepeatingNow(store.getBtScanInterval() << 1,
					new Runnable() {
						@Override
						public void run() {
							applyConnectionDevice();
						}
					}, true);
		}
	}
}
