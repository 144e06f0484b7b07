package app.beacon2;

import ch.welvemex.mobile.com.xml.entities.GpsLocation;

/**
 * Immutable bundle of one location per source: GPS, WiFi scan, beacon, manual, NFC, QR code and
 * Localino. Each one is supplied once through the constructor and returned unchanged by its
 * getter. The constructor does not check its arguments, so any of them may be null, and callers
 * must test a getter's result before using it.
 */
public class LocationCollectors {

	private final GpsLocation source;
	private final WifiScanResult wifi;
	private final BeaconLocation btle;
	private final ManualLocation manual;
	private final NfcLocation nfc;
	private final QrCodeLocation qrCode;
	private final LocalinoLocation localino;

	public LocationCollectors(GpsLocation source, WifiScanResult wifi, BeaconLocation btle, ManualLocation manual, NfcLocation nfc, QrCodeLocation qrCode, LocalinoLocation localinoLocation) {
		this.source = source;
		this.wifi = wifi;
		this.btle = btle;
		this.manual = manual;
		this.nfc = nfc;
		this.qrCode = qrCode;
		this.localino = localinoLocation;
	}

	public WifiScanResult getWifi() {
		return this.wifi;
	}

	public GpsLocation getSource() {
		return this.source;
	}

	public LocalinoLocation getLocalino() {
		return this.localino;
	}
	
	public ManualLocation getManual() {
		return this.manual;
	}

	public NfcLocation getNfc() {
		return this.nfc;
	}

	public QrCodeLocation getQrCode() {
		return this.qrCode;
	}

	public BeaconLocation getBtle() {
		return this.btle;
	}
	


}
