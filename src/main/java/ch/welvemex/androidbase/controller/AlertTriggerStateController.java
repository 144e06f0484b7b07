/*
 * Shows the history item for one alert id on attach, leaving the view unchanged when the service
 * has none, and forwards trigger events to the service's abortAlerting with a null second
 * argument.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.CategoryView;
import app.alert3.HistoryItem;
import app.alert3.TriggerEvent;

public class AlertTriggerStateController extends BackgroundServiceController {

	private CategoryView view;
	private long alertId;

	public AlertTriggerStateController(CategoryView view, long alertId) {
		this.view = view;
		this.alertId = alertId;
	}

	@Override
	protected void onAttached() {
		HistoryItem item = service.getHistoryItem(alertId);
		if (item != null) {
			view.setHistoryItem(item);
		}
	}

	public void applyAlertState(TriggerEvent state) {
		service.abortAlerting(state, null);
	}

}
