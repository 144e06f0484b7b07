package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.ContinuingAlert;

/**
 * Interface für die Detail-Ansicht eines laufenden Alarms
 */
public interface ContinuingAlertDetailUI extends BaseUI {
    /**
     * Setzt den gewünschten {@link ContinuingAlert}
     * 
     * @param continuingAlert
     *            Der gewünschte laufende Alarmierung
     */
    void setContinuingAlert(ContinuingAlert continuingAlert);
    
    /**
     * Counterpart to setContinuingAlert for the case where no alert object is available.
     */
    void setUnknownAlert();
}
