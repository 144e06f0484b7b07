package ch.welvemex.mobile.common;

/**
 * Unknown is a type a connection can have, while Any is only a filter value.
 */
public enum NetworkType {
    Cellular,
    Wifi,
    Unknown,
    /**
     * represents all network types. Can be used as a filter to describe not one but all network types
     */
    Any;
}
