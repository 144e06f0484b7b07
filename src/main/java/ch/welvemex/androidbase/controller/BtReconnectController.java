/*
 * Shows the alert button's route in a LocationView, recomputed on attach, when the service is
 * ready and on each beacon change. Beacon info and its busy flag are passed to the view unchanged.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.LocationView;
import app.beacon2.Beacon;
import app.beacon2.BeaconInfo;
import app.selrera.FlicButtonManager;

import java.util.HashMap;

public class BtReconnectController extends BackgroundServiceController {

	private final LocationView view;

	public BtReconnectController(LocationView view) {
		this.view = view;
	}

	@Override
	protected void onAttached() {
		updateRoute();
	}

	@Override
	public void onReady() {
		updateRoute();
	}

	@Override
	public void onBeacon(Beacon device) {
		updateRoute();
	}

	@Override
	public void onBeaconInfo(BeaconInfo device, boolean busy) {
		view.showLocation(device, busy);
	}

	public Beacon getLastDevice() {
		return this.service.getRegisteredBtAlertButton();
	}
	
	/**
	 * A paired Flic button takes precedence through its adapter. Otherwise the registered BT alert
	 * button is shown, and with neither the view is left as is.
	 */
	private void updateRoute() {
		if (FlicButtonManager.getInstance().isPaired()) {
			view.showRoute(FlicButtonManager.getInstance().getButtonAdapter());
		} else {
			final Beacon device = service.getRegisteredBtAlertButton();
			if (device != null) {
				view.showRoute(device);
			}

		}
	}

	public void setExtraParams(HashMap parameters) {
		this.service.setProgressingButtons(parameters);
	}

}
