/*
 * Shows the service's continuing alerts in a BookmarksView and lets the screen read them again or
 * remove some of them.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.BookmarksView;
import app.alert3.Alarm;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import java.util.List;

public class ContinuingAlertController extends BackgroundServiceController {

	private static final Logger2 logger = LoggerFactory2.getLogger(ContinuingAlertController.class);


	private final BookmarksView view;

	public ContinuingAlertController(BookmarksView bookmarksView) {
		this.view = bookmarksView;

	}

	@Override
	protected void onAttached() {
		// Initial list comes from the service. Later lists arrive through
		// onListUpdated.
		view.setContinuingAlerts(this.service.getContinuingAlerts());
	}

	@Override
	public void onListUpdated(List continuingAlerts) {
		view.setContinuingAlerts(continuingAlerts);
	}

	public List<Alarm> getContinuingAlerts() {
		// Queries the service on each call rather than returning the list last shown.
		return this.service.getContinuingAlerts();
	}

	public void removeAlerts(List items) {
		// Only the item count is logged before the removal is passed to the service.
		logger.debug("Remove " + items.size() + " items from continuing alerts");
		this.service.removeContinuingAlerts(items);
	}
}
