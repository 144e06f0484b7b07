package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.ManualLocation;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;

/**
 * UI interface fuer Debugging von all Lokalisierungsmethoden
 */
public interface DebugLocationUI extends BaseUI {
    /**
     * Setzt den Beacon Location
     * 
     * @param location
     *            Fahrzeug, Stockwerk oder Raum
     */
    void setBeaconLocation(BeaconLocation location);
    
    /**
     * Neue GPS-Location
     * 
     * @param location
     *            GSP Object
     */
    void setGPSLocation(GpsLocation location);
    
    /**
     * Neue QR-Lokalisierung
     * 
     * @param qrCodeLocation
     *            Object
     */
    void setQrLOcation(QRCodeLocation qrCodeLocation);
    
    /**
     * Neue NFC-Lokalisierung
     * 
     * @param nfcLocation
     *            Object
     */
    void setNFCLocation(NfcLocation nfcLocation);
    
    /**
     * Neue WLAN-Lokalisierung
     * 
     * @param wifiLocation
     *            Object
     */
    void setWifiLocation(WifiLocation wifiLocation);
    
    /**
     * Neue manuell gewählte Lokalisierung
     * 
     * @param manualLocation
     *            Object
     */
    void setManualLocation(ManualLocation manualLocation);
    
}
