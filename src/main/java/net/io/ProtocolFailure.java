/*
 * Throwable that carries a wrapped Exception in its own public cause field.
 */
package net.io;

public class ProtocolFailure extends Throwable {

    public Exception cause;

    public ProtocolFailure(Exception cause) {
        this.cause = cause;
    }

}
