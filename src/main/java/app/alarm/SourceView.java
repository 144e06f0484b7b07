/*
 * Shows an AlarmReport, a loading flag, or a state that indicates a loading error.
 */
package app.alarm;

import app.alert3.AlarmReport;

public interface SourceView extends BaseView {

    void setReport(AlarmReport report);

	void setLoading(boolean isLoading);

	void setLoadingError();
}
