/*
 * MacroResult carries the outcome of running a macro: a success flag, a message for the user,
 * extra key-value data, and one slot for each kind of location reading. Only setOk and setFailed
 * change it after construction, and they change only the flag and the message. isGroupMacro
 * applies the same TYPE test as Macro, but to the additional data map.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.ManualLocation;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;

import java.util.Map;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;

public class MacroResult {
	private boolean success;
	private String userMessage;
	private Map<String, String> additionalData;
	private GpsLocation gpsLocation;
	private WifiLocation wifiLocation;
	private BeaconLocation beaconLocation;
	private ManualLocation manualLocation;
	private NfcLocation NFCLocation;
	private QRCodeLocation qrCodeLocation;

	public MacroResult(boolean success, String userMessage, Map<String, String> additionalData, GpsLocation gpsLocation, WifiLocation wifiLocation, BeaconLocation beaconLocation, ManualLocation manualLocation, NfcLocation nfcLocation, QRCodeLocation qrCodeLocation) {
		this.success = success;
		this.userMessage = userMessage;
		this.additionalData = additionalData;
		this.gpsLocation = gpsLocation;
		this.wifiLocation = wifiLocation;
		this.beaconLocation = beaconLocation;
		this.manualLocation = manualLocation;
		this.NFCLocation = nfcLocation;
		this.qrCodeLocation = qrCodeLocation;
	}

	public boolean hasUserMessage() {
		// Expects a non-null message; only the empty string counts as having no message.
		return !userMessage.equals("");
	}
	
	public boolean wasSuccessful() {
		return success;
	}
	public String getUserMessage() {
		return userMessage;
	}
	public Map<String, String> getAdditionalData() {
		return additionalData;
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

	public NfcLocation getNFCLocation() {
		return NFCLocation;
	}

	public QRCodeLocation getQRCodeLocation() {
		return qrCodeLocation;
	}

	/**
	 * Both setters overwrite the message, so whatever message was there before is lost.
	 */
	public void setOk(String string) {
		success = true;
		userMessage = string;
	}
	
	public void setFailed(String string) {
		success = false;
		userMessage = string;
	}

	public boolean isGroupMacro() {
        // Needs additionalData to be non-null.
        return getAdditionalData().containsKey(Macro.TYPE) && getAdditionalData().get(Macro.TYPE).equals(Macro.MacroTypes.Group.toString());
	}
}
