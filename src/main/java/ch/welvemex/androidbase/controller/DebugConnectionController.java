/*
 * Shows connectivity events in a LinksView: the full list on attach or on request, and single
 * events as they arrive.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.LinksView;
import app.alert3.ConnectivityEvent;

public class DebugConnectionController extends BackgroundServiceController {

	private LinksView view;

	public DebugConnectionController(LinksView linksView) {
		this.view = linksView;
	}

	@Override
	protected void onAttached() {
		updateDebugInfo();
	}

	public void updateDebugInfo() {
		if (view.isReady()) view.setData(service.getConnectivityEvents());
	}

	@Override
	public void onConnectivity(ConnectivityEvent event) {
		// Events that arrive while the view is not ready are dropped.
		if (view.isReady()) view.addDataPoint(event);
	}
}
