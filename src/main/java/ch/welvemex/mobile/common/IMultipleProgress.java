/*
 * Stoppable progress adding detail text to updates and an all-finished signal.
 */
package ch.welvemex.mobile.common;

public interface IMultipleProgress extends IStoppableProgress {

    void setProgress(int progress, String detail);

    void setFinished(String detail);

    void start(String detail);

    void setAllFinished();
}
