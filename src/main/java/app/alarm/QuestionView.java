/*
 * Reports that a scan has completed and sets a NamedEntry with connection information.
 */
package app.alarm;

import app.diagnostics.NamedEntry;

public interface QuestionView extends BaseView {

    void onScanCompleted();

	void setCurrentConnectionInformation(NamedEntry connectionInformation);
}
