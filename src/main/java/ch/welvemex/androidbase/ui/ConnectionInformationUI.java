package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.common.ConnectionInformation;

/**
 * UI für die Anzeige der Verbindungsinformationen
 */
public interface ConnectionInformationUI extends BaseUI {
    /**
     * Wird aufgerufen, wenn das scannen beendet wurde
     */
    void onScanCompleted();
    
    /**
     * Setzt die aktuellen Verbindungsinformationen
     */
    void setCurrentConnectionInformation(ConnectionInformation connectionInformation);
}
