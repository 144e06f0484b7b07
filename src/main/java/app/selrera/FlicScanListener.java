/*
 * Receives the discovery status messages sent to the scan listener.
 */
package app.selrera;

import connection.DiscoveryState;

public interface FlicScanListener {
    void onStatus(DiscoveryState state, String message);
}
