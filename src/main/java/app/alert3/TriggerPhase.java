/*
 * Steps an alert trigger passes through; AlertTriggering.isInProgress treats three of them as
 * ongoing.
 */
package app.alert3;

public enum TriggerPhase {
    STARTED,
    LOCALIZATION,
    TRIGGERING,
    TRIGGERED,
    TRIGGERED_BY_SERVER,
    ACCESS_DENIED,
    ABORTED,
    UPLOAD_ATTACHMENTS,
    LOCALIZATION_FAILED
}
