/*
 * Throwable with a public cause field, which the no-argument constructor leaves null.
 */
package net.io;

public class TimeoutFailure extends Throwable {

    public Exception cause;

    public TimeoutFailure() {
    }

    public TimeoutFailure(Exception cause) {
        this.cause = cause;
    }
}
