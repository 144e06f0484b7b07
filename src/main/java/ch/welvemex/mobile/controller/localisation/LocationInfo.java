/*
 * Groups the location results of seven sources: GPS, WLAN, BLE beacon, manual entry, NFC, QR code
 * and Localino. Together they can be handed on as one value. The constructor stores each reference
 * as given, and each getter returns that same reference. The fields are final, so the set of
 * references is fixed after construction, though the objects they point to may still change.
 * GpsLocation is the XML entity type from the com.xml.entities package, while the other six types
 * come from this package.
 */
package ch.welvemex.mobile.controller.localisation;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;


/**
 * LocationInfo contains all location objects.
 */
public class LocationInfo {

    private final GpsLocation gpsLocation;
    private final WifiLocation wifiLocation;
    private final BeaconLocation beaconLocation;
    private final ManualLocation manualLocation;
    private final NfcLocation nfcLocation;
    private final QRCodeLocation qrCodeLocation;
    private final LocalinoLocation lclLocation;


    /**
     * Constructor.
     * @param gpsLocation GPS location
     * @param wifiLocation WLAN location
     * @param beaconLocation BLE location
     * @param manualLocation Manual provided location
     * @param nfcLocation NFC location
     * @param qRCodeLocation QR-CODE location
     * @param lclLocation Localino location
     */
    public LocationInfo(final GpsLocation gpsLocation, final WifiLocation wifiLocation, final BeaconLocation beaconLocation,
            final ManualLocation manualLocation, final NfcLocation nfcLocation, final QRCodeLocation qRCodeLocation, final LocalinoLocation lclLocation) {
        // No null checks or copies are made, so any source may be null and callers receive the
        // very objects passed in.
        this.gpsLocation = gpsLocation;
        this.wifiLocation = wifiLocation;
        this.beaconLocation = beaconLocation;
        this.manualLocation = manualLocation;
        this.nfcLocation = nfcLocation;
        // The parameter is spelled qRCodeLocation but fills the field qrCodeLocation, which
        // getQrCodeLocation returns.
        this.qrCodeLocation = qRCodeLocation;
        this.lclLocation = lclLocation;
    }


    public GpsLocation getGpsLocation() {
        return gpsLocation;
    }


    public WifiLocation getWifiLocation() {
        return wifiLocation;
    }


    public BeaconLocation getBeaconLocation() {
        return beaconLocation;
    }


    public ManualLocation getManualLocation() {
        return manualLocation;
    }


    public NfcLocation getNfcLocation() {
        return nfcLocation;
    }


    public QRCodeLocation getQrCodeLocation() {
        return qrCodeLocation;
    }


    public LocalinoLocation getLclLocation() {
        return lclLocation;
    }

}
