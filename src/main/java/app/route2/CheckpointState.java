package app.route2;

import app.alert3.TriggerInfo;
import app.diagnostics.Timing2;

/**
 * Active leg of a route, counting down to one checkpoint. The checkpoint's owner is the route.
 */
public class CheckpointState extends RouteStateBase {
    private final long startTime;
    private final TriggerInfo checkpoint;
    private boolean pending;

    public CheckpointState(TriggerInfo checkpoint, boolean pending) {
        super(checkpoint.getOwner());
        this.startTime = Timing2.nanoTime();
        this.checkpoint = checkpoint;
        this.pending = pending;
    }

    public void extendTime(int minutes) {
        checkpoint.consume(minutes);
    }

    public boolean hasTimeLeft() {
        return (checkpoint.getRemaining() > 0);
    }

    public TriggerInfo getCheckpoint() {
        return checkpoint;
    }

    public String getCheckpointName() {
        return checkpoint.getLabel();
    }

    public int getCheckpointId() {
        return checkpoint.getCount();
    }

    public int getProgressPercent() {
        // A zero duration counts as fully used, and this also avoids dividing by zero.
        if (checkpoint.getDurationSeconds() == 0) {
            return 100;
        }

        // Share of the duration already used, clamped to 0..100. E.g. duration 240, remaining 60:
        // 60*100/240 = 25, so 100 - 25 = 75.
        return 100 - Math.min(100, Math.max(0, (getRemainingSeconds() * 100 / checkpoint.getDurationSeconds())));
    }

    public int getRemainingSeconds() {
        // Goes negative once overdue. Callers clamp where they need to.
        return checkpoint.getDurationSeconds() - (int)((Timing2.nanoTime()-startTime)/1000);
    }

    /**
     * calculate the slack time for the checkpoint. only if code > 0 the slack is calculated. the slack time returns the
     * remaining time until it violates the code
     * E.g.  Checkpoint timeout is for 6 minutes
     *       Code is set for 120 seconds  (=2 minutes)
     *       So slack is returned as time for 4 minutes = 6min remaining - 2 min / code
     * @return the slack time as remaining time until code will be violated or -1 if no code is set
     */
    public int getSlackSeconds() {
        if (checkpoint.getCode() <= 0) {
            return -1;
        }

        int remainingSeconds = getRemainingSeconds();
        return remainingSeconds - checkpoint.getCode();
    }

    public boolean isIntermediate() {
        return !checkpoint.isEnabled();
    }

    public boolean isNearDeadline() {
        // With code 0 this turns true only once the time has run out.
        return getRemainingSeconds() < checkpoint.getCode();
    }

    public boolean isPending() {
        return pending;
    }

    public void clearPending() {
        this.pending = false;
    }
}
