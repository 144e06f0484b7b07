/*
 * Macro contract that sets a known or unknown macro, shows a summary card, and reports logged-in
 * users and completion for an AlertContext.
 */
package app.alarm;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;

/**
 * showLoggedInUsers and doMacroFinished both take an AlertContext.
 */
public interface OfflineView extends BaseView {

    void setUnknownMakro();

    void setMakro(TriggerHandler macro);

    void showSummaryCard();

	void showLoggedInUsers(AlertContext context);

	void doMacroFinished(AlertContext context);
}
