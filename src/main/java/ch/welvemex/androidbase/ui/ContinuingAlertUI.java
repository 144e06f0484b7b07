package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.ContinuingAlert;

import java.util.List;

/**
 * Interface für die Übersicht  aller laufenden Alarmierungen
 */
public interface ContinuingAlertUI extends BaseUI {
    /**
     * Setzt eine neue Liste von laufenden Alarmierungen
     * 
     * @param continuingAlerts
     *            Liste laufender Alarmierungen
     */
    void setContinuingAlerts(List<ContinuingAlert> continuingAlerts);
}
