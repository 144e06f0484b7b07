package ch.welvemex.mobile.com.xml.entities;

/**
 * Route reads these with valueOf on element text, so each name must match that text exactly.
 */
public enum StartTriggerType
{
    BUTTON_PRESS,
    PIN,
    NFC_TAG,
    QR_CODE,
    WIFI_ACCESS_POINT,
    BTLE_BEACON,
    NONE
}
