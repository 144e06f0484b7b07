package connection;

// Discovery states
public enum DiscoveryState {
    /**
     * FAILED is declared after READY, so ordinal comparisons don't rank success above failure.
     */
    SEARCHING,
    DISCOVERED,
    CONNECTED,
    READY,
    FAILED
}
