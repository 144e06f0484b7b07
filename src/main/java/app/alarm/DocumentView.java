package app.alarm;

import ch.welvemex.mobile.com.xml.entities.GpsLocation;

import app.beacon2.BeaconLocation;
import app.beacon2.LocalinoLocation;
import app.beacon2.ManualLocation;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;
import app.beacon2.WifiScanResult;

/**
 * One show method per location type; GpsLocation comes from another package than the rest.
 */
public interface DocumentView extends BaseView {

    void showDocument(WifiScanResult beacon);

	void showAudio(BeaconLocation beacon);

	void showTable(QrCodeLocation beacon);

	void showNote(NfcLocation beacon);

	void showRecording(ManualLocation beacon);

	void showVideo(LocalinoLocation beacon);

	void showPhone(GpsLocation beacon);
}
