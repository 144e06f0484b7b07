/*
 * Declares the callbacks that a DeviceEventListener registered through DeviceCallbacks.addListener
 * can receive. It extends PageEventListener with connection, beacon, alert, notice, route,
 * self-test, progress and list events. EmptyDeviceListener stubs every one of them, so a subclass
 * overrides only what it needs.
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

public interface DeviceEventListener extends PageEventListener {

	public void onConnectivity(ConnectivityEvent alertEvent);

	public void onStart();

	public void onStop();

	public void onBeacon(Beacon beacon);

	public void onSubscriptions(List items);

	public void onBeaconData(BeaconData data);

	public void onTimeout(long timeout);

	public void onLogLevel(boolean include, LogLevel level, String componentId);

	public void onFlagsChanged(boolean autoLock, boolean autoScan, boolean autoStart);

	public void onRange(long beaconMaximumTime, long scanInterval);

	public void onBeaconInfo(BeaconInfo info, boolean add);

	public void onNotice(AlertNotice notice, List attachments, List history);

	public void onReaction(String id, AlertReaction2 state, String message);

	public void onItems(List items, AtomicBoolean value);

	public void onPending(List items);

	public void onReady();

	/**
	 * onAlert, onAlertHandled and onAlertDone pass an AtomicBoolean by reference, so a listener's
	 * change to it is visible to the caller.
	 */
	public void onAlert(Alert alert, AtomicBoolean pending);

	public void onTargets(List urls);

	public void onValues(List counters);

	public void onCount(int count);

	public void onEntries(List entries);

	public void onStateChanged(ConnectionState state);

	public void onSelfTest(SelfTestStep step);

	public void onEnabled(boolean value);

	public void onReset();

	public void onVisible(boolean visible);

	public void onAlertChanged(Alert alert);

	public void onRouteState(RoutesUIState routeState);

	public void onRoutes(List routes);

	public void onNoticeUpdated(AlertNotice notice);

	public void onListUpdated(List items);

	public void onAlertHandled(Alert alert, AtomicBoolean pending);

	/**
	 * The only callback with a result, a boolean about the given ResolvableError; the empty
	 * adapter answers false.
	 */
	public boolean onResolvable(ResolvableError error);

	public void onProgress(int current, int total);

	public void onAlertDone(Alert alert, AtomicBoolean pending);

	public void onNoticeAdded(AlertNotice notice);

	public void onName(String text);

	public void onTick();

	/**
	 * Takes a concrete ArrayList and a plain boolean, unlike onItems with its raw List and shared
	 * AtomicBoolean.
	 */
	public void onItemsLoaded(ArrayList items, boolean pending);

	public void onFinished();

	public void onToggle(boolean actionId);

	public void onText(String text);

}
