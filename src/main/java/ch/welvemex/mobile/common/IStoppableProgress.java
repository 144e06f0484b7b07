package ch.welvemex.mobile.common;

/**
 * zip registers its cancel listener before calling start, so a cancel can arrive at any point
 * afterwards.
 */
public interface IStoppableProgress extends IProgress {
    /**
     * Registers a cancel listener which is called, after a user requested to stop this operation
     * @param cancleListener
     */
    void registerCancelListener(Runnable cancleListener);
}
