/*
 * Fixed set of reasons that a supervision start is attributed to.
 */
package app.braderel;

public enum StartReason {
    ManualRequest,
    OutOfCharger,
    BeforeRouteStart,
    RemoteRouteStarted,
    NfcTagAction,
}
