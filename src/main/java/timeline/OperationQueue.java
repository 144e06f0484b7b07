package timeline;

import app.alert3.TriggerPhase;

/**
 * One step of a trigger timeline: the phase, when it was reached (0 when not reached) and its
 * status.
 */
public class OperationQueue {
    private final TriggerPhase phase;
    private final long timestamp;
    private final StepStatus status;

    public OperationQueue(final TriggerPhase phase, long timestamp, StepStatus status) {
        this.phase = phase;
        this.timestamp = timestamp;
        this.status = status;
    }

    public TriggerPhase getPhase() {
        return phase;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public StepStatus getStatus() {
        return status;
    }
}
