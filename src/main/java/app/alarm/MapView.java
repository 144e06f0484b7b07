/*
 * Movement display contract with two error setters and two updates that carry a SampleWindow
 * history. setMovementData also takes flags and limits for motion and man-down.
 */
package app.alarm;

import app.movement2.SampleWindow;

public interface MapView extends BaseView {

    void setValviroRunningError();

	void setRotation(float rotation, SampleWindow history, boolean accelFail);

	void setSensorNotAvailableError();

	void setMovementData(SampleWindow history, boolean move, boolean manDown, float movementLimit, float manDownLimit);
}
