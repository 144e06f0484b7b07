/*
 * Alert triggering contract with callbacks for triggering, dismissing, loading, toasts, and search
 * results. It can also add a user whose name, phone, SMS, and mail are given as separate strings.
 */
package app.alarm;

import ch.welvemex.mobile.domain.TriggerableAlert;

import app.alert3.AlertContext;
import app.alert3.ReportGroup;

public interface WelcomeView extends BaseView {

    void onAlertTriggered();

    void dismiss();

    void showLoading();

    void showTriggerAlert(TriggerableAlert triggerableAlert);

	void showToastFromController(String text);

	void setSearchResults(ReportGroup searchResults);

	void addUserToAddedUsers(AlertContext result, String name, String phone, String sms, String mail);
}
