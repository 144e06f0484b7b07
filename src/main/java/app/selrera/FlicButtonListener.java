/*
 * Callbacks the Flic manager uses to report clicks, battery, state changes, discovery status and
 * removal.
 */
package app.selrera;

import connection.DiscoveryState;

public interface FlicButtonListener {
    void onButtonClick(boolean queued);
    void onBattery(int percent, float voltage);
    void onStateChanged(FlicButtonManager manager);
    void onStatus(DiscoveryState state, String message);
    void onUnregistered();
}
