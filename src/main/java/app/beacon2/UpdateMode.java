package app.beacon2;

/**
 * Three modes of location updating: periodic update, periodic scan or fused.
 */
public enum UpdateMode {
    PERIODIC_UPDATE ,
    PERIODIC_SCAN ,
    FUSED
}
