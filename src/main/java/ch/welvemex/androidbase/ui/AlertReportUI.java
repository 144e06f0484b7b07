/*
 * Declares how a view receives an alarm report, its loading flag and a load failure.
 */
package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.AlarmReport;

public interface AlertReportUI extends BaseUI {
    
    void setReport(AlarmReport report);
    
    void setLoading(boolean isLoading);
    
    void setLoadingError();
}
