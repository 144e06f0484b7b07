package ch.welvemex.mobile.controller.movementDetection;

/**
 * Implementiere dieses Interface um Sensorwerte von verschiedenen Orten lesen zu können
 */
public interface IMovementValuesProvider {

    /**
     * Setze den Listener auf Sensorevents.
     * Erhaltene Messwerte müssen an diesen Listener weitergeleitet werden!
     * @param movementDetector
     */
    void setMovementDetector(IMovementDetector movementDetector);

    /**
     * Starte den Sensor Service um Messwerte zu erhalten
     * @return true, wenn gestartet, sonst false
     */
    boolean startAccelerometerListener();

    /**
     * Beende den Service und stoppe Messwertabruf
     */
    void stopAccelerometerListener();
}
