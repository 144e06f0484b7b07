package ch.welvemex.mobile.controller.routeControl;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.mobile.domain.RouteCheckpointType;

/**
 * This {@link RoutesUIState} describes the control state for the next checkpoint after the starting checkpoint.
 *
 *
 */
public class NextCheckpointState extends RouteUsingUIState {

    // fields
    private final RouteCheckpoint checkpoint;
    /**
     * Remaining and elapsed times are measured from when this state was built, not from any time
     * stored on the checkpoint.
     */
    private final long startedAt;
    private boolean requireUserConfirmation;

    /**
     * Creates a new instance of the {@link NextCheckpointState} from a given checkpoint.
     *
     * @param startingCheckpoint the checkpoint this state is about.
     * @param requireUserConfirmation true if the user has to confirm this checkpoint.
     */
    public NextCheckpointState(RouteCheckpoint startingCheckpoint, boolean requireUserConfirmation) {
        super(startingCheckpoint.getRoute());
        this.checkpoint = startingCheckpoint;
        this.startedAt = Timing.currentMillisSinceJanuary1970();
        this.requireUserConfirmation = requireUserConfirmation;
    }

    /**
     * @return a textual description of this checkpoint.
     */
    public String getCheckpointDescription() {
        return this.checkpoint.getDescription();
    }

    /**
     * @return the time remaining until the end of this checkpoint.
     */
    public int getSecondsRemaining() {
        // Goes negative once the checkpoint is overdue. Example: 300 s total and 320 s elapsed
        // gives -20.
        return this.checkpoint.getTotalSecondsToNextCheckpoint() - getElapsedSeconds();
    }

    /**
     * Determines if this checkpoint is in prealert.
     * @return <code>true</code> if the remaining time is below the prewarn time.
     */
    public boolean isInPreAlert() {
        // With a prewarn time of 0, this is true only once the remaining time is negative.
        return getSecondsRemaining() < this.checkpoint.getPreWarnTime();
    }

    /**
     * @return a value between [0, 100] representing the progress of this checkpoint.
     */
    public int getProgres() {
        // Guards the division below; a checkpoint with zero total time counts as complete.
        if (this.checkpoint.getTotalSecondsToNextCheckpoint() == 0) {
            return 100;
        }
        // Percent elapsed, clamped to 0..100. Example: 300 s total and 75 s remaining gives 100 -
        // 25 = 75. An overdue checkpoint gives 100.
        return 100 - Math.min(100, Math.max(0, (getSecondsRemaining()) * 100 / this.checkpoint.getTotalSecondsToNextCheckpoint()));
    }

    /**
     * @return true if this checkpoint can be extended for some time.
     */
    public boolean canExtendTime() {
        return this.checkpoint.getTimeToExtend() > 0;
    }

    /**
     * @return the associated checkpoint.
     * @uml.property name="checkpoint"
     */
    public RouteCheckpoint getCheckpoint() {
        return this.checkpoint;
    }

    /**
     * @return the id of the underlying {@link RouteCheckpoint}
     */
    public int getCheckpointId() {
        return this.checkpoint.getId();
    }

    /**
     * Extends this checkpoint for a given amount of seconds.
     *
     * @param seconds time in seconds to prolong this checkpoint.
     */
    public void addAdditionalTime(int seconds) {
        // Passes the call on to the checkpoint given at construction; this state keeps no extra
        // time of its own.
        this.checkpoint.addAdditionalTime(seconds);
    }

    /**
     * @return the associated checkpointType
     *
     * @see RouteCheckpoint#getCheckpointType()
     */
    public RouteCheckpointType getCheckpointType() {
        return this.checkpoint.getCheckpointType();
    }

    /**
     * @return <code>true</code> if this checkpoint does not allow a connection loss.
     */
    public boolean isConnectionRequired() {
        return !this.checkpoint.isConnectionLossAllowed();
    }

    /**
     * @return the number of seconds to the checkpoint PreAlert message, or -1 if there is no prewarn time.
     */
    public int getSecondsToPrewarn() {
        if (this.checkpoint.getPreWarnTime() <= 0) {
            return -1;
        }
        // Goes negative once the prewarn point has passed. Example: 100 s remaining with a prewarn
        // of 60 gives 40.
        return getSecondsRemaining() - this.checkpoint.getPreWarnTime();
    }

    /**
     * Gets a value indicating if this checkpoint requires user confirmation.
     *
     * @return the requireUserConfirmation {@code true} if this checkpoint requires the user to confirm it.
     */
    public boolean isRequireUserConfirmation() {
        return this.requireUserConfirmation;
    }

    /**
     * Sets that the checkpoint has been confirmed by the user.
     */
    public void setUserConfirmation() {
        // One-way: nothing in this class sets the flag back to true.
        this.requireUserConfirmation = false;
    }

    /**
     * Returns the number of seconds that have elapsed so far for this checkpoint.
     */
    private int getElapsedSeconds() {
        // Truncates to whole seconds.
        return (int) ((Timing.currentMillisSinceJanuary1970() - this.startedAt) / 1000);
    }
}
