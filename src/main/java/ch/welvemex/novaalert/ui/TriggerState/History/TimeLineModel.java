/*
 * Immutable value object for one timeline row. It pairs a TriggerState and a timestamp with the
 * TimelineItemState that decides the row's marker.
 */
package ch.welvemex.novaalert.ui.TriggerState.History;

import ch.welvemex.mobile.domain.TriggerState;

public class TimeLineModel {

    private final TriggerState triggerState;
    private final long timestamp;
    /**
     * Chooses the marker drawable in TimeLineAdapter.onBindViewHolder.
     */
    private final TimelineItemState state;

    public TimeLineModel(final TriggerState triggerState, long time, TimelineItemState timelineItemState) {
        this.triggerState = triggerState;
        this.timestamp = time;
        this.state = timelineItemState;
    }

    public TriggerState getTriggerState() {
        return triggerState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public TimelineItemState getState() {
        return state;
    }
}
