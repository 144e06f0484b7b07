/*
 * RouteCheckpointType lists the ways a route start or checkpoint can be confirmed; Route persists
 * these by name.
 */
package ch.welvemex.mobile.domain;

public enum RouteCheckpointType {
	BUTTON_PRESS,
    PIN,
    NFC_TAG,
    QR_CODE,
    WIFI_ACCESS_POINT,
    BTLE_BEACON
}
