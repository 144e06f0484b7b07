/*
 * Seven constants naming how a route checkpoint is confirmed, including NONE.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum RouteCheckpointType {
    BUTTON_PRESS,
    PIN,
    NFC_TAG,
    QR_CODE,
    WIFI_ACCESS_POINT,
    BTLE_BEACON,
    NONE
}
