/*
 * Receives the Flic button manager's state changes, clicks that pass the trigger-mode filter,
 * battery updates, button removal and scan progress.
 */
package ch.welvemex.novaalert.background.FlicButton;

import ch.welvemex.mobile.controller.Flic2ScanState;

public interface IFlic2Listener {
	void buttonStateChanged(FlicButtonManager button);
	void buttonClicked(boolean queued);
	void buttonBatteryLvlChanged(int percentage, float voltage);
	void buttonRemoved();

	void scanStateChanged(Flic2ScanState scanState, String additionalText);
}
