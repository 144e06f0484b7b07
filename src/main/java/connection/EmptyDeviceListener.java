/*
 * An abstract adapter that builds on AbstractAlarmListener and gives every DeviceEventListener
 * callback declared here an empty body. A subclass overrides only the events it cares about, and
 * the rest are silently ignored. It cannot be instantiated directly, so anything
 * AbstractAlarmListener leaves abstract must still be implemented by a subclass.
 */
package connection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.beacon2.Beacon;
import app.beacon2.BeaconData;
import app.beacon2.BeaconInfo;

import ch.welvemex.mobile.controller.routeControl.RoutesUIState;

import app.braderel.SelfTestStep;

import app.alert3.Alert;
import app.alert3.AlertNotice;
import app.alert3.AlertReaction2;
import app.alert3.ConnectivityEvent;
import app.alert3.LogLevel;

public abstract class EmptyDeviceListener extends AbstractAlarmListener
		implements
			DeviceEventListener {

	@Override
	public void onConnectivity(ConnectivityEvent alertEvent) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onBeacon(Beacon beacon) {
	}

	@Override
	public void onSubscriptions(List items) {
	}

	@Override
	public void onBeaconData(BeaconData data) {
	}

	@Override
	public void onTimeout(long timeout) {
	}

	@Override
	public void onLogLevel(boolean include, LogLevel level, String componentId) {
	}

	@Override
	public void onFlagsChanged(boolean autoLock, boolean autoScan, boolean autoStart) {

	}

	@Override
	public void onRange(long beaconMaximumTime, long scanInterval) {
	}

	@Override
	public void onBeaconInfo(BeaconInfo info, boolean add) {
	}

	@Override
	public void onNotice(AlertNotice notice, List attachments, List history) {
	}

	@Override
	public void onReaction(String id, AlertReaction2 state, String message) {
	}

	/**
	 * Leaves the shared AtomicBoolean untouched; onAlert, onAlertHandled and onAlertDone do the
	 * same.
	 */
	@Override
	public void onItems(List items, AtomicBoolean value) {
	}

	@Override
	public void onPending(List items) {
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onAlert(Alert alert, AtomicBoolean pending) {
	}

	@Override
	public void onTargets(List urls) {
	}

	@Override
	public void onValues(List counters) {
	}

	@Override
	public void onCount(int count) {
	}

	@Override
	public void onEntries(List entries) {
	}

	@Override
	public void onStateChanged(ConnectionState state) {
	}

	@Override
	public void onSelfTest(SelfTestStep step) {
	}

	@Override
	public void onEnabled(boolean value) {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onVisible(boolean visible) {
	}

	@Override
	public void onAlertChanged(Alert alert) {
	}

	@Override
	public void onRouteState(RoutesUIState routeState) {
	}

	@Override
	public void onRoutes(List routes) {
	}

	@Override
	public void onNoticeUpdated(AlertNotice notice) {
	}

	@Override
	public void onListUpdated(List items) {
	}

	@Override
	public void onAlertHandled(Alert alert, AtomicBoolean pending) {
	}

	/**
	 * Unlike the void stubs, this one must return a value.
	 */
	@Override
	public boolean onResolvable(ResolvableError error) {
		// False is the default answer; a subclass returns true by overriding this.
		return false;
	}

	@Override
	public void onProgress(int current, int total) {
	}

	@Override
	public void onAlertDone(Alert alert, AtomicBoolean pending) {
	}

	@Override
	public void onNoticeAdded(AlertNotice notice) {
	}

	@Override
	public void onName(String text) {
	}

	@Override
	public void onTick() {
	}

	@Override
	public void onItemsLoaded(ArrayList items, boolean pending) {
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onToggle(boolean actionId) {
	}

	@Override
	public void onText(String text) {
	}

}
