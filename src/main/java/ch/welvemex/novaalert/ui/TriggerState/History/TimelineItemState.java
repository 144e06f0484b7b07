/*
 * Possible states of a timeline row; each maps to one marker drawable.
 */
package ch.welvemex.novaalert.ui.TriggerState.History;

public enum TimelineItemState {
    COMPLETED, FAILED, ACTIVE, INACTIVE
}
