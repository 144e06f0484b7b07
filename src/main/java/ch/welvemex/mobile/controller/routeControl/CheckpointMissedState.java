/*
 * UI state for a route whose checkpoint was missed, holding that checkpoint and a localisation
 * tone whose minimum duration counts down from the moment the state is created; a mutable flag
 * records whether the tone has been muted.
 */
package ch.welvemex.mobile.controller.routeControl;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteCheckpoint;

public class CheckpointMissedState extends RouteUsingUIState {

    // fields
    private final RouteCheckpoint checkpoint;
    /**
     * Capture time of construction, used as the start of the tone countdown.
     */
    private final long startTime;
    private final int minLocalisationToneDuration;
    /**
     * Starts false and changes only through setLocalisationToneMuted.
     */
    private boolean localisationToneMuted;

    public CheckpointMissedState(Route route, RouteCheckpoint checkpoint, int minLocalisationToneDuration) {
        super(route);
        this.checkpoint = checkpoint;
        this.minLocalisationToneDuration = minLocalisationToneDuration;
        this.startTime = Timing.currentMillisSinceJanuary1970();
        this.localisationToneMuted = false;
    }

    /**
     * @return
     * @see ch.welvemex.mobile.domain.RouteCheckpoint#getDescription()
     */
    public String getCheckpointDescription() {
        return this.checkpoint.getDescription();
    }

    public int getLocalisationToneTimeLeft() {
        // A duration of zero or less means there is no minimum, so nothing is left.
        if (this.minLocalisationToneDuration <= 0) {
            return 0;
        }
        // Whole seconds since construction, truncated: with a duration of 10 and 4.7 s passed,
        // this gives 4 and the method returns 6; after more than 10 s the result is clamped to 0.
        int totalTimePassed = (int) ((Timing.currentMillisSinceJanuary1970() - this.startTime) / 1000L);
        return Math.max(0, this.minLocalisationToneDuration - totalTimePassed);
    }

    public boolean isLocalosationToneMuted() {
        return this.localisationToneMuted;
    }

    public void setLocalisationToneMuted(boolean muted) {
        this.localisationToneMuted = muted;
    }

}
