/*
 * Bundles what goes with a raised alert: free text, whether that text must be confirmed,
 * caller-supplied extras and a set of location sources. The constructor takes each location
 * reference from the LocationCollectors once, and a null collector leaves every location null.
 * Afterwards only the text and the confirmation flag can change, and the two setters always change
 * them together.
 */
package app.alert3;

import java.util.Map;

import app.beacon2.BeaconLocation;
import app.beacon2.LocalinoLocation;
import app.beacon2.LocationCollectors;
import app.beacon2.ManualLocation;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;
import app.beacon2.WifiScanResult;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;

public class AlertContext {

	// mandatory alarm confirmation
	private boolean mustConfirm;
	private String text;
	// context information
	private final Map extras;

	// location information
	private final GpsLocation gpsLocation;
	// wifi context
	private final WifiScanResult wifiScanResult;
	// current beacon
	private final BeaconLocation beaconLocation;

	// manual location selected
	private final ManualLocation manualLocation;
	// location from nfc
	private final NfcLocation nfcLocation;
	// location for qrcode
	private final QrCodeLocation qrCodeLocation;
	// location from localino
	private final LocalinoLocation localinoLocation;

	public AlertContext(boolean mustConfirm, String text, Map extras, LocationCollectors locations) {
		super();
		this.mustConfirm = mustConfirm;
		this.text = text;
		this.extras = extras;

		if (locations != null) {
			// getSource supplies the GPS location.
			this.gpsLocation = locations.getSource();
			this.wifiScanResult = locations.getWifi();
			this.beaconLocation = locations.getBtle();
			this.manualLocation = locations.getManual();
			this.nfcLocation = locations.getNfc();
			this.qrCodeLocation = locations.getQrCode();
			this.localinoLocation = locations.getLocalino();
		} else {
			this.gpsLocation = null;
			this.wifiScanResult = null;
			this.beaconLocation = null;
			this.manualLocation = null;
			this.nfcLocation = null;
			this.qrCodeLocation = null;
			this.localinoLocation = null;
		}
	}

	public Map getExtras() {
		return extras;
	}

	public BeaconLocation getBeaconLocation() {
		return beaconLocation;
	}

	public GpsLocation getGpsLocation() {
		return gpsLocation;
	}

	public LocalinoLocation getLocalinoLocation() {
		return localinoLocation;
	}

	public ManualLocation getManualLocation() {
		return manualLocation;
	}

	public NfcLocation getNfcLocation() {
		return nfcLocation;
	}

	public QrCodeLocation getQrCodeLocation() {
		return qrCodeLocation;
	}

	public String getText() {
		return text;
	}

	public WifiScanResult getWifiScanResult() {
		return wifiScanResult;
	}

	/**
	 * text must not be null here; the empty string counts as no text, but whitespace does not.
	 */
	public boolean hasText() {
		return !text.equals("");
	}

	public void setTextUnconfirmed(String text) {
		mustConfirm = false;
		this.text = text;
	}

	public void setTextConfirmed(String text) {
		mustConfirm = true;
		this.text = text;
	}

	/**
	 * Reports mustConfirm, which setTextConfirmed sets to true and setTextUnconfirmed sets to
	 * false.
	 */
	public boolean isConfirmed() {
		return mustConfirm;
	}

}
