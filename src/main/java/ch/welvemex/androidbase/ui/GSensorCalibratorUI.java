package ch.welvemex.androidbase.ui;

/**
 * UI für die Kalibrierung des G-Sensors
 */
public interface GSensorCalibratorUI extends BaseUI {
    /**
     * Wird aufgerufen, wenn der Controller initialisiert wurde
     */
    void controllerInitialized();
}
