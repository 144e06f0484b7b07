package ch.welvemex.mobile.com.xml.entities;

/**
 * Constant names are the State values on the wire, via name() and valueOf(). Renaming one breaks
 * parsing of received entries.
 */
public enum AcknowledgementState {

    // entry was received by a responder
    ACCEPTED,
    // entry was rejected by a responder
    REJECTED,
    // entry timed out without a remote response
    TIMEOUT,
    // entry was automatically closed because a positive response occured within the destination group.
    AUTO,
    // entry was closed but was never delivered the responders
    ABORTED,
    // entry belongs to a user who left the station
    STATION,
    // entry belongs an alram for an user who is logged out, but still appear as it is mark hidden.
    USER_LOGGED_OUT
}
