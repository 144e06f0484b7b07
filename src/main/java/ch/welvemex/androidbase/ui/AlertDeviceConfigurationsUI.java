package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.controller.localisation.IBluetoothDevice;

import java.util.List;

/**
 * UI für die allgemeinen Alert-Einstellungen
 */
public interface AlertDeviceConfigurationsUI extends BaseUI {
    /**
     * Setzt den allgemeiner Fahrzeugbutton, welcher sich in einem Raum befindet
     * 
     * @param location
     *            Raum Object
     * @param devices
     *            Liste von BT-Buttons, welche mit der physikalischen Position assoziiert werden
     */
    void setBtButtonLocation(BeaconLocation location, List<BtLeButton> devices);
    
    /**
     * Setzt alle registrierten BT-Buttons
     * 
     * @param registeredButtons
     *            Liste von registrierten BT-Buttons
     */
    void setRegisteredButtons(List<IBluetoothDevice> registeredButtons);
    
    /**
     * Setzt das BT LE Gerät, welches auf BT-Loss Detektion gesetzt ist
     * 
     * @param foundLossDetection
     *            BT-Gerät oder Null, wenn keines gefunden wurde
     */
    void setRegisteredLossDetection(IBluetoothDevice foundLossDetection);
    
    /**
     * Wird aufgerufen, wenn eine Alert-Configuration hinzugef&uuml;gt wurde oder gel&ouml;scht
     * @param alarmButtons
     *            true, wenn Alarmbutton-Sektion angezeigt werden soll
     * @param cord
     *            true, wenn Notzugs-Sektion angezeigt werden soll
     * @param btLossDetection
     *            true, wenn Bluetooth-Loss-Sektion angezeigt werden soll
     */
    void configChanged(boolean alarmButtons, boolean cord, boolean btLossDetection);
    
    /**
     * Wird aufgerufen, wenn ein registrierter Alarmbutton gedr&uuml;ckt wird UND der Schnellverbindungs modus NICHT aktiviert ist.
     * 
     * @param btLeButton
     *            Beacon-Objekt des registrierten Buttons
     */
    void registeredButtonPressedInTestMode(IBluetoothDevice btLeButton);
    
    /**
     * Wird aufgerufen, wenn die BT-Loss Detektion ausgelöst wurde.
     */
    void btLossDetectionFired();
    
    /**
     * Wird aufgerufen, wenn das Notzugs Device (Verbindung oder Trennung) geändert wurde, BT-Loss
     * UND der Schnellverbindungs modus NICHT aktiviert ist.
     * 
     * @param connected
     *            true, wenn das Notzugs Gerät verbunden ist
     */
    void cordStateChanged(boolean connected);
    
    /**
     * Aktualisiert die Infos der Bluetooth Detection
     * 
     * @param beacon
     *            immer gefüllt.
     */
    void updateBtLossDetection(Beacon beacon);
}
