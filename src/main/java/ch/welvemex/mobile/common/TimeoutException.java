/*
 * Checked exception declared by the timed blocking calls in Timing.
 */
package ch.welvemex.mobile.common;

public class TimeoutException extends Exception {
    public TimeoutException() {}

    public TimeoutException(String message)
    {
       super(message);
    }
}
