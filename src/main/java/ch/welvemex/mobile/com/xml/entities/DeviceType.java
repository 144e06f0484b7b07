/*
 * Kinds of client device, as plain enum constants with no extra data.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum DeviceType {
    ANDROID,
    IPHONE,
    BLACKBERRY,
    TABLET,
    DESKTOP,
    WINDOWS_PHONE
}
