/*
 * Bluetooth device contract. It covers loss detection (fired, updated with BeaconData, and the
 * registered BeaconInfo) and the registered buttons with their location and devices. It also
 * receives a test-mode button press, an enabled flag, and three independent flags for
 * configuration changes.
 */
package app.alarm;

import java.util.List;

import app.beacon2.BeaconData;
import app.beacon2.BeaconInfo;
import app.beacon2.BeaconLocation;

public interface FolderView extends BaseView {

    void btLossDetectionFired();

	void setEnabled(boolean enabled);

	void updateBtLossDetection(BeaconData beacon);

	void setRegisteredLossDetection(BeaconInfo lossDetection);

	void configChanged(boolean contentChanged, boolean passwordChanged, boolean userConfigChanged);

	void setRegisteredButtons(List registeredButtons);

	void setBtButtonLocation(BeaconLocation location, List devices);

	void registeredButtonPressedInTestMode(BeaconInfo button);
}
