/*
 * Location input contract with seven setters, each taking a different location object. Six of them
 * take app.beacon2 types: Wi-Fi scan, beacon, QR code, NFC, manual, and Localino. The seventh
 * takes a GpsLocation. No setter returns a value, and none receives more than one location at a
 * time.
 */
package app.alarm;

import ch.welvemex.mobile.com.xml.entities.GpsLocation;

import app.beacon2.BeaconLocation;
import app.beacon2.LocalinoLocation;
import app.beacon2.ManualLocation;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;
import app.beacon2.WifiScanResult;

/**
 * One set method per location type; GpsLocation comes from another package than the rest.
 */
public interface DocumentView extends BaseView {

    void setWifiLocation(WifiScanResult location);

	void setBeaconLocation(BeaconLocation location);

	void setQrLocation(QrCodeLocation location);

	void setNfcLocation(NfcLocation location);

	void setManualLocation(ManualLocation location);

	void setLocalinoLocation(LocalinoLocation location);

	void setGpsLocation(GpsLocation location);
}
