package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.TriggerableAlert;

import java.util.List;

/**
 * UI für die Triggerable-Alerts
 */
public interface TriggerableAlertsUI extends BaseUI {
    /**
     * Setzt das gewünschte {@link TriggerableAlert}
     * 
     * @param triggerableAlerts
     *            Liste von {@link TriggerableAlert}
     */
    void setTriggerableAlerts(List<TriggerableAlert> triggerableAlerts);
}
