/*
 * Declares connect and disconnect, a per-beacon enable or disable command that reports through a
 * callback, and a per-mode timeout setter.
 */
package bluetooth.alert;

import app.beacon2.Beacon;

import ch.welvemex.androidbase.util.IAlertResultCallback;

public interface DeviceController {
    void connect();

    void disconnect();

    void sendCommand(Beacon beacon, boolean enable, IAlertResultCallback source);

    void setTimeout(int mode, long timeout);
}
