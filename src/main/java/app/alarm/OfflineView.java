package app.alarm;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;

/**
 * showOffline and showOnline both take an AlertContext.
 */
public interface OfflineView extends BaseView {

    void showRoutes();

    void showStep(TriggerHandler alert);

    void showSummaryCard();

	void showOffline(AlertContext details);

	void showOnline(AlertContext details);
}
