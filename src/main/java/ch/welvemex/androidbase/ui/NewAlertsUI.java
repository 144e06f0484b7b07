package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.IncommingAlert;

import java.util.List;

/**
 * Interface für die Übersicht aller neuer Alarme
 */
public interface NewAlertsUI extends BaseUI {
    /**
     * Setzt die neue Liste von neuen Alarmen {@link IncommingAlert}
     * 
     * @param newAlerts
     *            Liste der aktiven neuen Alarmierungen
     */
    void setNewAlerts(List<IncommingAlert> newAlerts);
}
