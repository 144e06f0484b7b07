/*
 * The state entered when a checkpoint deadline passes. It holds the route, the missed checkpoint
 * and a countdown that starts at construction. checkedIn is a flag that callers set.
 */
package app.route2;

import app.alert3.AlertItem;
import app.alert3.TriggerInfo;
import app.diagnostics.Timing2;

public class CheckpointMissedState extends RouteStateBase {
    private final int timeoutSeconds;
    private final long startTime;
    private final TriggerInfo checkpoint;
    private boolean checkedIn;

    public CheckpointMissedState(AlertItem route, TriggerInfo checkpoint, int timeoutSeconds) {
        super(route);
        this.checkpoint = checkpoint;
        this.timeoutSeconds = timeoutSeconds;
        this.startTime = Timing2.nanoTime();
        this.checkedIn = false;
    }

    public String getCheckpointName() {
        return checkpoint.getLabel();
    }

    public int getRemainingSeconds() {
        // A timeout of zero or less means there is no countdown, so the result is always 0.
        if (timeoutSeconds <= 0) {
            return 0;
        }
        // calc remaining time
        int remaining = timeoutSeconds - (int)((Timing2.nanoTime()-startTime)/1000);
        return Math.max(0, remaining);
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }
}
