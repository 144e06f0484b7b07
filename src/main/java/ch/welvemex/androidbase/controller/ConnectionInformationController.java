package ch.welvemex.androidbase.controller;

import ch.welvemex.mobile.com.xml.entities.TriggerReason;

import app.alarm.QuestionView;
import app.beacon2.LocationCollector;
import connection.TimedException;
import app.diagnostics.AsyncRunner;
import app.diagnostics.NamedEntry;

import java.util.List;

/**
 * Shows connection choices and keeps connection info running while attached.
 */
public class ConnectionInformationController extends BackgroundServiceController {

	private final QuestionView view;

	public ConnectionInformationController(QuestionView view) {
		this.view = view;
	}

	@Override
	protected void onAttached() {
		// The connection information is shown before connection info starts.
		final NamedEntry n = this.service.getConnectionInformation();
		this.view.setCurrentConnectionInformation(n);
		this.service.startConnectionInfo();
	}

	@Override
	public void detachService() {
		// Connection info is stopped before the base detach runs.
		this.service.stopConnectionInfo();
		super.detachService();
	}

	public List getConnections() {
		return this.service.getDebugConnectionData();
	}

	/**
	 * The reasons of the last failed connection attempts, newest first.
	 */
	public List<TimedException> getConnectionErrors() {
		return this.service.getLastConnectFailureReasons();
	}

	public boolean hasConnectionErrors() {
		return !getConnectionErrors().isEmpty();
	}

	public boolean canChangeConnection() {
		// Changing connection is refused during a self test or while the route is busy.
		return !this.service.isSelfTestRunning() && !this.service.isRouteActive();
	}

	public void setManualConnection() {
		this.service.resetConfiguration("Manual");
	}

	public void scanQrCredentials() {
		// The collected location is not used here. onScanCompleted runs after collectLocation
		// returns, on the background thread.
		AsyncRunner.runAsync("scanning for QR-Credentials", new Runnable() {
			@Override
			public void run() {
				service.scanForNewLocation(LocationCollector.LocationType.QRCODE, TriggerReason.MACRO_EXECUTION);
				view.onScanCompleted();
			}
		});
	}
}
