/*
 * Three advertising modes; the config parser returns null for Off.
 */
package connection;

public enum AdvertisingMode {

    Off,
    Bluetooth,
    Uwb;

}
