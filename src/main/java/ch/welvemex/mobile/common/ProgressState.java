/*
 * Four states a progress can be in: pending, started, failed, finished.
 */
package ch.welvemex.mobile.common;

public enum ProgressState {
    PENDING,
    STARTED,
    FAILED,
    FINISHED
}
