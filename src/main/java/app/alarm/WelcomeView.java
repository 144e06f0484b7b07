package app.alarm;

import ch.welvemex.mobile.domain.TriggerableAlert;

import app.alert3.AlertContext;
import app.alert3.ReportGroup;

public interface WelcomeView extends BaseView {

    void showWelcome();

    void dismiss();

    void showLoading();

    void showTriggerAlert(TriggerableAlert triggers);

	void showTitle(String title);

	void showInfo(ReportGroup info);

	/**
	 * Four String arguments follow the context; they are easy to swap by mistake.
	 */
	void showContact(AlertContext details, String description, String date, String score, String limit);
}
