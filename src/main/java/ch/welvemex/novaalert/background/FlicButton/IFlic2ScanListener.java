/*
 * Receives only scan progress states and their extra text from FlicButtonManager.
 */
package ch.welvemex.novaalert.background.FlicButton;

import ch.welvemex.mobile.controller.Flic2ScanState;

public interface IFlic2ScanListener {
	void scanStateChanged(Flic2ScanState scanState, String additionalText);
}
