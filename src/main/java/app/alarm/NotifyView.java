/*
 * Supervision status contract with state callbacks for uninitialized, stand-by, in service,
 * pre-alerting, technical problem, self-test, and end of a ValviRo alert. It also has info, error,
 * and configuration-change callbacks. getAndroidContext is the only member that returns a value.
 */
package app.alarm;

import android.content.Context;

import app.braderel.SupervisionTask;

/**
 * Each state method takes a different SupervisionTask nested type; getAndroidContext returns an Android
 * Context.
 */
public interface NotifyView extends BaseView {

    void configHasChanged();

    void stateShowInfo(String title, String text, int iconResId);

    void stateInService(SupervisionTask.ManagedSupervision supervision);

	void statePreAlerting(SupervisionTask.TimedSupervision supervision);

	void stateUninitialized();

	void stateStandBy(SupervisionTask.CountedTask task);

	Context getAndroidContext();

	void stateEndValviroAlert(SupervisionTask.ValviRoTimer timer);

	void showError(String message);

	void stateTechnicalProblem(SupervisionTask.ScheduledAlert alert);

	void stateSelfTestInfo(SupervisionTask.TriggeredAlert alert);
}
