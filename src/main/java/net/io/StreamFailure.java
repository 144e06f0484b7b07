/*
 * Throwable with a public cause field, which the no-argument constructor leaves null.
 */
package net.io;

public class StreamFailure extends Throwable {

    public Exception cause;

    public StreamFailure() {
    }

    public StreamFailure(Exception cause) {
        this.cause = cause;
    }
}
