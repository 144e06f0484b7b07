/*
 * Declares callbacks for device status, progress, timeouts, identified events and stop.
 */
package app.biometric;

public interface DeviceCallback {


    void onStatus( int status );

    void onProgress( int current, int total );

    void onTimeout( int current );

    void onEvent( String id, int type, boolean participant );

    void onStop();
}
