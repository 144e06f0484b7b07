/*
 * Callback interface whose single method receives a DeviceCallbacks result.
 */
package ch.welvemex.novaalert.ui;

import connection.DeviceCallbacks;

interface ResultCallback
{
    void onResult(DeviceCallbacks callback);
}
