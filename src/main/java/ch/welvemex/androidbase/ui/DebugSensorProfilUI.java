package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.controller.movementDetection.FloatHistory;

/**
 * UI für das Profiling der Sensor-Daten
 */
public interface DebugSensorProfilUI extends BaseUI {
    
    /**
     * Setzt die Rotation und deren Informationen für einen Rotations-Graphen
     * @param currentRotation
     *            aktuelle Rotation
     * @param history
     *            Verlauf der Werte
     * @param isFallingdown
     *            true wenn aktuell ein Sturz erkannt wird.
     */
    void setRotation(float currentRotation, FloatHistory history, boolean isFallingdown);
    
    /**
     * Setzt die Bewegung und deren Informationen für einen Bewegungs-Graphen
     * @param history
     *            Verlauf der Werte
     * @param isDowndown
     *            true wenn aktuell ein Sturz erkannt wird.
     * @param isFlat
     *            true wenn das Gerät Horizontal liegt
     * @param xMove
     *            Bewegung auf der X Achse welche ausgwertet wird
     * @param yMove
     *            Bewegung auf der Y Achse welche ausgwertet wird
     */
    void setMovementData(FloatHistory history, boolean isDowndown, boolean isFlat, float xMove,
                         float yMove);
    
    /**
     * Zeigt einen Fehler, weil der Valviro läuft
     */
    void setValviroRunningError();
    
    /**
     * Zeigt einen Fehler, weil der Sensor nicht verfügbar ist
     */
    void setSensorNotAvailableError();
}
