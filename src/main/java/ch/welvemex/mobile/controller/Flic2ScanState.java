/*
 * States of a device scan, from searching through to ready or failed.
 */
package ch.welvemex.mobile.controller;

public enum Flic2ScanState {
    SEARCHING,
    DISCOVERED,
    CONNECTED,
    READY,
    FAILED
}
