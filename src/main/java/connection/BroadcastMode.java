/*
 * Two broadcast modes; the config parser falls back to OnDemand when none parses.
 */
package connection;

public enum BroadcastMode {

    OnDemand, Periodically;

}
