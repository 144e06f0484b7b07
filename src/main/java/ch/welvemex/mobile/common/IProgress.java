/*
 * Progress callbacks: start, percent updates from 0 to 100, and finish or failure.
 */
package ch.welvemex.mobile.common;

public interface IProgress {
    /**
     * @param progress in percent 0..100
     */
    void setProgress(int progress);
    void setFinished();
    void start();
    void failed(String errMsg);
}
