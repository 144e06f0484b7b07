package app.alarm;

import android.content.Context;

import app.braderel.SupervisionTask;

/**
 * Each show method takes a different SupervisionTask nested type; getContext3 returns an Android
 * Context.
 */
public interface NotifyView extends BaseView {

    void showProgressBar();

    void showDialogAt(String title, String text, int id);

    void showSearch(SupervisionTask.ManagedSupervision query);

	void showPickerAt(SupervisionTask.TimedSupervision pick);

	void showFilterBar();

	void showReminder(SupervisionTask.CountedTask top);

	Context getContext3();

	void showCalendar(SupervisionTask.ValviRoTimer calendar);

	void showError(String message);

	void showMenuOf(SupervisionTask.ScheduledAlert alert);

	void showLayout(SupervisionTask.TriggeredAlert layout);
}
