/*
 * Callback contract through which background logic reports changes in connection, alerts, history,
 * devices, routes and server degradation to a listener, on top of the chat callbacks it inherits.
 * Most methods only notify. A few take an AtomicBoolean, which is mutable, so an implementation
 * can set it to hand a flag back. BackgroundEventAdapter implements all of them as no-ops.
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

public interface BackgroundEventListener extends ChatBackgroundEventListener
{
	/**
	 * Returns whether this listener takes the given error; the adapter always answers false.
	 */
	public boolean canHandleError(ResolvableError error);
	
	public void stateChanged(ConnectionStatus cs);
	
	public void pendingAlertsChanged(List<IncommingAlert> ials);
	
	public void continuingAlertsChanged(List<ContinuingAlert> cas);

	public void triggerableAlertsChanged(List<TriggerableAlert> tas);
	
	public void alertAnswered(String alertId, AlertReaction reaction, String comment);
	
	public void historyItemsChanged(List<HistoryItem> historyItems);
	
	/**
	 * An implementation can set shouldAbort to report back; the adapter leaves it unchanged.
	 */
	public void alertTimeoutElapsed(IncommingAlert alert, AtomicBoolean shouldAbort);
	
	public void incommingAlert(IncommingAlert alert);
	
	public void missedAlerts(int numberOfMissedAlerts);
	
	public void startScanOnAlert(long delayMs);
	
	public void newDebugConnectionData(DebugConnectionData dcd);
	
	/**
	 * An implementation can set accessAlreadyGranted to report back.
	 */
	public void ensurePermissions(List<String> permissions, AtomicBoolean accessAlreadyGranted);
	
	public void runnableMacrosChanged(List<Macro> macros);
	
	/**
	 * Declared with ArrayList rather than List, so implementations must use exactly that type to
	 * override it.
	 */
	public void activeGroupsChanged(ArrayList<ActiveGroup> groups);
	
	/**
	 * An implementation can set shouldBlink to report back.
	 */
	public void isAlertInForeground(IncommingAlert ial, AtomicBoolean shouldBlink);
	
	public void configChanged(boolean hasAppAlertsEnabled, boolean hasValviRoEnabled, boolean hasBeaconsEnabled);
	
	public void fireCordStateChanged(boolean nowConnected);

	public void firePanicButtonStateChanged(boolean nowPressed);

	public void fireRegisteredBtButtonStatusChange(BtLeButton button);

	public void fireRegisteredBtButtonPressed(IBluetoothDevice button, boolean longPressed);
	
	public void routesStateChanged(RoutesUIState state);

	public void routeReportsChanged(List<RouteReport> openRoutereports);
	
	public void valviRoStateChanged(ValviRoState state);

	public void locationChanged();
	
	public void fireServerDegradationListChanged(List<ServerDegradation> degradations);

	public void btLossDetectionFired();

	public void updateBtLossDetection(Beacon beacon);
	
	public void startToolbarBlinking(int colorHighlight, int colorLowlight);
	
	public void stopToolbarBlinking();
	
	/**
	 * As named, the interval is in seconds and the duration is in milliseconds.
	 */
	public void triggerAccurateLocations(long intervalSec, long durationMs);
	
	public void updateServerDegradation(boolean hasDegradations, ServerDegradationSeverity highestSeverity, String message);
	
	public void welcomeScreenActivatedChanged(boolean welcomeScreenActivated);
	
	public void flic2ButtonChanged();

}
