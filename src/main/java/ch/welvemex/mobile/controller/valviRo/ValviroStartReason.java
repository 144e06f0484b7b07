/*
 * Names the five possible causes for starting a Valviro session.
 */
package ch.welvemex.mobile.controller.valviRo;

public enum ValviroStartReason {
    ManualRequest, OutOfCharger, BeforeRouteStart, RemoteRouteStarted, NfcTagAction
}
