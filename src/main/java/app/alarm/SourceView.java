package app.alarm;

import app.alert3.AlarmReport;

/**
 * Implementations must also provide every BaseView and ChildFactory method.
 */
public interface SourceView extends BaseView {

    void showSource(AlarmReport source);

	void setVisible(boolean visible);

	void showHint();
}
