/*
 * Gives an empty body to every callback of BackgroundEventListener, and through
 * ChatBackgroundEventAdapter to every chat callback. A listener can extend it and override only
 * the events it cares about. Nothing here keeps state or changes its arguments.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.controller.localisation.IBluetoothDevice;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.routeControl.RouteReport;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import ch.welvemex.mobile.domain.ActiveGroup;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.DebugConnectionData;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.ServerDegradation;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import ch.welvemex.mobile.domain.TriggerableAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BackgroundEventAdapter extends ChatBackgroundEventAdapter implements BackgroundEventListener
{
	/**
	 * Answers false for every error; override it to claim the errors this listener can resolve.
	 */
	@Override
	public boolean canHandleError(ResolvableError error)
	{
		return false;
	}

	@Override
	public void stateChanged(ConnectionStatus status) {}

	@Override
	public void historyItemsChanged(List<HistoryItem> historyItems) {}

	@Override
	public void pendingAlertsChanged(List<IncommingAlert> ials) {}

	@Override
	public void triggerableAlertsChanged(List<TriggerableAlert> alerts) {}

	@Override
	public void alertAnswered(String alertId, AlertReaction reaction, String comment) {}

	/**
	 * Parameters bind by position, so doUpdate here is the interface's shouldAbort; it is left
	 * unchanged, and the caller's value stands.
	 */
	@Override
	public void alertTimeoutElapsed(IncommingAlert alert, AtomicBoolean doUpdate) {}

	@Override
	public void incommingAlert(IncommingAlert alert) {}

	@Override
	public void missedAlerts(int numberOfMissedAlerts) {}

	@Override
	public void startScanOnAlert(long delayMs) {}

	@Override
	public void newDebugConnectionData(DebugConnectionData dcd) {}

	/**
	 * The AtomicBoolean is not set, so whatever value the caller put in remains.
	 */
	@Override
	public void ensurePermissions(List<String> permissions, AtomicBoolean granted) {}

	@Override
	public void continuingAlertsChanged(List<ContinuingAlert> alerts) {}

	@Override
	public void runnableMacrosChanged(List<Macro> macros) {}

	/**
	 * The parameter must stay ArrayList to match the interface; declaring List would not override
	 * it.
	 */
	@Override
	public void activeGroupsChanged(ArrayList<ActiveGroup> groups) {}

	/**
	 * shouldBlink is left as the caller set it.
	 */
	@Override
	public void isAlertInForeground(IncommingAlert ial, AtomicBoolean shouldBlink) {}

	/**
	 * These names differ from the interface's hasAppAlertsEnabled, hasValviRoEnabled and
	 * hasBeaconsEnabled; the values arrive in that order, whatever they are called here.
	 */
	@Override
	public void configChanged(boolean alertsEnabled, boolean locationEnabled, boolean bluetoothEnabled) {}

	@Override
	public void fireCordStateChanged(boolean nowConnected) {}

	@Override
	public void firePanicButtonStateChanged(boolean nowPressed) {}

	@Override
	public void fireRegisteredBtButtonStatusChange(BtLeButton button) {}

	@Override
	public void fireRegisteredBtButtonPressed(IBluetoothDevice button, boolean longPressed) {}
	
	@Override
	public void routesStateChanged(RoutesUIState state) {}

	@Override
	public void routeReportsChanged(List<RouteReport> openRoutereports) {}
	
	@Override
	public void valviRoStateChanged(ValviRoState state) {}

	@Override
	public void locationChanged() {}

	@Override
	public void fireServerDegradationListChanged(List<ServerDegradation> degradations) {}

	@Override
	public void btLossDetectionFired() {}

	@Override
	public void updateBtLossDetection(Beacon beacon) {}

	@Override
	public void startToolbarBlinking(int colorHighlight, int colorLowlight) {}

	@Override
	public void stopToolbarBlinking() {}

	/**
	 * The names give the interval in seconds and the duration in milliseconds, so mind the units
	 * when overriding.
	 */
	@Override
	public void triggerAccurateLocations(long intervalSec, long durationMs) {}

	@Override
	public void updateServerDegradation(boolean degraded, ServerDegradationSeverity severity, String message) {}

	@Override
	public void welcomeScreenActivatedChanged(boolean welcomeScreenActivated) {}

	@Override
	public void flic2ButtonChanged() {}

}
