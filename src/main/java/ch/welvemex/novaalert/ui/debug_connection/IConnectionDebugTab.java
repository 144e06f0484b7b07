/*
 * Contract for debug tabs that receive each new connection data point.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import ch.welvemex.mobile.domain.DebugConnectionData;

interface IConnectionDebugTab {
    void setCurrentDataPoint(DebugConnectionData debugConnectionData);
}
