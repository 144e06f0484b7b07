/*
 * Receives the detector's man-down, no-movement and escape conditions, each reported as a true or
 * false status.
 */
package ch.welvemex.mobile.controller.movementDetection;

public interface AlertConditionListener {

    public void manDownConditionStatus(boolean manDownStatus);

    public void noMovementConditionStatus(boolean noMovementStatus);

    public void escapeConditionStatus(boolean escapeStatus);

}
