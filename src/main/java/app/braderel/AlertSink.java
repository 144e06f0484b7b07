/*
 * Read-only view of a task's activity, pending status and movement-detection state.
 */
package app.braderel;

import app.movement2.MovementDetector;

public interface AlertSink {

    boolean isActive();

    MovementDetector.DetectionState getListener();

    boolean isPending();
    
}
