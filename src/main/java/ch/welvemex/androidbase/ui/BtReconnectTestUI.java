package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.controller.localisation.IBluetoothDevice;

/**
 * Interface für den Test der Wiederverbindung eines BT-Buttons
 */
public interface BtReconnectTestUI extends BaseUI {
    /**
     * Setzt den registrierten Button
     * 
     * @param btLeButton
     *            Button oder null, wenn keiner gefunden wurde
     */
    void setRegisteredButton(IBluetoothDevice btLeButton);
    
    /**
     * Wird aufgerufen, wenn der registrierte Button im Test-Modus gedrückt wurde
     * 
     * @param btLeButton
     *            der registrierte Button
     * @param isConnected
     *            true, wenn der Button verbunden ist, ansonsten false
     */
    void registeredButtonPressedInTestMode(IBluetoothDevice btLeButton, boolean isConnected);
}
